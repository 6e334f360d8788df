/*
 * Feeds a RecyclerView of albums. onCreateViewHolder inflates the thumbnail layout that the grid
 * adapter also uses, and the holder looks up its image and text views once. onBindViewHolder then
 * has Glide load the cover from paths and sets the label from names at the same position, so both
 * lists must line up index by index.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import garvalia.videolivewallpaper.R;

/**
 * Albums: per entry its cover, loaded from its path, and its name. Index i of names and paths is
 * one album.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    public final List<String> names;
    public final List<String> paths;
    public final Context context;

    public AlbumAdapter(List<String> names, List<String> paths, Context context) {
        this.names = names;
        this.paths = paths;
        this.context = context;
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.item_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        Glide.with(context).load(paths.get(position)).into(holder.cover);
        holder.name.setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        // The size comes from names, so paths needs at least as many entries, or binding the last
        // rows throws.
        return names.size();
    }

    public static class AlbumHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView name;

        /**
         * The views are looked up once per holder here, so a rebind needs no findViewById.
         */
        public AlbumHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.thumbnail);
            name = view.findViewById(R.id.name);
        }
    }
}
