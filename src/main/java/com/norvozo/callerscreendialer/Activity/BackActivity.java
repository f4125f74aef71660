/*
 * Shows an exit screen with a grid of apps read from a JSON catalog, and on back press a dialog
 * with a smile rating and exit choices. onCreate calls setAppInList, which compares the stored
 * fetch time with now. Under six hours old, it renders the cached JSON through showMoreApps;
 * otherwise it fetches from the server when online. A successful fetch, made on a worker thread,
 * stores the response and the fetch time in preferences and then re-enters setAppInList, which now
 * finds a fresh time and renders the cache. The three static lists hold icon URLs, names and links
 * at matching indexes, and both the grid adapter and the click listener read them.
 */
package com.norvozo.callerscreendialer.Activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hsalf.smilerating.SmileRating;
import com.norvozo.callerscreendialer.R;
import com.norvozo.callerscreendialer.adapters.AppList_AdapterBack;
import com.norvozo.callerscreendialer.gcm_notification.PreferencesUtils;
import com.norvozo.callerscreendialer.util.CallAPI;
import com.norvozo.callerscreendialer.util.Glob;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity {
    private LinearLayout dlg;
    private Context contex;
    private PreferencesUtils pref;
    private int totalHours;
    LinearLayout confirmExitLayout;
    private LinearLayout bannerLayout;

    private RelativeLayout privacy_click;


    /**
     * Set once a fetch succeeds. showMoreApps checks it so that an empty "data" array after a
     * fetch does not start yet another fetch.
     */
    private boolean isAlreadyCall = false;

    private LinearLayout nativeAdContainer;


    GridView gridAppList;


    /**
     * Parallel lists: index i in each list belongs to the same app. showMoreApps clears and
     * refills all three together, so their sizes stay equal. Because they are static, they outlive
     * this activity instance.
     */
    public static ArrayList<String> listIcon = new ArrayList<String>();
    public static ArrayList<String> listName = new ArrayList<String>();
    public static ArrayList<String> listUrl = new ArrayList<String>();

    private void blink() {
    }


    /**
     * The GET runs on a new thread so the network call stays off the main thread. Failure and
     * cancel do nothing, so the grid keeps whatever it showed before.
     */
    private void callApiForApplist() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CallAPI.callGet("", "exit_6/" + Glob.appID, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onSuccess(int responceCode, String response) {
                        // The fetch is marked done before anything is rendered, so a response with
                        // an empty data array ends in showMoreApps instead of fetching again.
                        isAlreadyCall = true;
                        //Here we get a success response...
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + responceCode);

                        // The raw body is cached under "exit_json" and is parsed only later, in
                        // showMoreApps.
                        pref.setPrefString("exit_json", response);

                        // Save.
                        saveFetchTime();


                        // The fetch time was just saved, so totalHours comes out as 0 here and the
                        // cached list is shown instead of being fetched again.
                        setAppInList();
                    }

                    @Override
                    public void onFailure(int responceCode, String response) {
                        //Here we get a failure response...
                    }
                });

            }
        }).start();
    }

    /**
     * Chooses between the cache and the server by the age of the last fetch, measured in whole
     * hours.
     */
    private void setAppInList() {
        Calendar mTime = Calendar.getInstance();
        // Both times go through the same pattern, so "now" is cut to whole seconds, the same as
        // the stored string.
        SimpleDateFormat timeF = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String nowDate = timeF.format(mTime.getTime());
        String lastFetchTime = pref.getPrefString("time_of_get_app_EXIT");
        Date nowD = null;
        Date lastD = null;
        try {
            nowD = timeF.parse(nowDate);
            // If the stored time fails to parse, the catch sets totalHours to 0, which counts as
            // fresh and shows the cache. With no cache, showMoreApps then starts a fetch anyway.
            lastD = timeF.parse(lastFetchTime);
            long diff = nowD.getTime() - lastD.getTime();
            // Integer division rounds down. A fetch 5 h 59 min ago gives 21,540,000 ms / 3,600,000
            // = 5, so the cache is still used; at exactly 6 h the result is 6 and a new fetch is
            // due.
            totalHours = (int) (diff / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            totalHours = 0;
        }

        // A negative age, as when the clock is now earlier than the stored time, falls to the else
        // branch and refetches when online.
        if (totalHours >= 0 && totalHours < 6) {
            // Showing the stored list.
            showMoreApps();
        } else {
            // Calling from server.
            if (isOnline()) {
                callApiForApplist();
            } else {
                // When offline with a stale cache, the stale list is still shown rather than
                // nothing.
                showMoreApps();
            }
        }
    }

    /**
     * Parses the cached JSON into the three lists and binds them to the grid. With no cached JSON
     * it starts a fetch instead. The click listener is set again on every call, replacing the
     * previous one.
     */
    private void showMoreApps() {

        String json = pref.getPrefString("exit_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                // A body that is not valid JSON, or that lacks the "data" key or an item field,
                // throws JSONException. That is printed and stops before the grid's adapter is
                // replaced.
                JSONObject obj = new JSONObject(json);
                JSONArray dataArry = obj.getJSONArray("data");
                if (dataArry.length() > 0) {

                    // The lists are cleared only once a non-empty array is confirmed, so an empty
                    // response keeps the previous lists.
                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();

                    for (int i = 0; i < dataArry.length(); i++) {
                        JSONObject dataOBJ = dataArry.getJSONObject(i);

                        final String appName = dataOBJ.getString("application_name");
                        String appLink = dataOBJ.getString("application_link");
                        String iconName = dataOBJ.getString("icon");

                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + iconName);

                        // Each icon name is joined to a fixed image base path to form the URL that
                        // the adapter receives.
                        listIcon.add("http://appcatalog.example/catalog/images/" + iconName);
                        listName.add(appName);
                        listUrl.add(appLink);
                    }
                    final AppList_AdapterBack adapter = new AppList_AdapterBack(BackActivity.this, listUrl, listIcon, listName);
                    // The adapter is attached on the UI thread because this method can also be
                    // reached from the fetch callback, which may not run on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridAppList.setAdapter(adapter);
                        }
                    });


                } else {
                    // An empty array before any fetch in this instance starts one fetch. After a
                    // fetch, the flag stops a repeat.
                    if (!isAlreadyCall) {
                        callApiForApplist();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            callApiForApplist();
        }

        // Listener of GridView.
        gridAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes listUrl directly, which matches the order in which
                // the lists were given to the adapter.
                Uri uri = Uri.parse(listUrl.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app can open the link, a toast is shown instead of the exception
                    // reaching the user.
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Stores the current time in the same pattern that setAppInList parses, so the two patterns
     * must keep matching.
     */
    void saveFetchTime() {
        Calendar mTime = Calendar.getInstance();
        SimpleDateFormat timeF = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String time = timeF.format(mTime.getTime());
        pref.setPrefString("time_of_get_app_EXIT", time);
    }

    /**
     * True when a network is connected or connecting. A null active network counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Replaces the default back action: instead of leaving, a rating and confirm dialog is shown.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.backdlg);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation;

        Button yesButton = dialog.findViewById(R.id.btn_yes);
        Button noButton = dialog.findViewById(R.id.btn_no);
        SmileRating myRating = dialog.findViewById(R.id.smile_rating);
        myRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {

                // Ratings 4 and 5 open this app's store page; any other level only shows a
                // thank-you toast. The non-short-circuit | gives the same result here because both
                // sides are plain comparisons.
                if (level == 4 | level == 5) {

                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent website = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(website);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(BackActivity.this, "Thank you for given Review", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // "No" leaves this exit screen by opening MainActivity and finishing, rather than closing
        // the app.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent intent = new Intent(BackActivity.this, MainActivity.class);
                startActivity(intent);
                BackActivity.this.finish();
            }
        });


        // "Yes" closes the dialog and finishes this activity.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                BackActivity.this.finish();
            }
        });

        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_back);
        // Preferences must be ready before setAppInList, which reads and writes them.
        pref = PreferencesUtils.getInstance(this);

        // Init view.
        confirmExitLayout = findViewById(R.id.llConfirmExit);


        // If called from notification.
        if (getIntent().hasExtra("fromNotification")) {
        }


        // Init grid.
        gridAppList = findViewById(R.id.gvAppList);

        //For privacy link
        privacy_click = findViewById(R.id.privacy_click);
        privacy_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BackActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });


        // Loading runs last so that gridAppList has already been found when showMoreApps binds the
        // adapter and the listener.
        setAppInList();


    }








}
