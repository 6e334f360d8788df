/*
 * Drives the home and exit screens against a local JSON file server that serves files written into
 * a temporary folder and logs each request line. setUp starts a new server and tearDown stops it.
 * A list file has to be written before its activity starts, because the activity fetches its app
 * list while it is set up, and the answer arrives on another thread, so the tests poll with
 * waitFor. The request log is how the tests count fetches, prove the six-hour cache of the home
 * list and check that icons are requested. Further tests cover the start button's permission flow,
 * back handling, denied permissions and sharing the banner.
 */
package garvalia.videolivewallpaper.kreativeapps.Activities;

import static garvalia.videolivewallpaper.TestSupport.startServer;
import static garvalia.videolivewallpaper.TestSupport.waitFor;
import static garvalia.videolivewallpaper.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import garvalia.videolivewallpaper.AppData.Gallery.GalleryActivity;
import garvalia.videolivewallpaper.R;
import jsonserver.JsonFileServer;
import mediastore.MediaStoreProvider;

/**
 * Home (Splashactivity) and the exit screen (BackActivity), their more-apps lists coming from the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Two apps in the shape both screens read: a data array whose entries hold a name, a link and
     * an icon file name, and each icon is requested under /images/.
     */
    public static final String APPS = "{\"data\": ["
            + "{\"application_name\": \"First App\", \"application_link\": \"market://details?id=first\", \"icon\": \"first.png\"},"
            + "{\"application_name\": \"Second App\", \"application_link\": \"market://details?id=second\", \"icon\": \"second.png\"}]}";
    /**
     * The three permissions the start button needs; granting all of them is what lets the second
     * click open the gallery, and the denial test passes them with request code 2000.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    public JsonFileServer server;
    public Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = startServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The grid's adapter is set only once an app list, fetched or cached, has been handled, so
     * waiting on it makes the returned activity ready to inspect.
     */
    public Splashactivity startHome() throws InterruptedException {
        Splashactivity home = Robolectric.buildActivity(Splashactivity.class).setup().get();
        waitFor(() -> home.moreAppsGrid.getAdapter() != null);
        return home;
    }

    /**
     * Matches on the path substring, so the HTTP method and any query string do not affect the
     * count.
     */
    public long appListFetches() {
        return server.requests.stream().filter(request -> request.contains("splash_38/1867")).count();
    }

    // Each icon shown is asked of the server that app.icons.url points at.
    public void waitForTheIcons() throws InterruptedException {
        waitFor(() -> server.requests.containsAll(List.of("GET /images/first.png", "GET /images/second.png")));
    }

    @Test
    public void home_fetchesTheApps_showsThem_andTapOpensTheLink_thenUsesTheCacheFor6Hours() throws Exception {
        write(folder.getRoot(), "splash_38/1867", APPS);
        Splashactivity home = startHome();
        GridView grid = home.moreAppsGrid;
        assertEquals(2, grid.getAdapter().getCount());
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.name);
        assertEquals("Second App", name.getText().toString());
        // The fetch time is saved in prefs, and later starts compare it against the six-hour
        // window.
        assertFalse(home.prefs.getString("time_of_get_app_splash").isEmpty());
        assertEquals(1, appListFetches());
        waitForTheIcons();

        // Position 1 selects the second app, so the opened link must be the second app's.
        grid.performItemClick(null, 1, 1);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=second", view.getDataString());

        // A second start inside the window still gets an adapter, from the cache; the sleep gives
        // any stray fetch time to arrive before the count is checked, and it must still be 1.
        Splashactivity again = startHome();
        Thread.sleep(200);
        assertEquals(2, again.moreAppsGrid.getAdapter().getCount());
        assertEquals(1, appListFetches());

        // 6 hours old: fetched again.
        again.prefs.putString("time_of_get_app_splash", "01-01-2020 00:00:00");
        // The stored time is set far outside the six-hour window, so this third start must fetch
        // again, which is awaited because the fetch lands on another thread.
        startHome();
        waitFor(() -> appListFetches() == 2);
    }

    @Test
    public void emptyAnswers_areFetchedOnceByHomeAndByTheExitScreen() throws Exception {
        // Both answers are empty files, so neither screen gets any apps.
        write(folder.getRoot(), "splash_38/1867", "");
        write(folder.getRoot(), "exit_38/1867", "");
        Robolectric.buildActivity(Splashactivity.class).setup();
        Robolectric.buildActivity(BackActivity.class).setup();
        waitFor(() -> server.requests.size() >= 2);
        Thread.sleep(300);
        // After the first two requests arrive, the pause gives any repeated fetch time to come in;
        // exactly 2 means one request per screen and no retry.
        assertEquals(2, server.requests.size());
    }

    @Test
    public void startButton_asksForMissingPermissions_andOnceGrantedOpensTheGallery() {
        Splashactivity home = Robolectric.buildActivity(Splashactivity.class).setup().get();
        home.findViewById(R.id.llstart).performClick();
        // With nothing granted, the first click asks for permissions with request code 2000
        // instead of opening the gallery; Robolectric records the request as a started
        // ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(2000, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(PERMISSIONS);
        home.findViewById(R.id.llstart).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void back_withNoAppsExitsOnASecondPress_withAppsOpensTheExitScreen() throws Exception {
        // No list file is written, so the home list is empty and back does not lead to the exit
        // screen; two presses are needed to finish and kill the process.
        Splashactivity home = Robolectric.buildActivity(Splashactivity.class).setup().get();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Once apps are present, a back press opens the exit screen instead.
        write(folder.getRoot(), "splash_38/1867", APPS);
        Splashactivity withApps = startHome();
        withApps.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(withApps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsDenied_withRationaleAsksAgain_withoutItPointsToSettings() {
        Splashactivity home = Robolectric.buildActivity(Splashactivity.class).setup().get();
        // All three are denied. With no rationale flagged, the activity points to the settings
        // with a toast; once CAMERA is flagged, a dialog explains, and its positive button
        // requests again with code 2000.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        home.onRequestPermissionsResult(2000, PERMISSIONS, denied);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        home.onRequestPermissionsResult(2000, PERMISSIONS, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the button posted to the main looper before the new request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void storageGranted_sharesTheBannerThroughTheMediaStore() {
        // Registers a media provider under the MediaStore authority so that saving the banner
        // returns a content URI.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Splashactivity home = Robolectric.buildActivity(Splashactivity.class).setup().get();
        // Request code 4 with read access granted is what leads to the share.
        home.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a media image URI, and the provider must have written a non-empty
        // file named "media" plus the URI's last segment in the app's files directory.
        assertTrue(stream.toString(), stream.toString().startsWith("content://media/external/images/media/"));
        assertNotEquals(0, new java.io.File(app.getFilesDir(), "media" + stream.getLastPathSegment()).length());
    }

    @Test
    public void exitScreen_showsTheApps_andBackAsks_noStays_yesLeaves() throws Exception {
        write(folder.getRoot(), "exit_38/1867", APPS);
        // The exit screen reads its own path, exit_38/1867, apart from the home list.
        BackActivity exit = Robolectric.buildActivity(BackActivity.class).setup().get();
        waitFor(() -> exit.moreAppsGrid.getAdapter() != null);
        assertEquals(2, exit.moreAppsGrid.getAdapter().getCount());
        // Adapter items are the app links, so item 0 is the first app's link.
        assertEquals("market://details?id=first", exit.moreAppsGrid.getAdapter().getItem(0));
        waitForTheIcons();

        exit.onBackPressed();
        // No dismisses the dialog and keeps the screen open; a second back press brings the dialog
        // back, and yes finishes the activity.
        exit.dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(exit.dialog.isShowing());
        assertFalse(exit.isFinishing());
        exit.onBackPressed();
        exit.dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(exit.isFinishing());
    }
}
