// Stand-in for the ad SDK's retry button: once online, it asks the listener to retry.
package adsdk;

import android.view.View;

import com.pesonal.adsdk.ADS_SplashActivity;

public class RetryClickListener implements View.OnClickListener {
    public final ADS_SplashActivity activity;
    public final SplashListener listener;

    public RetryClickListener(ADS_SplashActivity activity, SplashListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (activity.isInternetAvailable()) {
            listener.onRetry();
        }
    }
}
