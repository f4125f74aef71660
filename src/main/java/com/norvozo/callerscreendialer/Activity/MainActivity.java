/*
 * Settings screen that switches the incoming and outgoing call services on or off and opens the
 * themes and ringtone screens. The two switch states live in the shared preferences file named by
 * prefName, under the keys "incoming" and "outgoing". onCreate restores them, and each switch
 * listener starts or stops its service and writes the new value with commit. onCreate also seeds
 * "wallpaperKey" with a default drawable. An AdMob interstitial is loaded once at creation and
 * shown, if ready, when the themes row is tapped.
 */
package com.norvozo.callerscreendialer.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.norvozo.callerscreendialer.R;
import com.norvozo.callerscreendialer.Service.IncomingCallService;
import com.norvozo.callerscreendialer.Service.OutgoingCallService;

public class MainActivity extends AppCompatActivity {

    /**
     * Name of the shared preferences file; OutCallActivity opens the same file to read the
     * wallpaper and the dialled number.
     */
    public static String prefName = "CallerScreenDialer";
    Switch incomingSwitch, outgoingSwitch;
    RelativeLayout wallpaperLayout;
    LinearLayout ringtoneLayout;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageView backButton;
    private Handler handler;
    private InterstitialAd interstitialAdFB;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;


    private AnimationDrawable anim;
    private AnimationDrawable anim1;
    private ImageView ivAppLib;

    /**
     * Needs mInterstitialAdMob to have been set by createAdmobFullAd first, as onCreate does;
     * loading is asynchronous, so the ad is not ready as soon as this returns.
     */
    private void loadAdmobAd() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Creates and configures the ad object; it is neither loaded nor shown here.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
        com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
            }
        });
        return mInterstitialAd;
    }

    /**
     * Does nothing when the ad has not finished loading, so a tap on the themes row before then
     * shows no ad.
     */
    private void showAdmobInterstitial() {

        if (  mInterstitialAdMob  !=  null   && mInterstitialAdMob.isLoaded() )
        {
            mInterstitialAdMob.show();
        }

    }


    /**
     * Just closes the screen; with no setResult call, the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The interstitial is built and loaded only here, once per activity instance.
        mInterstitialAdMob =   createAdmobFullAd();
        loadAdmobAd();

        handler = new Handler();
        // prefsEditor is shared by this method and all the listeners; each change is committed at
        // once with a synchronous write.
        prefs = getSharedPreferences(MainActivity.prefName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        incomingSwitch = findViewById(R.id.incomingswitch);
        outgoingSwitch = findViewById(R.id.outgoingswitch);
        wallpaperLayout = findViewById(R.id.llwallpaper);
        ringtoneLayout = findViewById(R.id.llringtone);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If the layout inflates a switch already checked, its service is started and its key set
        // true before the stored values are read, so the branches below keep it on.
        if (incomingSwitch.isChecked()) {
            startService(new Intent(this, IncomingCallService.class));
            prefsEditor.putBoolean("incoming", true);
            prefsEditor.commit();
        }

        if (outgoingSwitch.isChecked()) {
            startService(new Intent(this, OutgoingCallService.class));
            prefsEditor.putBoolean("outgoing", true);
            prefsEditor.commit();
        }

        // getInt returns 0 when the key is absent, so a first run stores bg1 and OutCallActivity
        // gets a drawable to use as its background.
        if (prefs.getInt("wallpaperKey", 0) == 0) {
            prefsEditor.putInt("wallpaperKey", R.drawable.bg1);
            prefsEditor.commit();
        }

        // Restores each switch from preferences and makes the service match: a stored true starts
        // the service, while false or an absent key stops it, and the same value is written back.
        if (prefs.getBoolean("outgoing", false)) {
            outgoingSwitch.setChecked(true);
            startService(new Intent(this, OutgoingCallService.class));
            prefsEditor.putBoolean("outgoing", true);
            prefsEditor.commit();
        } else {
            outgoingSwitch.setChecked(false);
            stopService(new Intent(this, OutgoingCallService.class));
            prefsEditor.putBoolean("outgoing", false);
            prefsEditor.commit();
        }

        if (prefs.getBoolean("incoming", false)) {
            incomingSwitch.setChecked(true);
            startService(new Intent(this, IncomingCallService.class));
            prefsEditor.putBoolean("incoming", true);
            prefsEditor.commit();
        } else {
            incomingSwitch.setChecked(false);
            stopService(new Intent(this, IncomingCallService.class));
            prefsEditor.putBoolean("incoming", false);
            prefsEditor.commit();
        }
        // Listeners are attached after the setChecked calls above, so restoring the saved state
        // does not run them.
        incomingSwitch.setOnCheckedChangeListener(new MainActivity.IncomingSwitchListener(this));
        outgoingSwitch.setOnCheckedChangeListener(new MainActivity.OutgoingSwitchListener(this));
        wallpaperLayout.setOnClickListener(new MainActivity.ThemesClickListener(this));
        ringtoneLayout.setOnClickListener(new MainActivity.RingtoneClickListener(this));
    }



    /**
     * Keeps the "incoming" preference and IncomingCallService in step with the switch: on starts
     * the service and stores true, off stops it and stores false.
     */
    class IncomingSwitchListener implements CompoundButton.OnCheckedChangeListener {

        final MainActivity activity;

        IncomingSwitchListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                activity.startService(new Intent(activity, IncomingCallService.class));
                activity.prefsEditor.putBoolean("incoming", true);
                activity.prefsEditor.commit();

            } else {
                activity.stopService(new Intent(activity, IncomingCallService.class));
                activity.prefsEditor.putBoolean("incoming", false);
                activity.prefsEditor.commit();
            }
        }

    }

    /**
     * Same as IncomingSwitchListener, but for OutgoingCallService and the "outgoing" key.
     */
    class OutgoingSwitchListener implements CompoundButton.OnCheckedChangeListener {

        final MainActivity activity;

        OutgoingSwitchListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                activity.startService(new Intent(activity, OutgoingCallService.class));
                activity.prefsEditor.putBoolean("outgoing", true);
                activity.prefsEditor.commit();

            } else {
                activity.stopService(new Intent(activity, OutgoingCallService.class));
                activity.prefsEditor.putBoolean("outgoing", false);
                activity.prefsEditor.commit();
            }
        }

    }

    class ThemesClickListener implements View.OnClickListener {

        final MainActivity activity;

        ThemesClickListener(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Opens the themes screen, then shows the interstitial over it if the single load from
         * onCreate has finished.
         */
        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, Themes.class));
            showAdmobInterstitial();

        }

    }

    class RingtoneClickListener implements View.OnClickListener {
        final MainActivity activity;

        RingtoneClickListener(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Opens the ringtone album list; no ad is shown on this path.
         */
        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, RingtoneFolderActivity.class));
        }

    }

}
