/*
 * Shows the pages of one scanned document full-screen in a swipeable pager, starting at the page
 * that was tapped. onCreate reads the document name, the 1-based page position and the opened
 * image path from the launching Intent. It loads the pages from DocStorage, sorts them by the
 * number at the end of each file name and builds one ImagePageFragment per page. ImagePagerAdapter
 * serves those fragments. A page-change listener keeps currentPath, the counter and the title in
 * step with the visible page, and the share button sends whatever currentPath holds when it is
 * tapped.
 */
package com.torvirel.scankaro;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.doc.ImagePage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.storage.DocStorage;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpandImageActivity extends AppCompatActivity {

    public List<Fragment> fragments;
    public String currentPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand_image);
        // The position extra is 1-based: the counter shows it unchanged, while the pager index is
        // position - 1.
        int position = getIntent().getIntExtra("position", 0);
        String docName = getIntent().getStringExtra("docName");
        // currentPath starts as the image that was opened and is replaced on every page selection,
        // so sharing always reads the latest value.
        currentPath = getIntent().getStringExtra("ipath");
        String[] pathArr = currentPath.split("/");
        // Keeps the last path segment as the title, e.g. ".../scan_3.jpg" becomes "scan_3.jpg".
        final String fileName = pathArr[pathArr.length-1];
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        final TextView pageText = findViewById(R.id.pageposTv);
        toolbar.setTitle(fileName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        FixedViewPager pager = findViewById(R.id.galleryPager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        final ArrayList<ImagePage> pages = DocStorage.getDocPages(this, docName);
        // Orders pages numerically by the text after the last underscore with ".jpg" removed, so
        // "doc_2.jpg" (2) comes before "doc_10.jpg" (10); a name without a numeric tail throws
        // NumberFormatException.
        Collections.sort(pages, (o1, o2) -> {
            String[] p1 = o1.path.split("_");
            int i1 = Integer.parseInt(p1[p1.length-1].replace(".jpg", ""));
            String[] p2 = o2.path.split("_");
            int i2 = Integer.parseInt(p2[p2.length-1].replace(".jpg", ""));
            return Integer.compare(i1, i2);
        });
        // Each fragment gets its path through an arguments Bundle, which FragmentStatePagerAdapter
        // restores when it recreates a fragment.
        fragments = new ArrayList<Fragment>();
        for(ImagePage p : pages) {
            Fragment fragment = new ImagePageFragment();
            Bundle args = new Bundle();
            args.putString("ipath", p.path);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        // The counter is set here because the change listener is added after setCurrentItem, so no
        // onPageSelected call covers the first page.
        pageText.setText(position + " / " + fragments.size());
        adapter.pageFragments = fragments;
        pager.setAdapter(adapter);
        pager.setCurrentItem(position-1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // The pages list and the pager share indexes because the fragments were built from
                // the same sorted list in the same order.
                currentPath = pages.get(pos).path;
                pageText.setText((pos+1) + " / " + fragments.size());
                // The pattern replaces the digits plus the ".jpg" ending, e.g. "scan_3.jpg" at pos
                // 4 becomes "scan_5.jpg".
                toolbar.setTitle(fileName.replaceAll("[0-9]*.jpg", (pos+1) + ".jpg"));
            }
        });
        ImageView shareBtn = findViewById(R.id.sharebtn);
        shareBtn.setOnClickListener((View v) -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string has to match the FileProvider configured for the app; the URI
            // plus the read-grant flag lets the receiving app open the file.
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(ExpandImageActivity.this, "com.torvirel.scankaro.fileprovider",
                            new File(currentPath))
            );
            startActivity(Intent.createChooser(shareIntent, "Share Image Using"));
        });
    }

    /**
     * Serves the fragments list built in onCreate; getCount() reports its size.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The activity replaces this list before setAdapter, so getCount and getItem read the
         * fragments built in onCreate.
         */
        public List<Fragment> pageFragments = new ArrayList<Fragment>();

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }
    }

    public static class ImagePageFragment extends Fragment {
        public String imagePath;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requires the "ipath" argument set by the activity; getArguments() is null for a
            // fragment created without one.
            imagePath = getArguments().getString("ipath");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View tab = inflater.inflate(R.layout.single_page_card, container, false);
            PhotoView image = tab.findViewById(R.id.singleimg);
            RequestCreator pic = Picasso.with(image.getContext()).load(new File(imagePath));
            // Skips both reading and writing Picasso's memory cache, so each view creation decodes
            // the file from disk.
            pic.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            pic.into(image, null);
            return tab;
        }
    }
}
