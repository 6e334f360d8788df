package garvalia.videolivewallpaper.AppData.Gallery;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import app.gallery.ImageFragment;
import app.gallery.VideoFragment;
import garvalia.videolivewallpaper.R;

/**
 * Videos and Images tabs over VideoFragment and ImageFragment. Started with the int extra
 * "pickMode" 1, it hands the path picked on the album screen (request 11) back to its caller.
 */
public class GalleryActivity extends AppCompatActivity {
    public static int pickMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        pickMode = getIntent().getIntExtra("pickMode", 0);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.gallery_container, tab.getPosition() == 0 ? new VideoFragment() : new ImageFragment())
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab added is selected, which shows the videos.
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Images"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && pickMode == 1) {
            setResult(resultCode, data);
            finish();
        }
    }
}
