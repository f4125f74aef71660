/*
 * Robolectric test of the Themes wallpaper grid. The thumbnail of the wallpaper stored under
 * wallpaperKey must show the iv_wpselected mark and its neighbour must not. Tapping another
 * thumbnail must store its drawable and move the mark to it.
 */
package com.norvozo.callerscreendialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvozo.callerscreendialer.Activity.MainActivity;
import com.norvozo.callerscreendialer.Activity.Themes;

import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class ThemesTest {

    /**
     * Reads the selection mark's visibility in the item at an adapter position.
     * findViewHolderForAdapterPosition gives null for an item that is not laid out, so only
     * on-screen positions work.
     */
    private static int markVisibility(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_wpselected).getVisibility();
    }

    @Test
    public void theStoredWallpaperIsMarkedAndTappingAnotherSavesItAndMovesTheMark() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.prefName, 0).edit()
                .putInt("wallpaperKey", R.drawable.bg7).commit();
        RecyclerView grid = Robolectric.buildActivity(Themes.class).setup().get().findViewById(R.id.rv_wp);
        // Idling the main looper runs the grid's pending layout, so the view holders exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The grid starts at bg6, so bg7 is the second thumbnail.
        assertEquals(View.VISIBLE, markVisibility(grid, 1));
        assertEquals(View.GONE, markVisibility(grid, 2));

        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_wpitem).performClick();
        // Idling again lets any work the tap posted run before the marks are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.bg8, RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.prefName, 0).getInt("wallpaperKey", 0));
        assertEquals(View.GONE, markVisibility(grid, 1));
        assertEquals(View.VISIBLE, markVisibility(grid, 2));
    }
}
