/*
 * Builds the side menu: a header for the signed-in user and a column of entries that all route
 * through one click handler. No badge number is kept in a field. Each refresh reads the per-user
 * counters from SharedPreferenceUtility and the chat total from CacheService, and onResume, the
 * badge callback and chat-read events all trigger that same refresh. The fragment is registered
 * with EventBus from onCreate to onDestroy, so user, file and base events reach it while it
 * exists. Logout is a server request first; local data is wiped only after the server reports
 * success.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.CleanCacheActivity;
import com.lanletix.memo.activity.ModifyUserInfoActivity;
import com.lanletix.memo.activity.PrivacyActivity;
import com.lanletix.memo.activity.author.LoginActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.message.ChatConversionListActivity;
import com.lanletix.memo.activity.message.ConnectionMessageListActivity;
import com.lanletix.memo.activity.message.InteractionMessageListActivity;
import com.lanletix.memo.activity.message.MemoShareMessageListActivity;
import com.lanletix.memo.activity.message.SystemMessageListActivity;
import com.lanletix.memo.activity.message.VideoMessageListActivity;
import com.lanletix.memo.activity.relation.FollowerListActivity;
import com.lanletix.memo.activity.setting.AboutActivity;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.event.UseEvent;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.SharedPreferenceUtility;
import com.lanletix.memo.view.IRefreshBadge;
import com.lanletix.memo.widget.TheAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 侧边菜单：the user's avatar and name, the message lists with their badges, follows, settings
 * and logout.
 */
public class MenuFragment extends Fragment implements IRefreshBadge, View.OnClickListener {

    /**
     * Header views, filled by showUser from the stored user.
     */
    private CircleImageView mAvatarImageView;
    private TextView mUserNameTextView;
    private TextView mSignatureTextView;

    /**
     * One badge view per message list; refreshBadges always sets all six together.
     */
    private TextView mConnectionBadgeTextView;
    private TextView mInteractionBadgeTextView;
    private TextView mShareBadgeTextView;
    private TextView mChatBadgeTextView;
    private TextView mSystemBadgeTextView;
    private TextView mVideoBadgeTextView;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, which is longer than the view exists, so
        // handlers can run before onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Requests tagged with this fragment, such as the logout request, are passed to cancel
        // here.
        NetworkClient.getInstance().cancel(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mAvatarImageView = (CircleImageView) view.findViewById(R.id.image_menu_avatar);
        mUserNameTextView = (TextView) view.findViewById(R.id.text_menu_user_name);
        mSignatureTextView = (TextView) view.findViewById(R.id.text_menu_user_signature);
        mConnectionBadgeTextView = (TextView) view.findViewById(R.id.text_menu_connection_badge);
        mInteractionBadgeTextView = (TextView) view.findViewById(R.id.text_menu_interaction_badge);
        mShareBadgeTextView = (TextView) view.findViewById(R.id.text_menu_share_badge);
        mChatBadgeTextView = (TextView) view.findViewById(R.id.text_menu_chat_badge);
        mSystemBadgeTextView = (TextView) view.findViewById(R.id.text_menu_system_badge);
        mVideoBadgeTextView = (TextView) view.findViewById(R.id.text_menu_video_badge);
        // Every entry shares this fragment as its listener, and onClick tells them apart by id. A
        // new entry needs its id here and a branch there. Each id must exist in fragment_menu,
        // because the lookup result is used directly.
        int[] entries = new int[]{R.id.ll_menu_user, R.id.ll_menu_connection, R.id.ll_menu_interaction,
                R.id.ll_menu_share, R.id.ll_menu_chat, R.id.ll_menu_system, R.id.ll_menu_video, R.id.ll_menu_follower,
                R.id.ll_menu_privacy, R.id.ll_menu_clean_cache, R.id.ll_menu_guide, R.id.ll_menu_about,
                R.id.ll_menu_logout};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again when the main screen comes back, after a list screen or the user info screen.
        showUser();
        refreshBadges();
    }

    /**
     * Read on every call, so it follows whichever user is signed in at that moment.
     */
    private String getUID() {
        return UserService.getInstance(getContext()).getUID();
    }

    /**
     * With no stored user it returns early, and the header keeps whatever it showed before.
     */
    private void showUser() {
        UserInfoBean user = UserService.getInstance(getContext()).getUser();
        if (user == null) {
            return;
        }
        mUserNameTextView.setText(user.getUserName());
        mSignatureTextView.setText(user.getSignature());
        UserService.loadMyAvatar(mAvatarImageView, user);
    }

    /**
     * NewMainActivity passes the news of one kind per call and 0 for the others, and the system
     * count it passes is the size of the last batch. The totals are the stored counters, so every
     * badge is read again from them.
     */
    @Override
    public void onRefreshBadge(int interaction, int like, int share, int comment, int appreciate, int noUpdate) {
        refreshBadges();
    }

