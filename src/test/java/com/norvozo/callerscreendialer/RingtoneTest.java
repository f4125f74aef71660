/*
 * Checks the ringtone picker on the MediaStore audio table: the folder screen lists one row per
 * album, an album screen lists that album's tracks by title, and a track's buttons either play the
 * file in a viewer or make it the system ringtone. Tracks are inserted before each test so album 1
 * has two tracks and album 2 one.
 */
package com.norvozo.callerscreendialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvozo.callerscreendialer.Activity.FoldersAudioActivity;
import com.norvozo.callerscreendialer.Activity.RingtoneFolderActivity;
import com.norvozo.callerscreendialer.util.CommonMethods;

import host.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class RingtoneTest {

    /**
     * The DATA path addTrack builds for the title Zebra, used to find that row again.
     */
    private static final String ZEBRA = "/storage/emulated/0/Music/Zebra.mp3";
    private final Application app = RuntimeEnvironment.getApplication();

    private void addTrack(String title, long albumId, String album) {
        ContentValues track = new ContentValues();
        track.put(MediaStore.Audio.Media.DATA, "/storage/emulated/0/Music/" + title + ".mp3");
        track.put(MediaStore.Audio.Media.TITLE, title);
        track.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        track.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        // Tracks sharing ALBUM_ID form one folder; the artist is derived from the album name, so
        // Zebra's artist is Animals Band.
        track.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        track.put(MediaStore.Audio.Media.ALBUM, album);
        track.put(MediaStore.Audio.Media.ARTIST, album + " Band");
        track.put(MediaStore.Audio.Media.IS_MUSIC, true);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
    }

    @Before
    public void addTracks() {
        // Inserted out of title order, so the album screen's sorting shows: Zebra before Bear
        // here, Bear first on screen.
        addTrack("Zebra", 1, "Animals");
        addTrack("Falls", 2, "Nature");
        addTrack("Bear", 1, "Animals");
    }

    private static RecyclerView list(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // Idling the main looper runs pending layout, so view holders exist before rows reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition only finds laid-out rows, so this suits lists that
            // fit on screen.
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private RecyclerView album(String albumId) {
        // The album id travels as a String extra, as the folder screen sends it.
        Intent intent = new Intent(app, FoldersAudioActivity.class).putExtra(CommonMethods.ALBUM_ID, albumId);
        return list(Robolectric.buildActivity(FoldersAudioActivity.class, intent).setup().get(), R.id.foldersaudiorecycler);
    }

    @Test
    public void theFoldersListTheAlbumsAndOpenOne() {
        RingtoneFolderActivity folders = Robolectric.buildActivity(RingtoneFolderActivity.class).setup().get();
        RecyclerView list = list(folders, R.id.rintonefolderrecycler);
        // Two albums give two rows even though Animals holds two tracks.
        assertEquals(List.of("Animals", "Nature"), rows(list, R.id.folder_name));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(folders).getNextStartedActivity();
        assertEquals(FoldersAudioActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping the second folder passes Nature's album id, 2, as a string.
        assertEquals("2", opened.getStringExtra(CommonMethods.ALBUM_ID));

        folders.findViewById(R.id.back).performClick();
        assertTrue(folders.isFinishing());
    }

    @Test
    public void anAlbumListsItsTracksByTitleAndPlaysOrSetsOne() {
        RecyclerView tracks = album("1");
        assertEquals(List.of("Bear.mp3", "Zebra.mp3"), rows(tracks, R.id.ringtone_name));

        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.play_button).performClick();
        // The play intent is started through the application context, so it is read from the app's
        // shadow rather than the activity's.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("file://" + ZEBRA, play.getDataString());
        assertEquals("audio/*", play.getType());

        // Setting a ringtone must update the existing row rather than add one: the DATA query
        // still finds exactly one row, now flagged IS_RINGTONE with title and artist unchanged.
        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.set_ring_button).performClick();
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.DATA + "=?", new String[]{ZEBRA}, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(1, rows.getInt(1));
            assertEquals(List.of("Zebra", "Animals Band"), List.of(rows.getString(2), rows.getString(3)));
            Uri ringtone = Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
            // The system ringtone setting holds the content URI for the file's volume with the
            // row's _ID appended.
            assertEquals(MediaStore.Audio.Media.getContentUriForPath(ZEBRA).getPath() + "/" + rows.getLong(0), ringtone.getPath());
        }
    }

    @Test
    public void anAlbumWithNoTracksShowsAnEmptyList() {
        // An album id with no tracks gives an adapter with zero rows rather than failing.
        assertEquals(0, album("9").getAdapter().getItemCount());
    }
}
