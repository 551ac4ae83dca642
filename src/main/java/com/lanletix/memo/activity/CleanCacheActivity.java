/*
 * A cache-cleaning screen in which two switches pick which finished audio, picture and video files
 * to delete. One switch covers the current user's own files, recognised by a "picture_", "audio_"
 * or "video_" prefix joined to the UID; the other covers everyone else's files. startClean reads
 * the switches once and runs one of three AsyncTasks. Each task shows a progress dialog, deletes
 * matching top-level files in the three folders from FileUtils, clears Glide's disk cache, then
 * dismisses the dialog, shows a toast and finishes the activity.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;

import java.io.File;

public class CleanCacheActivity extends BaseActivity {

    /**
     * Tag for the per-file delete logs written by every cleaning task.
     */
    private static final String TAG = CleanCacheActivity.class.getSimpleName();

    /**
     * Both switches are only usable after ButterKnife.bind in initializeView has filled them.
     */
    @Bind(R.id.switch_clean_other_cache)
    SwitchCompat mCleanOtherCacheSwitch;
    @Bind(R.id.switch_clean_self_cache)
    SwitchCompat mCleanSelfCacheSwitch;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_clean_cache;
    }

    @Override
    protected void initializeView() {

        ButterKnife.bind(this);
        setNavigationCenter("清理缓存");
        // The other-users switch starts on and the self switch starts off, so pressing start
        // without touching either runs cleanOtherCache.
        mCleanOtherCacheSwitch.setChecked(true);

    }

    @Override
    protected void initializeData() {

    }

    @OnClick(R.id.text_start_clean)
    public void onViewClick(View view) {
        startClean();
    }

    /**
     * Maps the four switch states onto three tasks: both on runs cleanAllCache, only other runs
     * cleanOtherCache, only self runs cleanMyCache. With both off no branch matches, so nothing
     * runs and the screen stays open.
     */
    private void startClean() {
        if (mCleanSelfCacheSwitch.isChecked() && mCleanOtherCacheSwitch.isChecked()) {
            cleanAllCache();
        } else if (mCleanOtherCacheSwitch.isChecked() && !mCleanSelfCacheSwitch.isChecked()) {
            cleanOtherCache();
        } else if (!mCleanOtherCacheSwitch.isChecked() && mCleanSelfCacheSwitch.isChecked()) {
            cleanMyCache();
        }
    }

    /**
     * Deletes only the current user's files. For UID "42", the prefixes are picture_42, audio_42
     * and video_42.
     */
    private void cleanMyCache() {
        // The prefixes are computed on the calling thread and captured as finals, so the
        // background helpers never touch UserService.
        final String MyPicPrefix = "picture_" + UserService.getInstance(this).getUID();
        final String MyAudioPrefix = "audio_" + UserService.getInstance(this).getUID();
        final String MyVideoPrefix = "video_" + UserService.getInstance(this).getUID();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, so the dialog is up before any deletion
                // begins.
                showProgress("清理中");
            }

            @Override
            protected Void doInBackground(Void... params) {

                // delete audio folder child file
                deleteAudioChildFile(FileUtils.getDoneAudioPath());

                // delete picture folder child file
                deletePicChildFile(FileUtils.getDonePicturePath());

                // delete video folder child file
                deleteVideoChildFile(FileUtils.getDoneVideoPath());

                //delete glide disk cache
                Glide.get(CleanCacheActivity.this).clearDiskCache();
                return null;
            }

            private void deleteAudioChildFile(File father) {
                File[] files = father.listFiles();
                for (File file : files) {
                    // The isFile check skips subfolders, so only files directly inside the folder
                    // are considered.
                    if (file.isFile() && file.exists()) {
                        // Keeps a file unless its name starts with this user's audio prefix. With
                        // UID 42, audio_42_x.amr is deleted and audio_7_y.amr is kept.
                        if (file.getName().startsWith(MyAudioPrefix)) {
                            Log.i(TAG, "delete file :" + file.getAbsolutePath() + " name =" + file.getName());
                            file.delete();
                        }
                    }
                }
            }

            private void deleteVideoChildFile(File father) {

                File[] files = father.listFiles();
                for (File file : files) {
                    if (file.isFile() && file.exists()) {
                        if (file.getName().startsWith(MyVideoPrefix)) {
                            Log.i(TAG, "delete file :" + file.getAbsolutePath() + " name =" + file.getName());
                            file.delete();
                        }
                    }
                }

            }

            private void deletePicChildFile(File father) {
                File[] files = father.listFiles();
                for (File file : files) {
                    if (file.isFile() && file.exists()) {
                        if (file.getName().startsWith(MyPicPrefix)) {
                            Log.i(TAG, "delete file :" + file.getAbsolutePath() + " name =" + file.getName());
                            file.delete();
                        }
                    }
                }

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissProgress();
                showToast("清理完成");
                // Runs back on the UI thread after all deletions, so the activity closes only once
                // the work is done.
                finish();
            }
        }.execute();

    }

    /**
     * Ignores the UID and deletes every regular file directly inside the three folders.
     */
    private void cleanAllCache() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress("清理中");
            }

            @Override
            protected Void doInBackground(Void... params) {

                // delete audio folder child file
                deleteChildFile(FileUtils.getDoneAudioPath());

                // delete picture folder child file
                deleteChildFile(FileUtils.getDonePicturePath());

                // delete video folder child file
                deleteChildFile(FileUtils.getDoneVideoPath());

                //delete glide disk cache
                Glide.get(CleanCacheActivity.this).clearDiskCache();

                return null;
            }

            private void deleteChildFile(File father) {
                File[] files = father.listFiles();
                for (File file : files) {
                    if (file.isFile() && file.exists()) {
                        Log.i(TAG, "delete file :" + file.getAbsolutePath() + " name =" + file.getName());
                        file.delete();
                    }
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissProgress();
                showToast("清理完成");
                finish();
            }
        }.execute();

    }

    /**
     * The mirror of cleanMyCache: each helper negates the prefix test, so with UID 42
     * picture_7.jpg is deleted and picture_42.jpg is kept.
     */
    private void cleanOtherCache() {
        final String MyPicPrefix = "picture_" + UserService.getInstance(this).getUID();
        final String MyAudioPrefix = "audio_" + UserService.getInstance(this).getUID();
        final String MyVideoPrefix = "video_" + UserService.getInstance(this).getUID();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress("清理中");
            }

            @Override
            protected Void doInBackground(Void... params) {

                // delete audio folder child file
                deleteAudioChildFile(FileUtils.getDoneAudioPath());

                // delete picture folder child file
                deletePicChildFile(FileUtils.getDonePicturePath());

                // delete video folder child file
                deleteVideoChildFile(FileUtils.getDoneVideoPath());

                //delete glide disk cache
                Glide.get(CleanCacheActivity.this).clearDiskCache();
                return null;
            }

            private void deleteAudioChildFile(File father) {
                File[] files = father.listFiles();
                for (File file : files) {
                    if (file.isFile() && file.exists()) {
                        // The negation is the only difference from cleanMyCache's helper; files
                        // owned by the current user survive.
                        if (!file.getName().startsWith(MyAudioPrefix)) {
                            Log.i(TAG, "delete file :" + file.getAbsolutePath() + " name =" + file.getName());
                            file.delete();
                        }
                    }
                }
            }

            private void deleteVideoChildFile(File father) {

                File[] files = father.listFiles();
                for (File file : files) {
                    if (file.isFile() && file.exists()) {
                        if (!file.getName().startsWith(MyVideoPrefix)) {
                            Log.i(TAG, "delete file :" + file.getAbsolutePath() + " name =" + file.getName());
                            file.delete();
                        }
                    }
                }

            }

            private void deletePicChildFile(File father) {
                File[] files = father.listFiles();
                for (File file : files) {
                    if (file.isFile() && file.exists()) {
                        if (!file.getName().startsWith(MyPicPrefix)) {
                            Log.i(TAG, "delete file :" + file.getAbsolutePath() + " name =" + file.getName());
                            file.delete();
                        }
                    }
                }

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissProgress();
                showToast("清理完成");
                finish();
            }
        }.execute();
    }

    /**
     * No extras are passed; the screen needs none.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, CleanCacheActivity.class);
        activity.startActivity(intent);
    }

}
