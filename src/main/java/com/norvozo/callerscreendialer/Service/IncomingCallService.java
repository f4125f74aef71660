/*
 * Keeps an IncomingBroadcastReceiver registered for phone state broadcasts for exactly the
 * lifetime of the service: onCreate registers it and onDestroy removes it.
 */
package com.norvozo.callerscreendialer.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.norvozo.callerscreendialer.receivers.IncomingBroadcastReceiver;

/**
 * Started and stopped by the incoming switch on the settings screen. While it runs,
 * IncomingBroadcastReceiver hears every phone state change.
 */
public class IncomingCallService extends Service {

    IncomingBroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new IncomingBroadcastReceiver();
        // A receiver registered from code only hears broadcasts while this service exists, so
        // stopping the service stops call handling.
        registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Removes the same instance onCreate registered.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
