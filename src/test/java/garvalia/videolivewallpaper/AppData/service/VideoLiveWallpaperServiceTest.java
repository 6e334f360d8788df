/*
 * Tests the wallpaper engine through VideoLiveWallpaperService's static player and playlist. setUp
 * clears that shared state and registers media info for the bundled default clip, and clip does
 * the same for temp files that may or may not exist. store writes one setting into the
 * package-named preferences. startEngine builds the service, creates an engine on its holder and
 * idles the main looper so the player is prepared and started. The tests cover the default clip,
 * start and end times, a second engine, a missing file, the playlist and the volume broadcasts.
 */
package garvalia.videolivewallpaper.AppData.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import garvalia.videolivewallpaper.R;

/**
 * The wallpaper's engine, driven as the host would, with Robolectric's MediaPlayer given a
 * 10-second clip for each data source.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    public Context app = RuntimeEnvironment.getApplication();
    public DataSource defaultClip;

    @Before
    public void setUp() {
        // player and playlist are static, so without this reset one test's player or list would
        // carry over into the next.
        VideoLiveWallpaperService.player = null;
        VideoLiveWallpaperService.playlist.clear();
        // Built from the resource URI of R.raw.video_final1, so it equals the source the engine
        // uses when nothing is stored.
        defaultClip = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.video_final1));
        // MediaInfo takes a 10000 ms duration and a preparation delay of 0, so prepare completes
        // at once.
        ShadowMediaPlayer.addMediaInfo(defaultClip, new MediaInfo(10000, 0));
    }

    public String clip(String name, boolean onDisk) throws Exception {
        File file = new File(folder.getRoot(), name);
        if (onDisk) {
            file.createNewFile();
        }
        // Info is registered even for a file that is not created, so a missing clip is rejected by
        // the service's own check, not by the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(10000, 0));
        return file.getPath();
    }

    public void store(int key, Object value) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences(app.getPackageName(), 0).edit();
        if (value instanceof Integer) {
            editor.putInt(app.getString(key), (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(app.getString(key), (Boolean) value);
        } else {
            editor.putString(app.getString(key), (String) value);
        }
        // commit writes synchronously, so the engine sees the value as soon as it starts.
        editor.commit();
    }

    public VideoLiveWallpaperService.VideoEngine startEngine() {
        VideoLiveWallpaperService service = Robolectric.setupService(VideoLiveWallpaperService.class);
        VideoLiveWallpaperService.VideoEngine engine = (VideoLiveWallpaperService.VideoEngine) service.onCreateEngine();
        // onCreate is called here with the engine's own surface holder, the step the wallpaper
        // host would take.
        engine.onCreate(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    public static ShadowMediaPlayer player() {
        return shadowOf(VideoLiveWallpaperService.player);
    }

    @Test
    public void nothingStored_playsTheBundledDefault() {
        startEngine();
        assertEquals(defaultClip, player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void storedFile_startsAtItsStartTime_andSeeksBackOnceItsEndIsReached() throws Exception {
        store(R.string.key_video_path, clip("clip.mp4", true));
        store(R.string.key_video_start_time, 1000);
        store(R.string.key_video_end_time, 3000);
        VideoLiveWallpaperService.VideoEngine engine = startEngine();
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // Playback begins at the stored start of 1000 ms.
        assertEquals(1000, VideoLiveWallpaperService.player.getCurrentPosition());

        // After 2500 ms the position is 3500, past the 3000 ms end, so checkLoopPoint seeks back
        // to 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        engine.checkLoopPoint();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, VideoLiveWallpaperService.player.getCurrentPosition());
    }

    @Test
    public void storedFileWithNoEndTime_playsOnWithoutSeekingBack() throws Exception {
        store(R.string.key_video_path, clip("clip.mp4", true));
        VideoLiveWallpaperService.VideoEngine engine = startEngine();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        engine.checkLoopPoint();
        shadowOf(Looper.getMainLooper()).idle();
        // With no end time stored, the position simply reads 2000 after 2000 ms.
        assertEquals(2000, VideoLiveWallpaperService.player.getCurrentPosition());
    }

    @Test
    public void aSecondEngine_releasesThePlayerBeforeBuildingItsOwn() {
        startEngine();
        MediaPlayer first = VideoLiveWallpaperService.player;
        startEngine();
        // END is the state after release, so the first player was released when the second engine
        // started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void missingStoredFile_resetsThePathToTheDefault_whichPlays() throws Exception {
        store(R.string.key_video_path, clip("gone.mp4", false));
        startEngine();
        // A missing file makes the service overwrite the stored path with the default resource id
        // as a string.
        assertEquals(String.valueOf(R.raw.video_final1),
                app.getSharedPreferences(app.getPackageName(), 0).getString(app.getString(R.string.key_video_path), ""));
        assertEquals(defaultClip, player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void playlist_dropsMissingFiles_wrapsWithRepeat_andStopsAfterTheLastWithout() throws Exception {
        String kept = clip("kept.mp4", true);
        VideoLiveWallpaperService.playlist.addAll(Arrays.asList(clip("gone.mp4", false), kept));
        // With "Multiple" stored as the path, the engine plays from the static playlist instead of
        // a single file.
        store(R.string.key_video_path, "Multiple");
        VideoLiveWallpaperService.VideoEngine engine = startEngine();
        // gone.mp4 has no file, so it is removed from the playlist before anything plays.
        assertEquals(Arrays.asList(kept), VideoLiveWallpaperService.playlist);
        assertEquals(DataSource.toDataSource(kept), player().getDataSource());

        // With repeat on, completing the last entry wraps to the first, here the same file, and
        // playback resumes.
        engine.onCompletion(VideoLiveWallpaperService.player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(kept), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        // With repeat off, completing the last entry releases the player and leaves the static
        // field null.
        engine.repeatEnabled = false;
        engine.onCompletion(VideoLiveWallpaperService.player);
        assertNull(VideoLiveWallpaperService.player);
    }

    @Test
    public void volumeBroadcast_mutesAndRestores_andHidingReleasesThePlayer_whichLaterBroadcastsLeaveAlone() {
        VideoLiveWallpaperService.VideoEngine engine = startEngine();
        // The receiver runs on the main looper, so each broadcast needs an idle before its effect
        // on the volume can be checked.
        app.sendBroadcast(new Intent("com.demo.baseproject").putExtra("action", 110));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, player().getLeftVolume(), 0f);
        app.sendBroadcast(new Intent("com.demo.baseproject").putExtra("action", 111));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, player().getLeftVolume(), 0f);

        // Hiding the wallpaper releases the player and clears the static field.
        engine.onVisibilityChanged(false);
        assertNull(VideoLiveWallpaperService.player);
        // A broadcast that arrives while no player exists must not fail, and showing the wallpaper
        // again builds a new player.
        app.sendBroadcast(new Intent("com.demo.baseproject").putExtra("action", 110));
        shadowOf(Looper.getMainLooper()).idle();
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(VideoLiveWallpaperService.player);
    }
}
