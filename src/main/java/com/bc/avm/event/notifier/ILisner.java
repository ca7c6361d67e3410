/*
 * Receives the six events EventNotifier relays, one parameterless method each.
 */
package com.bc.avm.event.notifier;

public interface ILisner 
{
	public void notifyEventReset();
	public void notifyEventCheck();
	public void notifyEventAnswer();
	public void notifyEventNext();
	public void notifyEventPrevious();
	public void notifyEventDone();
}
