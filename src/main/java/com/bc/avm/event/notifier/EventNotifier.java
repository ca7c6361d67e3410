/*
 * Relays six parameterless events to one listener kept in a static field, so every instance shares
 * it and each constructor call with an argument replaces it for all; each notify call does nothing
 * while no listener is set.
 */
package com.bc.avm.event.notifier;

public class EventNotifier
{
	public static ILisner	lisner;
	
	public EventNotifier(ILisner inputLisner)
	{
		lisner = inputLisner;
	}
	
	/**
	 * Registers nothing, so this instance forwards to whichever listener was last passed in.
	 */
	public EventNotifier()
	{
		
	}
	
	public void notifyEventReset()
	{
		if (lisner != null)
		{
			lisner.notifyEventReset();
		}
	}
	
	public void notifyEventCheck()
	{
		if (lisner != null)
		{
			lisner.notifyEventCheck();
		}
	}
	public void notifyEventAnswer()
	{
		if (lisner != null)
		{
			lisner.notifyEventAnswer();
		}
	}
	
	public void notifyEventNext()
	{
		if (lisner != null)
		{
			lisner.notifyEventNext();
		}
	}
	
	public void notifyEventPrevious()
	{
		if (lisner != null)
		{
			lisner.notifyEventPrevious();
		}
	}
	
	public void notifyEventDone()
	{
		if (lisner != null)
		{
			lisner.notifyEventDone();
		}
	}
}
