/*
 * A full-screen viewer for one comment image stored at localPath. It first decodes the local file
 * at half screen size and asks FileLoader to fetch the image from the server. While resumed, it
 * listens on a local broadcast for file changes. When a change reports localPath, loadBitmap finds
 * the PhotoView tagged with that path and decodes it again at full screen size. Tapping the photo
 * closes the screen, and a long press offers to copy the file into the album.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baoyz.actionsheet.ActionSheet;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.net.FileDataChangedBroadcastReceiver;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.tools.BitmapWorkerTask;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.widget.HackViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CommentLargeImageActivity extends BaseActivity implements FileDataChangedBroadcastReceiver.OnFileChangeListener {

    @Bind(R.id.hackviewpager)
    HackViewPager mViewPager;
    @Bind(R.id.text_preview_page)
    TextView mPageTextView;

    /**
     * Created lazily on the first onResume and reused afterwards, so onPause always unregisters
     * the same instance that was registered.
     */
    private FileDataChangedBroadcastReceiver mFileDataChangedReceiver;

    private String localPath;
    private String MID;
    private String UID;
    private String CID;

    /**
     * Holds the PhotoViews, each tagged with the path it shows; loadBitmap searches this list by
     * tag.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    /**
     * The extra keys here must match the ones onReceiveIntent reads. CID must be a numeric string
     * because initializeData parses it with Integer.parseInt, which throws NumberFormatException
     * otherwise.
     */
    public static void openActivity(Activity activity, String localPath, String MID, String UID, String CID) {
        Intent intent = new Intent(activity, CommentLargeImageActivity.class);
        intent.putExtra("localPath", localPath);
        intent.putExtra("MID", MID);
        intent.putExtra("UID", UID);
        intent.putExtra("CID", CID);
        activity.startActivity(intent);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);

        localPath = intent.getStringExtra("localPath");
        MID = intent.getStringExtra("MID");
        UID = intent.getStringExtra("UID");
        CID = intent.getStringExtra("CID");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature only takes effect before content is added, so the no-title and
        // full-screen setup come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

    }

    /** 注册广播 */
    @Override
    public void onResume() {
        super.onResume();
        if (mFileDataChangedReceiver == null) {
            mFileDataChangedReceiver = new FileDataChangedBroadcastReceiver(this);
        }
        // Registered on every resume and paired with the unregister in onPause, so onFileChanged
        // fires only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFileDataChangedReceiver, mFileDataChangedReceiver.getIntentFilter());
    }

    /** 反注册广播 */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFileDataChangedReceiver);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initializeView() {

        ButterKnife.bind(this);

    }

    /** 评论大图不需要 ToolBar */
    @Override
    protected boolean toolbarIsEnable() {
        return false;
    }

    @Override
    protected void initializeData() {

        /*从服务器加载图片*/
        FileLoader.getInstance(this).loadImage(new FileLoader.ImageRequest(MID, UID, Integer.parseInt(CID), 6));

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                // Exactly one page: the single comment image.
                return 1;
            }

            @Override
            public Object instantiateItem(final ViewGroup container, int position) {

                final PhotoView photoView = new PhotoView(container.getContext());
                final ProgressBar progressBar = new ProgressBar(container.getContext());

                // Each page is a FrameLayout with the PhotoView at child index 0 and the
                // ProgressBar at index 1. loadBitmap relies on that order to hide the spinner, so
                // adding views here would break it.
                FrameLayout container1 = new FrameLayout(container.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                container1.addView(photoView, lp);

                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.gravity = Gravity.CENTER;
                container1.addView(progressBar, lp2);

                ViewPager.LayoutParams lp3 = new ViewPager.LayoutParams();
                container1.setLayoutParams(lp3);

                container.addView(container1);

                if (!imageViews.contains(photoView)) {
                    // The tag ties this view to localPath so a later file-change broadcast can
                    // find it.
                    photoView.setTag(localPath);
                    imageViews.add(photoView);
                }

                // Load the local image at half screen size
                BitmapWorkerTask task = new BitmapWorkerTask(photoView, DimenUtility.getScreenWidth(CommentLargeImageActivity.this) / 2, DimenUtility.getScreenHeight(CommentLargeImageActivity.this) / 2,
                        new BitmapWorkerTask.OnLoadBitmapListener() {
                            @Override
                            public void onLoadStart() {

                            }

                            @Override
                            public void onLoadSuccess(Bitmap bitmap) {
                                // The spinner is hidden only on success; after a failure it keeps
                                // spinning until a later reload succeeds.
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailure() {

                            }
                        });
                task.execute(localPath);

                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v1) {
                        finish();
                    }
                });

                // 长按保存到相册
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // The save sheet is shown only if the local file exists; otherwise the
                        // long press does nothing.
                        File file = new File(localPath);
                        if (file.exists()) {

                            ActionSheet.createBuilder(v.getContext(), getSupportFragmentManager())
                                    .setCancelButtonTitle("取消")
                                    .setOtherButtonTitles("保存到相册")
                                    .setCancelableOnTouchOutside(true)
                                    .setListener(new ActionSheet.ActionSheetListener() {
                                        @Override
                                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                        }

                                        @Override
                                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                            // Index 0 is the only extra button, the save-to-album
                                            // entry.
                                            if (index == 0) {
                                                String saveAblePath = FileUtils.getSavePicturePath();
                                                // On a successful copy, the media-scanner broadcast
                                                // lets the gallery pick up the new file. If the copy
                                                // fails, no message is shown.
                                                if (FileUtils.copyFileToCache(localPath, saveAblePath, false)) {

                                                    //保存成功
                                                    //需要通知系统更新相册
                                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(saveAblePath))));
                                                    showToast("保存成功");
                                                }
                                            }
                                        }
                                    }).show();
                        }

                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                return container1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object obj) {
                // Removes the page's frame from the pager; imageViews still keeps its PhotoView.
                container.removeView((View) obj);
            }
        });

        // With a single image there is no page count to display.
        mPageTextView.setText("");
    }

    @Override
    public void onFileChanged(String path, int process) {

        // Broadcasts for any other path are ignored.
        if (localPath.equals(path)) {
            loadBitmap(localPath);
        }

    }

    /**
     * Reloads the first view whose tag equals id at full screen size, then stops at the break. If
     * no view carries that tag yet, nothing happens.
     */
    private void loadBitmap(String id) {
        for (int i = 0, size = imageViews.size(); i < size; i++) {
            if (imageViews.get(i).getTag().toString().equals(id)) {

                final ImageView imageView = imageViews.get(i);

                BitmapWorkerTask task = new BitmapWorkerTask(imageViews.get(i), DimenUtility.getScreenWidth(CommentLargeImageActivity.this), DimenUtility.getScreenHeight(CommentLargeImageActivity.this),
                        new BitmapWorkerTask.OnLoadBitmapListener() {
                            @Override
                            public void onLoadStart() {

                            }

                            @Override
                            public void onLoadSuccess(Bitmap bitmap) {
                                ViewGroup group = (ViewGroup) imageView.getParent();
                                // Child 1 of the page frame is the ProgressBar added in
                                // instantiateItem, hidden once the full-size bitmap has loaded.
                                group.getChildAt(1).setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailure() {

                            }
                        }
                );
                task.execute(id);
                break;

            }
        }
    }

}
