// Stand-in for the ad SDK's splash activity, which is not to be had here. It shows no ad.
package com.pesonal.adsdk;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import adsdk.SplashListener;

public class ADS_SplashActivity extends AppCompatActivity {
    public boolean needInternet = true;
    // False once the retry dialog has to stay: offline, or no config to be had.
    public boolean canProceed = true;
    public Handler handler;
    public Runnable retryRunnable;
    public String configUrl;

    // An active network, connected or connecting.
    public boolean isInternetAvailable() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    // No app-open ad is shown; the config answer leads on through the listener.
    public void loadAppOpenAd(Activity activity, SplashListener listener) {
    }
}
