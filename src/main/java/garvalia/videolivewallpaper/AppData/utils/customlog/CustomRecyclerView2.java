/*
 * Shows a list whose layout manager comes from XML attributes and swaps it with a separate
 * empty-state view whenever the adapter has no items. setAdapter moves one shared data observer
 * from the old adapter to the new one. That observer calls updateEmptyState, which toggles
 * visibility and then rebinds the empty view from the stored title, description, button text,
 * image id and loading flag. setEmptyContent and setEmptyData only store those values, and rebind
 * at once only when the empty view is already showing.
 */
package garvalia.videolivewallpaper.AppData.utils.customlog;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import emptystate.EmptyButtonClickListener;
import garvalia.videolivewallpaper.R;

public class CustomRecyclerView2 extends RecyclerView {

    public AppCompatButton emptyButton;
    public View.OnClickListener emptyClickListener;
    public View emptyView;
    public String emptyTitle, emptyDescription, emptyButtonText;
    public int emptyImageResId;
    public boolean emptyLoading;

    // Refreshes the empty state whenever the adapter's data changes
    public AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public CustomRecyclerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomRecyclerView);

        // Index 1 is read as orientation, where 1 means horizontal and anything else vertical.
        // Index 2 picks the layout manager kind, and index 0 is the span count.
        int _orientation = attributes.getInt(1, 0);
        int _layoutManager = attributes.getInt(2, 0);
        int _spanCount = attributes.getInt(0, 3); // span count defaults to 3

        // In the layout editor no layout manager is set.
        if (!isInEditMode()) {
            int _direction = RecyclerView.VERTICAL;
            if (_orientation == 1) {
                _direction = RecyclerView.HORIZONTAL;
            }

            // Kind 0 gives a linear list, 1 a grid and 2 a staggered grid, both of which use the
            // span count; any other value falls back to linear. For example, kind 1 with no span
            // attribute gives three columns, or three rows when horizontal.
            RecyclerView.LayoutManager _manager = _layoutManager == 0 ? new LinearLayoutManager(context, _direction, false) : _layoutManager == 1 ? new GridLayoutManager(context, _spanCount, _direction, false) :
                    _layoutManager == 2 ? new StaggeredGridLayoutManager(_spanCount, _direction) : new LinearLayoutManager(context, _direction, false);

            setLayoutManager(_manager);
            attributes.recycle();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is detached first so it never reports changes from an adapter that is no
        // longer shown. A null new adapter leaves the list with no observer attached.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        // Visibility is recomputed here because the new adapter's existing items produce no
        // observer callback.
        updateEmptyState();
    }

    public void setEmptyData(boolean _isLoading) {
        // Clears the title, description, button text and image, so a later bind shows at most the
        // progress bar, driven by the loading flag.
        setEmptyContent("", "", "", 0, _isLoading, null);
    }

    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyState();
    }

    /**
     * Does nothing until both an empty view and an adapter are set. Exactly one of the list and
     * the empty view is visible, and it is the empty view when the adapter's getItemCount() returns 0.
     */
    public void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            // Stays null while the adapter has items; an item count of 0 makes it VISIBLE.
            Integer emptyViewVisibility = null;
            if (getAdapter().getItemCount() == 0) {
                emptyViewVisibility = View.VISIBLE;
            }

            emptyView.setVisibility(emptyViewVisibility != null ? VISIBLE : GONE);
            setVisibility(emptyViewVisibility == null ? VISIBLE : GONE);
            // Rebinds on every update, including when the list is the visible one.
            bindEmptyViews();
        }
    }

    public void setEmptyContent(String _title, String _description, String buttonText, int _imageResource, boolean _isLoading, View.OnClickListener _clickListener) {

        emptyTitle = _title;
        emptyDescription = _description;
        emptyButtonText = buttonText;
        emptyImageResId = _imageResource;
        emptyLoading = _isLoading;
        emptyClickListener = _clickListener;
        // Values set while the empty view is hidden appear only at the next updateEmptyState.
        if (emptyView != null && emptyView.getVisibility() == VISIBLE) {
            bindEmptyViews();
        }
    }

    /**
     * Expects views with ids tvEmptyTitle, tvEmptyDescription, ivEmptyImage, btnEmpty and pbLoader
     * inside the empty view.
     */
    public final void bindEmptyViews() {
        TextView emptyTitleTv = emptyView.findViewById(R.id.tvEmptyTitle);
        TextView emptyDescTv = emptyView.findViewById(R.id.tvEmptyDescription);
        ImageView emptyImageIv = emptyView.findViewById(R.id.ivEmptyImage);
        emptyButton = emptyView.findViewById(R.id.btnEmpty);
        ProgressBar pb_loader = emptyView.findViewById(R.id.pbLoader);

        // Each view is started on its own Animation instance.
        Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        Animation animation3 = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        Animation animation4 = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);

        // A null or empty string hides its view, and an image id of zero or below hides the image.
        // For example, setEmptyData(true) leaves only the progress bar visible.
        emptyDescTv.setVisibility(TextUtils.isEmpty(emptyDescription) ? GONE : VISIBLE);
        emptyTitleTv.setVisibility(TextUtils.isEmpty(emptyTitle) ? GONE : VISIBLE);
        emptyButton.setVisibility(TextUtils.isEmpty(emptyButtonText) ? GONE : VISIBLE);
        emptyImageIv.setVisibility(emptyImageResId <= 0 ? GONE : VISIBLE);
        pb_loader.setVisibility(!emptyLoading ? GONE : VISIBLE);


        // Animation failures are printed, so the text, image and click binding below still run.
        try {
            emptyTitleTv.startAnimation(animation1);
            emptyDescTv.startAnimation(animation2);
            emptyButton.startAnimation(animation4);
            if (emptyImageIv.getVisibility() == View.VISIBLE) {
                emptyImageIv.setImageResource(emptyImageResId);
                emptyImageIv.startAnimation(animation3);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        emptyTitleTv.setText(emptyTitle);
        emptyDescTv.setText(emptyDescription);
        emptyButton.setText(emptyButtonText);
        if (emptyImageIv.getVisibility() == View.VISIBLE) {
            emptyImageIv.setImageResource(emptyImageResId);
            emptyImageIv.startAnimation(animation3);
        }
        // Each bind gives the button a new listener bound to this view, replacing the previous
        // one.
        emptyButton.setOnClickListener(new EmptyButtonClickListener(this));
    }


}
