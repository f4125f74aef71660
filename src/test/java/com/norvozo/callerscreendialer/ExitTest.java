/*
 * Exercises the exit screen against a local HTTP server that serves a temporary copy of
 * stubs/catalog.tsv: the screen fetches the app list, shows it in a grid, stores the answer under
 * exit_json with its fetch time in default preferences, and fetches again only once six hours have
 * passed. It also covers opening an app's link, the exit dialog with its smile rating, and the
 * privacy page.
 */
package com.norvozo.callerscreendialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvozo.callerscreendialer.Activity.BackActivity;
import com.norvozo.callerscreendialer.Activity.MainActivity;
import com.norvozo.callerscreendialer.Activity.WebActivity;
import com.norvozo.callerscreendialer.util.Glob;
import com.sun.net.httpserver.HttpServer;

import host.CatalogServer;
import host.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ExitTest {

    private Path catalog;
    private HttpServer server;

    @Before
    public void startCatalog() throws Exception {
        // A temporary copy lets tests rewrite the catalog without touching the fixture file.
        catalog = Files.createTempFile("catalog", ".tsv");
        Files.copy(Paths.get("stubs/catalog.tsv"), catalog, StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port, read back below.
        server = CatalogServer.start(0, catalog);
        // Points later requests built from Glob.catalogURL at this server; it must be set before
        // an exit screen is built.
        Glob.catalogURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopCatalog() throws Exception {
        server.stop(0);
        Files.delete(catalog);
    }

    /** Opens the exit screen and gives its request a moment, then returns the names its grid shows. */
    private static List<String> openAndReadGrid() throws InterruptedException {
        GridView grid = Robolectric.buildActivity(BackActivity.class).setup().get().findViewById(R.id.gvAppList);
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, grid).findViewById(R.id.txtname);
            names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Backdates the stored fetch time by whole hours in the format the screen compares against;
     * for example 6 gives a time 21 600 000 ms earlier.
     */
    private static void storeFetchTime(long hoursAgo) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("time_of_get_app_EXIT", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() - hoursAgo * 3600 * 1000)))
                .commit();
    }

    @Test
    public void theGridShowsTheCatalogAppsAndKeepsThemForSixHours() throws Exception {
        List<String> names = openAndReadGrid();
        // The first open fetches, since no fetch time or answer is stored yet.
        assertEquals(List.of("Caller Theme Studio", "Flash On Call", "Contact Photo Frames"), names);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("exit_json", "").contains("Flash On Call"));

        // The catalog becomes one tab-separated row: name, link, icon.
        Files.write(catalog, "Dial Pad Themes\tmarket://details?id=com.example.dialpad\tdialpad.png\n".getBytes());
        storeFetchTime(5);
        // Five hours old: the stored list is still shown, not the rewritten catalog.
        assertEquals(names, openAndReadGrid());
        storeFetchTime(6);
        // Six hours old: the screen fetches again and shows the new single app.
        assertEquals(List.of("Dial Pad Themes"), openAndReadGrid());
    }

    @Test
    public void anEmptyAnswerKeepsTheAppsAlreadyListed() throws Exception {
        openAndReadGrid();
        Files.write(catalog, new byte[0]);
        storeFetchTime(6);
        // The empty answer is stored as an empty array, while the static listName still holds the
        // three apps from the first fetch.
        openAndReadGrid();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("exit_json", "").contains("[]"));
        assertEquals(3, BackActivity.listName.size());
    }

    @Test
    public void withTheServerDownAndNothingStoredTheGridStaysEmpty() throws Exception {
        // Stopping the server first makes the request fail, and with no stored answer the adapter
        // is never set.
        server.stop(0);
        assertEquals(List.of(), openAndReadGrid());
    }

    @Test
    public void tappingAnAppOpensItsLink() throws Exception {
        openAndReadGrid();
        BackActivity exit = Robolectric.buildActivity(BackActivity.class).setup().get();
        GridView grid = exit.findViewById(R.id.gvAppList);
        // Position 1 is the second app in the catalog's order.
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.flashoncall", open.getDataString());
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void backAsksToExitWithASmileRating() {
        BackActivity exit = Robolectric.buildActivity(BackActivity.class).setup().get();
        exit.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup smiles = dialog.findViewById(R.id.smile_rating);
        // Child 3 of the rating row opens this app's store page; child 1 instead thanks the user
        // with a toast and opens nothing.
        smiles.getChildAt(3).performClick();
        assertEquals("market://details?id=com.norvozo.callerscreendialer", shadowOf(exit).getNextStartedActivity().getDataString());
        smiles.getChildAt(1).performClick();
        assertEquals("Thank you for given Review", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exit).getNextStartedActivity());

        // No returns to the settings screen and finishes; yes, on a new screen, only finishes.
        tap(dialog, R.id.btn_no);
        assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        BackActivity again = Robolectric.buildActivity(BackActivity.class).setup().get();
        again.onBackPressed();
        tap(ShadowDialog.getLatestDialog(), R.id.btn_yes);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void thePrivacyLinkOpensThePolicyPage() {
        BackActivity exit = Robolectric.buildActivity(BackActivity.class).setup().get();
        exit.findViewById(R.id.privacy_click).performClick();
        Intent page = shadowOf(exit).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The WebView shadow records the last address passed to loadUrl.
        assertEquals(web.getString(R.string.privacy_url), shadowOf(view).getLastLoadedUrl());
    }
}
