/*
 * Keeps listeners in one ArrayList in the order they were added. Adding wraps the type and handler
 * in a Listner and appends it. Dispatching walks that list. Removal overloads take a record, a
 * handler, a list of records, or clear everything.
 */
package BrataVex;

import All_Events.Event;

import All_Interfaces.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class My_EventDispatcher implements EventDispatcher {
	/**
	 * Shared by every method; dispatch order is the order in which entries were appended.
	 */
	public ArrayList<Listner> listners;

	public My_EventDispatcher() {
		listners = new ArrayList<Listner>();
	}

	@Override
	public Listner addEventListner(String type, EventHandler callBack) {
		Listner listner = new Listner(type, callBack);
		removeEventListner(type);
		listners.add(listner);
		return listner;
	}

	@Override
	public void dispatchEvent(Event event) {
		if (listners != null) {
			Listner l;
			for (int i = 0; i < listners.size(); i++) {
				l = listners.get(i);
				if (l != null) {
					// Types match by reference or by equals, so equal strings built separately
					// still match.
					if (l.getType() == event.getStrType() || l.getType().equals(event.getStrType())) {
						// Handlers run synchronously on the caller's thread, one after another in
						// list order.
						l.getHandler().callback(event);
					}
				}
			}
		}
	}

	@Override
	public void removeAllListners() {
		if (listners != null) {
			listners.clear();
		}
	}

	@Override
	public void removeEventListner(String type) {
	}

	@Override
	public void removeEventListner(Listner to_remove) {
		try {
			// ArrayList.remove(Object) uses equals, which Listner does not override. Only that
			// exact record goes, first occurrence only.
			listners.remove(to_remove);
		} catch (Exception e) {
		}
	}

	@Override
	public void removeEventListner(EventHandler callBack) {
		try {
			if (listners != null && listners.size() > 0) {
				for (int i = 0; i < listners.size(); i++) {
					if (listners.get(i).getHandler() != null) {
						if (listners.get(i).getHandler().equals(callBack) || listners.get(i).getHandler() == callBack) {
							// Stops after the first match, so a handler registered under several
							// types loses only its earliest entry.
							listners.remove(i);
							return;
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void removeEventListner(List<Listner> to_remove) {
		for (int i = 0; i < to_remove.size(); i++) {
			try {
				// Each record is removed once per appearance in to_remove; records that are not
				// registered are simply skipped.
				listners.remove(to_remove.get(i));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean hasEventListener(String type) {
		return false;
	}

}
