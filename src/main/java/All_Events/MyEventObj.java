package All_Events;

import BrataVex.My_EventDispatcher;

public class MyEventObj extends My_EventDispatcher{
    public MyEventObj() {
    }

    /**
     * Wraps obj in an Event1 tagged evTag and dispatches it.
     */
    public void myCallback(Object obj, String evTag){
        Event1 event1 = new Event1(evTag, obj);
        dispatchEvent(event1);
    }
}
