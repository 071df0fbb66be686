/*
 * Receives dispatched Event objects through a single callback method.
 */
package All_Interfaces;

import All_Events.Event;

public interface EventHandler {
    void callback(Event event);
}
