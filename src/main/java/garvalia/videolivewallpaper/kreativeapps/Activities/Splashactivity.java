/*
 * Start screen that shows a native ad, preloads an interstitial and fills a grid of other apps
 * from a JSON list cached in PrefManager. checkFetchInterval picks between loadCachedData and
 * fetchExitData by the age of the saved fetch time. A successful fetch stores the JSON and the
 * time, then calls checkFetchInterval again, so the fresh data is loaded from the cache. On API 23
 * and above the start button first checks storage and camera permissions, and
 * onRequestPermissionsResult re-asks through a dialog. The flags hasMoreApps and exitDataFetched,
 * set while loading and fetching, steer the back button and stop repeated fetches.
 */
package garvalia.videolivewallpaper.kreativeapps.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import adsdk.AdManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import garvalia.videolivewallpaper.AppData.service.VideoLiveWallpaperService;
import garvalia.videolivewallpaper.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.AdCallback;

import adapters.MoreAppsAdapter;

import helpers.ApiClient;
import helpers.PrefManager;

public class Splashactivity extends AppCompatActivity implements View.OnClickListener {
    public PrefManager prefs;
    /**
     * imageUrls, appNames and appLinks are parallel lists: index i of each describes the same app,
     * and the grid click handler relies on that order. They are static, so they outlive the
     * activity and are cleared and refilled by loadCachedData.
     */
    public static ArrayList<String> imageUrls = new ArrayList<String>();
    public static ArrayList<String> appNames = new ArrayList<String>();
    public static ArrayList<String> appLinks = new ArrayList<String>();
    public GridView moreAppsGrid;
    /**
     * Set by checkFetchInterval to the milliseconds between now and the last saved fetch time;
     * diffHours is the same gap in whole hours.
     */
    public long diffMillSec=0;
    public int diffHours = 0;
    /**
     * Becomes true after a successful fetch; loadCachedData checks it so an empty or missing list
     * does not start another fetch.
     */
    public boolean exitDataFetched = false;
    /**
     * True once a cached list with at least one app has been loaded; onBackPressed uses it to
     * choose between exiting and opening BackActivity.
     */
    public boolean hasMoreApps = false;
    public ImageView  bannerLayout;
    /**
     * Armed by the first back press and cleared by a delayed runnable 2000 ms later, so only a
     * second press inside that window exits.
     */
    public boolean doubleBackToExitPressedOnce = false;
    public ImageView startButton ;
    public static ArrayList<String> extraItems = new ArrayList<String>();

