/*
 * Lists the device's image buckets from MediaStore in a three-column grid, one cell per bucket
 * with its newest existing image as cover, and opens AlbumGalleryActivity on a tap. onCreate fills
 * the parallel lists bucketNames and bucketPaths. onCreateView hands those same list objects to
 * AlbumAdapter, so an adapter position equals a list index. ItemTouchListener reaches the fragment
 * through ImageClickHandler, queries the tapped bucket, and writes the static albumPaths and
 * albumChecked before starting the activity.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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

public class ImageFragment extends Fragment {
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;
    /**
     * Index 0 is the bucket name and index 1 the file path; onCreate reads the cursor columns by
     * these indexes.
     */
    public final String bucketProjection[] = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
    public final String fileProjection[] = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
    public List<String> bucketNames = new ArrayList<>();
    public List<String> bucketPaths = new ArrayList<>();
    /**
     * Static, so it is shared across all ImageFragment instances; it is emptied in onCreate and
     * replaced on each tap.
     */
    public static List<String> albumPaths = new ArrayList<>();
    /**
     * On a tap it gets one false per path added to albumPaths, so the two lists line up by index.
     */
    public static List<Boolean> albumChecked = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bucketPaths.clear();
        albumPaths.clear();
        bucketNames.clear();
        // Rows come back oldest first by DATE_ADDED, which the backward walk below turns into
        // newest first.
        final Cursor bucketCursor = getContext()
                .getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketProjection, null, null, MediaStore.Images.Media.DATE_ADDED);
        // These locals shadow the fields of the same name. The fields receive their contents only
        // after the loop, so an early return on interrupt leaves them empty.
        final List<String> bucketNames = new ArrayList<String>(bucketCursor.getCount());
        final List<String> bucketPaths = new ArrayList<String>(bucketCursor.getCount());
        // Holds the bucket names already taken, so each bucket yields one entry.
        final Set<String> selectedSet = new HashSet<String>();
        // Walk backwards so the newest image of each bucket is kept
        if (bucketCursor.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                final String item = bucketCursor.getString(bucketCursor.getColumnIndex(bucketProjection[0]));
                final String allImagePath = bucketCursor.getString(bucketCursor.getColumnIndex(bucketProjection[1]));
                File f = new File(allImagePath);
                // Example: rows oldest to newest are Camera/a.jpg, Camera/b.jpg and
                // Screenshots/c.jpg, with b.jpg deleted. The walk takes Screenshots with c.jpg,
                // skips b.jpg as missing, then takes Camera with a.jpg, so a cover is the newest
                // file that still exists.
                if (f.exists() && !selectedSet.contains(item)) {
                    bucketNames.add(item);
                    bucketPaths.add(allImagePath);
                    selectedSet.add(item);
                }

            } while (bucketCursor.moveToPrevious());
        }
        bucketCursor.close();
        // The fields are refilled in place rather than reassigned, so they stay the same list
        // objects.
        this.bucketNames.clear();
        this.bucketPaths.clear();
        this.bucketNames.addAll(bucketNames);
        this.bucketPaths.addAll(bucketPaths);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter gets the field lists themselves; the tap handler relies on this to map an
        // adapter position to an index in bucketNames.
        adapter = new AlbumAdapter(bucketNames, bucketPaths, getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemTouchListener(getContext(), recyclerView, new ImageClickHandler(this)));
        adapter.notifyDataSetChanged();
        return view;
    }

    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {
        public OnImageClickListener clickListener;
        public GestureDetector gestureDetector;

        public ItemTouchListener(Context context, final RecyclerView recyclerView, final OnImageClickListener clickListener) {
            this.clickListener = clickListener;
            // Returning true makes the detector report the up event of a single tap, which is what
            // triggers opening an album below.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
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
            // Only events over a child reach the detector, and a tap counts once onSingleTapUp
            // fires on its up event.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                // Tap: collect the existing images of the tapped bucket, newest first, and open the album gallery
                int position = view.getChildAdapterPosition(child);
                // The listener must be an ImageClickHandler; any other OnImageClickListener would
                // throw ClassCastException here.
                ImageClickHandler handler = (ImageClickHandler) clickListener;
                ImageFragment fragment = handler.fragment;
                String bucketName = fragment.bucketNames.get(position);
                albumChecked.clear();
                // The bucket name is passed as a bound selection argument, so names containing
                // quotes need no escaping. Rows arrive oldest first and are walked backwards
                // below.
                final Cursor bucketCursor = fragment.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fragment.fileProjection,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{bucketName}, MediaStore.Images.Media.DATE_ADDED);
                final List<String> bucketPaths = new ArrayList<String>(bucketCursor.getCount());
                final Set<String> selectedSet = new HashSet<String>();
                if (bucketCursor.moveToLast()) {
                    do {
                        // Unlike onCreate, an interrupt here only ends the loop; the gallery still opens
                        // with what was collected.
                        if (Thread.interrupted()) {
                            break;
                        }
                        final String allImagePath = bucketCursor.getString(bucketCursor.getColumnIndex(fragment.fileProjection[1]));
                        File f = new File(allImagePath);
                        // Here duplicates are removed by path, not by bucket name, so every
                        // existing image of the bucket is kept once.
                        if (f.exists() && !selectedSet.contains(allImagePath)) {
                            bucketPaths.add(allImagePath);
                            selectedSet.add(allImagePath);
                            albumChecked.add(false);
                        }

                    } while (bucketCursor.moveToPrevious());
                }
                bucketCursor.close();
                // albumPaths is replaced only after the loop, so it ends the same length as
                // albumChecked.
                albumPaths.clear();
                albumPaths.addAll(bucketPaths);
                Intent intent = new Intent(fragment.getContext(), AlbumGalleryActivity.class);
                intent.putExtra("FROM", "Images");
                // In pick mode 1 the gallery is started with request code 11, so its result
                // returns to the host activity; otherwise it is simply started.
                if (GalleryActivity.pickMode == 1)
                    fragment.getActivity().startActivityForResult(intent, 11);
                else
                    fragment.getActivity().startActivity(intent);
            }
            // The method always returns false, so the RecyclerView keeps handling the touch stream
            // itself and onTouchEvent below is not called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public interface OnImageClickListener {
    }
}
