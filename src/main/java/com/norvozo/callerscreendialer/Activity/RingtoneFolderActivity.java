/*
 * Lists the device's audio albums. onCreate queries MediaStore for each album's id and name on
 * external storage and passes the resulting cursor straight to RingToneFolderRecyclerAdapter,
 * which fills the RecyclerView as a vertical list. The back view finishes the screen.
 */
package com.norvozo.callerscreendialer.Activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvozo.callerscreendialer.R;
import com.norvozo.callerscreendialer.adapters.RingToneFolderRecyclerAdapter;

public class RingtoneFolderActivity extends AppCompatActivity {
    RecyclerView recyclerView;


    private void findViewIds(RingtoneFolderActivity ringtoneFolderActivity) {
        recyclerView = ringtoneFolderActivity.findViewById(R.id.rintonefolderrecycler);
    }

    private void setListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_folder);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
                @Override
            public void onClick(View v) {
                    finish();

                    }
                    });


        findViewIds(this);
        setListeners();
        Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String projection[] = new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM};
        // No selection or sort order is given, so every album row comes back in the provider's
        // default order; the query runs on the main thread during onCreate.
        Cursor cursor = getContentResolver().query(albumUri, projection,
                null, null, null);

        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip a relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        RingToneFolderRecyclerAdapter adapter = new RingToneFolderRecyclerAdapter(cursor);
        recyclerView.setAdapter(adapter);
    }



}
