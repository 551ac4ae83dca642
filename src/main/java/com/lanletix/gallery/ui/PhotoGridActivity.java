/*
 * Runs in one of two modes, chosen by the EXTRA_CAMERA extra. In grid mode it loads image URIs
 * from MediaStore into mPhotos. Taps add or remove photos in mSelected up to mMaxCount, and the
 * done button hands a copy of the selection to PrepareTask. In camera mode the done button is
 * hidden and the system camera writes into a fresh file in the picture folder; on success that
 * path goes to PrepareTask. PrepareTask copies and optionally shrinks the pictures off the main
 * thread, then finishes this screen with RESULT_OK and the paths, or with RESULT_CANCELED.
 * mCameraPath is saved in the instance state so it survives recreation while the camera is open.
 */
package com.lanletix.gallery.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picks pictures: a grid of the device's images, newest first, of which up to maxCount are
 * chosen, or (openCamera) one photo taken with the system camera. Either way RESULT_OK carries
 * the String list {@link #KEY_PHOTO_URL} of files in the app's picture folder: copies, because
 * the screens that receive them delete them when a draft is dropped. With compress set, pictures
 * larger than {@link #MAX_SIDE} px are scaled down for upload.
 */
public class PhotoGridActivity extends BaseActivity {

    public static final String KEY_PHOTO_URL = "key_photo_url";

    private static final String EXTRA_MAX_COUNT = "max_count";
    private static final String EXTRA_COMPRESS = "compress";
    private static final String EXTRA_CAMERA = "camera";

    /**
     * The request code for the system camera started by this screen. It is separate from the
     * requestCode the caller passes.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Sets the grid's column count and also each cell's height, as a fraction of the screen width.
     */
    private static final int COLUMNS = 4;
    private static final int MAX_SIDE = 1280;

    private Logger logger = Logger.getLogger(PhotoGridActivity.class);

    /**
     * Filled from the intent in onReceiveIntent. The defaults are 1, true and false when the
     * extras are absent.
     */
    private int mMaxCount;
    private boolean mCompress;
    private boolean mCamera;
    /** File the camera writes into. */
    private String mCameraPath;

    /**
     * Content URIs of the device's images. This is the list PhotoAdapter shows, and it stays empty
     * in camera mode.
     */
    private final List<Uri> mPhotos = new ArrayList<>();
    /** Chosen pictures in the order they were tapped. */
    private final ArrayList<Uri> mSelected = new ArrayList<>();

    private PhotoAdapter mAdapter;

    /**
     * Pictures are scaled down for upload.
     */
    public static void openActivity(Activity activity, int maxCount, int requestCode) {
        // Always compresses.
        openActivity(activity, maxCount, requestCode, true);
    }

    /**
     * @param compress scale large pictures down (false when a crop follows)
     */
    public static void openActivity(Activity activity, int maxCount, int requestCode, boolean compress) {
        activity.startActivityForResult(buildIntentForStart(activity, maxCount, compress), requestCode);
    }

    /**
     * Leaves out EXTRA_CAMERA, so the screen opens in grid mode.
     */
    public static Intent buildIntentForStart(Context context, int maxCount, boolean compress) {
        Intent intent = new Intent(context, PhotoGridActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(EXTRA_COMPRESS, compress);
        return intent;
    }

    public static void openCamera(Activity activity, int requestCode, boolean compress) {
        activity.startActivityForResult(buildCameraIntent(activity, compress), requestCode);
    }

    /** The result goes to the fragment's onActivityResult. */
    public static void openCamera(Fragment fragment, int requestCode, boolean compress) {
        fragment.startActivityForResult(buildCameraIntent(fragment.getContext(), compress), requestCode);
    }

    private static Intent buildCameraIntent(Context context, boolean compress) {
        // Camera mode returns a single photo, so the count is fixed at 1.
        Intent intent = buildIntentForStart(context, 1, compress);
        intent.putExtra(EXTRA_CAMERA, true);
        return intent;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        mMaxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 1);
        mCompress = intent.getBooleanExtra(EXTRA_COMPRESS, true);
        mCamera = intent.getBooleanExtra(EXTRA_CAMERA, false);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    protected void initializeView() {
        setNavigationCenter(getString(R.string.str_photo_grid_title));
        // The label starts at 0 chosen. toggle updates it after each change.
        setNavigationRight(getString(R.string.str_photo_grid_done, 0, mMaxCount), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelected.isEmpty()) {
                    showToast("请选择图片");
                } else {
                    // Passes a copy, so taps made while the task runs cannot change the list it
                    // reads.
                    new PrepareTask(new ArrayList<>(mSelected), null).execute();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_photo_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        mAdapter = new PhotoAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        if (!mCamera) {
            return;
        }
        // Camera mode has no selection, so the done button is hidden.
        mNavigationRightButton.setVisibility(View.GONE);
        if (savedInstanceState != null) {
            // Back from the camera after this screen was recreated.
            mCameraPath = savedInstanceState.getString("cameraPath");
            return;
        }
        // The file path is fixed before the camera starts. The camera writes the photo into it
        // through EXTRA_OUTPUT, and onActivityResult reads it back.
        mCameraPath = newPictureFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile(new File(mCameraPath)));
        // Lets the camera app write through the content URI that FileProvider returns.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void initializeData() {
        // Camera mode has no grid to fill.
        if (!mCamera) {
            loadPhotos();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreateViewAfter reads back. It is null in grid mode.
        outState.putString("cameraPath", mCameraPath);
    }

    /** The device's images, newest first. */
    private void loadPhotos() {
        // The projection holds only _ID, so column 0 is the row id. Rows are sorted by DATE_ADDED
        // descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty and shows the empty text.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPhotos.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
        // The empty text shows only when no images were found.
        findViewById(R.id.text_photo_grid_empty).setVisibility(mPhotos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void toggle(Uri photo) {
        // A chosen photo can always be removed, even at the limit.
        if (mSelected.contains(photo)) {
            mSelected.remove(photo);
        } else if (mSelected.size() >= mMaxCount) {
            showToast("最多只能选择" + mMaxCount + "张图片");
            return;
        } else {
            mSelected.add(photo);
        }
        // Order numbers of the other chosen pictures may have moved.
        mAdapter.notifyDataSetChanged();
        // Shows the chosen count against the maximum.
        mNavigationRightButton.setText(getString(R.string.str_photo_grid_done, mSelected.size(), mMaxCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from this screen's own camera request are handled here.
        if (requestCode != REQUEST_CODE_CAMERA) {
            return;
        }
        // A photo counts as taken only on RESULT_OK with a non-empty file. A file that was never
        // written has length 0 and is treated as a cancel.
        if (resultCode == RESULT_OK && new File(mCameraPath).length() > 0) {
            new PrepareTask(new ArrayList<Uri>(), mCameraPath).execute();
        } else {
            // Removes the empty or unused file so that no placeholder stays in the picture folder.
            FileUtils.deleteFile(mCameraPath);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private Uri uriForFile(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /** Named as the signed-in user's picture, so DaemonService's purge of others' media keeps it. */
    private String newPictureFile() {
        // The random UUID keeps names unique when several pictures are copied in one task.
        String name = "picture_" + UserService.getInstance(this).getUID() + "_" + UUID.randomUUID() + ".jpg";
        return new File(FileUtils.getDonePicturePath(), name).getAbsolutePath();
    }

    /**
     * Copies the chosen pictures into the app's folder (the camera photo is there already),
     * scales them down when asked, and returns the paths.
     */
    private class PrepareTask extends AsyncTask<Void, Void, ArrayList<String>> {
        /**
         * Empty in camera mode.
         */
        private final List<Uri> mSources;
        /**
         * Null in grid mode. Otherwise it is a file already in the picture folder, so it is only
         * shrunk and never copied.
         */
        private final String mTakenPath;

        PrepareTask(List<Uri> sources, String takenPath) {
            mSources = sources;
            mTakenPath = takenPath;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            showProgress();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // The camera photo comes first, then the copied pictures in tap order. A source whose
            // copy fails is skipped, so the list can be shorter than the selection.
            ArrayList<String> paths = new ArrayList<>();
            if (mTakenPath != null) {
                if (mCompress) {
                    shrink(mTakenPath);
                }
                paths.add(mTakenPath);
            }
            for (Uri source : mSources) {
                String path = newPictureFile();
                if (copy(PhotoGridActivity.this, source, path)) {
                    if (mCompress) {
                        shrink(path);
                    }
                    paths.add(path);
                }
            }
            return paths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            dismissProgress();
            // Empty only when every copy failed, or in the odd case of no sources and no photo.
            if (paths.isEmpty()) {
                showToast("图片读取失败");
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putStringArrayListExtra(KEY_PHOTO_URL, paths);
                setResult(RESULT_OK, data);
            }
            // Finishes in both cases, so the caller always gets a result.
            finish();
        }
    }

    /** Copies what source points at (a picked photo or video) into the file at path. */
    public static boolean copy(Context context, Uri source, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(source);
            out = new FileOutputStream(path);
            // Copies in 64 KiB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Logger.getLogger(PhotoGridActivity.class).e("复制失败: " + e);
            // Deletes the half-written file so a failed copy leaves nothing behind.
            FileUtils.deleteFile(path);
            return false;
        } finally {
            // Runs on success and on failure. closeQuietly skips a stream that was never opened.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Re-encodes the file as JPEG, halved until its longer side is at most MAX_SIDE; smaller
     * pictures stay untouched.
     */
    private void shrink(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size, not the pixels. If the file cannot be decoded, outWidth and
        // outHeight stay -1, so side is at most MAX_SIDE and the file is left untouched.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= MAX_SIDE) {
            return;
        }
        int sampleSize = 1;
        // For example, a 4000 px side gives 4000 > 1280 and then 2000 > 1280, which ends with
        // sampleSize 4 and a side of 1000. The sample size stays a power of two.
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // If the full decode fails, the original file is kept as it is.
        if (bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            // This overwrites the file it was decoded from, which is safe because decoding has
            // already finished. Any input format comes out as JPEG at quality 85.
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            logger.e("压缩图片失败: " + e);
        } finally {
            closeQuietly(out);
            // Frees the pixel memory right away, since several pictures may be processed in one
            // task.
            bitmap.recycle();
        }
    }

    /**
     * Errors on close are ignored, because by then the data has either been written or the
     * operation has already failed.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // For example, a screen 1080 px wide gives cells 1080 / 4 = 270 px high.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_grid, parent, false);
            // Square cells across the full width.
            itemView.getLayoutParams().height = DimenUtility.getScreenWidth(parent.getContext()) / COLUMNS;
            return new PhotoHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            final Uri photo = mPhotos.get(position);
            Glide.with(PhotoGridActivity.this).load(photo).centerCrop().into(holder.imageView);
            // The photo's position in tap order, or -1 when it is not chosen. The badge shows it
            // counted from 1.
            int order = mSelected.indexOf(photo);
            holder.maskView.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            holder.checkView.setText(order >= 0 ? String.valueOf(order + 1) : "");
            holder.checkView.setBackgroundResource(order >= 0 ? R.color.media_photo_check : R.color.media_photo_uncheck);
            // The listener is set again on every bind, so a recycled cell toggles the photo it
            // shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(photo);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPhotos.size();
        }
    }

    /**
     * Looks up the three views of a cell once, when the holder is created.
     */
    private static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final View maskView;
        final TextView checkView;

        PhotoHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_photo_grid_item);
            maskView = itemView.findViewById(R.id.view_photo_grid_mask);
            checkView = (TextView) itemView.findViewById(R.id.text_photo_grid_check);
        }
    }
}
