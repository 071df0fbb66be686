/*
 * Declares a listener registry keyed by event type strings. Registering returns a Listner record
 * that can later be removed. Events are dispatched to the handlers whose type matches.
 */
package BrataVex;

import All_Events.Event;

import All_Interfaces.EventHandler;

import java.util.List;

public interface EventDispatcher {
	public Listner addEventListner(String type, EventHandler func);
	
	public boolean hasEventListener(String type);
	
	public void removeEventListner(String type);
	
	public void removeEventListner(List<Listner> to_remove);
	
	public void removeEventListner(EventHandler func);
	
	public void removeAllListners();
	
	public void removeEventListner(Listner lis);
	
	public void dispatchEvent(Event event);
}
