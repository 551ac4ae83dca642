/*
 * Lets the user choose background music for a story from a fixed list: "none" plus twelve bundled
 * audio assets. Choosing a row redraws the list, animates that row's icon and previews the asset
 * with a MediaPlayer. Choosing "none", or the screen pausing, releases the player. The right
 * navigation button moves on. With "none" selected it totals a punch_out value from the slices and
 * opens SelectVideoFilterActivity; otherwise it opens SliceCompositionActivity with the chosen
 * index. When either screen returns RESULT_OK for request 0, this activity returns RESULT_OK as
 * well and finishes.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.MusicBean;
import com.lanletix.memo.modle.entity.SliceBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SelectBackgroundMusicActivity extends BaseActivity {

    /**
     * Built in onCreateViewAfter over musicBeans; the click listener redraws it whenever the
     * selection changes.
     */
    private CommonAdapter adapter;

    @Bind(R.id.rv_list)
    RecyclerView mRVView;
    private List<MusicBean> musicBeans = new ArrayList<>();
    /**
     * Index into musicBeans. 0 is the "none" entry and the default; it drives both the row
     * highlighting and which screen the next button opens.
     */
    private int mSelectedPosition = 0;
    /**
     * Bound to the main looper; used to start the clicked row's animation after the list redraw
     * has been queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Read from the "story" and "slice" extras in onCreateViewAfter and passed on by the next
     * button.
     */
    MemoFeedBean memoFeedBean;
    ArrayList<SliceBean> sliceBeans;

    /**
     * Uses request code 0, which is the code onActivityResult checks before finishing.
     */
    public static void openActivity(MemoFeedBean memoFeedBean, ArrayList<SliceBean> sliceBeans, Activity activity) {
        Intent intent = new Intent(activity, SelectBackgroundMusicActivity.class);
        intent.putExtra("story", memoFeedBean);
        intent.putExtra("slice", sliceBeans);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);

        // The binding must run before mRVView is used at the end of this method.
        ButterKnife.bind(this);
        memoFeedBean = getIntent().getParcelableExtra("story");
        sliceBeans = getIntent().getParcelableArrayListExtra("slice");

        setNavigationCenter("选择背景音乐");
        setNavigationRight(R.drawable.ic_yellow_right_arrow);
        setNavigationRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition == 0) {
                    int punch_out = 0;
                    StringBuilder stringBuilder = new StringBuilder();
                    int textTotal = 0;
                    // sliceBeans must be non-null here. The loop joins the slice SIDs and adds 5
                    // per picture, 240 per video and 180 per audio; e.g. 2 pictures and 1 video
                    // give 10 + 240 = 250.
                    for (SliceBean sli : sliceBeans) {
                        stringBuilder.append(sli.getSID());
                        stringBuilder.append(",");
                        punch_out += sli.getPictureInteger() * 5;
                        punch_out += sli.getVideoInteger() * 4 * 60;
                        punch_out += sli.getAudioInteger() * 3 * 60;
                        if (sli.isOnlyText()) {
                            textTotal += sli.getWords().length();
                        }
                    }
                    // Drops the trailing comma, e.g. "a,b," becomes "a,b"; with no slices the
                    // string stays empty.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    // Text-only words add 3 per full 100 characters, plus 3 for any remainder,
                    // e.g. 250 characters give 2*3 + 3 = 9.
                    punch_out += (textTotal / 100) * 3;
                    punch_out += (textTotal % 100) > 0 ? 3 : 0;
                    SelectVideoFilterActivity.openActivity(SelectBackgroundMusicActivity.this, memoFeedBean.getUID(), memoFeedBean.getMID(), stringBuilder.toString(), "", "0", punch_out);
                } else {
                    // A non-zero selection goes to composition with the flag true and the chosen
                    // music index.
                    SliceCompositionActivity.openActivity(memoFeedBean, sliceBeans, SelectBackgroundMusicActivity.this, true, mSelectedPosition);
                }
            }
        });

        // Entry 0 is "none" with an empty file name. The loop adds music1.m4a to music12.m4a at
        // positions 1 to 12, so a list position equals its track number.
        musicBeans.add(new MusicBean("无", ""));
        for (int i = 1; i < 13; i++) {
            musicBeans.add(new MusicBean("背景音乐" + i, "music" + i + ".m4a"));
        }

        adapter = new CommonAdapter<MusicBean>(this, R.layout.item_music, musicBeans) {


            @Override
            protected void convert(ViewHolder holder, MusicBean o, int position) {

                holder.setText(R.id.text_music_name, o.name);
                // The selected row gets the decor colour and a 26dp check with a 6dp margin. Its
                // animation is shown only when the selection is not "none"; other rows get a 20dp
                // check with a 12dp margin.
                if (mSelectedPosition == position) {
                    holder.setTextColor(R.id.text_music_name, getResources().getColor(R.color.colorDecor));
                    holder.setImageResource(R.id.image_music_check, R.drawable.music_checked);
                    holder.setVisible(R.id.image_music_animation, mSelectedPosition != 0);
                    holder.setImageResource(R.id.image_music_animation, R.drawable.animation_music_play);


                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(R.id.image_music_check).getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(SelectBackgroundMusicActivity.this, 26);
                    layoutParams.rightMargin = DimenUtility.dp2px(SelectBackgroundMusicActivity.this, 6);
                    holder.getView(R.id.image_music_check).setLayoutParams(layoutParams);

                    // 当前正在播放的Item
                    ImageView view = holder.getView(R.id.image_music_animation);
                    Drawable drawable = view.getDrawable();
                    if (drawable instanceof AnimationDrawable) {
                        // Kept so that the next selection change can stop this animation.
                        mCurrentAnimationDrawable = (AnimationDrawable) drawable;
                        mCurrentAnimationDrawable.start();
                    }

                } else {
                    holder.setTextColor(R.id.text_music_name, getResources().getColor(R.color.colorGray));
                    holder.setImageResource(R.id.image_music_check, R.drawable.gen_cb_unchecked);
                    holder.setVisible(R.id.image_music_animation, false);


                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(R.id.image_music_check).getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(SelectBackgroundMusicActivity.this, 20);
                    layoutParams.rightMargin = DimenUtility.dp2px(SelectBackgroundMusicActivity.this, 12);
                    holder.getView(R.id.image_music_check).setLayoutParams(layoutParams);
                }
            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<MusicBean>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, MusicBean musicBean, int position) {
                // Tapping the row that is already selected does nothing.
                if (position != mSelectedPosition) {
                    if (mCurrentAnimationDrawable != null) {
                        // Stops the previous row's animation before the redraw rebinds it.
                        mCurrentAnimationDrawable.stop();
                        mCurrentAnimationDrawable = null;
                    }

                    mSelectedPosition = position;

                    // Redraws every row so the old selection loses its highlight and the new one
                    // gains it.
                    adapter.notifyDataSetChanged();

                    // Posted to the main looper, so it runs after this click handler returns; it
                    // restarts the animation on the clicked row's own view.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = (ImageView) view.findViewById(R.id.image_music_animation);
                            imageView.setImageResource(R.drawable.animation_music_play);

                            Drawable drawable = imageView.getDrawable();
                            if (drawable instanceof AnimationDrawable) {
                                mCurrentAnimationDrawable = (AnimationDrawable) drawable;
                                mCurrentAnimationDrawable.start();

                                Toast toast = Toast.makeText(SelectBackgroundMusicActivity.this, "", Toast.LENGTH_SHORT);
                                toast.setView(new View(SelectBackgroundMusicActivity.this));
                                toast.show();
                            }
                        }
                    });

                    // Choosing "none" releases any existing player, playing or not.
                    if (position == 0) {

                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                mediaPlayer.stop();
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                    } else {
                        // Switches the preview to the chosen asset file.
                        playRing(musicBean.music);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, MusicBean musicBean, int position) {

                return false;
            }
        });

        mRVView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRVView.setAdapter(adapter);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_select_background_music;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player whenever the screen is paused, so the preview does not keep playing
        // off screen.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private IjkMediaPlayer mIJkMediaPlayer;

    @Override
    protected void initializeView() {
    }

    /**
     * Static, so a single player is shared by every instance of this activity; each path that
     * drops it releases it and sets it to null.
     */
    private static volatile MediaPlayer mediaPlayer = null;

    /**
     * Releases any existing player, then plays the named asset. Playback starts in
     * onPrepared once asynchronous preparation completes.
     */
    private void playRing(String name) {
        // Any earlier player is stopped, reset and released before a new one is made, so only one
        // preview plays at a time.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        AssetManager assetManager = getAssets();
        AssetFileDescriptor fileDescriptor = null;
        try {
            // Opens the bundled asset by file name, e.g. music3.m4a.
            fileDescriptor = assetManager.openFd(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // The asset lies inside the app package, so its offset and length bound the data
            // source; the descriptor is closed once the source is set.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();

            // Preparation is asynchronous, so playback starts only in onPrepared.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The running animation of the selected row; set while binding and in the click runnable, and
     * stopped when the selection changes.
     */
    private AnimationDrawable mCurrentAnimationDrawable;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes from either next screen; a RESULT_OK from it is passed back before this
        // screen closes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
