/*
 * Robolectric tests of MainActivity as the settings screen. Each switch starts and stops its call
 * service and stores its flag. A new start restores the switches and services from the stored
 * flags and stores bg1 under wallpaperKey. The wallpaper and ringtone rows open their screens.
 * Robolectric queues every started and stopped service and every started activity, and each get
 * call takes the oldest entry, so the checks must follow the order of the app's calls.
 */
package com.norvozo.callerscreendialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.norvozo.callerscreendialer.Activity.MainActivity;
import com.norvozo.callerscreendialer.Activity.RingtoneFolderActivity;
import com.norvozo.callerscreendialer.Activity.Themes;
import com.norvozo.callerscreendialer.Service.IncomingCallService;
import com.norvozo.callerscreendialer.Service.OutgoingCallService;

import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same preferences that MainActivity uses, so values the test stores reach the
     * activity and the activity's writes are read back here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(MainActivity.prefName, 0);

    /**
     * The first click must start the service and store true, and the second must stop it and store
     * false. The reads use the opposite default, false and then true, so a flag that was never
     * written fails rather than passing on its default.
     */
    private void assertSwitchRunsService(MainActivity settings, int switchId, String flag, Class<?> service) {
        Switch toggle = settings.findViewById(switchId);
        toggle.performClick();
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean(flag, false));
        toggle.performClick();
        assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean(flag, true));
    }

    @Test
    public void eachSwitchStartsAndStopsItsServiceAndSavesItsFlag() {
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both flags off, onCreate has stopped both services.
        shadowOf(app).getNextStoppedService();
        shadowOf(app).getNextStoppedService();
        // Without the two drains above, the helper's first stopped-service read would get a stop
        // left over from onCreate instead of the one its own click made.
        assertSwitchRunsService(settings, R.id.incomingswitch, "incoming", IncomingCallService.class);
        assertSwitchRunsService(settings, R.id.outgoingswitch, "outgoing", OutgoingCallService.class);
    }

    @Test
    public void aNewStartRestoresTheStoredStateAndStoresBg1AsWallpaper() {
        // commit stores the flag at once, so it is in place before onCreate reads it.
        prefs.edit().putBoolean("outgoing", true).commit();
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((Switch) settings.findViewById(R.id.outgoingswitch)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.incomingswitch)).isChecked());
        assertEquals(OutgoingCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(IncomingCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.bg1, prefs.getInt("wallpaperKey", 0));
    }

    @Test
    public void theRowsOpenTheWallpaperAndRingtonePickers() {
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings.findViewById(R.id.llwallpaper).performClick();
        assertEquals(Themes.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.llringtone).performClick();
        assertEquals(RingtoneFolderActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
