/*
 * Plays a video as the live wallpaper: each engine builds a MediaPlayer on its surface from stored
 * settings, then restarts, loops or advances it as playback ends. The player and playlist are
 * static, so every engine shares them, and prepareVideo releases whichever player exists before it
 * makes a new one. The constructor posts the first preparation. Hiding pauses and releases the
 * player, and showing again rebuilds it. On completion the engine either repeats the current
 * source or steps through the playlist, dropping entries whose files no longer exist. A registered
 * broadcast receiver mutes or unmutes the shared player.
 */
package garvalia.videolivewallpaper.AppData.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;

import garvalia.videolivewallpaper.R;
import settings.SettingsStore;

public class VideoLiveWallpaperService extends WallpaperService {
    /**
     * File paths played in order when the stored path is "Multiple"; shared by all engines, and
     * entries whose files are missing are removed from it in place.
     */
    public static ArrayList<String> playlist = new ArrayList<>();
    /**
     * Single shared player, set to null by releasePlayer; the loop check, the volume receiver and
     * the visibility handler test it for null before use.
     */
    public static MediaPlayer player;

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each request gets a new engine, and each engine posts its own first preparation from its
        // constructor.
        return new VideoEngine();
    }

    public class VideoEngine extends WallpaperService.Engine implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        /**
         * Loop end in milliseconds, read only for file-path sources; other sources leave any
         * earlier value in place.
         */
        public int endTime;
        public boolean repeatEnabled;
        public boolean scaleVideo;
        public boolean soundEnabled;
        /**
         * Loop start in milliseconds, also read only for file-path sources and used by seekTo on
         * start, on repeat and on becoming visible.
         */
        public int startTime;
        public final Handler handler;
        public final Runnable prepareRunnable;
        public Handler loopHandler;
        public Runnable loopRunnable;
        /**
         * Current playlist position; prepareVideo resets it to 0 and onCompletion advances it.
         */
        public int playlistIndex;
        public String videoPath;
        /**
         * Registered in onCreate and unregistered in onDestroy.
         */
        public BroadcastReceiver volumeReceiver;

        public VideoEngine() {
            this.prepareRunnable = new PrepareRunnable();
            this.handler = new Handler();
            this.loopHandler = new Handler();
            this.loopRunnable = new LoopCheckRunnable();
            // Posting defers prepareVideo until the constructor has returned and the handler's
            // looper runs it.
            handler.post(prepareRunnable);
        }

        public void releasePlayer() {
            // Both pending callbacks are cancelled before the release, so no queued loop check or
            // preparation runs against the old player afterwards.
            loopHandler.removeCallbacks(this.loopRunnable);
            handler.removeCallbacks(prepareRunnable);
            if (player != null) {
                player.release();
                player = null;
            }
        }

        // Jumps back to the start time once the end time is reached, re-checking every 500 ms while
        // visible. An end time of 0 or less, as when none is stored, sets no end.
        public void checkLoopPoint() {
            if (player != null) {
                // Example: with endTime 8000 and position 8120, 8000 - 8120 is negative, so
                // playback seeks to startTime.
                if (endTime > 0 && endTime - player.getCurrentPosition() <= 0) {
                    player.seekTo(startTime);
                }
                // Removing before posting keeps at most one check queued, even though both the
                // runnable and prepareVideo call this method.
                loopHandler.removeCallbacks(loopRunnable);
                if (isVisible()) {
                    loopHandler.postDelayed(loopRunnable, 500);
                }
            }
        }

        /**
         * Releases any player first, then creates a new one on the engine's surface and picks a
         * source from the stored path: a bundled raw resource id, "Multiple" for the playlist, or a
         * file path. Exceptions are only printed.
         */
        public void prepareVideo() {

            final SettingsStore settingsStore = SettingsStore.getInstance(getApplicationContext());
            // Because player is static, this releases whichever player any engine last created
            // before replacing it.
            releasePlayer();
            player = new MediaPlayer();
            player.setSurface(getSurfaceHolder().getSurface());
            try {
                soundEnabled = settingsStore.getBoolean(getString(R.string.key_video_Sound), false);
                repeatEnabled = settingsStore.getBoolean(getString(R.string.key_video_repeat), true);
                scaleVideo = settingsStore.getBoolean(getString(R.string.key_video_scale), false);
                // Defaults to the first bundled video's resource id as text, so an unset path
                // plays that resource.
                videoPath = SettingsStore.preferences.getString(getString(R.string.key_video_path), String.valueOf(R.raw.video_final1));
                player.reset();
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                // A match means the stored text is the decimal form of a bundled raw resource id,
                // which is parsed back to an integer to build the resource URI.
                if (videoPath.equalsIgnoreCase(String.valueOf(R.raw.video_final1))
                        || videoPath.equalsIgnoreCase(String.valueOf(R.raw.video_final2))
                        || videoPath.equalsIgnoreCase(String.valueOf(R.raw.video_final3))
                        || videoPath.equalsIgnoreCase(String.valueOf(R.raw.video_final5))
                        || videoPath.equalsIgnoreCase(String.valueOf(R.raw.video_final6))
                        || videoPath.equalsIgnoreCase(String.valueOf(R.raw.video_final7))
                        || videoPath.equalsIgnoreCase(String.valueOf(R.raw.video_final8))
                        || videoPath.equalsIgnoreCase(String.valueOf(R.raw.video_final9))
                        || videoPath.equalsIgnoreCase(String.valueOf(R.raw.video_final10))) {

                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(VideoLiveWallpaperService.this, Uri.parse("android.resource://" + getPackageName() + "/" + Integer.valueOf(this.videoPath)));
                    // With scaling on, the video fills the surface and the overflow is cropped;
                    // with it off, the whole frame fits inside the surface.
                    player.setVideoScalingMode(scaleVideo ? MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING : MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    player.setVolume(soundEnabled ? 1.0f : 0.0f, soundEnabled ? 1.0f : 0.0f);
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            // Starts the static field rather than the callback argument, so it
                            // starts whichever player is current when preparation finishes.
                            VideoLiveWallpaperService.player.start();
                        }
                    });

                } else if (videoPath.equalsIgnoreCase("Multiple")) {

                    // Only the first entry is tried. A missing file is removed and preparation
                    // restarts, so missing leading entries are dropped one by one until a file
                    // exists or the list is empty.
                    if (playlist.size() > 0) {
                        playlistIndex = 0;
                        if (new File(playlist.get(playlistIndex)).exists()) {
                            player.setDataSource(playlist.get(playlistIndex));
                        } else {
                            playlist.remove(playlistIndex);
                            prepareVideo();
                            return;
                        }
                    } else {
                        // An empty playlist rewrites the stored path to the first bundled video,
                        // so the retry takes the resource branch.
                        settingsStore.putString(getString(R.string.key_video_path), String.valueOf(R.raw.video_final1));
                        prepareVideo();
                        return;
                    }
                    if (scaleVideo) {
                        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    } else {
                        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    }
                    if (soundEnabled) {
                        player.setVolume(1.0f, 1.0f);
                    } else {
                        player.setVolume(0.0f, 0.0f);
                    }
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });

                } else {

                    // A file path that no longer exists is replaced in settings by the first
                    // bundled video, and the retry plays that.
                    if (!new File(this.videoPath).exists()) {
                        settingsStore.putString(getString(R.string.key_video_path), String.valueOf(R.raw.video_final1));
                        prepareVideo();
                        return;
                    }
                    // The loop bounds are read only here; checkLoopPoint then uses them.
                    startTime = SettingsStore.preferences.getInt(getString(R.string.key_video_start_time), 0);
                    endTime = SettingsStore.preferences.getInt(getString(R.string.key_video_end_time), 0);
                    player.setDataSource(videoPath);
                    // Unlike the other branches, preparation here is synchronous, so start and
                    // seekTo can follow directly.
                    player.prepare();
                    if (scaleVideo) {
                        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    } else {
                        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    }
                    if (soundEnabled) {
                        player.setVolume(1.0f, 1.0f);
                    } else {
                        player.setVolume(0.0f, 0.0f);
                    }
                    player.start();
                    // Starting and then seeking makes playback begin at startTime; with startTime
                    // 0 it seeks to the beginning.
                    player.seekTo(startTime);
                    // Starts the periodic end-time check, which reposts itself while the wallpaper
                    // is visible.
                    checkLoopPoint();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            // With repeat on, a playlist advances and wraps, while a single source restarts. With
            // repeat off, a playlist advances and stops after its last entry, and a single source
            // stays ended.
            if (repeatEnabled) {
                if (videoPath.equalsIgnoreCase("Multiple")) {
                    playlistIndex++;
                    try {
                        // Example: with 3 entries at index 2, the increment gives 3, which exceeds
                        // 2, so the index wraps to 0.
                        if (playlistIndex > playlist.size() - 1) {
                            playlistIndex = 0;
                        }
                        // Reset returns the completed player to idle so a new data source can be
                        // set.
                        player.reset();
                        if (new File(playlist.get(playlistIndex)).exists()) {
                            player.setDataSource(playlist.get(playlistIndex));
                        } else {
                            // The next entry has moved into this index, so completing again plays
                            // it. With none left, preparation falls back to the bundled default.
                            playlist.remove(playlistIndex--);
                            if (playlist.isEmpty()) {
                                releasePlayer();
                                prepareVideo();
                            } else {
                                onCompletion(player);
                            }
                            return;
                        }
                        player.prepareAsync();
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                player.start();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Calling start after completion replays from the beginning; a nonzero
                    // startTime then moves playback to the loop start.
                    player.start();
                    if (startTime != 0) {
                        player.seekTo(startTime);
                    }
                }

            } else if (videoPath.equalsIgnoreCase("Multiple")) {
                playlistIndex++;
                try {
                    // Past the last entry the player is released, so playback ends there.
                    if (playlistIndex > playlist.size() - 1) {
                        releasePlayer();
                        return;
                    }
                    if (playlistIndex > playlist.size() - 1) {
                        playlistIndex = 0;
                    }
                    player.reset();
                    if (new File(playlist.get(playlistIndex)).exists()) {
                        player.setDataSource(playlist.get(playlistIndex));
                    } else {
                        // The next entry has moved into this index, so completing again plays it,
                        // or stops after the last.
                        playlist.remove(playlistIndex--);
                        onCompletion(player);
                        return;
                    }
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Listens for the "com.demo.baseproject" broadcast. Extra "action" 110 mutes, 111
            // restores full volume, and any other value, or no player, is ignored. This
            // registration must stay paired with the unregister in onDestroy.
            IntentFilter intentFilter = new IntentFilter("com.demo.baseproject");
            this.volumeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int action = intent.getIntExtra("action", -1);
                    if (VideoLiveWallpaperService.player == null) {
                        return;
                    }
                    if (action == 110) {
                        VideoLiveWallpaperService.player.setVolume(0.0f, 0.0f);
                    } else if (action == 111) {
                        VideoLiveWallpaperService.player.setVolume(1.0f, 1.0f);
                    }
                }
            };
            registerReceiver(this.volumeReceiver, intentFilter);
        }

        @Override
        public void onDestroy() {
            unregisterReceiver(this.volumeReceiver);
            super.onDestroy();
        }

        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not also invoke
            // onCompletion.
            releasePlayer();
            return true;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
            // Released when the surface goes away, since the player renders into that surface.
            releasePlayer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Hiding always releases the player, so becoming visible normally rebuilds it.
                // With an existing player, only a nonzero startTime restarts it from that point.
                if (player == null) {
                    prepareVideo();
                } else if (startTime != 0) {
                    player.start();
                    player.seekTo(startTime);
                }
            } else if (player != null) {
                // Each return to visibility therefore prepares the source from scratch.
                player.pause();
                releasePlayer();
            }
        }

        /**
         * Posted on loopHandler by checkLoopPoint; each run checks once and reposts while visible.
         */
        public class LoopCheckRunnable implements Runnable {
            @Override
            public void run() {
                checkLoopPoint();
            }
        }

        /**
         * Posted on handler by the constructor and cancelled by releasePlayer if still queued.
         */
        public class PrepareRunnable implements Runnable {
            @Override
            public void run() {
                prepareVideo();
            }
        }
    }
}
