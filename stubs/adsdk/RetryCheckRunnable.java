// Stand-in for the ad SDK's connectivity check: offline, where the app needs the internet, it
// shows the retry dialog; otherwise it dismisses it, unless the dialog has to stay.
package adsdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pesonal.adsdk.ADS_SplashActivity;

public class RetryCheckRunnable implements Runnable {
    public final ADS_SplashActivity activity;
    public final Dialog retryDialog;

    public RetryCheckRunnable(Context context, TextView retryButton, ADS_SplashActivity activity, Dialog retryDialog) {
        this.activity = activity;
        this.retryDialog = retryDialog;
    }

    @Override
    public void run() {
        if (!activity.isInternetAvailable() && activity.needInternet) {
            activity.canProceed = false;
            retryDialog.show();
        } else if (activity.canProceed) {
            retryDialog.dismiss();
        }
    }
}
