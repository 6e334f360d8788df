package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wallpaper's settings, kept in the app's SharedPreferences. getInstance sets the static
 * preferences that callers also read directly.
 */
public class SettingsStore {
    public static SharedPreferences preferences;

    public static SettingsStore getInstance(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return new SettingsStore();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
