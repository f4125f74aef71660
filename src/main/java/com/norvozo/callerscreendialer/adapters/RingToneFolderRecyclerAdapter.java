/*
 * Lists albums from a MediaStore albums cursor as cards, each named by its ALBUM column. Each bind
 * also reads the album's _ID and attaches a click listener that opens FoldersAudioActivity with
 * that id under CommonMethods.ALBUM_ID. The holder registers only a click listener on the card,
 * and it sends every click through the ClickListener set during binding.
 */
package com.norvozo.callerscreendialer.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvozo.callerscreendialer.Activity.FoldersAudioActivity;
import com.norvozo.callerscreendialer.R;
import com.norvozo.callerscreendialer.util.CommonMethods;

public class RingToneFolderRecyclerAdapter extends RecyclerView.Adapter<RingToneFolderRecyclerAdapter.RingToneFolderViewHolder> {
    /**
     * The caller owns this cursor and must keep it open while the list is shown; each bind moves
     * its position.
     */
    private Cursor folderCursor = null;
    private int folder_column_index = 0;

    public RingToneFolderRecyclerAdapter(Cursor folderCursor) {
        this.folderCursor = folderCursor;
    }

    public static class RingToneFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ClickListener clickListener;
        Context context;
        CardView folderCard;
        TextView folderName;

        /**
         * Saves the row's Context so the bound listener can start the next activity from it.
         */
        RingToneFolderViewHolder(View v) {

            super(v);
            folderCard = v.findViewById(R.id.ringtone_folder_cardview);
            folderName = v.findViewById(R.id.folder_name);
            context = v.getContext();
            folderCard.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            clickListener.onClick(v, getAdapterPosition(), false);

        }

        @Override
        public boolean onLongClick(View v) {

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
        // The number of cards equals the cursor's row count at the time of the call.
        return folderCursor.getCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final RingToneFolderViewHolder holder, int position) {
        // The same index field is reused for the ALBUM column and then the _ID column, and both
        // are read from the row at position.
        folder_column_index = folderCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
        folderCursor.moveToPosition(position);
        holder.folderName.setText(folderCursor.getString(folder_column_index));
        folder_column_index = folderCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
        folderCursor.moveToPosition(position);
        // Stored as a final local so the listener sends the id of the album bound to this row;
        // getString returns the numeric _ID as text.
        final String albumId = folderCursor.getString(folder_column_index);

        holder.setClickListener(new RingToneFolderViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int pos, boolean isLongClick) {
                // The view-id check and the long-click test limit navigation to a short click on
                // the card itself.
                if (v.getId() == R.id.ringtone_folder_cardview) {
                    if (!isLongClick) {

                        Intent intent = new Intent(holder.context, FoldersAudioActivity.class);
                        // The receiving activity has to read the extra with this same key.
                        intent.putExtra(CommonMethods.ALBUM_ID, albumId);
                        holder.context.startActivity(intent);

                    }
                }
            }

        });
    }

    @Override
    public RingToneFolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent and false gives the card the RecyclerView's layout params but
        // leaves attaching it to the RecyclerView.
        return new RingToneFolderViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.ringtone_folder_recycler_item, viewGroup, false));
    }
}
