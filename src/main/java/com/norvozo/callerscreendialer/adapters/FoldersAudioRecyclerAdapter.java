package com.norvozo.callerscreendialer.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvozo.callerscreendialer.R;

import java.io.File;

public class FoldersAudioRecyclerAdapter extends RecyclerView.Adapter<FoldersAudioRecyclerAdapter.FoldersAudioViewHolder> {
    /**
     * The caller owns this cursor, and it must stay open, since the item count and every bind read
     * from it and each bind moves its position.
     */
    private Cursor foldersAudioCursor = null;
    /**
     * Shared by binds and clicks and assigned again before each read, so its value is only valid
     * for the column that was just looked up.
     */
    private int folders_audio_column_index = 0;

    public FoldersAudioRecyclerAdapter(Cursor foldersAudioCursor) {

        this.foldersAudioCursor = foldersAudioCursor;
    }

    /**
     * Holds the row's views and its Context, which is used to start activities and to reach the
     * content resolver.
     */
    public static class FoldersAudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ClickListener clickListener;
        public Context context;
        ImageView playButton, setRingButton;
        TextView nameText;

        FoldersAudioViewHolder(View v) {
            super(v);
            playButton = v.findViewById(R.id.play_button);
            setRingButton = v.findViewById(R.id.set_ring_button);
            nameText = v.findViewById(R.id.ringtone_name);
            context = v.getContext();
            playButton.setOnClickListener(this);
            playButton.setOnLongClickListener(this);
            setRingButton.setOnClickListener(this);
            setRingButton.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {

            clickListener.onClick(v, getAdapterPosition(), false);

        }

        @Override
        public boolean onLongClick(View v) {

            // Returning true marks the long press as consumed, so it does not also fire a click.
            clickListener.onClick(v, getAdapterPosition(), true);
            return true;
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public interface ClickListener {
            void onClick(View v, int position, boolean isLongClick);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the cursor's row count on each call, so the list length follows the cursor it was
        // given.
        return foldersAudioCursor.getCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final FoldersAudioViewHolder holder, final int position) {
        folders_audio_column_index = foldersAudioCursor.
                getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
        // The position has to be set here because the cursor is shared, and another bind or click
        // may have left it on a different row.
        foldersAudioCursor.moveToPosition(position);
        holder.nameText.setText(foldersAudioCursor.getString(folders_audio_column_index));
        holder.setClickListener(new FoldersAudioViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int pos, boolean isLongClick) {
                // Both actions run only on short clicks; a long click arrives with isLongClick
                // true and does nothing.
                if (v.getId() == R.id.play_button) {
                    if (!isLongClick) {
                        folders_audio_column_index = foldersAudioCursor.
                                getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        // pos is the holder's adapter position at click time, which can differ
                        // from the position used when the row was bound.
                        foldersAudioCursor.moveToPosition(pos);
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(Uri.parse(foldersAudioCursor.getString(folders_audio_column_index)).getPath())), "audio/*");
                        holder.context.startActivity(intent);
                    }
                }
                if (v.getId() == R.id.set_ring_button) {
                    if (!isLongClick) {
                        folders_audio_column_index = foldersAudioCursor.
                                getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        foldersAudioCursor.moveToPosition(pos);
                        File file = new File(Uri.parse(foldersAudioCursor.getString(folders_audio_column_index)).getPath());

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                        // The track's own title and artist are written again.
                        values.put(MediaStore.MediaColumns.TITLE, foldersAudioCursor.getString(foldersAudioCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                        // The MIME type written is always audio/mpeg, and the flags below mark the
                        // entry as a ringtone only, not as notification, alarm or music.
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                        values.put(MediaStore.Audio.Media.ARTIST, foldersAudioCursor.getString(foldersAudioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        // getContentUriForPath chooses the internal or external audio table based
                        // on the file's path.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

                        // Any existing row for the same path is deleted first, so the insert
                        // creates one new entry carrying these flags, and newUri identifies that
                        // entry.
                        holder.context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                        Uri newUri = holder.context.getContentResolver().insert(uri, values);

                        // Changing the system default ringtone needs the app to hold permission to
                        // write system settings.
                        RingtoneManager.setActualDefaultRingtoneUri(holder.context, RingtoneManager.TYPE_RINGTONE, newUri);

                    }
                }
            }

        });
    }

    @Override
    public FoldersAudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FoldersAudioRecyclerAdapter.FoldersAudioViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.folders_audio_recycler_item, viewGroup, false));

    }
}
