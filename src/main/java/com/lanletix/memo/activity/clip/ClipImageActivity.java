package com.lanletix.memo.activity.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Crops a picture: a square for the avatar, or the wide story-background frame. "确定" saves the
 * framed part as a JPEG in the app's folder and returns its path as the "file" extra.
 */
public class ClipImageActivity extends BaseActivity {

    /** The avatar form always answers on this request code. */
    public static final int REQUEST_CODE_AVATAR = 4;

    private Logger logger = Logger.getLogger(ClipImageActivity.class);

    private ClipImageView mClipImageView;

    private Uri mUri;
    private boolean mBackground;
    private int mOutputSize;

    /**
     * Square avatar crop; the result comes back under request code 4.
     *
     * @param outputSize longest side of the saved picture in px, 0 keeps the framed part's size
     */
    public static void openActivity(Activity activity, Uri uri, int outputSize) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("background", false);
        intent.putExtra("outputSize", outputSize);
        activity.startActivityForResult(intent, REQUEST_CODE_AVATAR);
    }

    /**
     * @param background true crops a story background (width : height = 5 : 2), false a square
     */
    public static void openActivity(Activity activity, Uri uri, boolean background, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("background", background);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        mUri = intent.getParcelableExtra("uri");
        mBackground = intent.getBooleanExtra("background", false);
        mOutputSize = intent.getIntExtra("outputSize", 0);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_clip_image;
    }

    @Override
    protected void initializeView() {
        setNavigationCenter(getString(R.string.str_clip_title));
        setNavigationRight(getString(R.string.str_media_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClip();
            }
        });
        mClipImageView = (ClipImageView) findViewById(R.id.clip_image_view);
    }

    @Override
    protected void initializeData() {
        Bitmap bitmap = decodeBitmap(mUri, DimenUtility.getScreenWidth(this), DimenUtility.getScreenHeight(this));
        if (bitmap == null) {
            showToast("图片加载失败");
            finish();
            return;
        }
        mClipImageView.setImage(bitmap, mBackground);
    }

    private void saveClip() {
        Bitmap clip = mClipImageView.clip(mOutputSize);
        // Named as the signed-in user's picture, so DaemonService's purge of others' media keeps it.
        String name = "picture_" + UserService.getInstance(this).getUID() + "_clip_" + UUID.randomUUID() + ".jpg";
        String path = new File(FileUtils.getDonePicturePath(), name).getAbsolutePath();
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            logger.e("保存裁剪图片失败: " + e);
            showToast("保存失败");
            return;
        } finally {
            closeQuietly(out);
        }
        Intent data = new Intent();
        data.putExtra("file", path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Decodes the picture shrunk by a power of two while it stays at least about the screen's
     * size, so the crop keeps the detail the screen can show.
     */
    private Bitmap decodeBitmap(Uri uri, int reqWidth, int reqHeight) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            closeQuietly(in);

            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            logger.e("读取图片失败: " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