    @Override
    public void onBackPressed() {
        if (isNetworkAvailable()){
            // && binds before ||, so the double-press path runs when hasMoreApps is false, or when
            // exit_json is empty and no network is seen; otherwise BackActivity opens.
            if (TextUtils.isEmpty(prefs.getString("exit_json")) && !isNetworkAvailable() || !hasMoreApps){
                // A second press while the flag is still set finishes the activity and calls
                // AppExit.exit; the lines after it still run.
                if (doubleBackToExitPressedOnce) {
                    finish();
                    AppExit.exit();
                }

                doubleBackToExitPressedOnce = true;
                String tex = "click BACK again to exit";
                Snackbar snackbar = Snackbar.make(bannerLayout, tex, Snackbar.LENGTH_SHORT);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
                // The same hint is shown twice, once as a Snackbar anchored on bannerLayout and
                // once as a long Toast.
                Toast.makeText(this, tex, Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }else {
                startActivity(new Intent(this, BackActivity.class));
            }
        }else {
            // Offline the more-apps screen is never offered, so back always uses the double-press
            // exit.
            if (doubleBackToExitPressedOnce) {
                finish();
                AppExit.exit();
            }

            doubleBackToExitPressedOnce = true;
            String tex = "click BACK again to exit";
            Snackbar snackbar = Snackbar.make(bannerLayout, tex, Snackbar.LENGTH_SHORT);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            Toast.makeText(this, tex, Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){


            case R.id.llstart:
                // Below API 23 permissions are granted at install time, so the interstitial is
                // shown at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    // checkPermissions returns false after it sends a request. The ad is then
                    // skipped, and even when the user grants everything the button must be tapped
                    // again.
                    if (checkPermissions()) {
                        AdManager.getInstance(this).showInterstitialAd(Splashactivity.this, new AdCallback(Splashactivity.this), "Admob");
                    }

                }else {
                    AdManager.getInstance(this).showInterstitialAd(Splashactivity.this, new AdCallback(Splashactivity.this), "Admob");

                }

                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup frameLayout = findViewById(R.id.native_container);
        AdManager.getInstance(this).showNativeAd(frameLayout,AdManager.nativeAdId, "");
        AdManager.getInstance(this).loadInterstitial(this, AdManager.interstitialAdId, "");
        // Empties the wallpaper service's static playlist, and the static extraItems list, each
        // time this activity is created.
        VideoLiveWallpaperService.playlist.clear();
        extraItems.clear();
        prefs = PrefManager.getInstance(this);
        bannerLayout = findViewById(R.id.banner_layout);

        // The banner image shows only when no network is found.
        if (isNetworkAvailable()){
            bannerLayout.setVisibility(View.INVISIBLE);
        }
        else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        moreAppsGrid = findViewById(R.id.gvMoreApps);

        startButton = findViewById(R.id.llstart) ;
        startButton.setOnClickListener(this);

        // Runs only after prefs and moreAppsGrid are set, because loading reads prefs and writes
        // into the grid.
        checkFetchInterval();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(null);
        super.onPause();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 2000 is the request code that checkPermissions uses.
        if (requestCode == 2000) {

            // Every permission starts as granted, so a permission left out of this request counts
            // as granted. checkPermissions asks only for the missing ones, so the ones it leaves
            // out were already granted.
            HashMap<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

            // fill with results
            if (grantResults.length > 0) {
                // permissions[i] pairs with grantResults[i]; results overwrite the granted
                // defaults.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // If any denied permission can still show a rationale, a dialog explains the
                    // need; OK runs checkPermissions again, which re-requests whatever is still
                    // missing.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Splashactivity.this.checkPermissions();
                                }
                            }

                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Permission required for this app").setPositiveButton("OK", clickListener).setNegativeButton("Cancel", clickListener).create().show();



                    } else {
                        // No rationale is possible here, for example after the user chose not to
                        // be asked again, so only a hint to use the settings is shown.
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
        // Request code 4 shares the app: when the first result is granted, a text plus an image is
        // sent through a chooser.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                // Add data to the intent, the receiving app will decide
                // what to do with it.
                String Share_this_app = "Video Live Wallpaper"
                        + " Created By :" + "https://play.google.com/store/apps/details?id=garvalia.videolivewallpaper&hl=en";
                shareIntent.putExtra(Intent.EXTRA_TEXT, Share_this_app);

                // The banner drawable is decoded and written to MediaStore, and the returned
                // content URI string is attached as the shared image.
                String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), R.drawable.banner), null, null);
                Uri bmpUri = Uri.parse(pathofBmp);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Without a grant, read access is requested again under request code 1.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();



    }
    /**
     * The request runs on a new thread so the network call stays off the caller's thread. Failures
     * are ignored, so the flag and the cache stay as they were.
     */
    public final void fetchExitData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "splash_38/1867";
                ApiClient.request("", url, false, new ApiClient.Callback() {
                    @Override
                    public void onSuccess(int code, String response) {

                        exitDataFetched = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);

                        // The response is saved before the timestamp. The following
                        // checkFetchInterval then finds a gap of about 0 hours and loads this new
                        // JSON from the cache.
                        prefs.putString("splash1_json", response);
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String formatted = sdf.format(c.getTime());
                        prefs.putString("time_of_get_app_splash", formatted);
                        checkFetchInterval();

                    }

                    @Override
                    public void onFailure(int code, String response) {
                    }
                });
            }

        });
        thread.start();
    }

    /**
     * Collects the storage and camera permissions not yet granted and requests them together under
     * code 2000. It returns true only when none are missing.
     */
    public final boolean checkPermissions() {

        int result;

        int result1;
        int result2;
        List<String> listPermissionsNeeded = new ArrayList<>();
        result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (result1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (result2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 2000);
            return false;
        }

        return true;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    // Uses the cached list when it is under 6 hours old or when offline, otherwise refetches it
    public final void checkFetchInterval() {
        // Both times go through the same seconds-precision format, so the stored string and now
        // are compared at equal precision. For example, stored 10:00:00 and now 17:30:00 give
        // 27,000,000 ms, 7 hours, so the list is fetched again.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String strCurrentTime = sdf.format(c.getTime());
        String  strOldTime = prefs.getString("time_of_get_app_splash");
        try {
            Date d1 = sdf.parse(strCurrentTime);
            Date d2 = sdf.parse(strOldTime);
            long diffInMillisec = d1.getTime() - d2.getTime();
            diffMillSec = diffInMillisec;
            diffHours = (int) (diffInMillisec / (60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            diffHours = 0;
        }
        // Integer division truncates toward zero, so a clock only 30 minutes behind the stored
        // time still gives 0 and uses the cache. A larger negative gap fetches again when online.
        if (diffHours >= 0 && diffHours < 6 || !isNetworkAvailable()){
            loadCachedData();
        }
        else {
            fetchExitData();
        }
    }

    /**
     * Parses the cached JSON, fills the three static lists from its data array and sets the grid
     * adapter. An empty array or an empty cache starts a fetch, unless one has already answered.
     */
    public final void loadCachedData() {
        String json = prefs.getString("splash1_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject splashobj = new JSONObject(json);

                if (splashobj.optString("ac_link") != null && !TextUtils.isEmpty(splashobj.optString("ac_link"))) {
                    String adlink = splashobj.optString("ac_link");
                }
                if (splashobj.optString("privacy_link") != null && !TextUtils.isEmpty(splashobj.optString("privacy_link"))) {
                    String adlink = splashobj.optString("privacy_link");
                    Log.e("privacy", splashobj.optString("privacy_link"));
                }

                // getJSONArray throws when data is absent; the catch below then leaves the lists
                // and the grid as they were.
                JSONArray jsonArray = splashobj.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    hasMoreApps = true;
                    // The lists are cleared only once a non-empty array is found. If an entry
                    // lacks a key, getString throws, leaving only the entries read before it and
                    // no new adapter.
                    imageUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String photoName = obj.getString("application_name");
                        String photoLink = obj.getString("application_link");
                        String photoIcon = obj.getString("icon");

                        System.out.println("photo_name -" + photoName);
                        System.out.println("photo_link -" + photoLink);
                        System.out.println("photo_icon -" + photoIcon);

                        // Only the icon file name comes from the response; the base URL is the
                        // setting app.icons.url, or a fixed host when it is unset.
                        imageUrls.add(System.getProperty("app.icons.url", "http://moreapps.example") + "/images/" + photoIcon);
                        appNames.add(photoName);
                        appLinks.add(photoLink);

                    }

                    final MoreAppsAdapter gridAdapter = new MoreAppsAdapter(Splashactivity.this, appLinks, imageUrls, appNames);
                    // This method can be reached from the fetch callback on the background thread,
                    // so the adapter is set through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsGrid.setAdapter(gridAdapter);
                        }
                    });

                }
                else {
                    // An empty list from a fetch that already answered is not fetched again, which
                    // would otherwise repeat without end.
                    if (!exitDataFetched){
                        fetchExitData();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (!exitDataFetched) {
            // Nothing cached: fetched, unless a fetch here already answered with nothing,
            // which would fetch again and again.
            fetchExitData();
        }
        // The listener is attached on every load, whether or not an adapter was set.
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View gridView, int position, long id) {
                // The position indexes appLinks, which matches the order the adapter was given.
                Uri uri = Uri.parse(appLinks.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Splashactivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

    }


}
