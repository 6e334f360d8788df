/*
 * Checks three library pieces under Robolectric: two custom RecyclerView classes that swap an
 * empty-state view for their list, and a tabs service connection that passes a client on to its
 * listener. JUnit builds a new instance for each test, so the fields are fresh fixtures every
 * time. One names list backs the adapter, so adding to it and notifying the adapter is what moves
 * a list out of its empty state. assertEmptyStateFollowsTheItems holds the checks both list
 * classes share, and it needs the adapter, the empty view and the empty content set first.
 */
package garvalia.videolivewallpaper.AppData.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.adapter.AlbumAdapter;
import app.customtabs.CustomTabsClient;
import garvalia.videolivewallpaper.AppData.utils.customlog.CustomRecyclerView2;
import garvalia.videolivewallpaper.R;
import tabs.TabsConnectionListener;
import tabs.WeakTabsServiceConnection;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    public Context context = RuntimeEnvironment.getApplication();
    public List<String> names = new ArrayList<>();
    /**
     * Both list arguments are the same names list, which starts empty; the single add in
     * assertEmptyStateFollowsTheItems is the only change ever made to it.
     */
    public AlbumAdapter adapter = new AlbumAdapter(names, names, context);
    public View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_state, null);
    /**
     * Set only by onEmptyClick, so a true here shows that the empty-state button reached the
     * listener given to the list.
     */
    public boolean[] clicked = {false};
    public View.OnClickListener onEmptyClick = v -> clicked[0] = true;

    /**
     * Builds XML attributes with spanCount "4" and the given managerType; the second test reads
     * back a GridLayoutManager of 4 spans, so managerType "1" yields a grid there.
     */
    public AttributeSet attributes(String managerType) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.spanCount, "4").addAttribute(R.attr.managerType, managerType).build();
    }

    // The empty view shows, with the parts that have content and a button passing its click on,
    // until an item is inserted.
    public void assertEmptyStateFollowsTheItems(View list) {
        // The click comes first, so a true in clicked proves btnEmpty carries the listener passed
        // with the empty content.
        emptyView.findViewById(R.id.btnEmpty).performClick();
        assertTrue(clicked[0]);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        TextView title = emptyView.findViewById(R.id.tvEmptyTitle);
        assertEquals("Nothing here", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        // The description was passed as "" and the image as 0, so both are expected hidden while
        // the title shows; with true as the fifth argument the loader is expected visible.
        assertEquals(View.GONE, emptyView.findViewById(R.id.tvEmptyDescription).getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.ivEmptyImage).getVisibility());
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.pbLoader).getVisibility());

        // The insert notification, after names gains its first item, is what the views are
        // expected to react to: the empty view goes and the list shows.
        names.add("one");
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void customRecyclerView_togglesItsEmptyView() {
        CustomRecyclerView list = new CustomRecyclerView(context, attributes("1"));
        list.setAdapter(adapter);
        list.setEmptyView(emptyView);
        list.setEmptyState("Nothing here", "", "Add", 0, true, onEmptyClick);
        assertEmptyStateFollowsTheItems(list);
    }

    @Test
    public void customRecyclerView2_takesItsManagerFromItsAttributes_andTogglesItsEmptyView() {
        CustomRecyclerView2 list = new CustomRecyclerView2(context, attributes("1"));
        // The layout manager comes from the attributes alone, before any adapter is set.
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The empty view is set before the adapter here, the reverse of the first test, so both
        // orders get covered.
        list.setEmptyView(emptyView);
        list.setAdapter(adapter);
        list.setEmptyContent("Nothing here", "", "Add", 0, true, onEmptyClick);
        assertEmptyStateFollowsTheItems(list);
    }

    @Test
    public void connection_handsItsListenerAClient_untilTheListenerIsGone() {
        CustomTabsClient[] connected = {null};
        TabsConnectionListener listener = new TabsConnectionListener() {
            @Override
            public void onClientConnected(CustomTabsClient client) {
                connected[0] = client;
            }

            @Override
            public void onServiceDisconnected() {
            }
        };
        // The connection keeps the listener in listenerReference, which the second half of the
        // test clears.
        WeakTabsServiceConnection connection = new WeakTabsServiceConnection(listener);
        ComponentName name = new ComponentName("com.browser", "com.browser.TabsService");
        connection.onServiceConnected(name, new Binder());
        // The client handed over carries the very ComponentName given to onServiceConnected, plus
        // a service built from the binder.
        assertSame(name, connected[0].componentName);
        assertNotNull(connected[0].service);

        connected[0] = null;
        // With listenerReference cleared, the connection has no listener left, so the second
        // onServiceConnected hands nothing over and connected stays null.
        connection.listenerReference.clear();
        connection.onServiceConnected(name, new Binder());
        assertNull(connected[0]);
    }
}
