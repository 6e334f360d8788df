/*
 * Runs the gallery flow end to end under Robolectric. setUp registers MediaStoreProvider under the
 * media authority and inserts seven rows, two of which point at files that are never created. Each
 * test opens GalleryActivity, taps the first album in the current fragment's RecyclerView, then
 * checks the started intent and the static album lists the fragment filled. The tests then build
 * AlbumGalleryActivity from that intent. They cover the videos tab through to the adjust screen,
 * the images tab with two buckets, and pick mode, where the chosen path travels back through both
 * activities.
 */
package garvalia.videolivewallpaper.AppData.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import app.gallery.ImageFragment;
import app.gallery.VideoFragment;
import garvalia.videolivewallpaper.AppData.Activity.AdjustVideoFunctionActivity;
import garvalia.videolivewallpaper.R;
import mediastore.MediaStoreProvider;

/**
 * The gallery over the media database stand-in, filled with files on disk and one row whose file
 * is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    public String oldVideo, newVideo, camera1, camera2, download;

    @Before
    public void setUp() throws Exception {
        // The provider is registered before any insert, so the rows below reach it through the
        // resolver.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        oldVideo = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "old.mp4", "Movies", 100, true);
        newVideo = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "new.mp4", "Movies", 200, true);
        // gone.mp4 has the newest date but no file, so no expected list contains it.
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "gone.mp4", "Movies", 300, false);
        camera1 = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c1.jpg", "Camera", 100, true);
        camera2 = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c2.jpg", "Camera", 200, true);
        // c3.jpg is also missing, which makes c2.jpg the newest existing Camera image.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c3.jpg", "Camera", 300, false);
        // Download holds one image, dated between the two Camera ones, which makes a second
        // bucket.
        download = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "d1.jpg", "Download", 150, true);
    }

    /**
     * Returns the DATA path whether or not the file was created, so tests can compare it with the
     * lists the fragments build.
     */
    public String add(Uri uri, String name, String bucket, long dateAdded, boolean onDisk) throws Exception {
        File file = new File(folder.getRoot(), name);
        if (onDisk) {
            file.createNewFile();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
        return file.getPath();
    }

    // A tap as touch events on the grid's item.
    public static void tap(RecyclerView list, int position) {
        // Idling first lets the RecyclerView lay out its children; without it getChildAt would
        // find none.
        shadowOf(Looper.getMainLooper()).idle();
        View child = list.getChildAt(position);
        // The touch lands at the child's centre in the list's coordinates, so it falls inside that
        // item.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same spot make a tap, not a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void videosTab_showsOneAlbum_whoseTapListsTheExistingVideosNewestFirst_andAVideoOpensTheAdjustScreen() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The first tab is selected as it is added, so the container already holds a
        // VideoFragment.
        RecyclerView albums = ((VideoFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.gallery_container)).recyclerView;
        // Both existing videos sit in the Movies bucket, hence one album.
        assertEquals(1, albums.getAdapter().getItemCount());
        tap(albums, 0);

        Intent album = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AlbumGalleryActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Videos", album.getStringExtra("FROM"));
        // newVideo, dated 200, comes before oldVideo, dated 100, and gone.mp4 is left out.
        assertEquals(Arrays.asList(newVideo, oldVideo), VideoFragment.albumPaths);

        AlbumGalleryActivity albumScreen = Robolectric.buildActivity(AlbumGalleryActivity.class, album).setup().get();
        GridView grid = albumScreen.findViewById(R.id.album_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the older video, so only its flag turns true and its path goes to the
        // adjust screen.
        grid.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(false, true), VideoFragment.albumChecked);
        Intent adjust = shadowOf(albumScreen).getNextStartedActivity();
        assertEquals(AdjustVideoFunctionActivity.class.getName(), adjust.getComponent().getClassName());
        assertEquals(oldVideo, adjust.getStringExtra("path"));
    }

    @Test
    public void imagesTab_showsOneAlbumPerBucketWithItsNewestExistingCover_andATapListsThatBucket() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        TabLayout tabs = gallery.findViewById(R.id.tab_layout);
        assertEquals("Videos", tabs.getTabAt(0).getText());
        // Selecting the tab replaces the fragment through a transaction, and the idle below runs
        // that commit.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ImageFragment images = (ImageFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        assertEquals(Arrays.asList("Camera", "Download"), images.bucketNames);
        // Camera's cover is c2 at 200 because c3 at 300 has no file; Download's cover is its only
        // image.
        assertEquals(Arrays.asList(camera2, download), images.bucketPaths);
        tap(images.recyclerView, 0);

        Intent album = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Images", album.getStringExtra("FROM"));
        // The Camera album holds only its existing images, newest first: c2 at 200, then c1 at
        // 100.
        assertEquals(Arrays.asList(camera2, camera1), ImageFragment.albumPaths);
    }

    @Test
    public void pickMode_returnsTheTappedPathToTheGallerysCaller() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("pickMode", 1);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, start).setup();
        GalleryActivity gallery = controller.get();
        tap(((VideoFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.gallery_container)).recyclerView, 0);
        // In pick mode the album screen must have been started for a result, so its answer returns
        // to the gallery.
        Intent album = shadowOf(gallery).getNextStartedActivityForResult().intent;

        // Position 0 is the newest video, which is the path expected at the end.
        AlbumGalleryActivity albumScreen = Robolectric.buildActivity(AlbumGalleryActivity.class, album).setup().get();
        ((GridView) albumScreen.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
        assertTrue(albumScreen.isFinishing());
        Intent picked = shadowOf(albumScreen).getResultIntent();

        // receiveResult replays the result under the request code the album was started with,
        // which must be 11 for the gallery to forward it.
        shadowOf(gallery).receiveResult(album, Activity.RESULT_OK, picked);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(newVideo, shadowOf(gallery).getResultIntent().getStringExtra("path"));
    }
}
