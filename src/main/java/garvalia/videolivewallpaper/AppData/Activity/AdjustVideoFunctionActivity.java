/*
 * Previews one video file and hands it to the live wallpaper. onCreate reads the path and wires
 * two clicks: a tap on the video toggles playback, and the button writes the path, start 0 and end
 * equal to the video's duration into the package-named preferences before starting the
 * live-wallpaper chooser on VideoLiveWallpaperService. As the view's play/pause listener, the
 * activity schedules controlsRunnable on controlsHandler when playback starts. The two animation
 * listeners hide the overlay after it fades out and show it, with the button, as it fades in.
 */
package garvalia.videolivewallpaper.AppData.Activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;

import garvalia.videolivewallpaper.AppData.service.VideoLiveWallpaperService;
import garvalia.videolivewallpaper.AppData.utils.CustomVideoPlayView;
import garvalia.videolivewallpaper.R;
import settings.SettingsStore;

/**
 * Previews the video of the extra "path"; a tap plays or pauses it, with CustomVideoPlayView fading
 * the overlay. "Set wallpaper" stores it for VideoLiveWallpaperService and opens the chooser.
 */
public class AdjustVideoFunctionActivity extends AppCompatActivity implements CustomVideoPlayView.PlayPauseListener {
    public CustomVideoPlayView videoView;
    public View playPauseView;
    public View setWallpaperButton;
    public String path;
    /**
     * Created while the activity is constructed on the main thread, so the delayed hide runs on
     * that thread.
     */
    public Handler controlsHandler = new Handler();
    // Hides the controls a few seconds into playback; pausing cancels it.
    public Runnable controlsRunnable = new Runnable() {
        @Override
        public void run() {
            setWallpaperButton.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_video);
        // A missing extra gives null, which is passed on unchecked to the view and to the stored
        // setting.
        path = getIntent().getStringExtra("path");
        videoView = findViewById(R.id.video_view);
        playPauseView = findViewById(R.id.playPauseView);
        setWallpaperButton = findViewById(R.id.set_wallpaper);
        videoView.setOnPlayPauseListener(this);
        videoView.setVideoPath(path);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's own playing state picks the branch, so the first tap starts playback
                // and a tap during playback pauses it.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wallpaper plays the whole video: from 0 to its duration.
                SettingsStore.getInstance(AdjustVideoFunctionActivity.this).putString(getString(R.string.key_video_path), path);
                // This reads the static preferences that getInstance set on the line above, so the
                // two calls must stay in this order.
                SettingsStore.preferences.edit()
                        .putInt(getString(R.string.key_video_start_time), 0)
                        .putInt(getString(R.string.key_video_end_time), videoView.getDuration())
                        .apply();
                // The extra names this app's service as the component to offer, so the chooser
                // opens on it directly.
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(AdjustVideoFunctionActivity.this, VideoLiveWallpaperService.class));
                startActivity(intent);
            }
        });
    }

    public void onVideoStarted() {
        // The button is hidden 3000 ms after playback starts. A second start while a hide is
        // pending queues another post.
        controlsHandler.postDelayed(controlsRunnable, 3000);
    }

    // Hides the overlay once it has faded out.
    public class FadeOutListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The overlay is hidden only once the fade has ended, so it stays visible while it
            // fades.
            playPauseView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    // Shows the overlay and the controls as it fades in.
    public class FadeInListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Both views become visible as the fade-in begins, which also brings back the button
            // that controlsRunnable hid.
            playPauseView.setVisibility(View.VISIBLE);
            setWallpaperButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
