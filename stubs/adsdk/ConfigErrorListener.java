// Stand-in for the ad SDK's config error handler: with no config, the retry dialog shows and stays.
package adsdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pesonal.adsdk.ADS_SplashActivity;

public class ConfigErrorListener implements Response.ErrorListener {
    public final Dialog retryDialog;
    public final ADS_SplashActivity activity;

    public ConfigErrorListener(Context context, Dialog retryDialog, TextView retryButton, ADS_SplashActivity activity, SplashListener listener) {
        this.retryDialog = retryDialog;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.canProceed = false;
        retryDialog.show();
    }
}
