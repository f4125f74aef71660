/*
 * Lists the audio tracks of one album. The album id comes from the launching intent, and the media
 * store is queried for tracks with that album id, sorted by title. The resulting cursor goes
 * straight to the recycler adapter.
 */
package com.norvozo.callerscreendialer.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norvozo.callerscreendialer.R;
import com.norvozo.callerscreendialer.adapters.FoldersAudioRecyclerAdapter;
import com.norvozo.callerscreendialer.util.CommonMethods;

public class FoldersAudioActivity extends AppCompatActivity {


    //defining recyclerview
    RecyclerView recyclerView;

    /**
     * Stays null when the launching intent carries no album id extra.
     */
    String albumId = null;

    private void findViewIds(FoldersAudioActivity activity) {
        recyclerView = activity.findViewById(R.id.foldersaudiorecycler); //recyclerview view
    }

    private void setListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders_audio);

        Intent intent = getIntent();
        if (intent.hasExtra(CommonMethods.ALBUM_ID)) {
            albumId = intent.getExtras().getString(CommonMethods.ALBUM_ID);
        }

        findViewIds(this);
        setListeners();


        // Any column that the adapter reads from the cursor has to be in this projection.
        String[] columns = new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE};

        // Fills the single "?" placeholder in the ALBUM_ID selection.
        String[] arguments = new String[]{albumId};

        // The cursor is handed to the adapter and stays open for it to read rows from.
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns,
                MediaStore.Audio.Media.ALBUM_ID + "=?",
                arguments,
                MediaStore.Audio.Media.TITLE);

        recyclerView.setHasFixedSize(true); //helps in optimization
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        recyclerView.setAdapter(new FoldersAudioRecyclerAdapter(cursor));
    }


}
