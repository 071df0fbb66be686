package All_Interfaces;

import All_Events.Event1;

public interface EventHandler_yo {
    /**
     * Called with each event. The strType tag tells what obj holds.
     */
    void callback(Event1 event1);
}
