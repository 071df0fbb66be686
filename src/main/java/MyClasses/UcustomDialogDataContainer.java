package MyClasses;

import All_Events.Event;
import All_Interfaces.EventHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * The customDialog of the config: a title, a message, a button text and an optional link.
 */
public class UcustomDialogDataContainer {
    public String title;
    public String message;
    public String btnText;
    public String link;

    /**
     * Gives null when there is neither a title nor a message to show.
     */
    public static UcustomDialogDataContainer parce(JSONObject root) {
        UcustomDialogDataContainer data = new UcustomDialogDataContainer();
        data.title = root.optString("title");
        data.message = root.optString("message");
        data.btnText = root.optString("btnText");
        data.link = root.optString("link");
        if (data.title.length() == 0 && data.message.length() == 0) {
            return null;
        }
        return data;
    }

    /**
     * Shows the dialog and returns true while it is open. The button opens the link when there
     * is one and then calls onButton; cancelling the dialog calls onCancel. An empty button text
     * shows the system's OK.
     */
    public boolean buildAndShow(final Activity activity, final EventHandler onButton, final EventHandler onCancel) {
        String buttonText = btnText.length() == 0 ? activity.getString(android.R.string.ok) : btnText;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (link.length() > 0) {
                            Globals.openLink(activity, link);
                        }
                        onButton.callback(new Event("", UcustomDialogDataContainer.this));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancel.callback(new Event("", UcustomDialogDataContainer.this));
                    }
                })
                .show();
        return true;
    }
}
