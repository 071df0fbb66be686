/*
 * Runs the launch screen: it starts two network requests (ad unit ids and the remote config), the
 * ad consent check, a permission request and a local setup task, and shows a looping logo pulse
 * until all of them report back. Each step sets one boolean field when it ends, and the animation
 * loop checks those flags once per cycle through checkdataProcessFinished. When every flag is set
 * and the logo has pulsed at least minBeats times, the final animation leads to openMainActivity.
 * That method either shows a loaded interstitial, whose close handler starts MainActivity, or
 * starts MainActivity itself. Config values parsed from the server are written to static Config
 * fields for later screens.
 */
package app.BraroTro;

import All_Events.Event;

import All_Interfaces.EventHandler;

import Db_Utils.DbHelper;

import IxbeNex.LocalMusicAdapter;

import MyClasses.Globals;
import MyClasses.MyAsyncTask;
import MyClasses.PromotedApp;
import MyClasses.Preferences;
import MyClasses.UcustomDialogDataContainer;

import MyUtils.UPref;
import MyUtils.Uscreen;
import MyUtils.Utils;

import TheConfig.Config;

import android.Manifest.permission;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SplachScreenActivity extends MyBaseActivity {


    /**
     * Set to true during onCreate before any request is made, so it does not hold the launch back.
     */
    boolean hostRequestFinished = false;
    /**
     * Set by the completion handler of the setup task started in startbackgroundProcess.
     */
    boolean localTaskFinished = false;     // flag used by the async task
    /**
     * Starts true and is set true again when the 1.2 second timer fires, so it never delays the
     * launch by itself.
     */
    boolean timerFinished = true;
    /**
     * Set once the config request callback has run, whether the request succeeded, fell back to
     * the cached response or ended in the reload dialog.
     */
    boolean serverCall = false;
    /**
     * Request code passed to ActivityCompat.requestPermissions in checkPermissions.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    private InterstitialAd mInterstitialAd;
    /**
     * Set when the interstitial either loads or fails to load, so a failed ad still lets the
     * launch continue.
     */
    boolean interFinishLoading = false;
    /**
     * Read from the server's "interOnSpash" field; showInter only shows the ad when this is true.
     */
    boolean interOnSplash = false;


    //used for the splach amination
    int beats = 0;
    /**
     * Minimum number of completed pulse cycles before the final animation may start, even when
     * every other flag is already set.
     */
    int minBeats = 2;
    /**
     * Records the last result of checkdataProcessFinished.
     */
    boolean dataProcessFinished = false;

    /**
     * False while a server-defined custom dialog is open; it becomes true when that dialog ends,
     * when none is shown, or on a config error.
     */
    boolean customDialogsFinished = false;


    /**
     * Blocks the launch check while it is false.
     */
    boolean firstDialogClosed = false;
    boolean animationRuning = false;
    /**
     * Running rotation of the loading image in degrees; each frame subtracts loadingStep, so the
     * image turns counterclockwise by 6 degrees every 2 ms.
     */
    int loadingRotation = 0;
    int loadingStep = 6;
    Handler loadingAnimationHandler = new Handler();
    /**
     * Reposts itself every 2 ms while animationRuning is true; clearing the flag ends the loop at
     * the next frame.
     */
    private Runnable loadingAnimation = new Runnable() {
        @Override
        public void run() {
            if (animationRuning) {
                loadingRotation = loadingRotation - loadingStep;
                loading.setRotation(loadingRotation);
                loadingAnimationHandler.postDelayed(SplachScreenActivity.this.loadingAnimation, 2);
            }
        }
    };





    /**
     * Set in onPause and cleared in onResume. A permission dialog pauses the activity, so this
     * holds the launch until the user returns.
     */
    boolean paused = false;                      //flag variable for onPause state
    DbHelper dbHelper;

    /**
     * The logo that the pulse animation acts on; it is assigned in startAnimation.
     */
    ImageView icon ;

    long openingTime ;

    int shadowInitialTop;



    ImageView loading ;




    /**
     * Kept as a field so the load listener can call show on the same form that requestConsent
     * built.
     */
    ConsentForm form ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orders the startup work: the ad-id request, layout and pulse first, then the intent
        // extras, the preferences, the permissions and the timer, and the config request and
        // consent check last.
        super.onCreate(savedInstanceState);
        setTitle("SplashScreen");
        // Starts before the layout is set; its 2 second timeout lets it finish early, so the saved
        // ad ids may already be updated when loadInter reads them.
        getSecData();
        setContentView(R.layout.splash_activity_layout);
        startAnimation();

        ImageView logo = findViewById(R.id.logo);



        // Handles an intent that asks to open another app or URL before any other launch work.
        checkIntentOpenerData();


        // Cleared first so that a keyword from an earlier launch does not remain in the static
        // field. A non-empty "search" extra takes priority over the server's keyword in
        // handelResponse.
        Config.searchKeyword = "";
        try {
            String search = getIntent().getStringExtra("search");
            if(search != null && search.length() > 0 ) {
                Config.searchKeyword = search ;
            }
        } catch (Exception e) {
        }


        // The preference object is built and then dropped; the first-run check reads the same
        // "firstTime" key later in startbackgroundProcess.
        new UPref("firstTime");


        // Must run before the launch check, because checkdataProcessFinished returns false while
        // firstDialogClosed is false.
        checkForPrivacyDialog();

        Globals.init();

        // Loads the saved header player style into Config before MainActivity can read it.
        Config.headerPlayerStyle = (new UPref(Preferences.headerPlayerStyle)).getIntValue(this) ;
        UPref uinstallAct = new UPref("UinstallAction");



        hostRequestFinished = true;
        //ask for permissions

        SplachScreenActivity.checkPermissions(this);
        // The database helper is fetched here because the background task started by the timer
        // uses it.
        dbHelper = DbHelper.getInstance(this);
        loading = findViewById(R.id.loading);

        //after a short delay (1.2 seconds) of splash animation on the UI thread, start the background process
        final Handler handler = new Handler();
        // The background setup only starts 1.2 seconds after onCreate, so localTaskFinished cannot
        // become true earlier than that.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerFinished = true;
                startbackgroundProcess();
            }
        }, 1200);



        // The config response sets serverCall, customDialogsFinished and interOnSplash, all of
        // which the launch check needs.
        startGetDataProcess();
        // Consent leads to loadInter, which is the only code that can set interFinishLoading.
        checkForConsent();
    }

    /**
     * Sets firstDialogClosed to true on every path: first when "privacyAccepted" is non-zero, then
     * again without a condition.
     */
    private void checkForPrivacyDialog() {

        UPref upref = new UPref("privacyAccepted");
        int privacyAccepted = upref .getIntValue(this);
        if(privacyAccepted != 0) {
            firstDialogClosed = true;
        }
        firstDialogClosed = true;
    }

    /**
     * Shows the first-run notice. Only the start button saves "privacyAccepted" as 1, which makes
     * the flag true through the saved value on later launches.
     */
    void showPrivacyDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.first_message_layout);
        dialog.show();
        // With cancellation disabled, the user can only leave through the start button, so the
        // cancel listener below is reached only if cancellation is enabled again.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.openLink(SplachScreenActivity.this , Config.privacyLink);
            }
        });
        dialog.findViewById(R.id.soundcloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.openLink(SplachScreenActivity.this , "https://soundcloud.com/home");
            }
        });

        dialog.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                firstDialogClosed = true;
                new UPref("privacyAccepted").save("1" , SplachScreenActivity.this);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                firstDialogClosed = true ;
            }
        });
    }

    //loads the config data from the server
    void startGetDataProcess() {
        getDataFromServer();
    }

    /**
     * Asks the consent SDK for the current status and stores it under "consent": "1" means
     * personalized and "2" means non-personalized. Every branch except the one that opens the
     * consent form calls loadInter right away.
     */
    void checkForConsent() {
        ConsentInformation consentInformation =  ConsentInformation.getInstance(this);
        // Registers a test device and forces the debug geography to the EEA, which affects how the
        // SDK answers for that device.
        ConsentInformation.getInstance(this).addTestDevice("AD032C00D5C181B3CC8E71A3B9759BD5");
        String[] publisherIds = {"1234"};
        ConsentInformation.getInstance(this).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.e("tag5","checkForConsent PERSONALIZED");
                        new UPref("consent").save("1", SplachScreenActivity.this);
                        loadInter();
                        break;
                    case NON_PERSONALIZED:
                        new UPref("consent").save("2", SplachScreenActivity.this);
                        Log.e("tag5","checkForConsent NON_PERSONALIZED");
                        loadInter();
                        break;
                    // When the status is UNKNOWN, the user is asked only if the request is in the
                    // EEA or the location is unknown. Meanwhile "2" is saved, so an ad loaded
                    // before the form closes is non-personalized.
                    case UNKNOWN:
                        Log.e("tag5","checkForConsent UNKNOWN");

                        if (ConsentInformation.getInstance(SplachScreenActivity.this).isRequestLocationInEeaOrUnknown()) {
                            Log.e("tag5","requesting Consent");

                            new UPref("consent").save("2", SplachScreenActivity.this);
                            requestConsent();
                        } else {
                            new UPref("consent").save("1", SplachScreenActivity.this);
                            Log.e("tag5","preso ads");
                            loadInter();

                        }
                        break;
                }
            }

            // When the status cannot be fetched, the "consent" value is left as it was and the ad
            // still loads, so the launch is not blocked.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e("tag5","onFailedToUpdateConsentInfo " + errorDescription);
                loadInter();
            }
        });
    }

    /**
     * Builds and loads the consent form offering both personalized and non-personalized ads. The
     * form is shown as soon as it loads, and each closing or error path saves a consent value and
     * calls loadInter.
     */
    void requestConsent() {
        Log.e("tag5" , "requestConsent");
        URL privacyUrl = null;
        // If the privacy link is not a valid URL, privacyUrl stays null and is passed to the
        // builder as it is.
        try {
            privacyUrl = new URL(Config.privacyLink);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.e("tag5","consent form loaded");
                        form.show() ;
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.e("tag5","onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        Log.e("tag5","onConsentFormClosed");
                        switch (consentStatus) {
                            case PERSONALIZED:
                                new UPref("consent").save("1", SplachScreenActivity.this);
                                loadInter();
                                Log.e("tag5","onConsentFormClosed PERSONALIZED");
                                break;
                            case NON_PERSONALIZED:
                                new UPref("consent").save("2", SplachScreenActivity.this);
                                loadInter();
                                Log.e("tag5","onConsentFormClosed NON_PERSONALIZED");
                                break;
                            // A form closed with UNKNOWN first saves "3", then overwrites it with
                            // "2" inside the EEA or "1" outside it, so "3" does not remain after
                            // this branch.
                            case UNKNOWN:
                                Log.e("tag5","onConsentFormClosed UNKNOWN");
                                new UPref("consent").save("3", SplachScreenActivity.this);

                                if (ConsentInformation.getInstance(SplachScreenActivity.this).isRequestLocationInEeaOrUnknown()) {
                                    new UPref("consent").save("2", SplachScreenActivity.this);
                                    loadInter();
                                } else {
                                    new UPref("consent").save("1", SplachScreenActivity.this);
                                    loadInter();
                                }
                                break;
                        }
                    }

                    // On a form error the ad is requested as non-personalized, so the launch can
                    // still reach interFinishLoading.
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.e("tag5" , "onConsentFormError " +errorDescription);
                        new UPref("consent").save("2", SplachScreenActivity.this);
                        loadInter();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    //manage the process of loading the host and taking true action after that
    void getDataFromServer() {
        // Reads whether developer options are on (0 or 1, with 0 as the fallback). It is stored in
        // Config.adb and sets Config.blocked, but a successful handelResponse later overwrites
        // Config.blocked from the server status.
        int s = Settings.Secure.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,0);
        Config.adb = s;
        if(s == 1) {
            Config.blocked = true;
        }
        String s1 = getLocal();
        Log.e("tag5" , "lang :" + s1);
        int hasOldResponse = 0;

        // The last response that parsed successfully is cached under "profil". A cache shorter
        // than 5 characters counts as absent, so hasOldResponse is 0.
        String oldResponse = (new UPref("profil")).getStringValue(this);
        if(oldResponse.length() < 5) {
            hasOldResponse = 0;
        } else {
            hasOldResponse = 1;
        }



        // When the server answers "5", the client reuses the cached response. The reuse check
        // (length over 4) matches the threshold used for hasOldResponse, so the server is only
        // told a cache exists when this branch can use it.
        FutureCallback<String> futureCallback = new FutureCallback<String>() {

            @Override

            public void onCompleted(Exception e, String response) {
                Log.e("tag5", "res : "+ response);


                if (e == null) {
                    if (response.equals("5")) {
                        String op = ((new UPref("profil")).getStringValue(SplachScreenActivity.this));
                        Log.e("tag7" , "using old resp :" + op);
                        // Without a usable cache, "-1" is passed on; it is longer than one
                        // character, so it reaches the JSON parser, fails there and ends in
                        // handelResonsError.
                        if (op.length() > 4) {
                            handelResponse(op);
                        } else {
                            handelResponse("-1");
                        }
                    } else {
                        // Only a response that parsed fully replaces the cache, so a broken reply
                        // never overwrites a good cached one.
                        if(handelResponse(response)) {
                            (new UPref("profil")).save(response, SplachScreenActivity.this);
                        }
                    }
                } else {
                    // On a network error the cached response is used if there is one; otherwise
                    // the reload dialog lets the user retry or close the app.
                    String op = ((new UPref("profil")).getStringValue(SplachScreenActivity.this));
                    if (op.length() > 4) {
                        handelResponse(op);
                    } else {
                        showReloadDialog();
                    }
                }

                // Set on every branch, including the reload dialog. In that case
                // customDialogsFinished stays false, so the launch still waits for a retry.
                serverCall = true;
            }};



        Builders.Any.B b = Ion.with(this)
                .load(Config.configLink)
                .addQuery("p", getPackageName());

        // The query sends the package name, the developer-options value, the device language and
        // the cache flag; noCache makes every launch fetch a fresh reply.
        b = (Builders.Any.B) ((Builders.Any.B) b.addQuery("dvm","" + s)).addQuery("lang" , ""+ s1);
        b = (Builders.Any.B) b.addQuery("hasOldResponse","" + hasOldResponse);
         ((Builders.Any.B) b.noCache()).asString().setCallback(futureCallback);

    }

    /**
     * Returns the default locale's language code, for example "en" for an English locale.
     */
    String getLocal() {
        Locale locale = Locale.getDefault();

        return locale.getLanguage().toString();
    }

    //this method is used to start the splach animation using the scale and op acity
    void startAnimation() {

         // Each call starts one pulse cycle and fades in the background again. lastStep calls this
         // method when it ends, which makes the animation loop.
         icon = findViewById(R.id.logo);
        findViewById(R.id.bg).animate().alpha(1).setDuration(300).setStartDelay(300);
        firstStep();

    }

    /**
     * Checks the launch flags once per cycle before any animation. With minBeats at 2, the check
     * can only pass from the third call on, after two full scale and fade cycles of about 1.7
     * seconds each.
     */
    void firstStep() {
        if(checkdataProcessFinished() && beats >= minBeats) {
            startFinalAnimation();
            return ;
        }
        icon.animate().scaleY(1).setDuration(500).setStartDelay(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The beat is counted only when the scale animation ends, so a cancelled animation
                // adds no beat.
                beats++;
                lastStep();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Second half of a pulse; when it ends, a new cycle starts through startAnimation, and that
     * cycle checks the launch flags again.
     */
    void lastStep() {
        icon.animate().alpha(1).setDuration(500).rotationX(0).setStartDelay(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * A short last animation whose end calls openMainActivity, which checks all the flags again
     * before leaving.
     */
    void  startFinalAnimation() {
        icon.animate().alpha(1).setDuration(200).setStartDelay(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openMainActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Builds the interstitial from the ad id saved by completep, or from the string resource when
     * the saved id is shorter than 5 characters. Whichever id is saved when this runs is used,
     * even if getSecData finishes later.
     */
    void loadInter() {
        UPref upref = new UPref("interstitial");
        String adUnitId = upref.getStringValue(this);
        if(adUnitId.length() < 5) {
            adUnitId = getString(R.string.inter_ad_unit);
        }
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(adUnitId);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Only marks the ad as ready; showing it waits for openMainActivity.
                interFinishLoading = true;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad is the path to MainActivity when showInter returned true, because
                // openMainActivity then does not start MainActivity itself.
                startActivity(new Intent(SplachScreenActivity.this , MainActivity.class));
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interFinishLoading = true ;

            }


        });
        // Any "consent" value other than 1 sends the non-personalized extras bundle with the
        // request.
        int isPersonlized = new UPref("consent").getIntValue(this);
        if(isPersonlized != 1) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundel())
                    .build();
            mInterstitialAd.loadAd(adRequest);

        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Returns the AdMob network extras with "npa" set to "1", which marks the request as
     * non-personalized.
     */
    public Bundle getNonPersonalizedAdsBundel() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    /**
     * When a "customIntent" extra is present, passes the "package", "urlData" and "webUrl" extras
     * to Utils.openIntentWithData; any exception is only logged, so the splash continues.
     */
    private void checkIntentOpenerData() {
        try{
            String action = getIntent().getStringExtra("customIntent");
            if(action != null && action.length() > 0) {
                String packageName = getIntent().getStringExtra("package");
                String data = getIntent().getStringExtra("urlData");
                String url = getIntent().getStringExtra("webUrl");

                Utils.openIntentWithData(this, packageName, data, url);
            }
        } catch (Exception e) {
            Log.e("tag5" , "exeption while geting search :" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Shown only when the config request fails and no cached response exists. "try again" repeats
     * the request; "close" finishes the activity.
     */
    void showReloadDialog() {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this , SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.error));
        sweetAlertDialog.setContentText(getString(R.string.no_internet));
        sweetAlertDialog.setConfirmText("try again");
        sweetAlertDialog.setCancelText("close");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                startGetDataProcess();
                sDialog.dismiss();
            }
        });
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                finish();
            }
        });
        sweetAlertDialog.show();
    }




    //handel the server response if success request then it deal accordingly with the value else it will take the default values and show Toast
    private boolean handelResponse(String res) {
        // A one-character reply is handled as an error code. This check runs before parsing, so
        // "5" never reaches it because the caller handles "5" first.
        if(res.length() == 1)
        {
            handelResonsError();
            return false;
        }
        try {
            JSONObject jsonRoot = new JSONObject(res);

            // A status of 0 leaves the app fully enabled, 1 enables listen-only mode, and any
            // other value blocks it.
            int status = jsonRoot.getInt("status");
            if(status == 0) {
                Config.blocked = false;
                Config.listenOnly = false;
            } else if(status == 1) {
                Config.blocked = false;
                Config.listenOnly = true;
            } else {
                Config.blocked = true;
                Config.listenOnly = false;
            }
            // The tab count and positions are fixed here; only interRate, selectedTab,
            // interOnSpash and bannerPosition come from the reply. A missing key throws and leads
            // to handelResonsError.
            Config.tabsSize = 3 ;
            Config.MyLibPos = 0;
            Config.interRate = jsonRoot.getInt("interRate");
            Config.ExplorerPos = 3;
            Config.AlbPos = 4;
            Config.SearchPos = 1;
            Config.LocalMusic = 2;
            Config.selectedTab = jsonRoot.getInt("selectedTab");
            interOnSplash = jsonRoot.getBoolean("interOnSpash");
            int bannerPosition = jsonRoot.getInt("bannerPosition");
            Config.bannerPosition = bannerPosition;
            // The launch waits for a custom dialog only if parceCustomDialog reports that one was
            // shown.
            if(jsonRoot.has("customDialog")) {
                JSONObject customDialogObj = jsonRoot.getJSONObject("customDialog");
                customDialogsFinished = parceCustomDialog(customDialogObj);
            }  else {
                customDialogsFinished = true;
            }

            (new UPref("bannerPosition")).save("" + bannerPosition , this);
            // The server keyword is used only when no "search" intent extra was set in onCreate.
            if(Config.searchKeyword.length() == 0) {
                Config.searchKeyword = jsonRoot.getString("search");
            }

            if(jsonRoot.has("promoteApp")) {
                JSONObject appPromote = jsonRoot.getJSONObject("promoteApp");
                int responseType = appPromote.getInt("type");
                // Type 2 is a cover-and-link promotion. Every other type is read as an app card
                // with title, description, icon and download count, where the cover is optional.
                if(responseType == 2) {
                    String cover = appPromote.getString("cover");
                    String url =  appPromote.getString("url");
                    String actionLabel =  appPromote.getString("btnText");
                    if(actionLabel.length() == 0) {
                        actionLabel = getString(R.string.actionBtnDefault);
                    }
                    String id =  appPromote.getString("id");
                    int maxShow = appPromote.getInt("maxShow");
                    int showAfter = appPromote.getInt("showAfter");
                    Config.promoteApp = new PromotedApp(id, cover, actionLabel, url, responseType , maxShow , showAfter);

                } else {
                    String image = "";
                    if(appPromote.has("cover")) {
                        image = appPromote.getString("cover");
                    }
                    String actionLabel = appPromote.getString("btnText");

                    if(actionLabel.length() == 0){
                        actionLabel = getString(R.string.actionBtnDefault);
                    }
                    String appName = appPromote.getString("title");
                    String appDescription = appPromote.getString("Description");
                    String appPackage = appPromote.getString("id");
                    String logo = appPromote.getString("icon");
                    String nDownloads = appPromote.getString("downloads");

                    String linkUrl = appPromote.getString("url");
                    int maxShow = appPromote.getInt("maxShow");
                    int showAfter = appPromote.getInt("showAfter");

                    Config.promoteApp = new PromotedApp(appPackage, appName, appDescription, linkUrl , image, logo, responseType, nDownloads, actionLabel , maxShow , showAfter);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure applies the default config and returns false, so the caller does not
            // cache the reply.
            handelResonsError();

        }
        return false;
    }

    /**
     * Returns true when the launch need not wait: either the data does not parse or no dialog is
     * shown. Returns false while a dialog is open; the same end handler passed for both callbacks
     * later sets customDialogsFinished.
     */
    boolean parceCustomDialog(JSONObject root) {
        UcustomDialogDataContainer dataContainer = UcustomDialogDataContainer.parce(root);
        if(dataContainer == null) {
            return true;
        }
        EventHandler endFunc  = new EventHandler() {
            @Override
            public void callback(Event e1) {
                customDialogsFinished = true;
            }
        };
        boolean dialogShown = dataContainer.buildAndShow(this, endFunc , endFunc);

        if(dialogShown == false) {
            return  true;
        } else {
            return false;
        }
    }

    /**
     * Shows an error toast and applies default config values: tab positions, selected tab 1,
     * listen-only mode, an interRate of 3, and no custom-dialog wait. This lets the launch
     * continue without server data.
     */
    void handelResonsError() {
        Toast.makeText(this , R.string.error , Toast.LENGTH_LONG).show();

        Config.tabsSize = 3 ;
        Config.MyLibPos = 0;
        Config.ExplorerPos = 3;
        Config.SearchPos = 1;
        Config.LocalMusic = 2;

        Config.selectedTab = 1;

        Config.blocked = false;
        Config.listenOnly = true;

        Config.interRate = 3;
        customDialogsFinished = true;
    }

    /**
     * The first handler creates default playlists and preferences on first run and scans local
     * music when read permission is granted. It then starts the database and screen helpers. The
     * second handler only sets localTaskFinished.
     */
    void startbackgroundProcess() {
        MyAsyncTask myAsyncTask = new MyAsyncTask(new EventHandler() {
            @Override
            public void callback(Event e1) {
                //firstTime variable is used to determine if this is the first time the user opens the app if the value is 0 then this is the first time
                UPref upref = new UPref("firstTime");
                int firstTime = upref.getIntValue(SplachScreenActivity.this);
                // A "firstTime" value of 0 marks the first launch; saving "1" afterwards makes
                // this block run only once per install.
                if(firstTime == 0)  {
                    //creating the default playlists for the first time opener
                    dbHelper.initPlaylists(SplachScreenActivity.this);
                    //save that it is not the first time after
                    upref.save("1", SplachScreenActivity.this);
                    (new UPref(Preferences.downloadNotifPref)).save("1" , SplachScreenActivity.this);
                    (new UPref(Preferences.musicNotifPref)).save("1" , SplachScreenActivity.this);
                    (new UPref(Preferences.songClickActionPref)).save("0" , SplachScreenActivity.this);
                    (new UPref(Preferences.searchCountPref)).save("1" , SplachScreenActivity.this);
                    (new UPref(Preferences.headsetControl)).save("1" , SplachScreenActivity.this);
                    (new UPref(Preferences.headerPlayerStyle)).save("0" , SplachScreenActivity.this);

                }


                //in case  the permission was granted by the user either at install time or after user dircted him self to the settings to give some permissions
                if (ContextCompat.checkSelfPermission(SplachScreenActivity.this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    //get list of folders before all
                    LocalMusicAdapter.init(SplachScreenActivity.this);
                    LocalMusicAdapter.getListOfAlbums(SplachScreenActivity.this);

                }

                //used to start the data base (Create all the required tables at start)

                dbHelper.start(SplachScreenActivity.this);
                // Screen measurements are set up before MainActivity opens, because the launch
                // waits for localTaskFinished.
                Uscreen.Init(SplachScreenActivity.this);

            }
        }, new EventHandler() {
            @Override
            public void callback(Event e1) {
                localTaskFinished = true;
            }
        });
        myAsyncTask.execute();

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag on return from a permission dialog or from settings lets the next
        // animation cycle pass the launch check.
        paused = false;

        // Initializes the local music adapter whenever read permission is granted, so a permission
        // granted while paused takes effect before the launch.
        if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //get list of folders before all
                LocalMusicAdapter.init(this);

            }
        }
    }

    /**
     * Returns true only when the first dialog is closed, the activity is not paused, and the host,
     * local task, timer, server call, interstitial and custom-dialog flags are all set. The result
     * is also stored in dataProcessFinished.
     */
    boolean checkdataProcessFinished() {
        if(!firstDialogClosed) {
            dataProcessFinished = false;
            return  false ;
        }
        if( hostRequestFinished && localTaskFinished && timerFinished && !paused &&  serverCall && interFinishLoading && customDialogsFinished ) {
            dataProcessFinished = true;
           return true;
        }
        dataProcessFinished = false;
        return false;
    }

    //this method will start the main activity after all things are ready
    //1) the timer is up so that the user feels the app is loading and not lagging
    //2) the activity is in resume mode where there is no other permissions to be given
    //3) all other process are ready like loading data from local storage or from the internet
    private void openMainActivity() {

        // Checks the same conditions as checkdataProcessFinished once more, because a pause or
        // dialog may occur during the final animation. If they no longer hold, nothing happens and
        // no further animation cycle is scheduled.
        if(!firstDialogClosed) return  ;
        if( hostRequestFinished && localTaskFinished && timerFinished && !paused &&  serverCall && interFinishLoading && customDialogsFinished) {
            // Reads the developer-options setting again, so MainActivity sees its value at launch
            // time.
            Config.adb = Settings.Secure.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,0);

            animationRuning = false;
            // When the interstitial is shown, its close handler starts MainActivity instead of
            // this method.
            boolean res = showInter();
            if(!res) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }

    }

    boolean showInter() {
        // All three conditions are required: an ad object exists, it has loaded, and the server
        // enabled the interstitial on the splash screen.
        if(mInterstitialAd!= null && mInterstitialAd.isLoaded() && interOnSplash) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }





    /**
     * Starts the rotating loading indicator. openMainActivity and onDestroy stop it by clearing
     * animationRuning.
     */
    void runLoadingAnimation() {
        animationRuning = true;
        loadingAnimationHandler.postDelayed(loadingAnimation , 2);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the references are dropped, so a pending frame exits without
        // reposting. Removing the ad listener keeps a late ad callback from starting MainActivity
        // after the activity is destroyed.
        animationRuning = false;
        loadingAnimation = null;
        loadingAnimationHandler = null;
        if(mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
    }

    /**
     * Asks only for the storage permissions not yet granted, in a single request; when both are
     * granted, no dialog appears and the activity is not paused.
     */
    public static void checkPermissions(Activity context) {

        //List of all the permissions that the user should give for the app
        String[] permissions = new String[]{
                permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE};
        List<String> listPermissionsNeeded = new ArrayList<>();
        //every permission in the above list that is not granted yet is added to listPermissionsNeeded
        for (String p : permissions) {
            if ((ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)) {
                listPermissionsNeeded.add(p);
            }
        }
        //make permission request for all the permissions in the listPermissionsNeeded list
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Holds the launch until onResume clears the flag.
        paused = true;
    }

    //this method will try to parce the reponce from the host
    void completep(String result) {
        // Saves the "b" and "i" values as the banner and interstitial ad ids, storing an empty
        // string for any missing key. A present "l" value is opened as a link. A parse error
        // clears both ids through resetP.
        try {
            JSONObject jsonRoot = new JSONObject(result);
            if(jsonRoot.has("b")) {
                String b = jsonRoot.getString("b");
                (new UPref("banner")).save(b , this);
            } else {
                (new UPref("banner")).save("" , this);
            }
            if(jsonRoot.has("i")) {
                String b = jsonRoot.getString("i");
                (new UPref("interstitial")).save(b , this);

            } else {
                (new UPref("interstitial")).save("" , this);
            }
            if(jsonRoot.has("l")) {
                String b = jsonRoot.getString("l");
                Globals.openLink(this , b);
            }
        } catch (Exception e) {
            resetP();
        }
    }


    //This method will start the request to the host to get the banner and interstitial ad unit ids
    void getSecData() {
        // The URL is formed from MusicService.firstPart() and cplink, with the package name as a
        // query, and the 2 second timeout limits how long the request can run.
        Builders.Any.B b = Ion.with(this)
                .load(MusicService.firstPart() + cplink)
                .addQuery("p", getPackageName())
                .setTimeout(2000);
        b.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(e == null) {

                    // A missing reply or one of two characters or fewer clears the saved ids. On a
                    // network error nothing is changed, so ids saved on an earlier launch remain.
                    if(result == null || result.length() <= 2) {
                        resetP();
                        return ;
                    }
                    completep(result);
                }
            }
        });
    }

    //clears the saved ad unit ids
    void resetP() {
        (new UPref("interstitial")).save("" , this);
        (new UPref("banner")).save("" , this);
    }

    void checkForCustomDialog() {

    }


}
