/*
 * Renders one cell per position from three parallel lists: Glide loads the imageUrls entry into
 * the thumbnail, names supplies the label, and getItem returns the links entry. The three lists
 * are indexed together, so each must hold at least as many entries as names. The album screen
 * passes its file paths as both links and image URLs.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import garvalia.videolivewallpaper.R;

/**
 * Grid of apps: per entry its icon, loaded from its URL, and its name. An item is its link.
 */
public class MoreAppsAdapter extends BaseAdapter {
    public final Context context;
    public final List<String> links;
    public final List<String> imageUrls;
    public final List<String> names;

    public MoreAppsAdapter(Context context, List<String> links, List<String> imageUrls, List<String> names) {
        this.context = context;
        this.links = links;
        this.imageUrls = imageUrls;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count comes from names alone, so a shorter links or imageUrls list makes getItem or
        // getView throw for the last positions.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, because both its image and its text are overwritten
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thumbnail, parent, false);
        }
        Glide.with(context).load(imageUrls.get(position)).into((ImageView) convertView.findViewById(R.id.thumbnail));
        ((TextView) convertView.findViewById(R.id.name)).setText(names.get(position));
        return convertView;
    }
}
