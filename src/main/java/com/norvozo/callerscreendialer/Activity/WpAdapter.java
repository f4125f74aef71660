/*
 * Grid adapter for the wallpaper picker that binds each wallpaper's drawable into a thumbnail and
 * shows a tick on the item whose id equals Themes.wp. A thumbnail click first reports its position
 * to the listener, which updates Themes.wp. It then clears every item's select flag, sets the
 * clicked one and rebinds the whole list, so the tick moves to the new item.
 */
package com.norvozo.callerscreendialer.Activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvozo.callerscreendialer.R;

import java.util.ArrayList;

class WpAdapter extends RecyclerView.Adapter<WpAdapter.MyviewHolder> {
    Context context;
    OnWpItemSelectListner listener;
    private WpAdapter parentAdapter;
    ArrayList<wallpaper> wallpapers = new ArrayList<>();

    public WpAdapter(Context context, OnWpItemSelectListner listener, ArrayList<wallpaper> wallpapers) {

        this.context = context;
        this.wallpapers = wallpapers;
        this.listener = listener;

    }

    /**
     * Resets all flags before setting pos, so at most one item is flagged. A full
     * notifyDataSetChanged redraws every row because the old and new positions are not tracked.
     */
    private void setSelected(View v, int pos, boolean test) {

        for (int i = 0; i < wallpapers.size(); i++) {

            wallpapers.get(i).setSelect(false);
        }

        wallpapers.get(pos).setSelect(true);
notifyDataSetChanged();

    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_item, parent, false);
        return new MyviewHolder(this, view);

    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        holder.thumbnail.setImageResource(wallpapers.get(position).getId());


        // The tick depends on comparing the item with Themes.wp, not on the item's select flag, so
        // it follows whatever the listener stored.
        if (wallpapers.get(position).getId() == Themes.wp) {
            wallpapers.get(position).setSelect(true);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
    }


    public interface OnWpItemSelectListner {
        void OnWpItemSelect(View v, int pos, boolean test);
    }

    public class MyviewHolder extends RecyclerView.ViewHolder {


        ImageView thumbnail, selectedMark;

        public MyviewHolder(WpAdapter adapter, View itemView) {
            super(itemView);

            // Writes the outer adapter field, which every holder shares.
            parentAdapter = adapter;

            thumbnail = itemView.findViewById(R.id.iv_wpitem);
            selectedMark = itemView.findViewById(R.id.iv_wpselected);

            thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The listener is called first so that Themes.wp is already updated when
                    // setSelected triggers the rebind.
                    parentAdapter.listener.OnWpItemSelect(v, getAdapterPosition(), false);
                    parentAdapter.setSelected(v, getAdapterPosition(), true);
                }

            });

        }

    }
}
