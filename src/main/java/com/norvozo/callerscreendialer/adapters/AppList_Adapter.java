/*
 * ListView adapter that shows one row per entry, using the name from names and a Glide-loaded
 * image from imagePaths at the same index. The row count comes from items, so names and imagePaths
 * must be at least as long as items. getItem and getItemId both return the position itself. Rows
 * are recycled through a ViewHolder stored as the view's tag.
 */
package com.norvozo.callerscreendialer.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvozo.callerscreendialer.R;

import java.util.ArrayList;

public class AppList_Adapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private int imageSize;
    private Activity activity;
    ArrayList<String> items = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> imagePaths = new ArrayList<>();
    SparseBooleanArray selectedItems;
    int screenWidth;
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

    public AppList_Adapter(Activity activity, ArrayList<String> items, ArrayList<String> imgpaths, ArrayList<String> names) {

        this.activity = activity;
        this.items = items;
        this.names = names;
        this.imagePaths = imgpaths;

        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        selectedItems = new SparseBooleanArray(this.items.size());
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewgroup) {

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        ViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and its child
        // views are cached in a holder set as the tag. Otherwise the cached holder is reused, and
        // only the row's contents change.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore, viewgroup, false);
            holder = new ViewHolder();
            holder.logo = view.findViewById(R.id.imglogo);
            holder.title = view.findViewById(R.id.txtname);
            // A TextView has to be selected before marquee ellipsizing scrolls its text.
            holder.title.setSelected(true);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }
        holder.title.setText(names.get(i));


        // centerCrop fills the logo view, the launcher icon shows while the image loads, and
        // crossFade animates the swap. Loading into a recycled ImageView makes Glide replace that
        // view's earlier request.
        Glide.with(activity).load(imagePaths.get(i)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logo);
        System.gc();


        return view;
    }

    static class ViewHolder {
        ImageView logo;
        TextView title;

    }


}
