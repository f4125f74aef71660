/*
 * Checks the launch screen's two exits: its start button opens settings for a result, and the
 * returned result makes it show a rating dialog; back opens the exit screen and finishes.
 */
package com.norvozo.callerscreendialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.norvozo.callerscreendialer.Activity.BackActivity;
import com.norvozo.callerscreendialer.Activity.MainAct;
import com.norvozo.callerscreendialer.Activity.MainActivity;

import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class LaunchTest {

    @Test
    public void startOpensSettingsAndComingBackOpensTheRatingDialog() {
        MainAct launch = Robolectric.buildActivity(MainAct.class).setup().get();
        launch.findViewById(R.id.startapp).performClick();
        // Start uses startActivityForResult, so the shadow records the request intent with it.
        ShadowActivity.IntentForResult started = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());

        MainActivity settings = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
        // The settings back button finishes settings, leaving a result code for the launch screen.
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        // receiveResult matches the request by this intent and calls onActivityResult with the
        // settings screen's result code; the dialog appears only after that.
        shadowOf(launch).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backOpensTheExitScreenAndFinishes() {
        MainAct launch = Robolectric.buildActivity(MainAct.class).setup().get();
        // Back does not just close: it opens the exit screen first.
        launch.onBackPressed();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(BackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
