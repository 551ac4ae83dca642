/*
 * Shows a full-screen onboarding guide that pages through four bundled images, with a page
 * indicator tied to the pager. The action button appears only on the last page. When opened with
 * isShow true, that button just closes the guide. Otherwise it records in shared preferences that
 * the app has been opened, starts the login screen and closes.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lanletix.common.widget.widget.CirclePageIndicator;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.author.LoginActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.tools.SharedPreferenceUtility;

public class GuideActivity extends BaseActivity {

    /**
     * Drawables shown in order; the array length sets both the page count and the offscreen page
     * limit.
     */
    private int[] resIds = new int[]{
            R.drawable.openpage1,
            R.drawable.openpage2,
            R.drawable.openpage3,
            R.drawable.openpage4
    };

    /**
     * False unless the caller passed isShow as true; it decides whether finishing the guide also
     * marks the app as opened and starts login.
     */
    private boolean isShow;

    @Bind(R.id.view_pager_guide)
    ViewPager mViewPager;

    @Bind(R.id.page_indicator)
    CirclePageIndicator mPageIndicator;

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        isShow = intent.getBooleanExtra("isShow", false);
    }

    public static void openActivity(Activity context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    public static void openActivity(Activity context, boolean isShow) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra("isShow", isShow);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Placed ahead of super.onCreate, since requestWindowFeature must be called before any
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean toolbarIsEnable() {
        // Disables the toolbar so the guide images fill the window.
        return false;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        mViewPager.setAdapter(new GuidePagerAdater());
        // The limit equals the page count (4), so pages are kept instead of destroyed as the user
        // swipes between them.
        mViewPager.setOffscreenPageLimit(resIds.length);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    protected void initializeData() {

    }

    private class GuidePagerAdater extends PagerAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its inflated view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container below; destroyItem removes
            // it again.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_guide_pager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_guide_pager);
            Button button = (Button) view.findViewById(R.id.button_guide_action);
            // With four images only position 3 shows the button; the other pages also clear its
            // listener as well as hiding it.
            if (position == getCount() - 1) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(this);
            } else {
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
            }
            Glide.with(container.getContext()).load(resIds[position]).into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            // When isShow is true nothing is saved and no login screen is opened; the guide just
            // closes.
            if (isShow) {
                finish();//这只是显示而已
            } else {
                SharedPreferenceUtility.setAppOpen(GuideActivity.this, true);
                LoginActivity.openActivity(GuideActivity.this);
                finish();
            }
        }
    }

}
