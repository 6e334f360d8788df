// Stand-in for the ad SDK's config handler. From the config answer: a "version" above the app's
// with an "update_link" calls onUpdate(link); else a "redirect_link" calls onRedirect(link); else
// onSuccess(). It sets up no ad.
package adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

public class ConfigResponseListener implements Response.Listener<JSONObject> {
    public final SplashListener listener;
    public final int versionCode;

    public ConfigResponseListener(Context context, SharedPreferences.Editor editor, Dialog retryDialog, TextView retryButton,
                                  Activity activity, SplashListener listener, boolean appOpenAdEnabled, String appOpenAdId, int versionCode) {
        this.listener = listener;
        this.versionCode = versionCode;
    }

    @Override
    public void onResponse(JSONObject response) {
        String updateLink = response.optString("update_link");
        String redirectLink = response.optString("redirect_link");
        if (response.optInt("version") > versionCode && !updateLink.isEmpty()) {
            listener.onUpdate(updateLink);
        } else if (!redirectLink.isEmpty()) {
            listener.onRedirect(redirectLink);
        } else {
            listener.onSuccess();
        }
    }
}
