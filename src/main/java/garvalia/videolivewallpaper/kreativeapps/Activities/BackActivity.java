/*
 * Backs an exit screen that lists other apps in a grid and asks for confirmation before closing.
 * onCreate shows a full-screen ad and calls checkExitInterval. That method refetches the list when
 * a network is up and the cached copy is at least six hours old or timestamped in the future;
 * otherwise it renders the cached JSON through showMoreApps. fetchExitData runs the request on a
 * new thread and on success stores the body and a timestamp, then calls checkExitInterval again,
 * which now sees zero hours and renders. The static lists hold names, links and icon URLs in
 * matching order for the adapter and the click handler.
 */
package garvalia.videolivewallpaper.kreativeapps.Activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import adapters.MoreAppsAdapter;

import adsdk.AdManager;

import androidx.appcompat.app.AppCompatActivity;

import helpers.ApiClient;
import helpers.PrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import garvalia.videolivewallpaper.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity {
    /**
     * The three lists are filled in parallel, so index i in each refers to the same app. Being
     * static, they outlive the activity and are cleared only when a non-empty list is parsed.
     */
    public static ArrayList<String> imageUrls = new ArrayList<String>();
    public static ArrayList<String> appName = new ArrayList<String>();
    public static ArrayList<String> appLink = new ArrayList<String>();
    public PrefManager prefs;
    /**
     * Whole hours since the stored fetch time, set by checkExitInterval.
     */
    public int hours=0;
    public GridView moreAppsGrid;
    public Dialog dialog;
    /**
     * Set once a fetch made by this activity succeeds. It stops showMoreApps from fetching again
     * when the fresh data turns out empty.
     */
    public boolean data_received=false;
    @Override
    public void onBackPressed(){

        // A new dialog is built on every back press. super.onBackPressed() is never called, so the
        // activity closes only through the yes button.
        dialog = new Dialog(BackActivity.this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.customdailog2);
        dialog.setCancelable(false);
        // Dialog animation
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ViewGroup nativeBannerAdContainer = dialog.findViewById(R.id.native_container);
        AdManager.getInstance(this).showNativeAd(nativeBannerAdContainer,AdManager.nativeAdType,"");

        ImageView cancelButton = dialog.findViewById(R.id.btn_no);
        cancelButton.setOnClickListener(new CancelClickListener());

        ImageView doneButton = dialog.findViewById(R.id.btn_yes);
        doneButton.setOnClickListener(new DoneClickListener());

        dialog.show();

    }

    class CancelClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {

            dialog.dismiss();
        }
    }

    // Popup Dailog for Done/Yes Button
    class DoneClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {

            finish();
        }
    }

    /**
     * Both timestamps use the same second-resolution pattern, so the difference is in whole
     * seconds.
     */
    public final void checkExitInterval() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String todayDate = simpleDateFormat.format(calendar.getTime());
        String oldDate = prefs.getString("time_of_get_app_EXIT");
        try {
            Date date1 = simpleDateFormat.parse(todayDate);
            Date date2 = simpleDateFormat.parse(oldDate);

            long difference = date1.getTime() - date2.getTime();
            // Integer division truncates. A cache 5 h 59 min old gives 5 and is reused, while
            // 28,800,000 ms gives 8 and triggers a refetch.
            hours = (int) (difference / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            // An unparseable or missing stored timestamp gives 0 hours, so no fetch starts here;
            // showMoreApps then fetches if no JSON is cached.
            hours=0;
        }
        // A negative value means the stored time is later than now, for example after a clock
        // change, and it is treated like a stale cache.
        if (hours < 0 || hours >= 6) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

            if (isConnected) {
                fetchExitData();
                // Returning skips the cached render, because the success callback calls this
                // method again once data arrives.
                return;
            }
        }
        showMoreApps();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_back);
        
         AdManager.getInstance(this).showFullScreenAd(this,AdManager.fullScreenAdType,"");
        prefs = PrefManager.getInstance(this);

        moreAppsGrid= findViewById(R.id.grid_More_Apps);
        checkExitInterval();
    }

    public final void fetchExitData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Started from a worker thread, which is why showMoreApps attaches its adapter
                // through runOnUiThread.
                ApiClient.request("", "exit_38/1867", false, new ApiClient.Callback() {
                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        data_received=true;
                        System.out.println("Response-"+responseBody);
                        System.out.println("Code-"+statusCode);
                        // The body is cached before the timestamp, so the following
                        // checkExitInterval reads both and gets 0 hours.
                        prefs.putString("exit_json",responseBody);
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String strDate = simpleDateFormat.format(calendar.getTime());
                        prefs.putString("time_of_get_app_EXIT",strDate);
                        checkExitInterval();
                    }

                    // A failure stores nothing and leaves data_received false, so the cache and
                    // timestamp stay as they were.
                    @Override
                    public void onFailure(int statusCode, String error) {

                    }
                });
            }
        }).start();
    }

    public final void showMoreApps() {
        String json = prefs.getString("exit_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                // Expects an object with a data array whose entries carry application_name,
                // application_link and icon. A missing key throws JSONException, which is printed,
                // and the grid keeps its previous adapter.
                JSONObject objects = new JSONObject(json);
                JSONArray array = objects.getJSONArray("data");
                if (array.length() > 0) {
                    // The lists are cleared only after a non-empty array is confirmed, so an empty
                    // response keeps the previously parsed entries.
                    imageUrls.clear();
                    appLink.clear();
                    appName.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        String photo_name = object1.getString("application_name");
                        String photo_link = object1.getString("application_link");
                        String photo_icon = object1.getString("icon");
                        System.out.println("photo_name -" + photo_name);
                        System.out.println("photo_link -" + photo_link);
                        System.out.println("photo_icon -" + photo_icon);
                        // Each icon URL is the app.icons.url system property, or the fallback host
                        // when it is unset, followed by /images/ and the icon name.
                        imageUrls.add(System.getProperty("app.icons.url", "http://apps.example") + "/images/" + photo_icon);
                        appName.add(photo_name);
                        appLink.add(photo_link);
                    }
                    // The adapter is built on the calling thread but attached on the UI thread,
                    // since this method can run on the fetch thread.
                    MoreAppsAdapter adapter = new MoreAppsAdapter(BackActivity.this, appLink, imageUrls, appName);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsGrid.setAdapter(adapter);
                        }
                    });
                } else {
                    // An empty data array triggers one fetch. After a fetch has answered,
                    // data_received stops a loop between fetchExitData and this method.
                    if(!data_received){
                        fetchExitData();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!data_received) {
            // Nothing cached: fetched, unless a fetch here already answered with nothing,
            // which would fetch again and again.
            fetchExitData();
        }

        // A new listener is set on every call, replacing the old one. Position i indexes appLink
        // in the same order the adapter was given.
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Uri uri = Uri.parse(appLink.get(i));
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no activity can open the link, a toast is shown instead of letting the
                    // exception escape.
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


}
