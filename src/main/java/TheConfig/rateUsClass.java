/*
 * Shows a rate-this-app dialog unless the user already tapped its post button. A forced call shows
 * it regardless. Tapping post records the click and opens the app's store page. Cancelling can
 * finish the calling activity.
 */
package TheConfig;

import MyUtils.PrefLoader;
import MyUtils.Uscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import app.BraroTro.R;

public class rateUsClass {
	
	public static boolean showRating(final Context ctx, final boolean forceShow, final boolean finishActivity){
		
		Log.e("tag8", "showRating called");
		
		// means this option clicked before
		if(PrefLoader.LoadPref("rateClicked", ctx) != 0 && !forceShow){
			Log.e("tag8", "showRating already clicked");
			return false;
		}
		
		// count how many times the rating was requested
		int showCount = PrefLoader.LoadPref("rateShowTime",ctx);
		showCount++;
		PrefLoader.SavePref("rateShowTime",showCount+"",ctx);
		
			// The counter only cycles: a stored 1 becomes 2, is saved, then reset to 0. It does
			// not decide whether the dialog appears; every call that passes the check above shows
			// it.
			if(showCount >= 2 || forceShow){
				// reset the counter
				PrefLoader.SavePref("rateShowTime","0",ctx);
			}
		
		
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.rate_us_layout);
		dialog.setCancelable(true);
		
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				// if we will finish the activity
				if(finishActivity){
					((Activity)ctx).finish();
				}
				
			}
		});
		
		dialog.show();
		dialog.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the cancel listener, so closing here never finishes the
				// activity; only back or an outside tap does.
				dialog.dismiss();
			}
		});
		
		Uscreen.Init(ctx);
		// Sizes the dialog to 90% of screen width, for example 1080 pixels gives 972.
		dialog.findViewById(R.id.bg).getLayoutParams().width = (int) (Uscreen.getWidth() * 0.9);
		
		
		dialog.findViewById(R.id.post).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PrefLoader.SavePref("rateClicked", "1", ctx);
				
				openAppFromStore(ctx, ctx.getPackageName());
				// open our app from google play
				
				dialog.dismiss();
				
			}
		});
		
		return true;
	}
	
	/**
	 * Tries the store app's market URI first and falls back to the web store page if no activity
	 * can handle it.
	 */
	public static void openAppFromStore(Context context, String appPackageName){
	    try {
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
	        // NEW_TASK is needed because context may not be an Activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);
	    } catch (ActivityNotFoundException anfe) {
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);
	    }
	}
	

}
