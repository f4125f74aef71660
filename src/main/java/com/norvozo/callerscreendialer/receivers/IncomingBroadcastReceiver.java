/*
 * Turns phone-state broadcasts into call-screen actions, but only while the "incoming" or
 * "outgoing" preference is on. onReceive maps the EXTRA_STATE string to a TelephonyManager
 * CALL_STATE value and passes it, with the caller number, to onCallStateChanged. That method
 * compares the new state with the previous one, which is kept in static fields. Ringing saves the
 * number and opens IncomingCallActivity after one second. Off-hook with no ringing before it
 * restarts OutCallActivity when its outcall flag is set. Idle closes IncomingCallActivity and
 * InscreenActivity through their static references and shows a summary toast.
 */
package com.norvozo.callerscreendialer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.norvozo.callerscreendialer.Activity.IncomingCallActivity;
import com.norvozo.callerscreendialer.Activity.InscreenActivity;
import com.norvozo.callerscreendialer.Activity.MainActivity;
import com.norvozo.callerscreendialer.Activity.OutCallActivity;

import java.util.Date;

public class IncomingBroadcastReceiver extends BroadcastReceiver {


    /**
     * These fields are static, so they keep their values from one broadcast to the next even when
     * a new receiver object handles each delivery; lastState is what lets a later IDLE tell an
     * answered call from an unanswered one.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static String savedNumber;
    private static boolean isIncoming;

    /**
     * An instance field, so it only lives for the broadcast being handled.
     */
    private String savedIncomingNumber = null;

    Intent receivedIntent;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    /**
     * prefsEditor is set in onReceive, so this must be called from onReceive (or after it) for the
     * ringing branch to save the number.
     */
    public void onCallStateChanged(Context context, int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = incomingNumber;

                Toast.makeText(context, "Incoming Call Ringing", Toast.LENGTH_SHORT).show();

                prefsEditor.putString("callnumber", savedNumber);
                // commit writes synchronously, so the number is stored before the delayed activity
                // launch below.
                prefsEditor.commit();

                Log.e("incoming", "receivering");


                // A no-argument Handler posts to the current thread's Looper, which is the main
                // thread inside onReceive; the activity opens about 1000 ms after ringing starts.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(context, IncomingCallActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                        // non-activity Context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                    }
                }, 1000);

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.e("callstate", "CALL_STATE_OFFHOOK");
                // OFFHOOK reached without RINGING just before it means the call was dialed from
                // this phone; after RINGING it is an answered incoming call and nothing is done
                // here.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();


                    if (OutCallActivity.outcall) {
                        // The running OutCallActivity is finished and a new one started in its
                        // place.
                        OutCallActivity.outCallActivity.finish();

                        Intent intent = new Intent(context, OutCallActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                    }

                    Toast.makeText(context, "Outgoing Call Started", Toast.LENGTH_SHORT).show();

                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Log.e("callstate", "CALL_STATE_IDLE");
                // If either static activity reference is null, or finish throws, the exception is
                // swallowed; when the first call throws, the second activity is not finished.
                try {
                    IncomingCallActivity.incomingCallActivity.finish();
                    InscreenActivity.inscreenActivity.finish();
                    Log.e("callstate", "inscreenActivityfinish");
                } catch (Exception e) {

                }

                // Example: RINGING, then OFFHOOK, then IDLE leaves lastState at OFFHOOK with
                // isIncoming true, so the answered-call toast shows. RINGING then IDLE leaves
                // lastState at RINGING and goes to else. So does an outgoing call, because
                // isIncoming is false.
                if ((lastState != TelephonyManager.CALL_STATE_RINGING) && isIncoming) {
                    Log.e("callstate", "CALL_STATE_IDLE11");
                    Toast.makeText(context, "Incoming " + savedNumber + " Call time " + callStartTime,
                            Toast.LENGTH_SHORT).show();


                } else {
                    Toast.makeText(context, "Ringing but no pickup" + savedNumber + " Call time "
                                    + callStartTime + " Date " + new Date(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Recorded after the switch so every branch above still sees the previous state.
        lastState = state;
    }


    @Override
    public void onReceive(final Context context, Intent receivedIntent) {
        prefs = context.getSharedPreferences(MainActivity.prefName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.receivedIntent = receivedIntent;
        Log.e("incoming", "receive");
        // With both preferences off, the broadcast is ignored entirely.
        if (prefs.getBoolean("incoming", false) || prefs.getBoolean("outgoing", false)) {
            // Both branches map the state string the same way. The state starts at
            // CALL_STATE_IDLE, so an unrecognised string counts as IDLE.
            if (receivedIntent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                int state = TelephonyManager.CALL_STATE_IDLE;
                String stateStr = receivedIntent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                String incoming_number = receivedIntent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    state = TelephonyManager.CALL_STATE_IDLE;
                } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    state = TelephonyManager.CALL_STATE_RINGING;
                }
                Log.e("incoming", "receivestate_EXTRA_STATE_RINGING");
                onCallStateChanged(context, state, incoming_number);
            } else {
                int state = TelephonyManager.CALL_STATE_IDLE;
                String stateStr = receivedIntent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                savedIncomingNumber = receivedIntent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    state = TelephonyManager.CALL_STATE_IDLE;
                } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    state = TelephonyManager.CALL_STATE_RINGING;
                }
                Log.e("incoming", state + "");
                onCallStateChanged(context, state, savedIncomingNumber);

            }

        }
    }

}
