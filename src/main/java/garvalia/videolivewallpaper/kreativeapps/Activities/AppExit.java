/*
 * Kills this process by its own pid, at once, without further lifecycle callbacks.
 */
package garvalia.videolivewallpaper.kreativeapps.Activities;

/**
 * Ends the app's process.
 */
public class AppExit {
    public static void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
