/*
 * Runs the launch screen: it records first-launch state, reads the app version, and builds a
 * callback that shows an update or install dialog, moves on to Splashactivity, or restarts itself.
 * It then sends a config request to a URL it assembles from several parts: the package name, a SHA
 * digest of the first signing certificate, a number chosen by whether this is the first launch, a
 * new day or the same day, and a fixed parameter. Volley sends it as a POST, and
 * ConfigResponseListener and ConfigErrorListener receive the ad_pref editor, the retry dialog and
 * button, the callback and the version. A retry check is posted one second after start, and an
 * app-open ad loads alongside when stored flags allow it.
 */
package garvalia.videolivewallpaper.kreativeapps.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pesonal.adsdk.ADS_SplashActivity;

import adsdk.AdManager;
import adsdk.ConfigErrorListener;
import adsdk.ConfigResponseListener;
import adsdk.RetryCheckRunnable;
import adsdk.RetryClickListener;
import adsdk.SplashListener;
import adsdk.StringDecoder;

import dialoglisteners.UpdateClickListener;

import helpers.FirstLaunchTask;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import garvalia.videolivewallpaper.R;

public class SplashScreen extends ADS_SplashActivity {

    /**
     * Static, but the code below declares locals named editor elsewhere, so this field is set only
     * when the first-launch task runs.
     */
    public static SharedPreferences.Editor editor;
    public static Dialog updateDialog;
    public String gmFlag;
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The app name is the argument passed to FirstLaunchTask.
        String once = getString(R.string.app_name);
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gmFlag = preferences.getString("gm", "");
        // A missing gm key is first written as 0, so a fresh install reads 0.
        if (gmFlag.equals("")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("gm", "0");
            editor.commit();
            gmFlag = preferences.getString("gm", "");
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        // Connected to a network
        if (isConnected) {
            try {
                // The task runs only on a connected launch while gm is 0, and gm becomes 1 after
                // execute returns, so later launches skip it. If starting the task throws, gm
                // stays 0 and the next connected launch tries again.
                if (gmFlag.equals("0")) {
                    FirstLaunchTask task = new FirstLaunchTask(getApplicationContext());
                    task.execute(once);

                    editor = preferences.edit();
                    editor.putString("gm", "1");
                    editor.commit();
                }
            } catch (Exception ignored) {
            }
        }
        PackageManager packageManager = getPackageManager();
        // Stays 0 if the package lookup fails; the value is passed to ConfigResponseListener.
        int version = 0;
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final SplashListener listener = new SplashListener() {
            // Update and redirect build the same non-cancelable dialog and both hand the url to
            // UpdateClickListener. Update hides the description, while redirect fills it in.
            @Override
            public void onUpdate(final String url) {
                Log.e("my_log", "onUpdate: " + url);
                updateDialog = new Dialog(SplashScreen.this);
                updateDialog.setCancelable(false);
                updateDialog.setContentView(R.layout.installnewappdialog);
                TextView playNow = updateDialog.findViewById(R.id.update);
                TextView txtTitle = updateDialog.findViewById(R.id.txt_title);
                TextView txtDecription = updateDialog.findViewById(R.id.txt_decription);
                playNow.setText("Update Now");
                txtTitle.setText("Update our new app now and enjoy");
                txtDecription.setText("");
                txtDecription.setVisibility(View.GONE);
                playNow.setOnClickListener(new UpdateClickListener(SplashScreen.this, url));
                // Dialog.create() exists from API 21, so older releases only call show().
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    updateDialog.create();
                }
                updateDialog.show();
            }

            @Override
            public void onRedirect(final String url) {
                Log.e("my_log", "onRedirect: " + url);
                updateDialog = new Dialog(SplashScreen.this);
                updateDialog.setCancelable(false);
                updateDialog.setContentView(R.layout.installnewappdialog);
                TextView playNow = updateDialog.findViewById(R.id.update);
                TextView txtTitle = updateDialog.findViewById(R.id.txt_title);
                TextView txtDecription = updateDialog.findViewById(R.id.txt_decription);
                playNow.setText("Install Now");
                txtTitle.setText("Install our new app now and enjoy");
                txtDecription.setText("We have transferred our server, so install our new app by clicking the button below to enjoy the new features of app.");
                playNow.setOnClickListener(new UpdateClickListener(SplashScreen.this, url));
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    updateDialog.create();
                }
                updateDialog.show();
            }


            // Hands off to Splashactivity and finishes this screen so it leaves the back stack.
            @Override
            public void onSuccess() {
                Log.e("my_log", "onsuccess: ");
                Intent intent = new Intent(SplashScreen.this, Splashactivity.class);
                startActivity(intent);
                finish();
            }

