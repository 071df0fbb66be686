/*
 * Opens a social page or profile in its own app when that app's package is installed, and
 * otherwise opens the matching web address; the package lookup is the switch between the two.
 */
package MyUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utils
{

    public static void OpenFacebookPage(Context context)
    {
        String facebookUrl = "https://www.facebook.com/100000000000001/";
        String facebookID = "100000000000001";

        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + facebookID));
            // NEW_TASK lets this start from a non-activity Context.
            facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(facebookIntent);

        } catch (Exception e) {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
            facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(facebookIntent);

        }
    }

    public static void openInstagramProfile(Context c,String username) {

        Intent InstagramIntent = new Intent(Intent.ACTION_VIEW);
        try {
            // Only NameNotFoundException is caught here, so the fallback runs just when the
            // Instagram package is absent; setPackage keeps the intent inside that app.
            if (c.getPackageManager().getPackageInfo("com.instagram.android", 0) != null) {
                InstagramIntent.setData(Uri.parse("http://instagram.com/_u/" + username));
                InstagramIntent.setPackage("com.instagram.android");
                c.startActivity(InstagramIntent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // No package was set on the intent yet, because getPackageInfo threw before setPackage
            // ran, so the web URL opens in any handler.
            InstagramIntent.setData(Uri.parse("https://www.instagram.com/"+username));
            c.startActivity(InstagramIntent);
        }
    }


    /**
     * Generic form of the Instagram method: uri opens inside pkg when pkg is installed, and WebUrl
     * is the fallback when it isn't.
     */
    public static void openIntentWithData(Context c,String pkg , String uri,String WebUrl)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (c.getPackageManager().getPackageInfo(pkg, 0) != null) {
                intent.setData(Uri.parse(uri));
                intent.setPackage(pkg);
                c.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse(WebUrl));
            c.startActivity(intent);
        }


    }
}
