/*
 * Base activity for the app's screens that tracks global event subscriptions and adds analytics
 * and a banner ad when a layout is set. Subclasses register handlers through listen, which records
 * each returned listener so onDestroy can remove them from the global event hub. setContentView
 * inflates the layout, sends a screen view named from the title set before it, and then puts a
 * banner in the layout's top or bottom holder. The banner is shown only after an ad loads.
 */
package app.BraroTro;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import MyClasses.Globals;

import MyUtils.UPref;

import BrataVex.Listner;

import TheConfig.Config;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class MyBaseActivity extends AppCompatActivity {



    /**
     * Created in setContentView. It stays null when the chosen holder is missing or bannerVisible
     * is false, which is why onDestroy checks it.
     */
    AdView mAdView;
    /**
     * Read only inside setContentView, so a subclass must clear it before calling setContentView
     * to skip the banner.
     */
    boolean bannerVisible = true;
    Tracker mTracker;
    /**
     * Sent to analytics as "Activity~" + title. Set it through setTitle before setContentView, or
     * the screen name reads "Activity~null".
     */
    String  title;

    public static String cplink="com/musicApp/musicH.php";

    /**
     * Set to null by onDestroy, so listen must not be called after the activity is destroyed.
     */
    public List<Listner> listeners=new ArrayList<>();
    /**
     * Registers the handler on the global hub and keeps the returned listener so it is removed
     * automatically in onDestroy.
     */
    public Listner listen(String type, EventHandler handler)
    {
        Listner listener=Globals.getGlobalEvent().addEventListner(type,handler);
        listeners.add(listener);
        return listener;
    }


    /**
     * Only stores the analytics screen name. This String overload leaves the window title
     * untouched.
     */
    void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DbHelper.destroy();

        if (mAdView != null)
            mAdView.destroy();

        // Removes each handler from the global hub so handlers that hold this activity stop firing
        // once it is gone.
        if(listeners!=null) {
            for (int i = 0; i < listeners.size(); i++)
                Globals.getGlobalEvent().removeEventListner(listeners.get(i));
            listeners.clear();
            listeners=null;
        }


    }

    /**
     * The layout is inflated first so both ad holders can be found before analytics and banner
     * setup run.
     */
    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);

        RelativeLayout adHolder= findViewById(R.id.adviewHolder);
        RelativeLayout adHolderTop= findViewById(R.id.adviewHolderTop);


        /********** Google Analytics Start********* */


        try {
            // The cast and tracker calls are inside the try, so a failure such as a
            // ClassCastException only logs and does not stop the screen.
            MyApp application = (MyApp) getApplication();
            mTracker = application.getDefaultTracker();
            // Set screen name.

            mTracker.setScreenName("Activity~" + title);

            // Send a screen view.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception e) {
            Log.e("tag7", "myBase activity exception while calling analytics");
            e.printStackTrace();
        }

        /********** Google Analytics End  ********* */


        int adpos = TheConfig.Config.bannerPosition;

        Log.e("tag10","banner pos "+adpos);

        // position 1 places the banner at the top holder when present
        if(adpos==1)
        {
            // With position 1 but no top holder in the layout, the bottom holder stays selected.
            if(adHolderTop!=null)
                adHolder=adHolderTop;
        }




        if (adHolder!=null && bannerVisible)
        {


            // A unit id stored under the "banner" preference is used first. A stored value shorter
            // than 5 characters falls back to the string resource.
            String bannerUnitId=new UPref("banner").getStringValue(this);


            if(bannerUnitId.length()<5) {
                bannerUnitId = getString(R.string.banner_ad_unit);
            }
            mAdView=new AdView(this);

            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(bannerUnitId);

            adHolder.addView(mAdView);

            // addView gives the child RelativeLayout.LayoutParams, and the cast depends on that.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mAdView.setLayoutParams(layoutParams);
            // Hidden until the listener reports a loaded ad, so a failed load leaves no blank
            // strip.
            mAdView.setVisibility(View.GONE);


            AdRequest adRequest = new AdRequest.Builder()
                            .build();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    mAdView.setVisibility(View.GONE);
                }
            });
            mAdView.loadAd(adRequest);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);


    }
}
