/*
 * Robolectric tests that start AdjustVideoFunctionActivity on a fixed path and drive it with
 * clicks. The first test plays and then pauses the video, advancing the main looper past each fade
 * to check the overlay and the queued hide task. The second test fixes the duration on the video
 * view's shadow, then checks what the set-wallpaper button stores and which intent it starts.
 */
package garvalia.videolivewallpaper.AppData.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import garvalia.videolivewallpaper.AppData.service.VideoLiveWallpaperService;
import garvalia.videolivewallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class AdjustVideoFunctionActivityTest {
    public static final String PATH = "/sdcard/Movies/clip.mp4";

    public AdjustVideoFunctionActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdjustVideoFunctionActivity.class).putExtra("path", PATH);
        // setup runs create, start and resume, so onCreate has wired every listener by the time
        // this returns.
        return Robolectric.buildActivity(AdjustVideoFunctionActivity.class, intent).setup().get();
    }

    @Test
    public void tapPlaysWithTheOverlayFadingOut_andTapAgainPausesWithItBackAndTheControlsTaskGone() {
        AdjustVideoFunctionActivity activity = start();
        assertEquals(PATH, shadowOf(activity.videoView).getVideoPath());
        activity.videoView.performClick();
        assertTrue(activity.videoView.isPlaying());
        // 600 ms of looper time lets the fade-out finish while the 3000 ms hide task is still
        // queued, as the next two asserts show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, activity.playPauseView.getVisibility());
        assertTrue(activity.controlsHandler.hasCallbacks(activity.controlsRunnable));

        activity.videoView.performClick();
        assertFalse(activity.videoView.isPlaying());
        // After a pause the hide task must no longer be queued, so the button is not hidden while
        // the video is paused.
        assertFalse(activity.controlsHandler.hasCallbacks(activity.controlsRunnable));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, activity.playPauseView.getVisibility());
    }

    @Test
    public void setWallpaper_storesTheWholeVideo_andOpensTheChooserOnTheService() {
        AdjustVideoFunctionActivity activity = start();
        // The duration is set before the click because the button reads getDuration at click time.
        shadowOf(activity.videoView).setDuration(4000);
        activity.findViewById(R.id.set_wallpaper).performClick();

        // Mode 0 is MODE_PRIVATE and the file is named after the package, matching where
        // SettingsStore writes. The -1 defaults below make a missing key fail instead of matching
        // 0.
        SharedPreferences settings = activity.getSharedPreferences(activity.getPackageName(), 0);
        assertEquals(PATH, settings.getString(activity.getString(R.string.key_video_path), ""));
        assertEquals(0, settings.getInt(activity.getString(R.string.key_video_start_time), -1));
        assertEquals(4000, settings.getInt(activity.getString(R.string.key_video_end_time), -1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, VideoLiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
