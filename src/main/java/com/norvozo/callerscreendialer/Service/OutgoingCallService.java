/*
 * Keeps an OutgoingBroadcastReceiver registered for as long as the service lives, so one receiver
 * learns both the number of each call being placed and the later state changes of that call.
 */
package com.norvozo.callerscreendialer.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.norvozo.callerscreendialer.receivers.OutgoingBroadcastReceiver;

/**
 * Started and stopped by the outgoing switch on the settings screen. While it runs,
 * OutgoingBroadcastReceiver hears each new outgoing call and every phone state change.
 */
public class OutgoingCallService extends Service {

    OutgoingBroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new OutgoingBroadcastReceiver();
        // One filter carries both actions, so a single receiver instance sees the outgoing number
        // and then the idle state that ends the call.
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Must unregister the instance registered in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
