/*
 * In-call screen shown during an active call. It displays the number, contact name and wallpaper
 * from shared preferences, runs a call timer, and offers end, mute, speaker, add-call and keypad
 * buttons. Mute and speaker toggle the system AudioManager state and swap the button icons.
 * Add-call opens a phone contact picker, and keypad opens the system dialer. Ending the call goes
 * through the hidden telephony interface, then stops the timer, clears mute and resets the audio
 * mode if a toggle was used, and finishes. The audioManager field stays null until mute or speaker
 * is first pressed, and the end-call path checks for that.
 */
package com.norvozo.callerscreendialer.Activity;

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

public class InscreenActivity extends AppCompatActivity {

    ImageView endCallButton, muteButton, speakerButton, addCallButton, keypadButton;
    TextView numberText, nameText;
    RelativeLayout wallpaperLayout;
    AudioManager audioManager;
    String callNumber, contactName;
    SharedPreferences prefs;
    /**
     * Set to the current instance in onCreate.
     */
    public static InscreenActivity inscreenActivity;
    Chronometer callTimer;
    int wallpaperResId;
    InscreenCallStateListener callStateListener;

    /**
     * The same lookup as in IncomingCallActivity: it returns the first matching contact's name, or
     * "" when there is none or the cursor is null.
     */
    public String getContactName(final String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * Back is swallowed so that only the end button leaves this screen during a call.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_inscreen);

        prefs = getSharedPreferences(MainActivity.prefName, MODE_PRIVATE);

        inscreenActivity = this;
        wallpaperResId = prefs.getInt("wallpaperKey", 0);
        // The asterisk default is shown, and looked up, when no number is stored.
        callNumber = prefs.getString("callnumber", "**********");
        contactName = getContactName(callNumber, this);
        Log.e("outcalln", callNumber + "");
        // Registration failures are swallowed; the listener only logs states.
        try {
            callStateListener = new InscreenCallStateListener(this);
            TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyMgr != null) {
                TelephonyMgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {

        }

        endCallButton = findViewById(R.id.ivendcall);
        muteButton = findViewById(R.id.ivmute);
        speakerButton = findViewById(R.id.ivspeaker);
        addCallButton = findViewById(R.id.ivaddcall);
        keypadButton = findViewById(R.id.ivkeypad);
        wallpaperLayout = findViewById(R.id.rlwp);
        wallpaperLayout.setBackgroundResource(wallpaperResId);
        numberText = findViewById(R.id.tvnumber);
        nameText = findViewById(R.id.tvname);
        callTimer = findViewById(R.id.tvtime);
        numberText.setText(callNumber);
        nameText.setText(contactName);
        endCallButton.setOnClickListener(new InscreenEndCallClickListener(this));
        muteButton.setOnClickListener(new MuteClickListener(this));
        speakerButton.setOnClickListener(new SpeakerClickListener(this));
        addCallButton.setOnClickListener(new AddCallClickListener(this));
        keypadButton.setOnClickListener(new KeypadClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        numberText.setText(callNumber);
        nameText.setText(contactName);
        // No base is set, so the chronometer counts from its default base, the time the view was
        // created, and not from the start of the call.
        callTimer.start();
        // The "%s" format shows just the elapsed time, such as "01:05".
        callTimer.setFormat("%s");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Unregisters the same listener object so it gets no callbacks after the activity is
            // destroyed.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Logs each state only. It neither updates the timer nor closes the screen when the call goes
     * idle.
     */
    class InscreenCallStateListener extends PhoneStateListener {

        final InscreenActivity activity;

        InscreenCallStateListener(InscreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //incoming call ringing
                Log.e("State:", "Ring");
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                //incoming call ended or no call
                Log.e("State:", "idle");
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //call off hook
                Log.e("State:", "off");
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    }

    /**
     * Toggles from the microphone's current system state rather than from a stored flag, so it
     * stays correct if mute was changed elsewhere. Both branches first set MODE_IN_CALL.
     */
    class MuteClickListener implements View.OnClickListener {

        final InscreenActivity activity;

        MuteClickListener(InscreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isMicrophoneMute()) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setMicrophoneMute(false);
                // The muteon icon is shown after unmuting and the mute icon after muting.
                muteButton.setImageResource(R.drawable.muteon);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setMicrophoneMute(true);
                muteButton.setImageResource(R.drawable.mute);
            }
        }

    }

    /**
     * Same pattern as mute: it reads the current speakerphone state, sets MODE_IN_CALL, and flips
     * the state and the icon.
     */
    class SpeakerClickListener implements View.OnClickListener {

        final InscreenActivity activity;

        SpeakerClickListener(InscreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
                speakerButton.setImageResource(R.drawable.speakeroff);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
                speakerButton.setImageResource(R.drawable.speaker);
            }
        }

    }

    class AddCallClickListener implements View.OnClickListener {

        final InscreenActivity activity;

        AddCallClickListener(InscreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens a picker limited to phone-number contacts.
            Intent addcallIntent = new Intent(Intent.ACTION_PICK);
            addcallIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            activity.startActivity(addcallIntent);
        }

    }

    class KeypadClickListener implements View.OnClickListener {

        final InscreenActivity activity;

        KeypadClickListener(InscreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // ACTION_DIAL with no number opens the dialer on an empty keypad.
            Intent keypadIntent = new Intent(Intent.ACTION_DIAL);
            activity.startActivity(keypadIntent);
        }

    }

    class InscreenEndCallClickListener implements View.OnClickListener {

        final InscreenActivity activity;

        InscreenEndCallClickListener(InscreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // The hidden getITelephony is reached by reflection. Any failure is printed and
                // shown, and the screen and its timer go on with the call.
                Class c = Class.forName(tm.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                ITelephony telephonyService = (ITelephony) m.invoke(tm);
                telephonyService.endCall(); //hacking to end call
                // The timer is stopped only after endCall returns, so a failed hang-up leaves it
                // running.
                callTimer.stop();
                // Mute and the call's audio mode, where set here, end with the call.
                if (audioManager != null) {
                    audioManager.setMicrophoneMute(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                activity.finish();
            } catch (Exception e) {
                System.out.println("error on end call : " + e.getMessage());
                e.printStackTrace();
                Toast.makeText(activity, "Could not end the call", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