    private void refreshBadges() {
        // Returns early when the views are not inflated yet, for example when an event or the
        // badge callback arrives before onCreateView.
        if (mConnectionBadgeTextView == null) {
            return;
        }
        String uid = getUID();
        showBadge(mConnectionBadgeTextView, SharedPreferenceUtility.getConnectionBadge(getContext(), uid));
        showBadge(mInteractionBadgeTextView, SharedPreferenceUtility.getInteractionBadge(getContext(), uid));
        showBadge(mShareBadgeTextView, SharedPreferenceUtility.getShareBadge(getContext(), uid));
        showBadge(mSystemBadgeTextView, SharedPreferenceUtility.getSystemNotifyBadge(getContext(), uid));
        showBadge(mVideoBadgeTextView, SharedPreferenceUtility.getVideoGenMsgBadge(getContext(), uid));
        // The chat badge is the total from CacheService, not a preference counter. That is why
        // onClick resets no counter for chat, and why event 34 triggers a refresh instead.
        showBadge(mChatBadgeTextView, CacheService.getInstance(getContext()).getTotalNumber());
    }

    /**
     * A count above 99 shows as "99+", and zero or a negative count hides the badge. For example,
     * 150 shows "99+", 7 shows "7" and 0 hides it.
     */
    private void showBadge(TextView badge, int number) {
        if (number > 0) {
            badge.setText(number > 99 ? "99+" : String.valueOf(number));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UseEvent event) {
        // The event's contents are not used; the user is read again from UserService.
        showUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent event) {
        // 34: a conversation was read in the chat list.
        if (event.getEventCode() == 34) {
            refreshBadges();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // Only an avatar file whose progress has reached 100 and whose owner is the signed-in user
        // refreshes the header. The file header's UID is turned into a string so it can be
        // compared with the stored UID.
        if (event.fileHeader != null && event.progress == 100
                && event.fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR
                && String.valueOf(event.fileHeader.getUID()).equals(getUID())) {
            showUser();
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        String uid = getUID();
        // Each counter is reset before its list opens, so when this screen resumes, onResume
        // already shows the cleared value.
        int id = v.getId();
        // Opening a message list counts its messages as seen, so its badge is cleared here.
        if (id == R.id.ll_menu_user) {
            ModifyUserInfoActivity.openActivity(activity, uid);
        } else if (id == R.id.ll_menu_connection) {
            SharedPreferenceUtility.setConnectionBadge(activity, uid, 0);
            ConnectionMessageListActivity.openActivity(activity, uid);
        } else if (id == R.id.ll_menu_interaction) {
            SharedPreferenceUtility.setInteractionBadge(activity, uid, 0);
            InteractionMessageListActivity.openActivity(activity, uid);
        } else if (id == R.id.ll_menu_share) {
            SharedPreferenceUtility.setShareBadge(activity, uid, 0);
            MemoShareMessageListActivity.openActivity(activity, uid);
        } else if (id == R.id.ll_menu_chat) {
            // Chat has no counter to reset; its badge follows the CacheService total.
            ChatConversionListActivity.openActivity(activity);
        } else if (id == R.id.ll_menu_system) {
            SharedPreferenceUtility.setSystemNotifyBadge(activity, uid, 0);
            SystemMessageListActivity.openActivity(activity, uid);
        } else if (id == R.id.ll_menu_video) {
            SharedPreferenceUtility.setVideoGenMsgBadge(activity, uid, 0);
            VideoMessageListActivity.openActivity(activity, uid);
        } else if (id == R.id.ll_menu_follower) {
            FollowerListActivity.openActivity(activity);
        } else if (id == R.id.ll_menu_privacy) {
            PrivacyActivity.openActivity(activity, uid);
        } else if (id == R.id.ll_menu_clean_cache) {
            CleanCacheActivity.openActivity(activity);
        } else if (id == R.id.ll_menu_guide) {
            startActivity(new Intent(activity, GuideListActivity.class));
        } else if (id == R.id.ll_menu_about) {
            AboutActivity.openActivity(activity);
        } else if (id == R.id.ll_menu_logout) {
            // The only extra row sends the logout request whatever position is reported; "取消"
            // closes the dialog with no action.
            new TheAlertDialog.Builder(activity)
                    .setTitle("确定退出当前账号吗？")
                    .setOthers(new String[]{"退出登录"}, new TheAlertDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            sendLogoutRequest();
                        }
                    })
                    .setNegative("取消", null)
                    .builder()
                    .show();
        }
    }

    /**
     * Tells the server, then wipes the local data as NewMainActivity does for a logout pushed by
     * the server and opens the login screen, without that path's "logged in elsewhere" dialog.
     */
    private void sendLogoutRequest() {
        // Cast to BaseActivity for the progress and toast helpers; final so the callbacks can use
        // it.
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.LOGOUT)
                .setParamter("UID", getUID())
                .setTag(this)
                .setResponse(new IResponseExtension() {
                    // A timeout or a failure leaves the user signed in. A timeout shows the
                    // network error toast, while a failure shows the retry message.
                    @Override
                    public void onTimeout() {
                        activity.dismissProgress();
                        activity.showNetErrorToast();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        activity.dismissProgress();
                        BaseBean result = JsonParse.getBaseBean(null, object.toString());
                        // Local data is cleared only on success, through a cast to
                        // NewMainActivity, so logout here requires that host activity. The login
                        // screen is started before the host finishes.
                        if (result.isSuccess()) {
                            ((NewMainActivity) activity).clearLocalData();
                            LoginActivity.openActivity(activity);
                            activity.finish();
                        } else {
                            activity.showToast("退出失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        activity.dismissProgress();
                        activity.showToast("退出失败，请稍后重试");
                    }
                }).build());
    }
}
