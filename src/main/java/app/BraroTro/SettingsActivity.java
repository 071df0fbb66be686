/*
 * Settings screen with two switches, for music and download notifications, each mirrored to its
 * own preference, plus a link to the privacy page. Each switch starts checked only when its stored
 * int value is 1, and every toggle saves "1" or "0" as a string under the same key. The
 * download-notification row is hidden when the config marks the app as blocked or listen-only.
 */
package app.BraroTro;

import MyClasses.Globals;
import MyClasses.Preferences;

import MyUtils.UPref;

import TheConfig.Config;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SettingsActivity extends MyBaseActivity {



    Switch  musicNotif;
    Switch downloadNotif;



    /**
     * Created with the activity, while reads and writes pass the activity as context.
     */
    UPref musicNotifPref=new UPref(Preferences.musicNotifPref);
    UPref downloadNotifPref=new UPref(Preferences.downloadNotifPref);


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);

        android.support.v7.app.ActionBar ab=getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Globals.openLink(SettingsActivity.this, Config.privacyLink);
            }
        });


        musicNotif=findViewById(R.id.notification);
        downloadNotif=findViewById(R.id.dnldNotification);


        // Any stored value other than 1 shows the switch as off.
        musicNotif.setChecked(musicNotifPref.getIntValue(SettingsActivity.this) == 1);
        downloadNotif.setChecked(downloadNotifPref.getIntValue(SettingsActivity.this) == 1);


        // The listeners are attached after setChecked, so setting the initial state does not write
        // the preference back.
        musicNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                musicNotifPref.save(isChecked ? "1" : "0", SettingsActivity.this);
            }
        });

        downloadNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                downloadNotifPref.save(isChecked ? "1" : "0", SettingsActivity.this);

            }
        });

        // Only the row is hidden here. The switch and its stored preference are left as they are.
        if(TheConfig.Config.blocked || TheConfig.Config.listenOnly)
            findViewById(R.id.notificationDnldHolder).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // The up arrow finishes the activity, and super still runs for every item.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
