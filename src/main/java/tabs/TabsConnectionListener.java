package tabs;

import app.customtabs.CustomTabsClient;

/**
 * Told when the Custom Tabs service connects, with its client, and when it disconnects.
 */
public interface TabsConnectionListener {
    void onClientConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
