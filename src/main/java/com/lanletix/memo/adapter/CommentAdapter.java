/*
 * Binds comment rows that each show either a picture, a voice clip or plain text, and runs audio
 * playback for the list. convert picks the row type from the comment's picture and audio fields,
 * sizes the picture or audio views from the screen width, and starts FileLoader downloads for
 * server-side media. Playback state is shared across rows in mCurrentPlayPosition,
 * mCurrentPausePosition and the views of the playing row; the start, pause and stop helpers are
 * the only places that change it, and MediaController does the actual playing.
 */
package com.lanletix.memo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.CommentLargeImageActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.modle.entity.CommentBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.BitmapUtil;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.view.CircleProgressBar;
import com.lanletix.memo.view.FontTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends CommonAdapter<CommentBean> {


    /**
     * Implemented by the host; reply and delete taps on a row are passed on with that row's bean,
     * and are ignored if no listener was given.
     */
    public interface OnActionListener {
        void onReplyAction(CommentBean commentBean);

        void onDeleteAction(CommentBean commentBean);
    }

    private OnActionListener actionListener;
    /**
     * userId is compared with each comment author's UID to decide whether the delete action and
     * the profile link apply; PUID and MID go into every media path and download request.
     */
    private String userId, PUID, MID;

    public CommentAdapter(Context context, int layoutId, List<CommentBean> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Only this constructor sets userId, PUID, MID and the completion listener, all of which
     * convert and playback rely on; the list starts empty.
     */
    public CommentAdapter(Context context, OnActionListener actionListener, String userId, String PUID, String MID) {
        this(context, R.layout.item_memo_comment, new ArrayList<CommentBean>());
        this.actionListener = actionListener;
        this.userId = userId;
        this.PUID = PUID;
        this.MID = MID;
        // When a clip ends, the whole playback state is reset so the row shows its play icon again
        // and the next tap starts a new play rather than a resume.
        mCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopCurrentPlay();
            }
        };
    }

    /**
     * After the base removal the bean is also removed from getDatas() and the list is redrawn.
     */
    @Override
    public void deleteData(CommentBean data) {
        super.deleteData(data);
        getDatas().remove(data);
        notifyDataSetChanged();
    }

    /**
     * Binds one row: common text first, then exactly one content kind, checked in the order
     * picture, audio, text, so a comment with both picture and audio shows only the picture.
     */
    @Override
    protected void convert(ViewHolder holder, final CommentBean commentBean, final int position) {
        final UserInfoBean userInfo = commentBean.getUserInfo();
        final CommentBean.CommentData comment = commentBean.getComment();
        holder.setText(R.id.text_comment_nick, userInfo.getUserName());
        holder.setText(R.id.text_comment_time, comment.getTime());
        holder.setText(R.id.text_comment_content_words, comment.getWords());

        // Hides every optional part first, so the row shows only the parts that the branches below
        // turn back on.
        holder.setVisible(R.id.text_comment_content_words, false);
        holder.setVisible(R.id.image_comment_picture, false);
        holder.setVisible(R.id.text_comment_divider, false);
        holder.setVisible(R.id.fl_comment_audio, false);

        final CircleImageView avatarImageView = holder.getView(R.id.image_comment_avatar);
        final ImageView pictureImageView = holder.getView(R.id.image_comment_picture);
        final ImageView audioImageView = holder.getView(R.id.image_comment_audio);
        final FrameLayout audioFrameLayout = holder.getView(R.id.fl_comment_audio);
        final ImageView playbackImageView = holder.getView(R.id.image_audio_playback);
        final FontTextView timeTextView = holder.getView(R.id.font_text_audio_time);
        final CircleProgressBar audioProgressbar = holder.getView(R.id.progress_bar_comment_audio);
        // The bar runs from 0 to 100, the same scale as the comment progress that is checked
        // against 100 further down.
        audioProgressbar.setMaxProgress(100);

        // Only the author of a comment sees its delete action and the divider next to it.
        if (userId.equals(userInfo.getUID())) {
            holder.setVisible(R.id.text_comment_delete, true);
            holder.setVisible(R.id.text_comment_divider, true);
        } else {
            holder.setVisible(R.id.text_comment_delete, false);
            holder.setVisible(R.id.text_comment_divider, false);
        }

        if (!comment.getPicture().equals("0")) { // 图片评论
            holder.setVisible(R.id.image_comment_picture, true);
            // Both paths are built from PUID, MID and the comment ID, so a given comment always
            // maps to the same local files; a non-numeric comment ID makes parseInt throw
            // NumberFormatException.
            final String picturePath = FileUtils.getDownloadPicturePath(PUID, MID, "0",
                    Integer.parseInt(comment.getCID()), Constants.CMD.FILE_TYPE_COMMENT_THUMB);
            final String originPicturePath = FileUtils.getDownloadPicturePath(PUID, MID, "0",
                    Integer.parseInt(comment.getCID()), Constants.CMD.FILE_TYPE_COMMENT_ORIGIN);
            // When isUpload is true the picture is drawn from the path in getIsUploadPictures;
            // otherwise both sizes are requested and the view is drawn from the download paths.
            if (comment.isUpload()) {
                //预览
                final String isUploadPictures = comment.getIsUploadPictures();
                // The target unit is the screen width minus 110dp, divided by three. Example: a
                // 1080px screen at density 3 gives (1080 - 330) / 3 = 250, so the long side
                // becomes 500px.
                int expect = (DimenUtility.getScreenWidth(mContext) - DimenUtility.dp2px(mContext, 110)) / 3;
                int[] imageWH = BitmapUtil.inJustDecodeBounds(isUploadPictures);
                // The longer side is fixed at 2 * expect and the other side is scaled by the same
                // ratio; a 2000x1000 image with expect 250 becomes 500x250 (ratio 0.25).
                if (imageWH[0] > imageWH[1]) { // 宽大于高
                    final ViewGroup.LayoutParams imageLayoutParams = pictureImageView.getLayoutParams();
                    imageLayoutParams.width = expect * 2;
                    float bili = imageLayoutParams.width * 1.0f / imageWH[0] * 1.0f;
                    imageLayoutParams.height = (int) (imageWH[1] * bili);
                    pictureImageView.setLayoutParams(imageLayoutParams);
                    // When the file is missing the view is cleared and its tap listener removed,
                    // so no earlier image or tap target stays on it.
                    if (new File(isUploadPictures).exists()) {
                        Glide.with(mContext).load(new File(isUploadPictures))
                                .override(imageLayoutParams.width, imageLayoutParams.height)
                                .centerCrop()
                                .into(pictureImageView);
                        pictureImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentLargeImageActivity.openActivity((Activity) mContext, isUploadPictures, MID, PUID, comment.getCID());
                            }
                        });
                    } else {
                        pictureImageView.setImageDrawable(null);
                        pictureImageView.setOnClickListener(null);
                    }
                } else { // 宽小于等于高
                    // Portrait or square: the height is fixed at 2 * expect instead, so a
                    // 1000x2000 image with expect 250 becomes 250x500.
                    final ViewGroup.LayoutParams imageLayoutParams = pictureImageView.getLayoutParams();
                    imageLayoutParams.height = expect * 2;
                    float bili = imageLayoutParams.height * 1.0f / imageWH[1] * 1.0f;
                    imageLayoutParams.width = (int) (imageWH[0] * bili);
                    pictureImageView.setLayoutParams(imageLayoutParams);
                    if (new File(isUploadPictures).exists()) {
                        Glide.with(mContext).load(new File(isUploadPictures))
                                .override(imageLayoutParams.width, imageLayoutParams.height)
                                .centerCrop()
                                .into(pictureImageView);
                        pictureImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentLargeImageActivity.openActivity((Activity) mContext, isUploadPictures, MID, PUID, comment.getCID());
                            }
                        });
                    } else {
                        pictureImageView.setImageDrawable(null);
                        pictureImageView.setOnClickListener(null);
                    }
                }
            } else {
                // Requests both the thumbnail and the original from FileLoader, then sizes and
                // draws from whatever thumbnail file is on disk at this moment.
                FileLoader.getInstance(mContext).loadImage(FileLoader.createCommentRequestFactory(comment, PUID, MID, Constants.CMD.FILE_TYPE_COMMENT_THUMB));
                FileLoader.getInstance(mContext).loadImage(FileLoader.createCommentRequestFactory(comment, PUID, MID, Constants.CMD.FILE_TYPE_COMMENT_ORIGIN));
                int expectWidth = (DimenUtility.getScreenWidth(mContext) - DimenUtility.dp2px(mContext, 110)) / 3;
                // The bounds come from the thumbnail file, so the view's shape follows the
                // thumbnail's proportions.
                int[] imageWH = BitmapUtil.inJustDecodeBounds(picturePath);
                if (imageWH[0] > imageWH[1]) { // 宽大于高
                    final ViewGroup.LayoutParams imageLayoutParams = pictureImageView.getLayoutParams();
                    imageLayoutParams.width = expectWidth * 2;
                    float bili = imageLayoutParams.width * 1.0f / imageWH[0] * 1.0f;
                    imageLayoutParams.height = (int) (imageWH[1] * bili);
                    pictureImageView.setLayoutParams(imageLayoutParams);
                    if (new File(picturePath).exists()) {
                        Glide.with(mContext).load(new File(picturePath))
                                .override(imageLayoutParams.width, imageLayoutParams.height)
                                .centerCrop()
                                .into(pictureImageView);
                        pictureImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentLargeImageActivity.openActivity((Activity) mContext, originPicturePath, MID, PUID, comment.getCID());
                            }
                        });
                    } else {
                        // Without a file only the image is cleared; the tap listener is set
                        // unconditionally below.
                        pictureImageView.setImageDrawable(null);
                    }
                } else { // 宽小于等于高
                    final ViewGroup.LayoutParams imageLayoutParams = pictureImageView.getLayoutParams();
                    imageLayoutParams.height = expectWidth * 2;
                    float bili = imageLayoutParams.height * 1.0f / imageWH[1] * 1.0f;
                    imageLayoutParams.width = (int) (imageWH[0] * bili);
                    pictureImageView.setLayoutParams(imageLayoutParams);
                    if (new File(picturePath).exists()) {
                        Glide.with(mContext).load(new File(picturePath))
                                .override(imageLayoutParams.width, imageLayoutParams.height)
                                .centerCrop()
                                .into(pictureImageView);
                        pictureImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentLargeImageActivity.openActivity((Activity) mContext, originPicturePath, MID, PUID, comment.getCID());
                            }
                        });
                    } else {
                        pictureImageView.setImageDrawable(null);
                    }
                }
                // Replaces the listener set in either branch above, so tapping a downloaded
                // picture row always opens the original-size path, even before its thumbnail
                // exists.
                pictureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentLargeImageActivity.openActivity((Activity) mContext, originPicturePath, MID, PUID, comment.getCID());
                    }
                });
            }
        } else if (!comment.getAudio().equals("0")) {
            audioFrameLayout.setVisibility(View.VISIBLE);
            final ViewGroup.LayoutParams imageLayoutParams = audioImageView.getLayoutParams();
            // The clip bubble's height is 18% of the screen width minus 98dp; a 1080px screen at
            // density 3 gives (1080 - 294) * 0.18 = 141px.
            imageLayoutParams.height = (int) ((DimenUtility.getScreenWidth(mContext) - DimenUtility.dp2px(mContext, 98)) * 0.18f);
            audioImageView.setLayoutParams(imageLayoutParams);
            final String audioPath = FileUtils.getDownloadAudioPath(PUID, MID, "0",
                    Integer.parseInt(comment.getCID()), Constants.CMD.FILE_TYPE_COMMENT_AUDIO);
            // The download path is stored on the comment so that the duration label and
            // startPlayAudioAndSetStatus can read it.
            comment.setLoadAudioPath(audioPath);
            final File audioFile = new File(audioPath);
            // Tap handling: if this row is playing, it pauses; otherwise a local or downloaded
            // clip first stops any other active clip and then plays or resumes, and a missing
            // server clip starts or reports a download.
            audioFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentPlayPosition == position) {
                        pausePlayAudioAndResetStatus(audioImageView, playbackImageView, timeTextView, position);
                    } else {
                        if (comment.isUpload()) {
                            // Stops a clip that is playing elsewhere or one paused on another row;
                            // a clip paused on this row is left alone so that it can be resumed.
                            if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0 && mCurrentPausePosition != position)) {
                                stopCurrentPlay();
                            }
                            startPlayAudioAndSetStatus(audioImageView, playbackImageView, timeTextView, position, commentBean);
                        } else {
                            // No file yet: a path that FileLoader already tracks only gets a
                            // toast, so the same download is not queued twice.
                            if (!audioFile.exists()) {
                                if (FileLoader.getInstance(mContext).isContain(audioPath)) {
                                    Toast.makeText(mContext, "正在下载", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Shows an empty progress bar in place of the play icon and
                                    // queues the audio download for this comment.
                                    audioProgressbar.setVisibility(View.VISIBLE);
                                    audioProgressbar.setProgress(0);
                                    playbackImageView.setVisibility(View.GONE);
                                    FileLoader.getInstance(mContext).loadImage(
                                            new FileLoader.ImageRequest(MID, PUID, "0",
                                                    Integer.parseInt(comment.getCID()), Constants.CMD.FILE_TYPE_COMMENT_AUDIO));
                                }
                            } else {
                                if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0 && mCurrentPausePosition != position)) {
                                    stopCurrentPlay();
                                }
                                startPlayAudioAndSetStatus(audioImageView, playbackImageView, timeTextView, position, commentBean);
                            }
                        }
                    }
                }
            });
            // Shows a download in progress on every bind, reading the current percentage from
            // FileLoader by path.
            if (FileLoader.getInstance(mContext).isContain(audioPath)) {
                audioProgressbar.setVisibility(View.VISIBLE);
                audioProgressbar.setProgress(FileLoader.getInstance(mContext).getProgress(audioPath));
            } else {
                audioProgressbar.setVisibility(View.GONE);
                audioProgressbar.setProgress(0);
            }
            // Once the file exists or the comment reports 100, the bar gives way to the play icon,
            // and the label shows the clip length read from the downloaded file.
            if (audioFile.exists() || comment.getProgress() == 100) {
                audioProgressbar.setVisibility(View.GONE);
                audioProgressbar.setProgress(0);
                playbackImageView.setVisibility(View.VISIBLE);
                timeTextView.setText(Utils.stringForTime((FileSizeUtil.getVideoLength(comment.getLoadAudioPath()))));
            } else {
                timeTextView.setText("");
            }
            // Only the row that is currently playing keeps its animation; other rows get the
            // static audio image.
            if (mCurrentPlayPosition != position) {
                audioImageView.setImageResource(R.drawable.feed_audio);
            }
            audioImageView.setVisibility(View.VISIBLE);
        } else {
            // Plain text comment: only the words view is shown.
            holder.setVisible(R.id.text_comment_content_words, true);
        }
        holder.setOnClickListener(R.id.text_comment_replay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onReplyAction(commentBean);
                }
            }
        });
        holder.setOnClickListener(R.id.text_comment_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleteAction(commentBean);
                }
            }
        });
        // Tapping your own avatar does nothing; any other author's profile opens with the UID held
        // by UserService.
        holder.setOnClickListener(R.id.ll_comment_avatar_wrapper, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userId.equals(userInfo.getUID())) {//查看他人资料
                    ProfileActivity.openActivity((Activity) mContext, UserService.getInstance(mContext).getUID(), userInfo);
                }
            }
        });
        UserService.loadUserAvatar(avatarImageView, userInfo);
    }

    /**
     * Playback state shared by the whole list: at most one row plays and at most one row is
     * paused, both tracked by adapter position, with -1 meaning none.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private int mCurrentPlayPosition = -1;
    private int mCurrentPausePosition = -1;
    /**
     * Views of the row that last started playing, kept so that stopCurrentPlay can reset them
     * without a ViewHolder.
     */
    private ImageView mCurrentPlayView;
    private ImageView mCurrentAnimationView;
    private FontTextView mTimeTextView;

    /**
     * Entry point for the host and the completion listener: pauses and releases the player, then
     * resets the last playing row's views and both positions.
     */
    public void stopCurrentPlay() {
        if (mCurrentPlayPosition >= 0) {
        }
        stopPlayAudioAndResetStatus(mCurrentAnimationView, mCurrentPlayView, mTimeTextView);
    }

    private void stopPlayAudioAndResetStatus(ImageView animationView, ImageView imageView, FontTextView fontTextView) {
        MediaController.pause();
        MediaController.release();
        if (animationView != null) {
            Drawable pictureDrawable = animationView.getDrawable();
            if (animationView != null) {
                if (pictureDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) pictureDrawable).stop();
                }
            }
            animationView.setImageResource(R.drawable.feed_audio);
        }
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_play_play);
        }
        if (fontTextView != null) {
            fontTextView.setVisibility(View.VISIBLE);
        }
        // With both positions cleared, the next start on any row goes through playSound rather
        // than resume.
        mCurrentPlayPosition = -1;
        mCurrentPausePosition = -1;
    }

    /**
     * Pauses without releasing and records this row in mCurrentPausePosition, so a later tap on
     * the same row calls MediaController.resume.
     */
    private void pausePlayAudioAndResetStatus(ImageView animationView, ImageView imageView, FontTextView fontTextView, int position) {
        MediaController.pause();
        if (animationView != null) {
            Drawable pictureDrawable = animationView.getDrawable();
            if (animationView != null) {
                if (pictureDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) pictureDrawable).stop();
                }
            }
            animationView.setImageResource(R.drawable.feed_audio);
        }
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_play_pause);
        }
        if (fontTextView != null) {
            fontTextView.setVisibility(View.VISIBLE);
        }
        mCurrentPlayPosition = -1;
        mCurrentPausePosition = position;
    }

    /**
     * Records this row as playing, swaps the bubble to the play animation and hides the play icon
     * and time label while it runs.
     */
    private void startPlayAudioAndSetStatus(ImageView animationView, ImageView imageView, FontTextView fontTextView, int position, CommentBean memoBean) {
        mCurrentAnimationView = animationView;
        mCurrentPlayPosition = position;
        mCurrentPlayView = imageView;
        mTimeTextView = fontTextView;
        mCurrentAnimationView.setImageResource(R.drawable.animation_audio_play);
        // Expects animation_audio_play to resolve to an AnimationDrawable; any other drawable type
        // there makes this cast throw ClassCastException.
        AnimationDrawable animation = (AnimationDrawable) mCurrentAnimationView.getDrawable();
        animation.start();
        mCurrentPlayView.setVisibility(View.GONE);
        mTimeTextView.setVisibility(View.GONE);
        // Resumes only if this exact row is the paused one; any other row starts fresh.
        if (mCurrentPausePosition == position) {
            MediaController.resume();
        } else {
            String path;
            // A non-empty local upload path takes precedence over the download path stored during
            // binding.
            if (!TextUtils.isEmpty(memoBean.getComment().getIsUploadAudio())) {
                path = memoBean.getComment().getIsUploadAudio();
            } else {
                path = memoBean.getComment().getLoadAudioPath();
            }
            MediaController.playSound(path, mCompletionListener);
        }
    }
}
