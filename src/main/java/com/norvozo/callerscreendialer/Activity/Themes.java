/*
 * Lets the user pick a wallpaper from a fixed grid of fourteen drawables and stores the chosen
 * drawable resource id under "wallpaperKey" in the shared preferences named by
 * MainActivity.prefName. onCreate reads the saved id into the static field wp before it builds the
 * list and the adapter, so WpAdapter can compare each item against it while binding.
 * OnWpItemSelect writes the newly chosen id to both the preferences and wp. An interstitial ad is
 * requested on every onResume; the done button shows it only if it has finished loading and then
 * closes the screen either way, while the back button just closes.
 */
package com.norvozo.callerscreendialer.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.norvozo.callerscreendialer.R;

import java.util.ArrayList;

public class Themes extends AppCompatActivity implements WpAdapter.OnWpItemSelectListner {
    /**
     * Static so that WpAdapter can read it as Themes.wp while binding. It holds a drawable
     * resource id, or 0 when nothing was saved; 0 matches no list entry, so no tick is shown.
     */
    public static int wp;
    ArrayList<wallpaper> wallpapers;
    RecyclerView recyclerView;
    WpAdapter adapter;
    ImageView backButton;
    ImageView doneButton;
    private InterstitialAd interstitialAdFB;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Creates a new ad object on each call, replacing any earlier one, and starts an asynchronous
     * load. Only load failures are logged, and the other callbacks are empty.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));

        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("dd", "dd" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        interstitialAdFB.loadAd();
    }

    /**
     * Does nothing when no ad object exists yet or its load has not completed, so pressing done
     * before loading finishes shows no ad.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    public void OnWpItemSelect(View v, int pos, boolean test) {

        // The stored value is the drawable resource id rather than the list position. WpAdapter
        // calls this before its own setSelected, so wp is already updated when the rebind happens.
        prefsEditor.putInt("wallpaperKey", wallpapers.get(pos).getId());
        prefsEditor.commit();
        wp = wallpapers.get(pos).getId();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themes_dialog);
        prefs = getSharedPreferences(MainActivity.prefName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Must run before the adapter is attached, because onBindViewHolder compares each item
        // with wp.
        wp = prefs.getInt("wallpaperKey", 0);

        setList();

        recyclerView = findViewById(R.id.rv_wp);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));


        adapter = new WpAdapter(this, this, wallpapers);


        recyclerView.setAdapter(adapter);
        backButton = findViewById(R.id.back);
        doneButton = findViewById(R.id.done);

        backButton.setOnClickListener(new FinishClickListener(this));
        doneButton.setOnClickListener(new ShowAdAndFinishListener(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the load sits in onResume, coming back to this screen requests a new ad.
        loadFBInterstitialAd();

    }

    /**
     * The grid shows items in this order, bg6 to bg14 first and then bg1 to bg5. Every item starts
     * unselected, and only binding marks the one that matches wp.
     */
    public void setList() {

        wallpapers = new ArrayList<>();

        wallpapers.add(new wallpaper(R.drawable.bg6, false));
        wallpapers.add(new wallpaper(R.drawable.bg7, false));
        wallpapers.add(new wallpaper(R.drawable.bg8, false));
        wallpapers.add(new wallpaper(R.drawable.bg9, false));
        wallpapers.add(new wallpaper(R.drawable.bg10, false));
        wallpapers.add(new wallpaper(R.drawable.bg11, false));
        wallpapers.add(new wallpaper(R.drawable.bg12, false));
        wallpapers.add(new wallpaper(R.drawable.bg13, false));
        wallpapers.add(new wallpaper(R.drawable.bg14, false));
        wallpapers.add(new wallpaper(R.drawable.bg1, false));
        wallpapers.add(new wallpaper(R.drawable.bg2, false));
        wallpapers.add(new wallpaper(R.drawable.bg3, false));
        wallpapers.add(new wallpaper(R.drawable.bg4, false));
        wallpapers.add(new wallpaper(R.drawable.bg5, false));
    }

    class FinishClickListener implements View.OnClickListener {

        final Themes activity;

        FinishClickListener(Themes activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }

    class ShowAdAndFinishListener implements View.OnClickListener {

        final Themes activity;

        ShowAdAndFinishListener(Themes activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            showFBInterstitial();
            // finish runs right after show, whether or not an ad was actually displayed.
            activity.finish();
        }
    }
}
