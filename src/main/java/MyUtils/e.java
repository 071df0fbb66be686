package MyUtils;

import android.util.Log;

public class e
{

  /**
   * Logs msg at error level under tag.
   */
  public static void e(String tag,String msg)
  {
      Log.e(tag,msg);
  }

}
