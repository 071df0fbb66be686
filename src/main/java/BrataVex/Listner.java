/*
 * Pairs an event type string with the handler that a dispatcher calls for that type.
 */
package BrataVex;

import All_Interfaces.EventHandler;

public class Listner {
	public EventHandler handler;
	public String type;

	public Listner(String type, EventHandler handler) {
		this.handler = handler;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public EventHandler getHandler() {
		return handler;
	}
}