            // Starts a fresh instance of this screen and finishes the current one, so all of
            // onCreate runs again.
            @Override
            public void onRetry() {
                Intent myIntent = new Intent(SplashScreen.this, SplashScreen.class);
                startActivity(myIntent);
                finish();

            }
        };

        // The retry dialog is shown below only when offline while need_internet is true. It is
        // handed to the retry runnable and both config listeners.
        final Dialog myDialog = new Dialog(this);
        myDialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.retry_layout, null);
        myDialog.setContentView(dialoglayout);
        final TextView retry_buttton = dialoglayout.findViewById(R.id.retry_buttton);

        SharedPreferences ADpref = getSharedPreferences("ad_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = ADpref.edit();
        // The stored need_internet flag overrides the current value, which serves as the default
        // when the key is absent.
        needInternet = ADpref.getBoolean("need_internet", needInternet);
        if (!isInternetAvailable() && needInternet) {
            // Offline with internet required: canProceed is cleared and the retry dialog is shown.
            canProceed = false;
            myDialog.show();
        }
        // AdManager reads the same package-named preference file as gm, which holds
        // app_AppOpenAdStatus and AppOpenID.
        AdManager.preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean flag = AdManager.preferences.getBoolean("app_AppOpenAdStatus", false);
        String id = AdManager.preferences.getString("AppOpenID", "");
        // The app-open ad loads only when it is enabled, an id is stored and the device is online.
        // The same flag and id also go to ConfigResponseListener.
        if (flag && !id.isEmpty() && isInternetAvailable()) {
            loadAppOpenAd(SplashScreen.this, listener);
        }
        myDialog.dismiss();
        handler = new Handler();
        retryRunnable = new RetryCheckRunnable(SplashScreen.this, retry_buttton, SplashScreen.this, myDialog);
        // The retry runnable gets the button and dialog and runs one second after onCreate.
        handler.postDelayed(retryRunnable, 1000);

        retry_buttton.setOnClickListener(new RetryClickListener(this, listener));
        int collection;
        Calendar mCalendar = Calendar.getInstance();
        // Dates are taken in the Asia/Calcutta zone, so a new day starts at that zone's midnight
        // whatever the device zone is.
        mCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        simpleDateFormat.setTimeZone(mCalendar.getTimeZone());
        String currentDate = simpleDateFormat.format(mCalendar.getTime());
        String firstTime = AdManager.preferences.getString("firsttime", "true");
        SharedPreferences.Editor edit = AdManager.preferences.edit();
        // First launch stores the date and sends 13421. A later launch on another day updates the
        // date and sends 26894, and another launch on the same day sends 87332.
        if (firstTime.equals("true")) {
            edit.putString("date", currentDate).apply();
            edit.putString("firsttime", "false").apply();
            collection = 13421;
        } else {
            if (!currentDate.equals(AdManager.preferences.getString("date", ""))) {
                edit.putString("date", currentDate).apply();
                collection = 26894;
            } else {
                collection = 87332;
            }
        }

        try {
            configUrl = StringDecoder.decode("ECC1CDF129DDA7E29DFA3C5310AD90980053869CF9393716538C2E68D6E59105239179F86B4355B92EA337A263FDE827");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds the first query parameter, set to the package name. If decoding threw, it is
        // appended to whatever configUrl already held.
        configUrl = configUrl + ("?P" + "HS" + "UGS" + "G6" + "78" + "3019" + "KG" + "=" + getPackageName());

        String signature = null;
        // The builder holds the URL plus the next parameter name, and the signature value is
        // appended once computed.
        StringBuilder append = (new StringBuilder()).append(configUrl).append("&A" + "F" + "H" + "JNT" + "GDGD" + "5632" + "00" + "K" + "=");
        try {
            android.content.pm.Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            if (signatures.length > 0) {
                android.content.pm.Signature sig = signatures[0];
                // MessageDigest "SHA" is SHA-1. The digest of the first signature is
                // Base64-encoded without line breaks, and every + becomes *.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(sig.toByteArray());
                signature = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP).replace("+", "*");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }
        // With no signature or a failed lookup, signature stays null and StringBuilder appends the
        // text null.
        configUrl = append.append(signature).toString();

        // Appends the number chosen from the launch date above, then a fixed parameter.
        configUrl = configUrl + ("&D" + "TNHG" + "NH78" + "43D" + "FGH" + "BSA" + "=" + collection);
        configUrl = configUrl + ("&D" + "BMNB" + "X" + "RY" + "4" + "50" + "0" + "99" + "1" + "G" + "=" + "T" + "R" + "S" + "O" + "F" + "T" + "A" + "G" + "82" + "38" + "2" + "I");

        // Builds and starts the request queue, then enqueues the config request
        BasicNetwork network = new BasicNetwork(new HurlStack());
        Context application = this.getApplicationContext();
        // Responses are cached in a volley folder under the app's cache directory.
        RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(new File(application.getCacheDir(), "volley")), network);
        // start() stops any dispatchers already running, then starts one cache dispatcher and the
        // network dispatchers.
        requestQueue.start();


        // Method 1 is POST in Volley, sent with no JSON body. The response listener receives the
        // ad_pref editor declared above, not the static editor field.
        JsonObjectRequest request = new JsonObjectRequest(1, configUrl, null,
                new ConfigResponseListener(this, editor, myDialog, retry_buttton, SplashScreen.this, listener, flag, id, version),
                new ConfigErrorListener(this, myDialog, retry_buttton, SplashScreen.this, listener)

        );

        // Not cached, so add() hands the request straight to the network queue.
        request.setShouldCache(false);
        requestQueue.add(request);


    }


    @Override
    public void onDestroy() {
        // Dismisses a showing update or redirect dialog so it does not outlive this activity's
        // window.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }

}
