/*
 * A RecyclerView paired with a separate empty-state view. An adapter observer switches between the
 * list and that view when the data changes or items are inserted. The empty view's title,
 * description, image, button and loader are filled from stored fields. Calling setEmptyView or
 * setAdapter triggers a visibility update, and each update made while an empty view is set rebinds
 * its children with a zoom-in animation. setEmptyState stores new content but rebinds at once only
 * when the empty view is already showing.
 */
package garvalia.videolivewallpaper.AppData.utils;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garvalia.videolivewallpaper.R;

public class CustomRecyclerView extends RecyclerView {

    public int emptyImageRes;
    public boolean loading;

    public AppCompatButton actionButton;

    public View.OnClickListener actionClickListener;

    public View emptyView;

    public String emptyButtonText;
    public String emptyDescription;
    public String emptyTitle;

    public RecyclerView.AdapterDataObserver adapterObserver;

    @SuppressLint("WrongConstant")
    public CustomRecyclerView(Context context, AttributeSet attr) {
        super(context, attr);

        // Only full changes and insertions are observed; removals alone do not refresh the empty
        // state.
        adapterObserver = new AdapterDataObserver() {

            @Override
            public void onChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };

        TypedArray attributes = context.obtainStyledAttributes(attr, R.styleable.CustomRecyclerView);
        // The indices are positions within the styleable array; index 1 chooses the layout type,
        // and the other two reads are discarded.
        final int type = attributes.getInt(1, 0);
        attributes.getInt(0, 0);
        attributes.getInteger(2, 2);

        // Skipped in the layout editor preview, so no layout manager is set there.
        if (!isInEditMode()) {
            LinearLayoutManager layoutManager;
            // Every type value, unknown ones included, produces the same horizontal, non-reversed
            // LinearLayoutManager.
            switch (type) {
                case 0:
                    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    break;
                case 1:
                    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    break;
            }
            setLayoutManager(layoutManager);
            attributes.recycle();
        }
    }


    @Override
    public void setAdapter(Adapter adapter) {
        // Detaching the observer from the old adapter stops that adapter from updating this view
        // after it is replaced.
        if (getAdapter() != null)
            getAdapter().unregisterAdapterDataObserver(adapterObserver);
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        // The refresh here covers adapters that already hold items when attached, since no change
        // event fires for those items.
        updateEmptyState();
    }

    /**
     * Clears all texts and the image, so only the progress loader can show; the flag controls that
     * loader, and the button gets no click listener.
     */
    public void setEmptyData(boolean visible) {
        setEmptyState("", "", "", 0, visible, null);
    }


    public void setEmptyView(View view) {
        this.emptyView = view;
        updateEmptyState();
    }

    public void updateEmptyState() {
        int visibility;
        if (emptyView != null) {
            View view = emptyView;
            // The empty view shows and the list hides when there is no adapter or no items, and the
            // reverse otherwise.
            if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            view.setVisibility(visibility);
            visibility = View.VISIBLE;
            if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                visibility = View.GONE;
            }
            setVisibility(visibility);
            // Rebinding runs on every update, even while the list shows, so emptyView must contain
            // all five child ids that bindEmptyViews looks up.
            bindEmptyViews();
        }
    }

    public void setEmptyState(String title, String description, String buttonText, int imageRes, boolean loading, View.OnClickListener actionClickListener) {
        this.emptyTitle = title;
        this.emptyDescription = description;
        this.emptyButtonText = buttonText;
        this.emptyImageRes = imageRes;
        this.loading = loading;
        this.actionClickListener = actionClickListener;

        // While the empty view is hidden, new content is only stored and is applied at the next
        // updateEmptyState.
        if (this.emptyView != null && this.emptyView.getVisibility() == View.VISIBLE) {
            bindEmptyViews();
        }
    }

    /**
     * Each child is hidden when its content is empty: a blank text, an image id of 0 or less, or
     * loading set to false.
     */
    public final void bindEmptyViews() {
        final TextView title = emptyView.findViewById(R.id.tvEmptyTitle);
        final TextView description = emptyView.findViewById(R.id.tvEmptyDescription);
        final ImageView imageView = emptyView.findViewById(R.id.ivEmptyImage);
        actionButton = emptyView.findViewById(R.id.btnEmpty);

        final ProgressBar progressBar = emptyView.findViewById(R.id.pbLoader);

        final Animation loaderAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        final Animation descriptionAnim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        final Animation titleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        final Animation messageAnim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);

        description.setVisibility(TextUtils.isEmpty(emptyDescription) ? View.GONE : View.VISIBLE);
        title.setVisibility(TextUtils.isEmpty(emptyTitle) ? View.GONE : View.VISIBLE);
        actionButton.setVisibility(TextUtils.isEmpty(emptyButtonText) ? View.GONE : View.VISIBLE);
        imageView.setVisibility(emptyImageRes > 0 ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);


        // Animation failures are only printed, so the texts and image below are still applied.
        try {
            title.startAnimation(titleAnim);
            description.startAnimation(messageAnim);
            actionButton.startAnimation(loaderAnimation);
            if (imageView.getVisibility() == View.VISIBLE) {
                imageView.setImageResource(emptyImageRes);
                imageView.startAnimation(descriptionAnim);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        title.setText(emptyTitle);
        description.setText(emptyDescription);
        actionButton.setText(emptyButtonText);
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setImageResource(emptyImageRes);
            imageView.startAnimation(descriptionAnim);
        }
        // The field is read at click time, so a later setEmptyState changes the action even
        // without a rebind.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                actionClickListener.onClick(v);
            }
        });
    }
}
