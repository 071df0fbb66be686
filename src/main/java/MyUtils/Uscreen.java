package MyUtils;

import android.content.Context;

/**
 * Holds the screen width read by Init. getWidth gives 0 until Init has run.
 */
public class Uscreen
{
    static int width;

    public static void Init(Context c)
    {
        width = c.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWidth()
    {
        return width;
    }
}
