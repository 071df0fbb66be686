package All_Events;

import BrataVex.My_EventDispatcher;

public class MyEventObj extends My_EventDispatcher{
    public MyEventObj() {
    }

    /**
     * Wraps obj in an Event tagged evTag and dispatches it.
     */
    public void myCallback(Object obj, String evTag){
        Event event = new Event(evTag, obj);
        dispatchEvent(event);
    }
}
