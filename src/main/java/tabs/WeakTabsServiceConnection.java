package tabs;

import android.content.ComponentName;

import java.lang.ref.WeakReference;

import app.customtabs.CustomTabsServiceConnection;

/**
 * Holds its listener weakly, so the connection does not keep it alive; once it is gone no call is
 * made.
 */
public class WeakTabsServiceConnection extends CustomTabsServiceConnection {
    public final WeakReference<TabsConnectionListener> listenerReference;

    public WeakTabsServiceConnection(TabsConnectionListener listener) {
        listenerReference = new WeakReference<>(listener);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        TabsConnectionListener listener = listenerReference.get();
        if (listener != null) listener.onServiceDisconnected();
    }
}
