/*
 * Binds rows the same way as AppList_Adapter but inflates list_appstore_back and plays the zoom_in
 * animation on the row's lll layout each time a row is bound. The row count comes from items,
 * while names and imagePaths are read by the same position, so they must be at least as long.
 * getItem and getItemId return the position.
 */
package com.norvozo.callerscreendialer.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvozo.callerscreendialer.R;

import java.util.ArrayList;

public class AppList_AdapterBack extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Activity activity;
    ArrayList<String> items = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> imagePaths = new ArrayList<>();
    SparseBooleanArray selectedItems;
    int screenWidth;


    public AppList_AdapterBack(Activity activity, ArrayList<String> items, ArrayList<String> imgpaths, ArrayList<String> names) {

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
        if (view == null) {
            // Passing the parent with attachToRoot false gives the row the ListView's layout
            // params but leaves attaching it to the ListView.
            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore_back, viewgroup, false);
            holder = new ViewHolder();
            holder.logo = view.findViewById(R.id.imglogo);
            holder.title = view.findViewById(R.id.txtname);
            // Cached along with the other views, so recycled rows need no new lookup for the
            // animation target.
            holder.linearLayout = view.findViewById(R.id.lll);
            holder.title.setSelected(true);


            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }
        // Rows are reused, so the text is set on every call, not only on the first inflation.
        holder.title.setText(names.get(i));


        Glide.with(activity).load(imagePaths.get(i)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logo);
        System.gc();

        // Loaded again on every bind, so a row animates each time it scrolls into view, not only
        // when it is first created.
        Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

        holder.linearLayout.startAnimation(myAnim);


        return view;
    }

    static class ViewHolder {
        ImageView logo;
        TextView title;
        public LinearLayout linearLayout;

    }


}
