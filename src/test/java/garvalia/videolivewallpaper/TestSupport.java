package garvalia.videolivewallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jsonserver.JsonFileServer;

public class TestSupport {

    // The server stand-in on the folder, with the app's, the icons' and the ad config's settings
    // pointed at it.
    public static JsonFileServer startServer(File folder) throws IOException {
        JsonFileServer server = new JsonFileServer(folder);
        System.setProperty("app.server.url", server.url());
        System.setProperty("app.icons.url", server.url());
        System.setProperty("adsdk.config.url", server.url() + "/config");
        return server;
    }

    public static void write(File folder, String path, String json) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes());
    }

    // Runs the main looper until the condition holds, for answers that come from other threads.
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }
}
