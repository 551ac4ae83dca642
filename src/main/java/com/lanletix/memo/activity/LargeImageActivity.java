/*
 * Shows a full-screen, swipeable viewer for the image URLs passed in the intent, with a
 * "current/total" page label. initializeData asks FileLoader to fetch the original files described
 * by the SliceBean, sending the selected one ahead of the rest, while each ViewPager page also
 * loads its URL through Glide right away. When a FileLoadEvent arrives, which can happen only
 * between onResume and onPause, the matching page still listed in imageViews is loaded again
 * through Glide. Tapping a photo closes the viewer. A long press on a non-secure image whose file
 * exists offers to copy it to the gallery, and onDestroy evicts every URL from ImageCache.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.lanletix.memo.MemoApplication;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.ImageCache;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.widget.HackViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览界面，支持多张图片浏览
 */

public class LargeImageActivity extends BaseActivity {

    @Bind(R.id.hackviewpager)
    HackViewPager mViewPager;
    @Bind(R.id.text_preview_page)
    TextView mPageTextView;
    /**
     * Page URLs from the intent. They are also the paths compared with FileLoadEvent.path and with
     * ImageView tags, and the keys evicted from ImageCache on destroy.
     */
    private List<String> urls;
    //是否为加密图片
    private boolean mIsSecurity;
    /**
     * Describes the picture set from which initializeData builds the original-size download
     * requests.
     */
    private SliceBean mSliceBean;
    private List<FileLoader.ImageRequest> imageRequests = new ArrayList<>();
    /**
     * Photo views of the pages the adapter has built, each tagged with its URL; loadBitmap
     * searches this list by tag.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private static final int MSG_WHAT_LOADER = 0x01;


    /**
     * Each MSG_WHAT_LOADER message hands at most one request, the head of imageRequests, to
     * FileLoader. When the list is empty the message does nothing.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_LOADER && imageRequests.size() > 0){
                FileLoader.ImageRequest request = imageRequests.remove(0);
                FileLoader.getInstance(LargeImageActivity.this).loadImage(request);
            }
        }
    };

    /**
     * These extra keys must match the ones read in onReceiveIntent and initializeData. index
     * chooses both the first page shown and the request downloaded ahead of the others.
     */
    public static void openActivity(Activity activity,ArrayList<String> urls, boolean isSecurity, SliceBean sb,
            int index) {
        Intent intent = new Intent(activity, LargeImageActivity.class);
        intent.putExtra("isSecurity", isSecurity);
        intent.putExtra("index", index);
        intent.putExtra("sliceBean", sb);
        intent.putStringArrayListExtra("urls",urls);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate, because
        // requestWindowFeature must come before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits FileLoadEvent delivery to the time
        // the viewer is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Evicts each page URL from ImageCache so the viewed images do not stay cached after the
        // viewer closes.
        for (String name:urls) {
            System.out.println("移除"+urls);
            ImageCache.getInstance().remove(name);
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
    }

    @Override
    protected boolean toolbarIsEnable() {
        return false;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // A missing extra gives false, and urls and mSliceBean are null; a null urls list makes
        // getCount return zero pages.
        mIsSecurity = intent.getBooleanExtra("isSecurity", false);
        urls=intent.getStringArrayListExtra("urls");
        mSliceBean = intent.getParcelableExtra("sliceBean");
    }

    @Override
    protected void initializeData() {
        // The starting page defaults to 0 when no index extra is present.
        final int index = getIntent().getIntExtra("index", 0);

        List<FileLoader.ImageRequest> requests = FileLoader.createRequestFactoryForPicture(mSliceBean,
            Constants.CMD.FILE_TYPE_ORIGIN);
        // Only an index inside the request list is pulled out and loaded on its own, before the
        // batch. For example, index 2 of 5 requests sends request 2 first and the other four
        // through loadImages, while index 7 leaves all five in the batch.
        if (index < requests.size() && index >= 0) {
            FileLoader.ImageRequest imageRequest = requests.remove(index);
            FileLoader.getInstance(this).loadImage(imageRequest);
        }
        FileLoader.getInstance(this).loadImages(requests);

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page's FrameLayout itself as the key, so an identity
                // check is enough.
                return view == o;
            }

            @Override
            public int getCount() {
                return urls == null ? 0 : urls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page is a FrameLayout whose child 0 is the PhotoView and child 1 is the
                // spinner. destroyItem and loadBitmap both rely on this child order.
                final PhotoView photoView = new PhotoView(container.getContext());
                final ProgressBar progressBar=new ProgressBar(container.getContext());
                final FrameLayout frameLayout=new FrameLayout(container.getContext());
                FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                       FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity=Gravity.CENTER;
                frameLayout.addView(photoView,lp);
                FrameLayout.LayoutParams lp2=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp2.gravity=Gravity.CENTER;
                frameLayout.addView(progressBar,lp2);
                frameLayout.setLayoutParams(new ViewPager.LayoutParams());

                container.addView(frameLayout);
                // The tag holds the page url, so that loadBitmap can find this view when its
                // download finishes. destroyItem removes it again.
                if(!imageViews.contains(photoView)){
                    photoView.setTag(urls.get(position));
                    imageViews.add(photoView);
                }

                    // Loads the URL at once while skipping Glide's disk cache. The request is
                    // keyed by the user's cache signature, so a new signature forces a fresh fetch
                    // instead of reusing a cached bitmap. On success the spinner is hidden.
                    Glide.with(LargeImageActivity.this)
                            .load(urls.get(position))
                            .asBitmap()
                            .signature(new StringSignature(
                                    UserService.getInstance(MemoApplication.getAppContext()).getCacheSignature()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap,
                                                            GlideAnimation<? super Bitmap> glideAnimation) {
                                    progressBar.setVisibility(View.GONE);
                                    photoView.setImageBitmap(bitmap);
                                }
                            });




                // Any tap on the photo closes the viewer.
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v1) {
                        finish();
                    }
                });
                // Saving is offered only for non-secure images whose tag path exists as a file
                // when the page is built. A file that arrives later gets no listener until the
                // page is built again.
                if (photoView.getTag() != null && !mIsSecurity) {
                    final String filePath = photoView.getTag().toString();
                    File file=new File(filePath);
                    if (file.exists()){
                        photoView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ActionSheet.createBuilder(v.getContext(),
                                        getSupportFragmentManager())
                                        .setCancelButtonTitle("取消")
                                        .setOtherButtonTitles("保存到相册")
                                        .setCancelableOnTouchOutside(true)
                                        .setListener(new ActionSheet.ActionSheetListener() {
                                            @Override
                                            public void onDismiss(ActionSheet actionSheet, boolean b) {

                                            }

                                            @Override
                                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                                if (index == 0) {
                                                    // Copies the file to the picture save path, then
                                                    // asks the media scanner to index the copy so it
                                                    // appears in the gallery. The toast appears only
                                                    // when the copy succeeds.
                                                    String savePath = FileUtils.getSavePicturePath();

                                                    if (FileUtils.copyFileToCache(filePath, savePath, false)) {
                                                        sendBroadcast(new Intent(
                                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                                Uri.fromFile(new File(savePath))));
                                                        showToast("保存成功");
                                                    }
                                                }
                                            }
                                        })
                                        .show();
                                return false;
                            }
                        });
                    }else {
                        frameLayout.setOnLongClickListener(null);
                    }
                }
                return frameLayout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // The page's photo leaves imageViews too, so a later load finds the page built
                // again, not this detached one.
                imageViews.remove(((ViewGroup) object).getChildAt(0));
            }
        });
        // Must follow setAdapter, since the pager can only move to a page its adapter can supply.
        mViewPager.setCurrentItem(index);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(urls!=null){
                    // Positions are zero-based, hence position+1.
                    String page=(position+1)+"/"+urls.size();
                    mPageTextView.setText(page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The page listener is attached after setCurrentItem, so it does not label the first page;
        // this sets the label directly. For example, index 2 with 10 URLs shows "3/10".
        if(urls!=null){
            String page=(index+1)+"/"+urls.size();
            mPageTextView.setText(page);
        }

    }

    /**
     * Only the first URL equal to the event path is reloaded; a path not in urls is ignored.
     */
    @Subscribe public void onFileLoadEvent(FileLoadEvent event){
        int size=urls.size();
        for (int i=0;i<size;i++){
            if(urls.get(i).equals(event.path)){
                String path=urls.get(i);
                loadBitmap(path);
                break;
            }
        }
     }

    /**
     * Reloads only when a built page carries this path as its tag. If that page is not built,
     * nothing happens here and the page fetches the URL itself when it is created. The spinner is
     * found as child 1 of the photo's parent FrameLayout.
     */
    private void loadBitmap(String path){
        int size=imageViews.size();
        for (int i=0;i<size;i++){
            if (imageViews.get(i).getTag().toString().equals(path)){
                final ImageView imageView=imageViews.get(i);
                Glide.with(LargeImageActivity.this)
                        .load(path)
                        .asBitmap()
                        .signature(new StringSignature(
                                UserService.getInstance(MemoApplication.getAppContext()).getCacheSignature()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap,
                                                        GlideAnimation<? super Bitmap> glideAnimation) {
                                ViewGroup vg=(ViewGroup)imageView.getParent();
                                vg.getChildAt(1).setVisibility(View.GONE);
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                break;
            }
        }
    }
}
