/*
 * Event carrying a string type tag and an arbitrary payload object.
 */
package All_Events;

public class Event {
    public String strType = "";
    public Object obj;

    public Event(String prmType, Object o) {
        initProperties(prmType, o);
    }

    protected void initProperties(String prmType, Object o) {
        strType  = prmType;
        obj = o;
    }

    public String getStrType() {
        return strType;
    }
}
