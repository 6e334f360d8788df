/*
 * Wraps the private preferences file named after the package, the same file SettingsStore opens.
 * Each getInstance call builds a new wrapper.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's SharedPreferences; a missing key reads as "".
 */
public class PrefManager {
    public final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static PrefManager getInstance(Context context) {
        return new PrefManager(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes in the background, so a failed write is not reported to the caller.
        preferences.edit().putString(key, value).apply();
    }
}
