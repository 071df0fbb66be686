/*
 * Sends a one-shot analytics hit through Ion, with the app's package name, the action and the user
 * id as query parameters; the response is never read.
 */
package MyUtils;

import android.content.Context;

import com.koushikdutta.ion.Ion;

public class UAnalitics
{


    public static void post(String action,String UID,Context context)
    {
       Ion.with(context)
               .load("http://analytics.example/UAnalytics/RegisterAction.php")
               .addQuery("p", context.getPackageName())
               .addQuery("a", action)
               .addQuery("UID",UID).asString();

    }
}
