/*
 * Key strings for user settings such as shuffle, repeat, notification and headset options; code
 * that reads a setting must use the same key that wrote it.
 */
package MyClasses;

public class Preferences {
    public static   String shufflePref="g4f";
    public static   String repeatPref="dqd3";
    public static   String searchCountPref="searchCountPref";
    public static   String songClickActionPref="songClickActionPref";
    public static   String musicNotifPref="musicNotifPref";
    public static   String downloadNotifPref="downloadNotifPref";
    public static   String headsetControl="headsetControl";
    public static   String headerPlayerStyle="headerPlayerStyle";
}
