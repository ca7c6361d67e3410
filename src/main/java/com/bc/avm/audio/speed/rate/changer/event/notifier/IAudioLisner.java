/*
 * Callbacks for playback progress and completion.
 */
package com.bc.avm.audio.speed.rate.changer.event.notifier;

public interface IAudioLisner
{
	public void notifyEventProgressChanged(int value);

	public void notifyEventPlaybackComplete();
}
