// Stand-in for Android's hidden telephony interface, declaring the endCall() that SDK 35's lacks.
// The call screens reach it through TelephonyManager's hidden getITelephony; host.HostRunner makes
// Robolectric load this declaration. No telephony service here can end a call, so endCall() fails.
package com.android.internal.telephony;

/**
 * Declares only endCall, out of the many methods the platform's hidden interface has.
 */
public interface ITelephony {
    default boolean endCall() {
        throw new UnsupportedOperationException("No telephony service here ends calls");
    }
}
