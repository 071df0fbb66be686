/*
 * Ties one preference key to save and load calls delegated to PrefLoader, so callers pass only the
 * value or a Context for that key.
 */
package MyUtils;

import android.content.Context;

public class UPref
{
    public String pref;

    public UPref(String pref)
    {
        this.pref=pref;
    }

    public  void save(String value,Context c)
    {
        PrefLoader.SavePref(pref,value,c);
    }

    public int getIntValue(Context c)
    {
       return PrefLoader.LoadPref(pref,c);
    }

    public String getStringValue(Context c)
    {
        return PrefLoader.LoadStringPref(pref,c);
    }

}
