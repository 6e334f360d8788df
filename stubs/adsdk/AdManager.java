// Stand-in for the ad SDK's manager, which is not to be had here. It loads and shows no ad.
package adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

public class AdManager {
    public static SharedPreferences preferences;
    public static String nativeAdId = "";
    public static String interstitialAdId = "";
    public static String nativeAdType = "";
    public static String fullScreenAdType = "";
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance(Context context) {
        return INSTANCE;
    }

    // The container stays empty.
    public void showNativeAd(ViewGroup container, String adId, String type) {
    }

    public void loadInterstitial(Activity activity, String adId, String type) {
    }

    // No ad is shown, so the callback runs at once.
    public void showInterstitialAd(Activity activity, Runnable callback, String type) {
        callback.run();
    }

    public void showFullScreenAd(Activity activity, String adType, String type) {
    }
}
