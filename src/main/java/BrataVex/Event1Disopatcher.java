package BrataVex;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import java.util.List;

/**
 * Registry of handlers keyed by a type string; dispatchEvent calls those whose type matches the
 * event's.
 */
public interface Event1Disopatcher {
	public Listner addEventListner(String type, EventHandler_yo func);
	
	public boolean hasEventListener(String type);
	
	public void removeEventListner(String type);
	
	public void removeEventListner(List<Listner> to_remove);
	
	public void removeEventListner(EventHandler_yo func);
	
	public void removeAllListners();
	
	public void removeEventListner(Listner lis);
	
	public void dispatchEvent(Event1 event);
}
