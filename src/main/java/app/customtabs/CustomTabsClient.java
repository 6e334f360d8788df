package app.customtabs;

import android.content.ComponentName;
import android.support.customtabs.ICustomTabsService;

/**
 * A connected Custom Tabs service and the component it runs in.
 */
public class CustomTabsClient {
    public final ICustomTabsService service;
    public final ComponentName componentName;

    public CustomTabsClient(ICustomTabsService service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }
}
