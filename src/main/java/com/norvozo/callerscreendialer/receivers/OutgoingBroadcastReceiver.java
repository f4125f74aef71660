/*
 * Handles outgoing-call broadcasts while the "outgoing" preference is on. A new-outgoing-call
 * broadcast saves the dialed number under "callnumber", resets the static lastState, and opens
 * OutCallActivity one second later with the broadcast's extras. Any other broadcast is treated as
 * the call going idle. That closes OutCallActivity if its outcall flag is set and shows an end
 * toast. The static lastState carries the previous state from one broadcast to the next.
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

import com.norvozo.callerscreendialer.Activity.MainActivity;
import com.norvozo.callerscreendialer.Activity.OutCallActivity;

import java.util.Date;

public class OutgoingBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so the value set on a new outgoing call is still there when a later broadcast
     * reaches the idle branch.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private String savedNumber;
    Intent receivedIntent;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    /**
     * onReceive in this class only ever passes CALL_STATE_IDLE.
     */
    public void onCallStateChanged(Context context, int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                callStartTime = new Date();


                // The running OutCallActivity is replaced by a fresh instance.
                if (OutCallActivity.outcall) {

                    OutCallActivity.outCallActivity.finish();

                    Intent intent = new Intent(context, OutCallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }

                Toast.makeText(context, "Outgoing Call Started", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // outCallActivity is only finished when the outcall flag is set.
                if (OutCallActivity.outcall) {
                    OutCallActivity.outCallActivity.finish();
                }
                // With lastState at the value set by a new outgoing call, this check passes and
                // the end toast shows.
                if ((lastState != TelephonyManager.CALL_STATE_RINGING)) {
                    Toast.makeText(context, "outgoing end", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Stored after the switch so both branches compare against the state from the previous
        // call.
        lastState = state;
    }


    @Override
    public void onReceive(final Context context, Intent receivedIntent) {
        prefs = context.getSharedPreferences(MainActivity.prefName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.receivedIntent = receivedIntent;
        // Only the "outgoing" preference gates this receiver; the "incoming" one is not read.
        if (prefs.getBoolean("outgoing", false)) {
            if (receivedIntent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

                savedNumber = receivedIntent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
                Log.e("outcall", savedNumber);
                prefsEditor.putString("callnumber", savedNumber);
                // commit writes synchronously, so the number is stored before the delayed launch.
                prefsEditor.commit();

                // 10 matches none of the CALL_STATE constants, so the next IDLE passes the
                // lastState != CALL_STATE_RINGING check.
                lastState = 10;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(context, OutCallActivity.class);
                        // Copies every extra of the broadcast, EXTRA_PHONE_NUMBER included, onto
                        // the launch intent.
                        intent.putExtras(receivedIntent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                    }
                }, 1000);
            } else {

                Log.e("outgoing", TelephonyManager.CALL_STATE_IDLE + "");
                // Any action other than a new outgoing call is handled as the call going idle.
                onCallStateChanged(context, TelephonyManager.CALL_STATE_IDLE);
            }

        }
    }
}
