package BrataVex;

import All_Interfaces.EventHandler_yo;

/**
 * Pairs a handler with the type string it is dispatched for.
 */
public class Listner {
	public EventHandler_yo handler;
	public String type;

	public Listner(String type, EventHandler_yo handler) {
		this.handler = handler;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public EventHandler_yo getHandler() {
		return handler;
	}
}
