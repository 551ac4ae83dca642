/*
 * Pages through local image files full screen. The path list and start index come from the intent.
 * The PagerAdapter builds one PhotoView per page, loads its file with Glide, and removes the view
 * when the pager drops the page. The page listener, together with one direct first call, keeps the
 * "n/total" label in step with the page shown. A tap on any picture closes the screen.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen, zoomable view of local pictures (not yet uploaded, or already downloaded), one
 * page per path, opened at the tapped one. A tap closes it.
 */
public class LargeImagePreviewActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView mPageTextView;

    private ArrayList<String> mPaths;
    private int mPosition;

    public static void openActivity(Activity activity, ArrayList<String> paths, int position) {
        Intent intent = new Intent(activity, LargeImagePreviewActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set in super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // Paths are used as given, and the adapter's page count is this list's size.
        mPaths = intent.getStringArrayListExtra("paths");
        mPosition = intent.getIntExtra("position", 0);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_large_image_preview;
    }

    @Override
    protected boolean toolbarIsEnable() {
        return false;
    }

    @Override
    protected void initializeView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager_large_image_preview);
        mPageTextView = (TextView) findViewById(R.id.text_large_image_preview_page);
    }

    @Override
    protected void initializeData() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets its own view. The pager keeps only the pages near the current one
                // and creates and destroys the others as the user swipes.
                PhotoView photoView = new PhotoView(container.getContext());
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // No cross-fade: PhotoView keeps its scale only with a plain bitmap drawable.
                Glide.with(LargeImagePreviewActivity.this)
                        .load(new File(mPaths.get(position)))
                        .dontAnimate()
                        .into(photoView);
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes exactly the view instantiateItem added, so dropped pages do not pile up
                // in the container.
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Jumps without a scroll animation. ViewPager clamps an index outside 0..count-1 to the
        // nearest valid page.
        mViewPager.setCurrentItem(mPosition, false);
        // Reads back the current item rather than mPosition, so the label matches the clamped
        // page. The direct call also covers opening at page 0, where no new page is selected and
        // the listener does not fire.
        showPage(mViewPager.getCurrentItem());
    }

    /** "2/5" for the second of five pictures; empty for a single one. */
    private void showPage(int position) {
        mPageTextView.setText(mPaths.size() > 1 ? (position + 1) + "/" + mPaths.size() : "");
    }
}
