/*
 * Full-screen call screen for an outgoing call. onCreate reads the wallpaper resource and the
 * number stored under "callnumber" from the MainActivity preferences file, looks up the contact
 * name, registers a call-state listener that only logs, and wires five buttons. The mute and
 * speaker handlers fetch the AudioManager into the shared audioManager field, which the end-call
 * handler resets if it is set. The end-call handler is the only code in this class that closes the
 * screen, since back is ignored. The static fields expose the running instance and a flag set once
 * it is created.
 */
package com.norvozo.callerscreendialer.Activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.norvozo.callerscreendialer.R;

import java.lang.reflect.Method;

public class OutCallActivity extends AppCompatActivity{

    RelativeLayout backgroundLayout;
    TextView numberText, nameText;
    ImageView speakerButton, muteButton, endCallButton, keypadButton, addCallButton;
    Chronometer callTimer;
    SharedPreferences prefs;
    int wallpaperRes;
    String contactName, phoneNumber;
    /**
     * Stays null until mute or speaker is tapped.
     */
    AudioManager audioManager;
    CallStateListener phoneStateListener;
    /**
     * Looks the number up through ContactsContract.PhoneLookup and returns the display name of the
     * first match. It returns an empty string when there is no match or the query gives a null
     * cursor, and any cursor returned is closed.
     */
    public String getContactName(final String phoneNumber, Context context) {
        // The number is URI-encoded before it is appended, so characters such as + or # in it do
        // not break the path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String name = "";

        ContentResolver contentResolver = context.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, projection, null, null, null);

        if (contactLookup != null) {
            if (contactLookup.moveToFirst()) {
                name = contactLookup.getString(0);
            }
            contactLookup.close();
        }

