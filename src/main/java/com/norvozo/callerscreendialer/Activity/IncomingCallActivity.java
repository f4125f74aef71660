/*
 * Full-screen incoming-call screen that shows the caller's number and contact name over a chosen
 * wallpaper, with answer and reject buttons. The number and wallpaper are read from the shared
 * preferences named by MainActivity.prefName, and the contact name is looked up from that number.
 * Answering sends a headset-hook key on a background thread while opening InscreenActivity
 * straight away and finishing. Rejecting ends the call through the hidden telephony interface. A
 * call-state listener is registered in onCreate and removed in onDestroy, and it only logs each
 * state.
 */
package com.norvozo.callerscreendialer.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.norvozo.callerscreendialer.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;

public class IncomingCallActivity extends AppCompatActivity {

    ImageView endCallButton, acceptCallButton;

    TextView numberText, nameText;
    RelativeLayout wallpaperLayout;
    String callNumber, contactName;
    SharedPreferences prefs;
    int wallpaperResId;
    IncomingCallStateListener callStateListener;

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    /**
     * Set to true by the two-argument onCallStateChanged when it hands the call over to
     * InscreenActivity.
     */
    public static boolean answercall = false;
    /**
     * Points at the current instance from onCreate onward.
     */
    public static IncomingCallActivity incomingCallActivity;

    public String getContactName(final String phoneNumber, Context context) {
        // The number is URI-encoded so that characters such as '#' do not break the lookup path.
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

        // Returns the first matching contact's name, or "" when nothing matches or the query gives
        // a null cursor.
        return contactName;
    }

    /**
     * Back is swallowed so the screen cannot be dismissed without answering or rejecting.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Despite its name, this is not the listener callback, and state is not read. It records the
     * answer flag and start time, swaps to InscreenActivity and closes this screen.
     */
    public void onCallStateChanged(Context context, int state) {
        answercall = true;
        callStartTime = new Date();
        Intent intent = new Intent(IncomingCallActivity.this, InscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        IncomingCallActivity.this.startActivity(intent);
        IncomingCallActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_incoming_call);
        // This screen and InscreenActivity read the same preference file and keys.
        prefs = getSharedPreferences(MainActivity.prefName, MODE_PRIVATE);

        incomingCallActivity = this;

        // Defaults to 0 when no wallpaper is stored, and setBackgroundResource(0) then leaves the
        // layout with no background.
        wallpaperResId = prefs.getInt("wallpaperKey", 0);
        // When no number is stored, the asterisk default is both shown on screen and used for the
        // contact lookup.
        callNumber = prefs.getString("callnumber", "**********");
        contactName = getContactName(callNumber, this);
        Log.e("outcalln", callNumber + "");
        // A failure to register is swallowed; the listener only logs, so the screen works without
        // it.
        try {
            callStateListener = new IncomingCallStateListener(this);
            TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyMgr != null) {
                TelephonyMgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {

        }

        endCallButton = findViewById(R.id.ivendcall);
        acceptCallButton = findViewById(R.id.ivacceptcall);
        wallpaperLayout = findViewById(R.id.rlwp);
        wallpaperLayout.setBackgroundResource(wallpaperResId);
        numberText = findViewById(R.id.tvnumber);
        nameText = findViewById(R.id.tvname);
        numberText.setText(callNumber);
        nameText.setText(contactName);
        endCallButton.setOnClickListener(new IncomingEndCallClickListener(this));
        acceptCallButton.setOnClickListener(new AnswerClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views are set again on every resume from the values loaded in onCreate.
        numberText.setText(callNumber);
        nameText.setText(contactName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // LISTEN_NONE with the same listener object stops its callbacks once the activity is
            // destroyed.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Logs each state only. It neither changes the UI nor closes the screen when the call ends.
     */
    class IncomingCallStateListener extends PhoneStateListener {

        final IncomingCallActivity activity;

        IncomingCallStateListener(IncomingCallActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //Incoming call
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

    class AnswerClickListener implements View.OnClickListener {

        final IncomingCallActivity activity;

        AnswerClickListener(IncomingCallActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                // The shell command and its blocking waitFor run off the UI thread. The screen
                // switches to InscreenActivity without waiting to learn whether the call was
                // answered.
                new Thread(new AnswerKeyRunnable(this)).start();

                Intent intent = new Intent(activity, InscreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
            } catch (Exception e) {}

        }

        class AnswerKeyRunnable implements Runnable {

            final AnswerClickListener answerListener;

            AnswerKeyRunnable(AnswerClickListener answerListener) {
                this.answerListener = answerListener;
            }

            @Override
            public void run() {
                try {
                    // Simulates a headset hook press, which answers a ringing call. A shell process
                    // that cannot start or exits with an error, as without the key-injection
                    // permission, takes the fallback.
                    String keyCode = Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                    Process input = Runtime.getRuntime().exec("input keyevent " + keyCode);
                    if (input.waitFor() != 0) {
                        throw new IOException("input keyevent exited with " + input.exitValue());
                    }

                } catch (IOException | InterruptedException e) {
                    // fall back to a headset button press broadcast
                    Intent headsetHookIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    // A down event and then an up event are sent, as in a real button click. Being
                    // ordered broadcasts with a required permission, they reach only receivers
                    // that hold CALL_PRIVILEGED.
                    answerListener.activity.getApplicationContext().sendOrderedBroadcast(headsetHookIntent, "android.permission.CALL_PRIVILEGED");

                    headsetHookIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    answerListener.activity.getApplicationContext().sendOrderedBroadcast(headsetHookIntent, "android.permission.CALL_PRIVILEGED");
                }
            }
        }
    }

    /**
     * Reject button. On success it finishes this screen without opening the in-call screen.
     */
    class IncomingEndCallClickListener implements View.OnClickListener {

        final IncomingCallActivity activity;

        IncomingEndCallClickListener(IncomingCallActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // getITelephony is hidden, so it is reached by reflection. Any failure is printed
                // and shown, and the screen stays while the call does.
                Class c = Class.forName(tm.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                ITelephony telephonyService = (ITelephony) m.invoke(tm);
                telephonyService.endCall(); //end call through the hidden telephony interface
                activity.finish();
            } catch (Exception e) {
                System.out.println("error on end call : " + e.getMessage());
                e.printStackTrace();
                Toast.makeText(activity, "Could not end the call", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
