package MyUtils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps settings as strings in the app's default SharedPreferences, so they last across restarts.
 */
public class PrefLoader
{
    public static void SavePref(String key, String value, Context c)
    {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, value).apply();
    }

    /**
     * Reads the value as an int. An unset key or a value that is not a number gives 0.
     */
    public static int LoadPref(String key, Context c)
    {
        try {
            return Integer.parseInt(LoadStringPref(key, c));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String LoadStringPref(String key, Context c)
    {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(key, "");
    }
}
