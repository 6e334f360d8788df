package emptystate;

import android.view.View;

import garvalia.videolivewallpaper.AppData.utils.customlog.CustomRecyclerView2;

/**
 * The empty view's button: passes the click on to the list's emptyClickListener.
 */
public class EmptyButtonClickListener implements View.OnClickListener {
    public final CustomRecyclerView2 recyclerView;

    public EmptyButtonClickListener(CustomRecyclerView2 recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        recyclerView.emptyClickListener.onClick(view);
    }
}