        return name;
    }



    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static OutCallActivity outCallActivity;


    /**
     * Set true in onCreate; nothing in this class sets it back to false.
     */
    public static boolean outcall;

    /**
     * Left empty so the back key cannot leave the call screen; only the end-call button finishes
     * it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_out_call);

        outCallActivity = this;

        outcall = true;
        prefs = getSharedPreferences(MainActivity.prefName, MODE_PRIVATE);
        wallpaperRes = prefs.getInt("wallpaperKey", 0);
        // When no number has been stored, the placeholder string is shown and looked up instead.
        phoneNumber = prefs.getString("callnumber", "**********");
        contactName = getContactName(phoneNumber, this);

        Log.e("outcalln", "" + phoneNumber);

        // Any exception while registering is swallowed, so the screen still opens without
        // call-state logging; onDestroy unregisters the same listener object.
        try
        {
            // register PhoneStateListener
            phoneStateListener = new CallStateListener(this);
            TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
            if( telephonyManager != null )
            {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
        catch(Exception e){}

        endCallButton = findViewById(R.id.ivendcall);
        muteButton = findViewById(R.id.ivmute);
        speakerButton = findViewById(R.id.ivspeaker);
        addCallButton = findViewById(R.id.ivaddcall);
        keypadButton = findViewById(R.id.ivkeypad);
        backgroundLayout = findViewById(R.id.rlwp);
        // wallpaperRes comes from MainActivity, which stores bg1 when the key was 0; a 0 here
        // would clear the background instead.
        backgroundLayout.setBackgroundResource(wallpaperRes);

        numberText = findViewById(R.id.tvnumber);
        nameText =findViewById(R.id.tvname);
        callTimer = findViewById(R.id.tvtime);
        numberText.setText(phoneNumber);
        nameText.setText(contactName);
        endCallButton.setOnClickListener(new EndCallListener(this));
        muteButton.setOnClickListener(new MuteListener(this));
        speakerButton.setOnClickListener(new SpeakerListener(this));
        addCallButton.setOnClickListener(new AddCallListener(this));
        keypadButton.setOnClickListener(new KeypadListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * LISTEN_NONE stops call-state callbacks for this listener, so it does not keep receiving them
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        if( telephonyManager != null )
        {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The chronometer's base is fixed when the view is created, so resuming restarts the display
     * without resetting the count; "%s" shows just the elapsed time, such as 01:05.
     */
    @Override
    protected void onResume() {
        super.onResume();
        numberText.setText(phoneNumber);
        nameText.setText(contactName);
        callTimer.start();
        callTimer.setFormat("%s");
    }



    /**
     * Only logs ringing, idle and off-hook changes; it neither updates the screen nor closes it
     * when the call ends.
     */
    class CallStateListener extends PhoneStateListener
    {

        final OutCallActivity activity;

        CallStateListener(OutCallActivity outCallActivity){
            this.activity = outCallActivity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if(state == TelephonyManager.CALL_STATE_RINGING){
                Log.e("State:", "Ring");

            }
            else if(state == TelephonyManager.CALL_STATE_IDLE){
                Log.e("State:", "idle");

            }
            else if(state == TelephonyManager.CALL_STATE_OFFHOOK){
                Log.e("State:", "off");

            }

            super.onCallStateChanged(state, incomingNumber);
        }

    }

    /**
     * Ends the call through getITelephony, reached by reflection, then stops the timer and closes
     * the screen; any failure is printed and shown, and the screen stays with the call.
     */
    class EndCallListener implements View.OnClickListener
    {
        final OutCallActivity activity;

        EndCallListener(OutCallActivity outCallActivity){
            this.activity = outCallActivity;
        }

        @Override
        public void onClick(View view)
        {
            TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // end the call through the hidden ITelephony interface
                Class clazz = Class.forName(telephonyManager.getClass().getName());
                // getDeclaredMethod also finds non-public members, and setAccessible lets invoke
                // call them.
                Method m = clazz.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                ITelephony telephonyService = (ITelephony) m.invoke(telephonyManager);
                telephonyService.endCall();
                // The timer is stopped only after endCall returns, so a failed attempt leaves it
                // running.
                activity.callTimer.stop();
                // Mute and the call's audio mode, where set here, end with the call.
                if (activity.audioManager != null)
                {
                    activity.audioManager.setMicrophoneMute(false);
                    activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                activity.finish();

            }catch (Exception e) {
                System.out.println("error on end call : "+e.getMessage());
                e.printStackTrace();
                Toast.makeText(activity, "Could not end the call", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class MuteListener implements View.OnClickListener
    {
        final OutCallActivity activity;

        MuteListener(OutCallActivity outCallActivity){
            this.activity = outCallActivity;
        }

        @Override
        public void onClick(View view)
        {
            // Each tap fetches the AudioManager into the shared field, which is what lets the
            // end-call handler undo the mute later.
            activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Toggles from the current system mute state rather than a stored flag; both branches
            // set MODE_IN_CALL first, and the icon is switched to match the new state.
            if (activity.audioManager.isMicrophoneMute())
            {
                activity.audioManager.setMode(AudioManager.MODE_IN_CALL);
                activity.audioManager.setMicrophoneMute(false);
                activity.muteButton.setImageResource(R.drawable.muteon);
            }
            else
            {
                activity.audioManager.setMode(AudioManager.MODE_IN_CALL);
                activity.audioManager.setMicrophoneMute(true);
                activity.muteButton.setImageResource(R.drawable.mute);

            }
        }

    }

    class SpeakerListener implements View.OnClickListener
    {
        final OutCallActivity activity;

        SpeakerListener(OutCallActivity outCallActivity){
            this.activity = outCallActivity;
        }

        @Override
        public void onClick(View view)
        {
            // Like MuteListener, it reads the live speakerphone state, flips it under MODE_IN_CALL
            // and swaps the icon; the end-call handler resets the mode but not the speaker
            // setting.
            activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (activity.audioManager.isSpeakerphoneOn())
            {
                activity.audioManager.setMode(AudioManager.MODE_IN_CALL);
                activity.audioManager.setSpeakerphoneOn(false);
                activity.speakerButton.setImageResource(R.drawable.speakeroff);
            }
            else
            {
                activity.audioManager.setMode(AudioManager.MODE_IN_CALL);
                activity.audioManager.setSpeakerphoneOn(true);
                activity.speakerButton.setImageResource(R.drawable.speaker);
            }
        }

    }

    class AddCallListener implements View.OnClickListener
    {
        final OutCallActivity activity;

        AddCallListener(OutCallActivity outCallActivity){
            this.activity = outCallActivity;
        }

        @Override
        public void onClick(View view)
        {
            // Opens a picker limited to phone-number entries; it is started with startActivity, so
            // the chosen number does not come back to this screen.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            activity.startActivity(intent);
        }

    }

    class KeypadListener implements View.OnClickListener
    {
        final OutCallActivity activity;

        KeypadListener(OutCallActivity outCallActivity){
            this.activity = outCallActivity;
        }

        @Override
        public void onClick(View view)
        {
            // ACTION_DIAL with no number opens the system dialer with an empty field, on top of
            // this screen.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            activity.startActivity(intent);
        }

    }



}
