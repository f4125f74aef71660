/*
 * Drives the call features on the host: the settings switches start the call services, phone state
 * broadcasts make their receivers store the number and open a call screen a second later, and idle
 * closes it. The call screens are then checked alone: they read the number and wallpaper from
 * MainActivity's preferences file, look the caller up in the contacts provider, toggle mute and
 * speaker, and end calls only when the telephony shadow lets them. Contact lookup helpers are
 * tested last.
 */
package com.norvozo.callerscreendialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.norvozo.callerscreendialer.Activity.IncomingCallActivity;
import com.norvozo.callerscreendialer.Activity.InscreenActivity;
import com.norvozo.callerscreendialer.Activity.MainActivity;
import com.norvozo.callerscreendialer.Activity.OutCallActivity;
import com.norvozo.callerscreendialer.receivers.IncomingBroadcastReceiver;
import com.norvozo.callerscreendialer.util.CommonMethods;

import host.HostRunner;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class CallsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file the receivers write callnumber into and the call screens read callnumber and
     * wallpaperKey from; mode 0 is private.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(MainActivity.prefName, 0);

    /**
     * Inserts a contact row and a phone Data row pointing at it through CONTACT_ID; number lookups
     * match that Data row, and the returned id is what getContactIDFromNumber must give back.
     */
    private long addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        ContentValues phone = new ContentValues();
        phone.put(Phone.CONTACT_ID, id);
        phone.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, number);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        return id;
    }

    /** Turns the settings screen's switches on, and creates the services they start, as the device does. */
    private void switchOn(int... switchIds) {
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : switchIds) {
            settings.findViewById(id).performClick();
        }
        // The clicks only record startService intents; this loop drains them and creates each
        // named service, whose onCreate registers its receiver. With no ids nothing is queued and
        // no receiver exists.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(phoneStateIntent(state, number));
        // sendBroadcast only queues delivery to receivers on the main looper, so idling it runs
        // onReceive before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits a second on the main looper and returns the activity the app then started, if any. */
    private Intent startedAfterASecond() {
        // Advancing the paused looper clock one second runs any launch posted with a delay of up
        // to a second; the tests first check that nothing started without it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * putExtra with null stores a null value, which getStringExtra reads back as null.
     */
    private static Intent phoneStateIntent(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    private static int imageRes(Activity screen, int id) {
        // The shadow remembers which resource a drawable was loaded from, which is how the mute
        // and speaker icons are told apart.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ringingOpensTheIncomingScreenASecondLaterAndIdleClosesIt() {
        addContact("Alice", "5551234");
        switchOn(R.id.incomingswitch);
        // The ringing broadcast must write the caller's number to callnumber at once, while the
        // screen launch waits.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals("5551234", prefs.getString("callnumber", null));
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent screen = startedAfterASecond();
        assertEquals(IncomingCallActivity.class.getName(), screen.getComponent().getClassName());
        // Building the screen from the launched intent proves it finds the name by looking up the
        // stored number in contacts.
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, screen).setup().get();
        assertEquals("Alice", text(incoming, R.id.tvname));

        // An idle state reaching the registered receiver must finish the open incoming screen.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void anAnsweredCallIsReportedAsIncomingWhenEachStateComesToAFreshReceiver() {
        // Sets the incoming switch's stored flag directly and calls onReceive on new receivers, so
        // no service or broadcast delivery is involved.
        prefs.edit().putBoolean("incoming", true).commit();
        // Ringing, answered, hung up: with a new receiver per state, the receiver must keep what
        // it learned of the call outside the instance, or the end could not be reported as
        // incoming.
        for (String state : List.of(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE)) {
            new IncomingBroadcastReceiver().onReceive(app, phoneStateIntent(state, "5551234"));
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Incoming 5551234 Call time "));
        // A later outgoing call's end is not reported as an incoming call.
        for (String state : List.of(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE)) {
            new IncomingBroadcastReceiver().onReceive(app, phoneStateIntent(state, null));
        }
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Incoming"));
    }

    @Test
    public void withBothSwitchesOffCallBroadcastsChangeNothing() {
        // Building the settings screen without clicking anything starts no service, so no receiver
        // is registered for either broadcast.
        switchOn();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
        assertNull(startedAfterASecond());
        assertNull(prefs.getString("callnumber", null));
    }

    @Test
    public void anOutgoingCallOpensTheOutgoingScreenASecondLaterAndItsEndClosesIt() {
        switchOn(R.id.outgoingswitch);
        // The outgoing number travels in EXTRA_PHONE_NUMBER, and the idle state that later ends
        // the call arrives at the same receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5559876", prefs.getString("callnumber", null));

        Intent screen = startedAfterASecond();
        assertEquals(OutCallActivity.class.getName(), screen.getComponent().getClassName());
        OutCallActivity outgoing = Robolectric.buildActivity(OutCallActivity.class, screen).setup().get();
        assertEquals("5559876", text(outgoing, R.id.tvnumber));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(outgoing.isFinishing());
    }

    @Test
    public void theIncomingScreenShowsTheCallerAndAnswersOrEnds() {
        addContact("Alice", "5551234");
        // The screens read the number and the wallpaper resource id from these preferences when
        // created.
        prefs.edit().putString("callnumber", "5551234").putInt("wallpaperKey", R.drawable.bg3).commit();
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
        assertEquals("5551234", text(incoming, R.id.tvnumber));
        assertEquals("Alice", text(incoming, R.id.tvname));
        assertEquals(R.drawable.bg3, shadowOf(incoming.findViewById(R.id.rlwp).getBackground()).getCreatedFromResId());

        // Back is swallowed: the ringing screen stays open.
        incoming.onBackPressed();
        assertFalse(incoming.isFinishing());
        incoming.findViewById(R.id.ivacceptcall).performClick();
        // Answering opens the in-call screen and finishes this one.
        assertEquals(InscreenActivity.class.getName(), shadowOf(incoming).getNextStartedActivity().getComponent().getClassName());
        assertTrue(incoming.isFinishing());
        // The device refuses the injected key press, so the headset button's press is broadcast.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The two media button broadcasts are sent off the test thread, so this waits up to ten
        // seconds of wall time for both.
        for (long deadline = System.currentTimeMillis() + 10_000; sent.size() < 2 && System.currentTimeMillis() < deadline; ) {
            Thread.yield();
        }
        assertEquals(List.of(Intent.ACTION_MEDIA_BUTTON, Intent.ACTION_MEDIA_BUTTON), sent.stream().map(Intent::getAction).toList());

        IncomingCallActivity again = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
        again.findViewById(R.id.ivendcall).performClick();
        // Without a telephony shadow that ends calls, ending fails: a toast explains and the
        // screen stays open.
        assertEquals("Could not end the call", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    /** The in-call and outgoing screens share one set of jobs. */
    private void assertCallScreenWorks(Class<? extends Activity> type) {
        addContact("Bob", "5559876");
        prefs.edit().putString("callnumber", "5559876").putInt("wallpaperKey", R.drawable.bg5).commit();
        Activity screen = Robolectric.buildActivity(type).setup().get();
        assertEquals("5559876", text(screen, R.id.tvnumber));
        assertEquals("Bob", text(screen, R.id.tvname));
        assertEquals(R.drawable.bg5, shadowOf(screen.findViewById(R.id.rlwp).getBackground()).getCreatedFromResId());
        // Robolectric's windows stay hidden, so the Chronometer is started but never ticks.
        Chronometer timer = screen.findViewById(R.id.tvtime);
        // mStarted is the Chronometer's private flag set by start() and cleared by stop().
        assertTrue(ReflectionHelpers.<Boolean>getField(timer, "mStarted"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each toggle flips the AudioManager state and swaps the icon: muted shows mute, unmuted
        // muteon; speaker on shows speaker, off speakeroff.
        screen.findViewById(R.id.ivmute).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.mute, imageRes(screen, R.id.ivmute));
        screen.findViewById(R.id.ivmute).performClick();
        assertFalse(audio.isMicrophoneMute());
        assertEquals(R.drawable.muteon, imageRes(screen, R.id.ivmute));
        screen.findViewById(R.id.ivspeaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.speaker, imageRes(screen, R.id.ivspeaker));
        screen.findViewById(R.id.ivspeaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.speakeroff, imageRes(screen, R.id.ivspeaker));

        screen.findViewById(R.id.ivaddcall).performClick();
        // Add-call opens a contact picker and keypad opens the dialer, both through implicit
        // actions.
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.ivkeypad).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());

        // No telephony service here ends a call: the screen says so and stays, its timer running.
        screen.findViewById(R.id.ivendcall).performClick();
        assertEquals("Could not end the call", ShadowToast.getTextOfLatestToast());
        assertTrue(ReflectionHelpers.<Boolean>getField(timer, "mStarted"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theInCallScreenWorks() {
        assertCallScreenWorks(InscreenActivity.class);
    }

    @Test
    public void theOutgoingScreenWorks() {
        assertCallScreenWorks(OutCallActivity.class);
    }

    /** A device whose telephony service ends calls. */
    @Implements(TelephonyManager.class)
    public static class EndingTelephony extends ShadowTelephonyManager {
        @Implementation
        protected static ITelephony getITelephony() {
            return new ITelephony() {
                @Override
                public boolean endCall() {
                    return true;
                }
            };
        }
    }

    @Test
    @Config(shadows = EndingTelephony.class)
    public void whenTheCallEndsEachEndButtonStopsTheTimerAndClosesItsScreen() {
        // All three screens share the end button id; after a successful end each must finish.
        for (Class<? extends Activity> type : List.of(IncomingCallActivity.class, InscreenActivity.class, OutCallActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            Chronometer timer = screen.findViewById(R.id.tvtime);
            screen.findViewById(R.id.ivendcall).performClick();
            assertTrue(screen.isFinishing());
            // A screen without a tvtime view has no timer to check, so null passes.
            assertTrue(timer == null || !ReflectionHelpers.<Boolean>getField(timer, "mStarted"));
        }
    }

    @Test
    public void withNoStoredNumberOrNoMatchingContactTheScreensShowNoName() {
        Activity screen = Robolectric.buildActivity(InscreenActivity.class).setup().get();
        // With no stored callnumber the number field shows a mask of asterisks and no name.
        assertEquals("**********", text(screen, R.id.tvnumber));
        assertEquals("", text(screen, R.id.tvname));
        prefs.edit().putString("callnumber", "5550000").commit();
        screen = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
        assertEquals("5550000", text(screen, R.id.tvnumber));
        // An unmatched number is shown as is, with an empty name rather than the lookup's Unknown.
        assertEquals("", text(screen, R.id.tvname));
    }

    @Test
    public void contactLookupsFindNameIdAndPhoto() {
        long id = addContact("Carol", "+1 555 0100");
        // getCallerName returns Unknown and getContactIDFromNumber returns 0 when no phone row
        // matches.
        assertEquals("Carol", CommonMethods.getCallerName("+1 555 0100", app));
        assertEquals("Unknown", CommonMethods.getCallerName("5550000", app));
        assertEquals(id, CommonMethods.getContactIDFromNumber("+1 555 0100", app));
        assertEquals(0, CommonMethods.getContactIDFromNumber("5550000", app));

        // There is no photo URI until a Photo Data row exists for the contact; then it is the
        // contact's URI with /photo appended.
        assertNull(CommonMethods.getPhotoUri("+1 555 0100", app));
        ContentValues photo = new ContentValues();
        photo.put(Photo.CONTACT_ID, id);
        photo.put(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
        assertEquals(Uri.parse("content://com.android.contacts/contacts/" + id + "/photo"), CommonMethods.getPhotoUri("+1 555 0100", app));
    }
}
