/*
 * Turns the binder delivered on connection into an ICustomTabsService, wraps it with the component
 * name in a CustomTabsClient, and passes that client to the listener held by this connection. A
 * null binder still produces a client, with a null service. The listener lookup casts this object,
 * so each concrete instance must be a WeakTabsServiceConnection.
 */
package app.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.support.customtabs.ICustomTabsService;

import tabs.TabsConnectionListener;
import tabs.WeakTabsServiceConnection;

public abstract class CustomTabsServiceConnection implements ServiceConnection
{
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ICustomTabsService tabsService;
        if (service == null) {
            tabsService = null;
        } else {
            // Use the local implementation when in-process, otherwise wrap the binder
            IInterface localInterface = service.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            tabsService = localInterface != null && localInterface instanceof ICustomTabsService
                    ? (ICustomTabsService) localInterface
                    : ICustomTabsService.Stub.asInterface(service);
        }
        CustomTabsClient client = new CustomTabsClient(tabsService, name) {};
        // If the weakly held listener has already been collected, the new client is dropped.
        TabsConnectionListener listener = ((WeakTabsServiceConnection)this).listenerReference.get();
        if (listener != null) listener.onClientConnected(client);
    }
}
