package com.norvozo.callerscreendialer.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.norvozo.callerscreendialer.R;

public class MainAct extends Activity {


    ImageView startButton;
    private WebView webView;
    private InterstitialAd interstitialAdFB;

    /**
     * Builds a fresh interstitial on every call and starts loading it, destroying and replacing the
     * instance held in the field. Load errors are only logged, so the ad stays unloaded and
     * showFBInterstitial then does nothing.
     */
    private void loadFBInterstitialAd() {
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));


        // Set listeners for the Interstitial Ad
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("dd", "dd" + adError.getErrorMessage());
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAdFB.loadAd();
    }

    private void noOp() {

    }


    private void openRateDialog() {
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(3)
                .ratingBarColor(R.color.colorPrimary)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                    }
                }).build();

        ratingDialog.show();

    }

    /**
     * Shows the ad only once it has finished loading; while it is still loading, or before
     * onResume has run, the call is skipped silently.
     */
    private void showFBInterstitial() {

        if (  interstitialAdFB  !=  null   && interstitialAdFB.isAdLoaded())
        {
            interstitialAdFB.show();
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MainActivity finishes without calling setResult, so returning from it normally lands
        // here and opens the rating dialog.
        if (resultCode == RESULT_CANCELED) {
            openRateDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onBackPressed() {
        // Opens the exit screen, tries the interstitial, then finishes whether or not an ad was
        // shown.
        startActivity(new Intent(this, BackActivity.class));
        showFBInterstitial();
        finish();
    }

    @Override
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_act1);
        // Granted at run time from API 23 on; the answer comes to onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        startButton = findViewById(R.id.startapp);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainAct.this, MainActivity.class);
                // Request code 0 is never checked in onActivityResult; only the result code
                // matters there.
                startActivityForResult(intent, 0);
                // Called after starting MainActivity so the ad, when loaded, appears on top of it.
                showFBInterstitial();
            }
        });

        ImageView backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              finish();
            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

        }
    }






    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so an ad is ready again after coming back from MainActivity.
        loadFBInterstitialAd();

    }


}
