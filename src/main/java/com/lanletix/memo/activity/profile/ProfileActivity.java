/*
 * Shows another user's profile and lets the signed-in user follow or unfollow them, open a chat,
 * report them or expand a panel of their favourite stories. openActivity passes the user object, a
 * user id and a from-chat flag, which onReceiveIntent reads back. initializeView then loads the
 * cached relationship and draws everything through setupUserInfo. A follow click goes to
 * sendFollowActionRequest, and handleFollowResult applies the server reply: it updates counts,
 * writes the relationship to CacheService and posts a FollowEvent, which this same activity
 * receives and redraws from. EventBus registration lasts from onCreateViewAfter to onDestroy, so
 * both subscriber methods fire only in that window.
 */
package com.lanletix.memo.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;
import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.SendFollowRequestActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.base.ReportActivity;
import com.lanletix.memo.activity.chat.ChatActivity;
import com.lanletix.memo.activity.relation.RelationshipSettingActivity;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.event.FollowEvent;
import com.lanletix.memo.event.FollowEventForChat;
import com.lanletix.memo.event.UseEvent;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.ImageCache;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.view.PopupWindowMenu;
import com.lanletix.memo.widget.TheAlertDialog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends BaseActivity {
    private Logger logger = Logger.getLogger(ProfileActivity.class);
    @Bind(R.id.text_profile_user)
    TextView mQueryUserNameTextView;
    @Bind(R.id.image_profile_avatar)
    CircleImageView mQueryUserAvatarImageView;
    @Bind(R.id.fl_profile_fragment_container)
    FrameLayout mFragmentContainerLayout;
    @Bind(R.id.text_profile_relationship_status)
    TextView mRelationshipStatusTextView;
    @Bind(R.id.image_menu_gender)
    ImageView mGenderImageView;
    @Bind(R.id.text_profile_signature)
    TextView mProfileSignatureTextView;
    @Bind(R.id.image_expand)
    ImageButton mExpandArrow;
    @Bind(R.id.text_profile_follower)
    TextView mTextFollowers;
    @Bind(R.id.ll_profile_chat)
    LinearLayout mProfileChatImageButton;
    @Bind(R.id.image_user_profile_down_tip)
    ImageView mDownTipImageView;

    /**
     * Request code for SendFollowRequestActivity. onActivityResult matches it to show the dialog
     * confirming that a verification request was sent.
     */
    public static final int REQUEST_CODE_SEND_WORDS = 100;

    /**
     * Cached relationship with the viewed user, or null when the cache holds none; setupUserInfo
     * treats null the same as relationship "0".
     */
    private FollowerBean mCurrFollowerRelationshipBean;
    /**
     * The viewed user taken from the intent. Most methods dereference it without a null check, so
     * callers must supply it.
     */
    private UserInfoBean mCurrQueryUser;

    /**
     * 查询的用户是否和请求的用户建立了关注关系,被关注和相互关注都算
     */
    boolean isFollowed;
    /**
     * 是否是从聊天界面跳转到详情界面的
     */
    boolean isFormChatUI;

    /**
     * Relationship code last drawn by setupUserInfo, "0" when nothing is cached. Its only reader
     * is the report menu item, which passes it to ReportActivity.
     */
    private String mCurrRelationshipState = "0";

    public static void openActivity(Activity context, String uid, UserInfoBean user) {
        openActivity(context, uid, user, false);
    }

    /**
     * The extra keys written here must match the ones read in onReceiveIntent. The shorter
     * overload passes false, so a chat click then opens ChatActivity instead of finishing.
     */
    public static void openActivity(Activity context, String uid, UserInfoBean user, boolean isFormChat) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("userId", uid);
        intent.putExtra("user", user);
        intent.putExtra("profileFrom", isFormChat ? true : false);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_user_profile;
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        // Every registered profile screen receives every FollowEvent, including the one this
        // screen posts from handleFollowResult, so only events for the viewed user are applied.
        // The bean is re-read from CacheService, which handleFollowResult updates before posting.
        // The follower count carried by the event then replaces the local one before the redraw.
        if (event.UID.equals(mCurrQueryUser.getUID())) {

            mCurrFollowerRelationshipBean = CacheService.getInstance(this).getFollowerByUID(mCurrQueryUser.getUID());
            if (mCurrFollowerRelationshipBean != null) {
                Log.d("TAG", mCurrFollowerRelationshipBean.toString());
            }
            mCurrQueryUser.setFollowedNum(event.followedNum);
            setupUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // Here UIDs are compared as ints, unlike the string comparison in onFollowEvent. Only an
        // avatar file for the viewed user triggers a redraw, which lets setupUserInfo pick up the
        // new picture.
        if (event.fileHeader.UID == mCurrQueryUser.getUIDInteger()) {
            if (event.fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR) {
                setupUserInfo();
            }
        }
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        mCurrQueryUser = intent.getParcelableExtra("user");
        // userId is the id sent as UID in follow requests and passed to the report,
        // relationship-settings and send-request screens. The viewed user's own id comes from
        // mCurrQueryUser instead.
        userId = intent.getStringExtra("userId");
        isFormChatUI = intent.getBooleanExtra("profileFrom", false);
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);

        setNavigationCenter("用户信息");
        // The first call sets the toolbar icon and the second sets its click listener. The menu
        // lists relationship settings only while isFollowed is true, so any index other than 0 can
        // only be chosen in that case.
        setNavigationRight(R.drawable.ic_toolbar_more);
        setNavigationRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] titles;
                if (isFollowed) {
                    titles = new String[]{"举报", "关系设置"};
                } else {
                    titles = new String[]{"举报"};
                }
                PopupWindowMenu popWindow = new PopupWindowMenu(ProfileActivity.this, titles,
                        new PopupWindowMenu.OnItemClickListener() {
                            @Override
                            public void onMenuItemClick(int index) {
                                if (index == 0) {
                                    ReportActivity.openActivity(ProfileActivity.this, userId, mCurrQueryUser.getUID(), mCurrQueryUser.getUserName(), mCurrRelationshipState);
                                } else {
                                    RelationshipSettingActivity.openActivity(ProfileActivity.this, mCurrQueryUser, userId);
                                }
                            }
                        });
                popWindow.showPopupWindow(mNavigationRightIcon);
            }
        });
        // The bean is read from the cache before setupUserInfo, so the relationship label and chat
        // row match the stored state on first draw.
        mCurrFollowerRelationshipBean = CacheService.getInstance(this).getFollowerByUID(mCurrQueryUser.getUID());
        if (mCurrFollowerRelationshipBean != null) {

        }
        // The scrollbar together with ScrollingMovementMethod lets a long signature scroll inside
        // its text view.
        mProfileSignatureTextView.setVerticalScrollBarEnabled(true);
        mProfileSignatureTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setupUserInfo();
        // This runs after the first draw, which used whatever avatar was already available.
        tryReloadUserAvatar();
    }

    private void tryReloadUserAvatar() {
        // Deleting the local file and dropping the ImageCache entry for the same path means the
        // following FileLoader request cannot reuse the old picture from either place. Users
        // without an avatar skip all of this.
        if (mCurrQueryUser != null && mCurrQueryUser.isSetupAvatar()) {
            String loadAvatarPath = mCurrQueryUser.getLoadAvatarPath();
            File file = new File(loadAvatarPath);
            if (file.exists()) {
                file.delete();
            }

            ImageCache.getInstance().remove(loadAvatarPath);
            FileLoader.getInstance(this).loadImage(FileLoader.createRequestFactory(mCurrQueryUser,Constants.CMD.FILE_TYPE_AVATAR));
        }
    }

    @OnClick({R.id.image_expand, R.id.fl_profile_relationship_status, R.id.ll_profile_chat, R.id.image_profile_avatar})
    public void onViewClick(View view) {
        // Toggles the favourite-stories panel across three states. If it was never added, it is
        // created once under its tag; if hidden, it is shown; if visible, it is hidden. The down
        // tip is hidden whenever the panel is visible.
        if (view.getId() == R.id.image_expand) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag(ProfileFavoriteStoryFragment.TAG);
            if (fragment == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_profile_fragment_container,
                                ProfileFavoriteStoryFragment
                                        .newInstance(mCurrQueryUser.getUID()),
                                ProfileFavoriteStoryFragment.TAG).commit();
                // Rotating to 180 minus the current angle flips the arrow each time: 0 becomes 180
                // and 180 becomes 0.
                mExpandArrow
                        .animate()
                        .rotation(180 - mExpandArrow.getRotation()).setDuration(300)
                        .start();
                mDownTipImageView.setVisibility(View.GONE);
            } else if (fragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().show(fragment).commit();
                mExpandArrow
                        .animate()
                        .rotation(180 - mExpandArrow.getRotation()).setDuration(300)
                        .start();
                mDownTipImageView.setVisibility(View.GONE);
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                mExpandArrow
                        .animate()
                        .rotation(180 - mExpandArrow.getRotation()).setDuration(300)
                        .start();
                mDownTipImageView.setVisibility(View.VISIBLE);
            }

        } else if (view.getId() == R.id.fl_profile_relationship_status) {
            // Unfollowing needs confirmation: only the second dialog option, at index 1, sends
            // request 0.
            if (isFollowed) {
                new TheAlertDialog.Builder(ProfileActivity.this).setTitle("真的确定取消对'" + mCurrQueryUser.getUserName() + "'的关注吗？").setOthers(new String[]{"放弃", "确定"}, new TheAlertDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        if (pos == 1) {
                            sendFollowActionRequest(0);
                        }
                    }
                }).builder().show();
            } else {
                // 查询的用户授权了
                if (mCurrQueryUser.isAuthentication()) {
                    // An authenticated user is followed at once with request 1 and no choice is
                    // shown. Otherwise the action sheet sends index + 1, so its first option sends
                    // 1 and its second sends 2.
                    sendFollowActionRequest(1);
                } else {
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("悄悄关注", "普通关注")
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                }

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    sendFollowActionRequest(index + 1);
                                }
                            }).show();
                }
            }
        } else if (view.getId() == R.id.ll_profile_chat) {
            // When this screen was opened from chat, finishing it returns to that chat rather than
            // starting another ChatActivity.
            if (isFormChatUI) {
                finish();
            } else {
                ChatActivity.openActivity(ProfileActivity.this, mCurrQueryUser);
            }
        } else if (view.getId() == R.id.image_profile_avatar) {
            // Tapping the avatar deletes the file at the load path, as tryReloadUserAvatar does,
            // and then opens AvatarImageActivity for the viewed user. For users without an avatar
            // the tap does nothing.
            if (mCurrQueryUser.isSetupAvatar()) {
                String loadAvatarPath = mCurrQueryUser.getLoadAvatarPath();
                File file = new File(loadAvatarPath);
                if (file.exists()) {
                    file.delete();
                }
                AvatarImageActivity.openActivity(ProfileActivity.this,mCurrQueryUser.getUID());
            }
        }
    }


    /**
     * 发送关注或取消关注请求
     */
    private void sendFollowActionRequest(int request) {
        // The progress indicator is dismissed in both callbacks. The request value is 0 to
        // unfollow, or 1 or 2 as chosen in onViewClick. A failure only dismisses the progress,
        // with no message and no state change.
        showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.RELATIONSHIP)// 发送关注请求
                .setParamter("UID", userId) //设置当前登陆用户ID
                .setParamter("PUID", mCurrQueryUser.getUID())// 设置被查询用户的ID
                .setParamter("Request", String.valueOf(request)) //根据用户的选择 设置是否关注该用户
                .setParamter("Words", "")
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // The reply is turned into its string form and parsed into a FollowerBean
                        // before handling.
                        FollowerBean follower = JsonParse.getSingleOBj(object.toString(), FollowerBean.class);
                        handleFollowResult(follower);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                    }
                }).build());

    }

    /**
     * 设置用户相关信息
     */
    private void setupUserInfo() {
        // Relationships "1" and "2" both mark the user as followed and show the unfollow label,
        // but only "2" shows the chat row. Any other value, or no cached bean, shows the follow
        // label with chat hidden. For example, a cached "2" gives isFollowed true and a visible
        // chat row.
        if (mCurrFollowerRelationshipBean != null) {
            String relationship = mCurrFollowerRelationshipBean.getRelationship();
            if (relationship.equals("1")) {// 被关注 可取消关注
                mRelationshipStatusTextView.setText("取消关注");
                mProfileChatImageButton.setVisibility(View.GONE);
                isFollowed = true;
            } else if ("2".equals(relationship)) {// 相互关注 可取消关注 并且可聊天
                mRelationshipStatusTextView.setText("取消关注");
                mProfileChatImageButton.setVisibility(View.VISIBLE);
                isFollowed = true;
            } else { // 不关注
                mProfileChatImageButton.setVisibility(View.GONE);
                mRelationshipStatusTextView.setText("关注");
                isFollowed = false;
            }
            mCurrRelationshipState = relationship;
        } else {
            mProfileChatImageButton.setVisibility(View.GONE);
            mRelationshipStatusTextView.setText("关注");
            isFollowed = false;
            mCurrRelationshipState = "0";
        }

        mQueryUserNameTextView.setText(mCurrQueryUser.getUserName());
        mProfileSignatureTextView.setText(mCurrQueryUser.getSignature());
        mTextFollowers.setText(mCurrQueryUser.getFollowedNum());

        // UserService fills the avatar and gender views from the same user object, which makes
        // this method the redraw path after a new avatar file arrives.
        UserService.loadUserAvatar(mQueryUserAvatarImageView, mCurrQueryUser);
        UserService.loadUserGender(mGenderImageView, mCurrQueryUser);
    }

    /**
     * 处理发送关注请求后服务器返回的数据
     */
    private void handleFollowResult(FollowerBean follower) {
        // On success the relationship in the reply sets the direction. "1" or "2" adds one to the
        // viewed user's follower count and to the current user's follow count. Any other value
        // subtracts one from each.
        if (follower.isSuccess()) {
            if (mCurrFollowerRelationshipBean == null) {
                mCurrFollowerRelationshipBean = new FollowerBean();
            }

            if ("1".equals(follower.getRelationship()) || "2".equals(follower.getRelationship())) {
                isFollowed = true;
                mCurrQueryUser.performFollowedNumAdd();
                UserService.getInstance(this).getUser().performFollowNumAdd();
                // Only a new follow posts FollowEventForChat for the viewed user; an unfollow
                // posts nothing on this channel.
                EventBus.getDefault().post(new FollowEventForChat(mCurrQueryUser.getUID(), null));
            } else {
                isFollowed = false;
                mCurrQueryUser.performFollowedNumReduce();
                UserService.getInstance(this).getUser().performFollowNumReduce();
            }


            // A bean is created above when none was cached, so this block always has an object to
            // fill. It copies the viewed user's profile and the new relationship into it, with the
            // open and share flags set on and chat muting off.
            mCurrFollowerRelationshipBean.setFollowNum(mCurrQueryUser.getFollowNum());
            mCurrFollowerRelationshipBean.setRelationship(follower.getRelationship());
            mCurrFollowerRelationshipBean.setUID(mCurrQueryUser.getUID());
            mCurrFollowerRelationshipBean.setFollowedNum(mCurrQueryUser.getFollowedNum());
            mCurrFollowerRelationshipBean.setBirthDay(mCurrQueryUser.getBirthDay());
            mCurrFollowerRelationshipBean.setSignature(mCurrQueryUser.getSignature());
            mCurrFollowerRelationshipBean.setPortrait(mCurrQueryUser.getPortrait());
            mCurrFollowerRelationshipBean.setGender(mCurrQueryUser.getGender());
            mCurrFollowerRelationshipBean.setAuthentication(mCurrQueryUser.getAuthentication());
            mCurrFollowerRelationshipBean.setUserName(mCurrQueryUser.getUserName());
            mCurrFollowerRelationshipBean.setAcceptOpenMemo(true);
            mCurrFollowerRelationshipBean.setAcceptShareMemo(true);
            mCurrFollowerRelationshipBean.setMuteChatMsg(false);
            // The cache must be written before FollowEvent is posted, because onFollowEvent reads
            // the bean back from CacheService. The final setupUserInfo also redraws this screen
            // directly.
            CacheService.getInstance(this).replaceFollower(mCurrFollowerRelationshipBean);
            EventBus.getDefault().post(new FollowEvent(mCurrQueryUser.getUID(), mCurrQueryUser.getFollowedNum()));
            EventBus.getDefault().post(new UseEvent());
            setupUserInfo();
        } else {
            // A failed reply is judged by its status. "1" only shows a toast that the request was
            // sent. "2" opens SendFollowRequestActivity for a result under
            // REQUEST_CODE_SEND_WORDS. "3" shows a failure toast, and any other status does
            // nothing.
            if (follower.getStatus().equals("1")) {
                showToast("已发送关注请求");
            } else if (follower.getStatus().equals("2")) { //需要验证，前往发送验证内容界面
                SendFollowRequestActivity.openActivity(this, userId, mCurrQueryUser.getUID(), REQUEST_CODE_SEND_WORDS);
            } else if (follower.getStatus().equals("3")) { // 后台处理错误
                showToast("处理失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return under REQUEST_CODE_SEND_WORDS shows the confirmation dialog;
        // other codes and cancelled results pass silently.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SEND_WORDS) {
            new TheAlertDialog.Builder(ProfileActivity.this)
                    .setTitle("验证请求发送成功,请等待对方的反应")
                    .setOthers(new String[]{"确定"}, null)
                    .builder().show();
        }
    }

}
