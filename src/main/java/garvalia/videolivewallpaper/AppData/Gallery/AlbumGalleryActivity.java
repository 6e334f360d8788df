/*
 * Shows the files of one album in a grid and acts on a tap. The paths and checked flags come from
 * the static lists that VideoFragment or ImageFragment filled, chosen by the FROM extra, and the
 * labels are the file names. A tap sets that position's flag. In pick mode it then returns the
 * path; otherwise a video opens AdjustVideoFunctionActivity, and an image is only marked.
 */
package garvalia.videolivewallpaper.AppData.Gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapters.MoreAppsAdapter;
import app.gallery.ImageFragment;
import app.gallery.VideoFragment;
import garvalia.videolivewallpaper.AppData.Activity.AdjustVideoFunctionActivity;
import garvalia.videolivewallpaper.R;

/**
 * Grid of the album that the extra "FROM" names ("Videos" or "Images"). A tap marks the item; in
 * pick mode it returns the path as the extra "path", otherwise a video opens the adjust screen.
 */
public class AlbumGalleryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_gallery);
        // Any other FROM value, including a missing extra, selects the image album.
        final boolean videos = "Videos".equals(getIntent().getStringExtra("FROM"));
        final List<String> paths = videos ? VideoFragment.albumPaths : ImageFragment.albumPaths;
        final List<Boolean> checked = videos ? VideoFragment.albumChecked : ImageFragment.albumChecked;
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            // getName keeps the part after the last separator, so "/x/Movies/a.mp4" is labelled
            // "a.mp4".
            names.add(new File(path).getName());
        }
        GridView grid = findViewById(R.id.album_grid);
        // The paths serve as both the item links and the Glide sources, so each cell shows the
        // file itself.
        grid.setAdapter(new MoreAppsAdapter(this, paths, paths, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // checked needs an entry for every path, or set throws for the positions beyond
                // it.
                checked.set(position, true);
                Intent intent = new Intent().putExtra("path", paths.get(position));
                if (GalleryActivity.pickMode == 1) {
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (videos) {
                    startActivity(intent.setClass(AlbumGalleryActivity.this, AdjustVideoFunctionActivity.class));
                }
            }
        });
    }
}
