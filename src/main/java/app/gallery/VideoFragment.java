/*
 * Shows a single "All Video" cell in a three-column grid, using an existing video from MediaStore
 * as its cover. On a tap it collects every existing video path, newest first, into static lists
 * and starts AlbumGalleryActivity. onCreate builds titles and paths, and onCreateView gives those
 * same list objects to AlbumAdapter. The tap handler reaches the fragment through
 * VideoClickHandler. Both cursor loops catch and print exceptions, and each closes its cursor in a
 * finally block.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapter.AlbumAdapter;
import garvalia.videolivewallpaper.AppData.Gallery.AlbumGalleryActivity;
import garvalia.videolivewallpaper.AppData.Gallery.GalleryActivity;
import garvalia.videolivewallpaper.R;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class VideoFragment extends Fragment {
    /**
     * After onCreate this holds at most one entry, "All Video".
     */
    public ArrayList<String> titles = new ArrayList<>();
    /**
     * When any bucket was found, onCreate leaves the cover path first, followed by every
     * per-bucket path, making this list one longer than the number of buckets.
     */
    public ArrayList<String> paths = new ArrayList<>();
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;
    public final String bucketProjection[] = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
    public final String fileProjection[] = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};
    /**
     * The tap query uses this projection, and only its DATA column is read.
     */
    public String videoProjection[] = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE
    };
    /**
     * Static and shared across instances; it is replaced on each tap with the collected video
     * paths.
     */
    public static List<String> albumPaths = new ArrayList<>();
    /**
     * Holds one false per path in albumPaths; both are added in the same step, so the lists line
     * up by index.
     */
    public static List<Boolean> albumChecked = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles.clear();
        paths.clear();

        albumPaths.clear();
        // Buckets
        final Set<String> titleSet = new HashSet<>();
        final Cursor bucketCursor = getContext()
                .getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketProjection, null, null, null);
        final List<String> title = new ArrayList<String>(bucketCursor.getCount());
        final List<String> path = new ArrayList<String>(bucketCursor.getCount());
        try {
            // On an empty result the getString that follows throws and the catch swallows it, so
            // title and path stay empty.
            bucketCursor.moveToFirst();

            do {
                final String item = bucketCursor.getString(bucketCursor.getColumnIndex(bucketProjection[0]));
                final String videoPath = bucketCursor.getString(bucketCursor.getColumnIndex(bucketProjection[1]));
                File f = new File(videoPath);
                // Keeps the first existing file met for each bucket name.
                if (f.exists() && !titleSet.contains(item)) {
                    title.add(item);
                    path.add(videoPath);
                    titleSet.add(item);
                }
                paths.add(bucketCursor.getString(bucketCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            } while (bucketCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on success and on any exception, so the cursor is closed either way.
            bucketCursor.close();
        }

        // Clearing here discards the rows added to paths during the loop.
        titles.clear();
        paths.clear();
        // Only an "All Video" album is listed
        if (!path.isEmpty()) {
            titles.add("All Video");
            // Example: path [a, b] gives titles ["All Video"] and paths [a, a, b].
            paths.add(path.get(0));
            paths.addAll(path);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The fields themselves go to the adapter, so an index in titles matches an adapter
        // position.
        adapter = new AlbumAdapter(titles, paths, getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemTouchListener(getContext(), recyclerView, new VideoClickHandler(this)));
        adapter.notifyDataSetChanged();
        return view;
    }


    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener clickListener;
        public GestureDetector gestureDetector;

        public ItemTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the up event of a single tap, which
                    // opens the gallery below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        recyclerView.getChildAdapterPosition(child);
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View child = view.findChildViewUnder(e.getX(), e.getY());
            // Only events over a child reach the detector.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                // Tap: collect every existing video, newest first, and open the album gallery
                int position = view.getChildAdapterPosition(child);
                // The listener must be a VideoClickHandler; any other OnItemClickListener would
                // throw ClassCastException here.
                VideoClickHandler handler = (VideoClickHandler) clickListener;
                VideoFragment fragment = handler.fragment;
                String s = fragment.titles.get(position);
                albumChecked.clear();
                // There is no bucket filter, so every video is queried; DESC order makes the
                // forward walk visit the newest first.
                Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fragment.videoProjection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                Log.d("===", String.valueOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
                final List<String> paths = new ArrayList<String>(cursor.getCount());
                Set<String> selectedSet = new HashSet<String>();
                try {
                    // If the cursor is empty, the getString below throws and is caught, and the
                    // gallery still opens with albumPaths and albumChecked empty.
                    cursor.moveToFirst();

                    do {
                        // fileProjection[1] names the DATA column, which videoProjection also
                        // contains, so the lookup works on this cursor.
                        final String videoPath = cursor.getString(cursor.getColumnIndex(fragment.fileProjection[1]));
                        File f = new File(videoPath);
                        // Duplicates are removed by path, so a path listed twice is kept once.
                        if (f.exists() && !selectedSet.contains(videoPath)) {
                            paths.add(videoPath);
                            selectedSet.add(videoPath);
                            albumChecked.add(false);
                        }

                    } while (cursor.moveToNext());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    cursor.close();
                }
                // albumPaths is replaced only after the loop, so it matches albumChecked in
                // length.
                albumPaths.clear();
                albumPaths.addAll(paths);
                Intent intent = new Intent(fragment.getContext(), AlbumGalleryActivity.class);
                intent.putExtra("FROM", "Videos");
                // Pick mode 1 starts the gallery with request code 11, so its result returns to
                // the host activity; otherwise it is simply started.
                if (GalleryActivity.pickMode == 1)
                    fragment.getActivity().startActivityForResult(intent, 11);
                else
                    fragment.getActivity().startActivity(intent);
            }
            // The method always returns false, so the RecyclerView handles the touch stream
            // normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public interface OnItemClickListener {
    }
}
