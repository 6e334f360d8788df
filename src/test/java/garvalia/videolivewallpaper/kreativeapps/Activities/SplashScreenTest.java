/*
 * Drives SplashScreen through its start: the config request to the URL that TestSupport sets, the
 * first-launch report, and the dialogs for updates and retries. The static
 * SplashScreen.updateDialog outlives a launch, so setUp clears it and the update test compares
 * against the earlier dialog to know that a new one has shown. Navigation is checked through
 * Robolectric's record of started activities, polled by nextStarted because config answers arrive
 * on another thread. The offline test stops the server and drops the active network to reach the
 * retry path.
 */
package garvalia.videolivewallpaper.kreativeapps.Activities;

import static garvalia.videolivewallpaper.TestSupport.startServer;
import static garvalia.videolivewallpaper.TestSupport.waitFor;
import static garvalia.videolivewallpaper.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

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

import java.time.Duration;

import garvalia.videolivewallpaper.R;
import jsonserver.JsonFileServer;

/**
 * The app's start: SplashScreen against the server stand-in, which answers for the app's server
 * and the ad config server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    public JsonFileServer server;
    public Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clearing the static dialog keeps one test's dialog from satisfying another test's
        // waitFor.
        SplashScreen.updateDialog = null;
        server = startServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public SplashScreen launch() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    public Intent nextStarted(SplashScreen activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The intent is stored inside the condition because getNextStartedActivity removes it from
        // the record, so reading it a second time would give a different result.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstLaunchOnline_reportsIt_asksConfig_andOpensHome() throws Exception {
        // An empty config has no update and no redirect, so the plain success path opens home.
        write(folder.getRoot(), "config", "{}");
        SplashScreen activity = launch();

        Intent next = nextStarted(activity);
        assertEquals(Splashactivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // "gm" holds "1" after an online first launch; the offline test expects "0".
        assertEquals("1", app.getSharedPreferences(app.getPackageName(), 0).getString("gm", ""));
        waitFor(() -> server.requests.contains("POST /first_launch/garvalia.videolivewallpaper"));
        String config = server.requests.stream().filter(r -> r.startsWith("POST /config?")).findFirst().get();
        // The config request must carry the package name and end with the fixed trailing values
        // shown; the rest of the query goes unchecked.
        assertTrue(config, config.contains("=garvalia.videolivewallpaper&") && config.endsWith("=13421&DBMNBXRY4500991G=TRSOFTAG82382I"));
    }

    @Test
    public void newerVersion_showsUpdateNow_whoseClickOpensTheLink_andRedirect_showsInstallNow() throws Exception {
        // Version 2 is above the app's version code and an update link is given, so the update
        // path is taken; clicking opens the link and leaves the splash running.
        write(folder.getRoot(), "config", "{\"version\": 2, \"update_link\": \"market://details?id=new.app\"}");
        SplashScreen activity = launch();
        waitFor(() -> SplashScreen.updateDialog != null && SplashScreen.updateDialog.isShowing());
        TextView button = SplashScreen.updateDialog.findViewById(R.id.update);
        assertEquals("Update Now", button.getText().toString());
        button.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=new.app", view.getDataString());
        assertFalse(activity.isFinishing());

        // An update link at the app's own version is no update: the redirect link leads.
        write(folder.getRoot(), "config", "{\"version\": 1, \"update_link\": \"market://a\", \"redirect_link\": \"market://b\"}");
        // Kept so the wait below can tell the new launch's dialog apart from the old one, since
        // both land in the same static field.
        Dialog updateDialog = SplashScreen.updateDialog;
        launch();
        waitFor(() -> SplashScreen.updateDialog != updateDialog && SplashScreen.updateDialog.isShowing());
        assertEquals("Install Now", ((TextView) SplashScreen.updateDialog.findViewById(R.id.update)).getText().toString());
    }

    @Test
    public void noConfig_showsRetryDialog_whoseButtonRestartsTheSplash() throws Exception {
        SplashScreen activity = launch();
        // With no config file the server has no answer, so the error path shows the retry dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The check a second later keeps the dialog up, as the config is still missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());

        // Online, the retry button starts SplashScreen again.
        retry.findViewById(R.id.retry_buttton).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offline_showsRetryDialogASecondLater_andLeavesTheFirstLaunchUnreported() throws Exception {
        // No active network, and the server stopped, so nothing can be reached.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        SplashScreen activity = launch();
        // The dialog is taken right after launch; idling one second runs the delayed connectivity
        // check, which must keep it showing.
        Dialog retry = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(retry.isShowing());
        // "gm" stays "0" because no first launch was reported.
        assertEquals("0", app.getSharedPreferences(app.getPackageName(), 0).getString("gm", ""));
        // Offline, the retry button does nothing.
        retry.findViewById(R.id.retry_buttton).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
