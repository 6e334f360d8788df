package callbacks;

import android.app.Activity;
import android.content.Intent;

import garvalia.videolivewallpaper.AppData.Gallery.GalleryActivity;

/**
 * Run by the ad SDK once its interstitial is over: opens the gallery.
 */
public class AdCallback implements Runnable {
    public final Activity activity;

    public AdCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, GalleryActivity.class));
    }
}
