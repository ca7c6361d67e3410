/*
 * Passes playback events to one listener kept in a static field, shared by all instances.
 */
package com.bc.avm.audio.speed.rate.changer.event.notifier;

public class AudioEventNotifier
{
	public static IAudioLisner lisner;

	public AudioEventNotifier(IAudioLisner lisner_local)
	{
		lisner = lisner_local;
	}

	public AudioEventNotifier()
	{

	}

	public void notifyEventPlaybackComplete()
	{
		// Events are dropped when no listener has been set.
		if (lisner != null)
		{
			lisner.notifyEventPlaybackComplete();
		}
	}

	public void notifyEventProgressChanged(int value)
	{
		if (lisner != null)
		{
			lisner.notifyEventProgressChanged(value);
		}
	}

}
