/*
 * Full-screen image viewer. start packs the image list, the chosen index and a remote-storage flag
 * into intent extras, and onCreate reads them back to fill a ViewPager. The adapter builds each
 * page as an ImageFragment from one URL and the remote flag. With more than one image a page
 * counter follows the selected page, and the back view closes the screen.
 */
package com.jalberix.ordermanagement.ui;

import a6.LayoutIds;
import a6.StringIds;
import a6.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import listener.ImageFragment;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ZoomImageActivity extends AppCompatActivity {
    /**
     * The keys start with the class's string form, which is "class " followed by the full class
     * name.
     */
    private static String EXTRA_URLS = String.valueOf(ZoomImageActivity.class) + ".extra_urls";
    private static String EXTRA_IS_REMOTE = String.valueOf(ZoomImageActivity.class) + ".extra_is_remote";
    private static String EXTRA_SELECTED_POSITION = String.valueOf(ZoomImageActivity.class) + ".extra_selected_position";
    private boolean remote;
    private TextView pageCounter;
    private List<String> urls;

    public static void start(Context context, List<String> urls, int position, boolean isRemoteStorage){
        // The list is copied into an ArrayList so it can go in as a Serializable extra, and the
        // copy also keeps the intent apart from later changes to the caller's list.
        final Intent intent = new Intent(context, ZoomImageActivity.class)
                .putExtra(EXTRA_URLS, new ArrayList<>(urls))
                .putExtra(EXTRA_IS_REMOTE, isRemoteStorage)
                .putExtra(EXTRA_SELECTED_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.unlockOrientation(this);
        setContentView(LayoutIds.activityZoomImage);

        // Treated as remote storage when the extra is missing.
        remote = getIntent().getBooleanExtra(EXTRA_IS_REMOTE, true);
        int selectedPosition = getIntent().getIntExtra(EXTRA_SELECTED_POSITION, 0);
        //noinspection unchecked
        urls = (List<String>) getIntent().getSerializableExtra(EXTRA_URLS);

        ViewPager viewPager = findViewById(ViewIds.pager);
        viewPager.setAdapter(new ImagePagerAdapter(urls));
        // ViewPager clamps a position outside 0 to size-1 to the nearest page.
        viewPager.setCurrentItem(selectedPosition);

        pageCounter = findViewById(ViewIds.pageCounter);
        // With one image or none, the counter stays blank and no page listener is added.
        if(urls.size()>1) {
            // Positions are 0-based, so for selectedPosition 2 of 5 images the format gets "3" and
            // "5".
            pageCounter.setText(getString(StringIds.pageCounterFormat, String.valueOf(selectedPosition + 1), String.valueOf(urls.size())));
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pageCounter.setText(getString(StringIds.pageCounterFormat, String.valueOf(position + 1), String.valueOf(urls.size())));
                }
            });
        }else{
            pageCounter.setText("");
        }

        findViewById(ViewIds.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * FragmentStatePagerAdapter saves and destroys the fragments of pages far from the current
     * one, so only nearby pages stay in memory.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter{
        private List<String> urls;

        ImagePagerAdapter(List<String> urls) {
            super(ZoomImageActivity.this.getSupportFragmentManager());
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment from the URL at this position and the activity's
            // remote flag.
            return ImageFragment.newInstance(urls.get(position), remote);
        }
    }

}
