/*
 * Shows one user's avatar full screen and closes when the photo is tapped. On start it displays
 * whatever avatar file already sits at the local download path for the given UID and asks
 * FileLoader for that avatar. While resumed it listens on EventBus. A FileLoadEvent carrying the
 * same UID and the avatar type reloads the image from that same path.
 */
package com.lanletix.memo.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.tools.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AvatarImageActivity extends BaseActivity {

    @Bind(R.id.photo_view_avatar)
    PhotoView mPhotoView;

    /**
     * The UID travels as a string extra and is read again from the intent wherever the path or the
     * request is built.
     */
    public static void openActivity(Activity context, String UID) {
        Intent intent = new Intent(context, AvatarImageActivity.class);
        intent.putExtra("UID", UID);
        context.startActivity(intent);
    }

    @Override
    protected boolean toolbarIsEnable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before the content view is set, so both window calls run
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume, so events posted while the activity is paused are
        // not delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // The header's UID is converted to a string to compare with the extra; events for other
        // users or other file types are ignored.
        if (String.valueOf(event.fileHeader.getUID()).equals(getIntent().getStringExtra("UID")) && event.fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR) {
            String localPath = FileUtils.getDownloadPicturePath(
                    getIntent().getStringExtra("UID"),
                    "0",
                    "0",
                    1,
                    Constants.CMD.FILE_TYPE_AVATAR);
            // Skips Glide's disk cache so that the newly written file at the same path is read,
            // not an earlier cached copy.
            Glide.with(this)
                    .load(localPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mPhotoView);
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_avatar_image;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        String localPath = FileUtils.getDownloadPicturePath(
                getIntent().getStringExtra("UID"),
                "0",
                "0",
                1,
                Constants.CMD.FILE_TYPE_AVATAR);
        FileLoader.getInstance(this)
                .loadImage(new FileLoader.ImageRequest(
                        "0",
                        getIntent().getStringExtra("UID"),
                        "0",
                        1,
                        Constants.CMD.FILE_TYPE_AVATAR));
        // Shows any existing local file right away, before the request above has finished; the
        // event handler replaces it later.
        Glide.with(this)
                .load(localPath)
                .into(mPhotoView);
    }
}
