/*
 * Runs the app's main screen: a two-page pager (favorite stories and nearby stories), a sliding
 * left menu, a bottom menu for creating stories, and a toolbar whose navigation icon carries a
 * message badge. At startup a Handler chains three network fetches, user profile then followers
 * then relationship circles, and caches their results locally. BaseEvents arriving over EventBus
 * either update badge counts or relaunch this activity with a clear action, which shows a dialog,
 * wipes local data and returns to login. The creation buttons open pickers or recorders. Their
 * results come back in onActivityResult and are packed into a Bundle for CreateStoryActivity,
 * together with a background type taken from the visible page.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.AudioRecordActivity;
import com.lanletix.memo.activity.GuideUserActivity;
import com.lanletix.memo.activity.WebViewActivity;
import com.lanletix.memo.activity.author.LoginActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.post.CreateStoryActivity;
import com.lanletix.memo.dao.FollowerDao;
import com.lanletix.memo.dao.MessageDao;
import com.lanletix.memo.dao.RelationshipCircleDao;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.ClearEvent;
import com.lanletix.memo.event.UseEvent;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.RelationshipCircleBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.po.VideoResult;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.BitmapUtil;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.tools.SharedPreferenceUtility;
import com.lanletix.memo.ui.record.MediaRecorderActivity;
import com.lanletix.memo.view.BottomMenuView;
import com.lanletix.memo.view.PopupWindowMenu2;
import com.lanletix.memo.view.slide.SlidingMenu;
import com.lanletix.memo.widget.BanScrollViewPager;
import com.lanletix.memo.widget.MainRootView;
import com.lanletix.memo.widget.TheAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMainActivity extends BaseActivity {

    private Logger logger = Logger.getLogger(NewMainActivity.class);

    /**
     * Message code for the first step of the startup fetch chain. DispatchOperationHandler maps it
     * to sendFetchUserInfoRequest, and that request's success handler then queues
     * SEND_FOLLOWER_INFO_REQUEST.
     */
    private static final int SEND_USER_INFO_REQUEST = 100;

    /**
     * Sort rules passed to NearbyStoryFragment.doSearchWithRule, indexed by the popup position.
     * Index 0 is also the rule the nearby page is created with, which is why mSelectedIndex starts
     * at 0.
     */
    private static final String[] SEARCH_RULE = new String[]{"0", "1"};
    private static final String[] SEARCH_RULE_TEXT = new String[]{"最近更新的回忆", "最受欢迎的回忆"};
    /**
     * Labels for the picture and video action sheets. The clicked index into these arrays chooses
     * between the gallery and the camera or recorder.
     */
    private static final String[] ACTION_PICTURE = new String[]{"相册", "拍照"};
    private static final String[] ACTION_VIDEO = new String[]{"相册", "拍摄"};

    /**
     * Each listener is created once, so the page-change callback can swap the toolbar's right
     * action between the search and sort listeners without allocating new ones.
     */
    private SearchClickListener mSearchClickListener = new SearchClickListener();
    private ActionSheetClickListener mActionSheetClickListener = new ActionSheetClickListener();
    private PictureActionSheetClickListener mPictureActionSheetClickListener = new PictureActionSheetClickListener();
    private VideoActionSheetClickListener mVideoActionSheetClickListener = new VideoActionSheetClickListener();
    private AudioActionSheetClickListener mAudioActionSheetClickListener = new AudioActionSheetClickListener();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Passed to the sort popup each time it opens, and updated to the position the user picks.
     */
    private int mSelectedIndex = 0;//选中的排序规则
    private SlidingMenu menu;

    /**
     * Request codes for startActivityForResult. Both picture flows (gallery and camera) return
     * under REQUEST_CODE_GALLERY, and both video flows return under REQUEST_CODE_RECORD_VIDEO.
     */
    private static final int REQUEST_CODE_GALLERY = 1;//相册
    private static final int REQUEST_CODE_VIDEO = 2;//录制视频
    private static final int REQUEST_CODE_AUDIO = 3;//录音
    private static final int REQUEST_CODE_RECORD_VIDEO = 4;//拍摄视频


    /**
     * These fields are filled by ButterKnife.bind in initializeView and stay null until then. Any
     * code touching them must run after that call.
     */
    @Bind(R.id.view_pager_main)
    BanScrollViewPager mViewPager;


    @Bind(R.id.menu_main_bottom)
    BottomMenuView mBottomMenuView;

    @Bind(R.id.image_main_open_menu)
    ImageView mOpenMenuImageView;

    @Bind(R.id.ll_main_root)
    MainRootView mMainRootContainer;

    @Bind(R.id.ll_post_tip)
    LinearLayout mPostTipView;

    @Bind(R.id.check_box_tip)
    CheckBox mTipCheckBox;

    /**
     * When true, tapping the open-menu button toggles the posting tip instead of opening the
     * bottom menu. It is read from preferences in onCreateViewAfter and set to false once the user
     * ticks the tip's check box.
     */
    private boolean isShowTip;

    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, NewMainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_new_main;
    }

    /**
     * Registers for EventBus, clears all notifications and creates the fetch handler, then
     * branches on DaemonService.sStatus. For "2" or "1" it drops any queued handler messages,
     * calls clearResponseCallback and relaunches itself with CLEAR_ACTION_35 or CLEAR_ACTION_51,
     * so that handleActionIntent can show the matching dialog. For any other status it shows the
     * user guide on first launch and loads the tip flag. In those two relaunch branches isShowTip
     * is not read.
     */
    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        EventBus.getDefault().register(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        mDispatchOperationHandler = new DispatchOperationHandler(this);
        if (DaemonService.sStatus.equals("2")) {
            this.mDispatchOperationHandler.removeCallbacksAndMessages(null);
            NetworkClient.getInstance().clearResponseCallback();
            Intent intent = new Intent(CLEAR_ACTION_35);
            intent.setClass(NewMainActivity.this, NewMainActivity.class);
            startActivity(intent);
        } else if (DaemonService.sStatus.equals("1")) {
            this.mDispatchOperationHandler.removeCallbacksAndMessages(null);
            NetworkClient.getInstance().clearResponseCallback();
            Intent intent = new Intent(CLEAR_ACTION_51);
            intent.setClass(NewMainActivity.this, NewMainActivity.class);
            startActivity(intent);
        } else {
            boolean flag = SharedPreferenceUtility.isAppMainPageOpen(this);
            // The flag is stored right after the guide is opened, so the guide appears only until
            // the flag has been saved once.
            if (flag == false) {//第一次启动App
                GuideUserActivity.openActivity(this, true);
                SharedPreferenceUtility.setAppMainPageOpen(NewMainActivity.this, true);
            }
            isShowTip = SharedPreferenceUtility.getIsShowPostTip(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("回忆收藏");
        setNavigationRight(R.drawable.ic_toolbar_search);
        setNavigationRight(mSearchClickListener);
        menu = new SlidingMenu(this);
        menu.setMode(0);
        menu.setTouchModeAbove(2);
        menu.setTouchModeBehind(0);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shape_menu_shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, 1);
        menu.setMenu(R.layout.fragment_left_menu_container);
        setupContentFragment();
        setupMenuFragment();

        // Whenever the root container reports a cancelled dispatch, an open bottom menu is closed.
        // A menu that is already closed is left alone.
        mMainRootContainer.setEventDetection(new MainRootView.OnEventDetection() {
            @Override
            public void onDispatchCancel(View v, MotionEvent event) {
                if (mBottomMenuView.isOpen()) {
                    mBottomMenuView.close();
                }
            }
        });
    }


    /**
     * Adds MenuFragment only when no fragment with that tag exists, so a fragment the manager
     * restored after recreation is not added a second time. dispatchMessageBadge later looks it up
     * by the same tag.
     */
    private void setupMenuFragment() {
        if (getSupportFragmentManager().findFragmentByTag("MenuFragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fr_menu_container, MenuFragment.newInstance(), "MenuFragment").commit();
        }
    }


    /**
     * The list order matters. Index 0 must hold FavoriteStoryFragment and index 1 must hold
     * NearbyStoryFragment, because getAllCacheQuantity, getCurrentType and the sort popup cast
     * fragments.get(0) and fragments.get(1) to those types.
     */
    private void setupContentFragment() {
        fragments.add(FavoriteStoryFragment.newInstance(UserService.getInstance(this).getUID()));
        fragments.add(NearbyStoryFragment.newInstance(SEARCH_RULE[0]));
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            // Swaps the toolbar for each page. Page 0 shows a search icon that opens
            // SearchStoryActivity; page 1 shows a more icon that opens the sort popup.
            @Override
            public void onPageSelected(int position) {
                setNavigationCenter(position == 0 ? "回忆收藏" : "周边精彩");
                setNavigationRight(position == 0 ? R.drawable.ic_toolbar_search : R.drawable.ic_toolbar_more);
                setNavigationRight(position == 0 ? mSearchClickListener : mActionSheetClickListener);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ClearEvent());
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep it alive. A
     * message that arrives after the activity has been collected is dropped. Each what-code starts
     * one fetch, and the success handlers of the user and follower fetches post the next code.
     */
    private static class DispatchOperationHandler extends Handler {
        WeakReference<NewMainActivity> fragmentInstance = null;

        public DispatchOperationHandler(NewMainActivity fragment) {
            fragmentInstance = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewMainActivity activity = fragmentInstance.get();
            if (activity != null) {
                switch (msg.what) {
                    case SEND_USER_INFO_REQUEST://拉取用户的最新信息
                        activity.sendFetchUserInfoRequest();
                        break;
                    case SEND_FOLLOWER_INFO_REQUEST://拉取关注列表
                        activity.sendFetchFollowerInfoRequest();
                        break;
                    case SEND_RELATIONSHIP_CIRCLE_INFO_REQUEST://拉取关系圈的列表
                        activity.sendFetchRelationshipCircleRequest();
                        break;
                }
            }

        }
    }

    private DispatchOperationHandler mDispatchOperationHandler;
    private FollowerDao mFollowerDao;
    private RelationshipCircleDao mRelationshipCircleDao;

    /**
     * Starts the chain user info, then followers, then relationship circles. It relies on
     * mDispatchOperationHandler having already been created in onCreateViewAfter.
     */
    @Override
    protected void initializeData() {
//        开始拉取自己信息并缓存
        userId = UserService.getInstance(this).getUID();
        mDispatchOperationHandler.sendEmptyMessage(SEND_USER_INFO_REQUEST);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void decorationToolBar(final Toolbar toolbar) {
        super.decorationToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showMenu();
            }
        });
        initWithBadge(toolbar);
    }

    /**
     * 刚开始显示Badge
     */
    private void initWithBadge(Toolbar toolbar) {
        // Adds four per-user counters from preferences to the cached chat count. For example,
        // counters 2, 0, 0, 0 with a chat count of 0 give a total of 2, so the badged bitmap is
        // used. All zeros give the plain icon.
        int connectionBadge = SharedPreferenceUtility.getConnectionBadge(this, UserService.getInstance(this).getUID());
        int interactionBadge = SharedPreferenceUtility.getInteractionBadge(this, UserService.getInstance(this).getUID());
        int shareBadge = SharedPreferenceUtility.getShareBadge(this, UserService.getInstance(this).getUID());
        int systemNotifyBadge = SharedPreferenceUtility.getSystemNotifyBadge(this, UserService.getInstance(this).getUID());
        int chatMessageBadge = CacheService.getInstance(this).getTotalNumber();
        int totalBade = connectionBadge + interactionBadge + shareBadge + systemNotifyBadge + chatMessageBadge;
        if (totalBade > 0) {
            toolbar.setNavigationIcon(BitmapUtil.buildBadgeBitmap(this, R.drawable.ic_toolbar_bread));
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_bread);
        }


    }

    /**
     * 显示消息的badge显示
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyMessageEvent(BaseEvent event) {
        // Codes 5, 6, 7, 8, -7 and 33 (the last handled below) each unbox the event object to an
        // int and pass it in one argument position of dispatchMessageBadge, with zeros in the
        // others. For example, code 6 with a value of 4 calls it with 0, 4, 0, 0, 0, 0. Codes
        // outside both chains do nothing.
        int eventCode = event.getEventCode();
        if (eventCode == 5) {
            int badgeNumber = (int) event.getEventObj();
            dispatchMessageBadge(badgeNumber, 0, 0, 0, 0, 0);
        } else if (eventCode == 6) {
            int badgeNumber = (int) event.getEventObj();
            dispatchMessageBadge(0, badgeNumber, 0, 0, 0, 0);
        } else if (eventCode == 7) {
            int badgeNumber = (int) event.getEventObj();
            dispatchMessageBadge(0, 0, badgeNumber, 0, 0, 0);
        } else if (eventCode == 8) {
            int systemNotifyNumber = (int) event.getEventObj();
            dispatchMessageBadge(0, 0, 0, systemNotifyNumber, 0, 0);
        } else if (eventCode == -7) {
            int allMessageCount = (int) event.getEventObj();
            dispatchMessageBadge(0, 0, 0, 0, 0, allMessageCount);
        }
        // Codes 18, 19 and 35 call clearResponseCallback and send this activity an intent with
        // CLEAR_ACTION, CLEAR_ACTION_51 or CLEAR_ACTION_35 respectively, for handleActionIntent to
        // act on.
        if (eventCode == 18) {
            NetworkClient.getInstance().clearResponseCallback();
            Intent intent = new Intent(CLEAR_ACTION);
            intent.setClass(NewMainActivity.this, NewMainActivity.class);
            startActivity(intent);
        } else if (eventCode == 19) {
            NetworkClient.getInstance().clearResponseCallback();
            Intent intent = new Intent(CLEAR_ACTION_51);
            intent.setClass(NewMainActivity.this, NewMainActivity.class);
            startActivity(intent);
        } else if (eventCode == 35) {
            NetworkClient.getInstance().clearResponseCallback();
            Intent intent = new Intent(CLEAR_ACTION_35);
            intent.setClass(NewMainActivity.this, NewMainActivity.class);
            startActivity(intent);
        } else if (eventCode == 33) {
            int number = (int) event.getEventObj();
            dispatchMessageBadge(0, 0, 0, 0, number, 0);
        }
    }

    /**
     * Intent actions this activity sends to itself. CLEAR_ACTION comes from event code 18.
     * CLEAR_ACTION_51 comes from code 19 or an sStatus of "1". CLEAR_ACTION_35 comes from code 35
     * or an sStatus of "2".
     */
    public static final String CLEAR_ACTION = "clear.action";
    public static final String CLEAR_ACTION_35 = "clear.action.35";
    public static final String CLEAR_ACTION_51 = "clear.action.51";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleActionIntent(intent);
    }

    /**
     * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
     * first press always shows the toast.
     */
    long exitTime;//退出程序按钮按下的时间

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A press at 10000 ms shows the toast and stores 10000. A
        // press at 11500 ms gives 1500, which is not over 2000, so Glide's memory cache is cleared
        // and the default back action runs. A press at 13000 ms would instead give 3000 and start
        // the cycle again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            NewMainActivity.this.showToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            Glide.get(this).clearMemory();
            super.onBackPressed();
        }
    }

    /**
     * Each dialog's button sets this flag before the dialog dismisses itself. That way the dismiss
     * listener, which also fires after a button click, does not clear data and open LoginActivity
     * a second time.
     */
    boolean isClick = false;

    /**
     * Each of the three actions shows a non-cancelable dialog. Its button clears local data, opens
     * LoginActivity and finishes this activity, and the dismiss listener repeats those steps when
     * the dialog closes without the button. The two session dialogs also reset
     * DaemonService.sStatus to "0"; the CLEAR_ACTION_35 dialog leaves it unchanged.
     */
    private void handleActionIntent(Intent intent) {
//        登陆异常时候的操作
        if (CLEAR_ACTION.equals(intent.getAction())) {
            new AlertDialog.Builder(this).setTitle("下线通知").setMessage("你的账号已在其他的设备登录").
                    setCancelable(false).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DaemonService.sStatus = "0";
                    isClick = true;
                    clearLocalData();//清除本地任何数据
                    LoginActivity.openActivity(NewMainActivity.this);
                    NewMainActivity.this.finish();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isClick) {
                        DaemonService.sStatus = "0";
                        clearLocalData();
                        LoginActivity.openActivity(NewMainActivity.this);
                        NewMainActivity.this.finish();
                    }
                }
            }).create().show();
        } else if (CLEAR_ACTION_51.equals(intent.getAction())) {//登录异常
            new AlertDialog.Builder(this).setTitle("登录异常").setMessage("你的账号可能在其他的设备上登录过,请重新登录")
                    .setCancelable(false).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DaemonService.sStatus = "0";
                    clearLocalData();
                    isClick = true;
                    LoginActivity.openActivity(NewMainActivity.this);
                    NewMainActivity.this.finish();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isClick) {
                        DaemonService.sStatus = "0";
                        clearLocalData();
                        LoginActivity.openActivity(NewMainActivity.this);
                        NewMainActivity.this.finish();
                    }
                }
            }).create().show();
        } else if (CLEAR_ACTION_35.equals(intent.getAction())) {//版本过低
            new AlertDialog.Builder(this).setTitle("登录异常").setMessage("你当前的版本过低，请更新之后在登录")
                    .setCancelable(false).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearLocalData();
                    isClick = true;
                    LoginActivity.openActivity(NewMainActivity.this);
                    NewMainActivity.this.finish();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isClick) {
                        clearLocalData();
                        LoginActivity.openActivity(NewMainActivity.this);
                        NewMainActivity.this.finish();
                    }
                }
            }).create().show();
        }
    }


    /**
     * Wipes cached memos, followers, messages, relationship circles and chat data, then zeroes the
     * four stored badge counters. The user is cleared last: the DAOs and the badge keys are built
     * from the current UID, so UserService.clear must stay after them.
     */
    void clearLocalData() {
        CacheService.getInstance(this).clearLocalMemoTable();
        CacheService.getInstance(this).clearCacheMemoTable();
        CacheService.getInstance(this).clearFollowerTable();
        MessageDao messageDao = new MessageDao(this, UserService.getInstance(this).getUID());
        messageDao.clearAllMessage();
        RelationshipCircleDao mRelationshipCircleDao = new RelationshipCircleDao(this, UserService.getInstance(this).getUID());
        mRelationshipCircleDao.clearAll();
        CacheService.getInstance(this).clearChatTable();
        CacheService.getInstance(this).clearConversionTable();
        CacheService.getInstance(this).clearChatNumber();
        CacheService.getInstance(this).clear();
        userId = UserService.getInstance(this).getUID();
        SharedPreferenceUtility.setConnectionBadge(this, userId, 0);
        SharedPreferenceUtility.setShareBadge(this, userId, 0);
        SharedPreferenceUtility.setInteractionBadge(this, userId, 0);
        SharedPreferenceUtility.setSystemNotifyBadge(this, userId, 0);
        UserService.getInstance(this).clear();
    }

    /**
     * Sets the badged navigation icon unconditionally, even when every count is 0, then forwards
     * all six values to MenuFragment if one with that tag has been added. Without the fragment,
     * only the icon changes.
     */
    private void dispatchMessageBadge(int badgeCircle, int badgeInteraction, int badgeCircleMessage, int badgeNewShare, int badgeSystemNotify, int AllMessageCount) {
        mToolbar.setNavigationIcon(BitmapUtil.buildBadgeBitmap(this, R.drawable.ic_toolbar_bread));
        if (getSupportFragmentManager().findFragmentByTag("MenuFragment") != null) {
            MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag("MenuFragment");
            menuFragment.onRefreshBadge(badgeCircle, badgeInteraction, badgeCircleMessage, badgeNewShare, badgeSystemNotify, AllMessageCount);
        }
    }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SearchStoryActivity.openActivity(NewMainActivity.this);
        }
    }

    /**
     * Shows the sort popup anchored at the toolbar's right icon, passing the current choice.
     * Picking position p reruns the nearby search with SEARCH_RULE[p] and remembers p. For
     * example, picking the second entry searches with "1", and the next popup opens with index 1.
     */
    private class ActionSheetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PopupWindowMenu2 popWindow = new PopupWindowMenu2(NewMainActivity.this, mSelectedIndex, new PopupWindowMenu2.OnItemClickListener() { //显示窗口
                @Override
                public void onMenuItemClick(int position) {
                    NearbyStoryFragment f = (NearbyStoryFragment) fragments.get(1);
                    f.doSearchWithRule(SEARCH_RULE[position]);
                    mSelectedIndex = position;
                }
            });
            popWindow.showPopupWindow(mNavigationRightIcon);
        }
    }

    /**
     * Index 0 opens the photo grid with a limit of 12 photos; any other index opens the camera.
     * Both use REQUEST_CODE_GALLERY, so onActivityResult sends either result to doReceivePicture.
     */
    private class PictureActionSheetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ActionSheet.createBuilder(NewMainActivity.this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles(ACTION_PICTURE)
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            int MAX_SHOW_COUNT = 12;
                            if (index == 0)
                                PhotoGridActivity.openActivity(NewMainActivity.this, MAX_SHOW_COUNT, REQUEST_CODE_GALLERY, true);
                            else
                                PhotoGridActivity.openCamera(NewMainActivity.this, REQUEST_CODE_GALLERY, true);
                        }
                    }).show();
        }
    }

    /**
     * Both choices start MediaRecorderActivity under REQUEST_CODE_RECORD_VIDEO. Index 1, the
     * second ACTION_VIDEO label, starts it with no action; index 0 sets the action
     * "actioni.go.gallery". Either result goes to doReceiveVideoFromRecord.
     */
    private class VideoActionSheetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ActionSheet.createBuilder(NewMainActivity.this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles(ACTION_VIDEO)
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if (index == 1) {
                                startRecordActivity();
                            } else {
                                Intent intent = new Intent(NewMainActivity.this, MediaRecorderActivity.class);
                                intent.setAction("actioni.go.gallery");
                                startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
                            }

                        }
                    }).show();
        }
    }

    /**
     * Forwards to newStartRecordActivity, which starts MediaRecorderActivity with no action set,
     * so the recorder's default path is used.
     */
    private void startRecordActivity() {
        newStartRecordActivity();
    }

    private void newStartRecordActivity() {
        startActivityForResult(new Intent(NewMainActivity.this, MediaRecorderActivity.class), REQUEST_CODE_RECORD_VIDEO);
    }


    /**
     * Opens AudioRecordActivity under REQUEST_CODE_AUDIO, and a RESULT_OK result reaches
     * doReceiveAudio.
     */
    private class AudioActionSheetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AudioRecordActivity.openActivity(NewMainActivity.this, REQUEST_CODE_AUDIO);
        }
    }


    /**
     * Receives every click wired in the view binder and dispatches on the view id. The bottom
     * buttons switch pages only when the pager is not already there. Photo, video and audio reuse
     * the action-sheet listeners. Text opens CreateStoryActivity directly with storyType 1.
     */
    @OnClick({R.id.image_bottom_right, R.id.image_bottom_left, R.id.image_menu_item_photo, R.id.image_menu_item_text, R.id.image_menu_item_video, R.id.image_menu_item_audio, R.id.image_main_open_menu, R.id.image_post_tip1, R.id.image_post_tip2})
    public void onViewClick(View view) {
        if (view.getId() == R.id.image_bottom_right) {
            if (mViewPager.getCurrentItem() != 1)
                mViewPager.setCurrentItem(1);
        } else if (view.getId() == R.id.image_bottom_left) {
            if (mViewPager.getCurrentItem() != 0)
                mViewPager.setCurrentItem(0);
        } else if (view.getId() == R.id.image_menu_item_photo) {
            mPictureActionSheetClickListener.onClick(view);
        } else if (view.getId() == R.id.image_menu_item_video) {
            mVideoActionSheetClickListener.onClick(view);
        } else if (view.getId() == R.id.image_menu_item_text) {
            Bundle bundle = new Bundle();
            bundle.putInt("storyType", 1);
            bundle.putInt("defaultBackground", getCurrentType());
            CreateStoryActivity.openActivity(this, bundle, 0);
        } else if (view.getId() == R.id.image_menu_item_audio) {
            mAudioActionSheetClickListener.onClick(view);
        } else if (view.getId() == R.id.image_post_tip1) {
            WebViewActivity.openActivity(this, "http://app-host.example/mobile/howpost.html");
        } else if (view.getId() == R.id.image_post_tip2) {
            // Hiding the tip opens the bottom menu. If the check box is ticked, the tip is turned
            // off for this session and the choice is stored through setHaveShowPostFlag.
            mPostTipView.setVisibility(View.GONE);
            mBottomMenuView.open();
            if (mTipCheckBox.isChecked()) {
                isShowTip = false;
                SharedPreferenceUtility.setHaveShowPostFlag(this);
            }
        } else if (view.getId() == R.id.image_main_open_menu) {
            // Opening is refused while two or more favorites-page memos are cached or partly
            // cached. For example, one cached and one partly cached entry give 2, so the dialog is
            // shown. An already open menu can always be closed, whatever the count.
            if (!mBottomMenuView.isOpen() && getAllCacheQuantity() >= 2) {
                new TheAlertDialog.Builder(this).setTitle("已有两个回忆未完全上传，请至少完成其中一个的上传后再创建新的回忆").setPositive("明白了", new TheAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(TheAlertDialog dialog, View clickedView) {
                    }
                }).builder().show();
            } else {
                if (!mBottomMenuView.isOpen()) {
                    // With the tip enabled, each press toggles the tip view instead of opening the
                    // menu. The menu then opens from the tip's second button.
                    if (isShowTip) {
                        mPostTipView.setVisibility(mPostTipView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    } else {
                        mBottomMenuView.open();
                    }
                } else {
                    mBottomMenuView.close();
                    mPostTipView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Counts entries from the favorites fragment's data that are cached or partly cached. An entry
     * with both flags set counts once. onViewClick uses the result to block new stories.
     */
    public int getAllCacheQuantity() {
        List<MemoFeedBean> allData = ((FavoriteStoryFragment) fragments.get(0)).getAllData();
        int number = 0;
        for (MemoFeedBean memoFeedBean : allData) {
            if (memoFeedBean.isCache() || memoFeedBean.isPartCache()) {
                ++number;
            }
        }
        return number;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            default:
                break;
            case REQUEST_CODE_VIDEO://视频选择返回
                break;
            case REQUEST_CODE_AUDIO://音频选择返回
                doReceiveAudio(data);
                break;
            case REQUEST_CODE_GALLERY://相册选择返回
                doReceivePicture(data);
                break;
            case REQUEST_CODE_RECORD_VIDEO:
                doReceiveVideoFromRecord(data);
                break;
        }
    }

    private String videoFile;
    private String videoPath;
    private String[] thum;

    /**
     * Reads the VideoResult extra. Only when its video path is non-empty does it pass the path,
     * cover thumbnail, duration and storyType 2 to CreateStoryActivity. videoFile keeps the last
     * received path.
     */
    private void doReceiveVideoFromRecord(Intent data) {
        VideoResult videoResult = data.getParcelableExtra("extra_video_result");
        String videoImage = videoResult.thumbnail;
        long duration = videoResult.duration;
        videoFile = videoResult.videoPath;
        if (TextUtils.isEmpty(videoFile)) return;
        Bundle bundle = new Bundle();
        bundle.putString("video", videoFile);
        bundle.putString("videoCover", videoImage);
        bundle.putInt("storyType", 2);
        bundle.putLong("videoTime", duration);
        bundle.putInt("defaultBackground", getCurrentType());
        CreateStoryActivity.openActivity(this, bundle, 2);
    }

    /**
     * Reads the path under "data" and the duration in milliseconds under "time", which defaults to
     * 0. It logs both along with the file size, then opens CreateStoryActivity with storyType 3
     * only when the path is non-empty.
     */
    private void doReceiveAudio(Intent data) {
        String audioPath = data.getStringExtra("data");
        long audioTime = data.getLongExtra("time", 0L);
        logger.d("音频路径:" + audioPath + "\n时长:" + audioTime + "毫秒\n\nsize:" + FileSizeUtil.getFileSizeBytes(audioPath));
        if (TextUtils.isEmpty(audioPath)) return;
        Bundle bundle = new Bundle();
        bundle.putString("audio", audioPath);
        bundle.putLong("audioTime", audioTime);
        bundle.putInt("storyType", 3);
        bundle.putInt("defaultBackground", getCurrentType());
        CreateStoryActivity.openActivity(this, bundle, 0);
    }

    /**
     * Derives the default background from the visible page. Page 0 parses
     * FavoriteStoryFragment.mCurrentStoryType; any other page parses
     * NearbyStoryFragment.mSearchType. A parsed 0 becomes 1, so "0" gives 1 and "3" gives 3. Every
     * CreateStoryActivity launch in this activity stores the result under defaultBackground.
     */
    public int getCurrentType() {
        int position = mViewPager.getCurrentItem();
        int type = 1;
        if (position == 0) {
            FavoriteStoryFragment favoriteStoryFragment = (FavoriteStoryFragment) fragments.get(position);
            type = Integer.parseInt(favoriteStoryFragment.mCurrentStoryType);
            type = type == 0 ? 1 : type;
        } else {
            NearbyStoryFragment nearbyStoryFragment = (NearbyStoryFragment) fragments.get(1);
            type = Integer.parseInt(nearbyStoryFragment.mSearchType);
            type = type == 0 ? 1 : type;
        }
        return type;
    }

    /**
     * Takes the photo paths under "key_photo_url". A null or empty list means nothing was chosen,
     * and no story is started. Otherwise the paths are sent as pictures with storyType 4.
     */
    private void doReceivePicture(Intent data) {
        ArrayList<String> photoPaths = data.getStringArrayListExtra("key_photo_url");
        if (photoPaths == null || photoPaths.size() == 0) return;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pictures", photoPaths);
        bundle.putInt("storyType", 4);
        bundle.putInt("defaultBackground", getCurrentType());
        CreateStoryActivity.openActivity(this, bundle, 0);
    }

    /**
     * Queries the profile using the own UID as both UID and PUID, with the request tagged by this
     * activity. On success it stores the parsed user, posts UseEvent and queues the follower
     * fetch. onFailure is empty, so a failure ends the chain and neither followers nor circles are
     * fetched.
     */
    private void sendFetchUserInfoRequest() {
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.QUERY_USER)
                .setParamter("UID", UserService.getInstance(this).getUID())
                .setParamter("PUID", UserService.getInstance(this).getUID())
                .setTag(this)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        UserInfoBean userInfoBean = JsonParse.getSingleOBj(object.toString(), UserInfoBean.class);
                        UserService.getInstance(NewMainActivity.this).setUser(userInfoBean);
                        EventBus.getDefault().post(new UseEvent());
//                        开始拉取关注列表
                        mDispatchOperationHandler.sendEmptyMessage(SEND_FOLLOWER_INFO_REQUEST);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }
                }).build());
    }

    private static final int SEND_FOLLOWER_INFO_REQUEST = 200;

    /**
     * A successful non-empty follower list is written to the database before BaseEvent 20 is
     * posted; an empty or null list posts BaseEvent 20 at once. The circle fetch is queued after
     * every onSuccess, even one whose isSuccess is false, and in parallel with the database
     * insert, but never after onFailure.
     */
    private void sendFetchFollowerInfoRequest() {
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.FOLLOWER)
                .setParamter("UID", UserService.getInstance(this).getUID())
                .setTag(this)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        ListDataBean<FollowerBean> data = JsonParse.getFollowers(object.toString());
                        if (data.isSuccess()) {
                            List<FollowerBean> followers = data.getData();
                            if (followers != null && followers.size() > 0) {
                                handleFetchFollowerResult(followers);

                            } else {
                                EventBus.getDefault().post(new BaseEvent(20, null));//刷新用户关注列表
                            }
                        }
//                        开始拉取关系圈
                        mDispatchOperationHandler.sendEmptyMessage(SEND_RELATIONSHIP_CIRCLE_INFO_REQUEST);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }
                }).build());

    }


    private static final int SEND_RELATIONSHIP_CIRCLE_INFO_REQUEST = 300;

    /**
     * Last step of the chain. A successful non-empty list is stored through
     * handleFetchRelationshipCircleResult, and nothing further is queued.
     */
    private void sendFetchRelationshipCircleRequest() {
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.CIRCLE_QUERY)
                .setParamter("UID", UserService.getInstance(this).getUID())
                .setTag(this)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        ListDataBean<RelationshipCircleBean> data = JsonParse.getCircleList(object.toString());
                        if (data.isSuccess()) {
                            List<RelationshipCircleBean> relationshipCircle = data.getData();
                            if (relationshipCircle != null && relationshipCircle.size() > 0) {
                                handleFetchRelationshipCircleResult(relationshipCircle);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }
                }).build());

    }

    /**
     * Builds the DAO on the main thread in onPreExecute and inserts the followers in
     * doInBackground. Back on the main thread it posts BaseEvent 20 and calls initChatMute,
     * whatever the insert returned.
     */
    private void handleFetchFollowerResult(List<FollowerBean> followers) {
        new AsyncTask<List<FollowerBean>, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mFollowerDao = new FollowerDao(NewMainActivity.this, UserService.getInstance(NewMainActivity.this).getUID());
            }

            @Override
            protected Boolean doInBackground(List<FollowerBean>... params) {
                List<FollowerBean> followerParams = params[0];
                boolean result = mFollowerDao.insertFollowers(followerParams);
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                EventBus.getDefault().post(new BaseEvent(20, null));//刷新用户关注列表
                CacheService.getInstance(NewMainActivity.this).initChatMute();
            }
        }.execute(followers);
    }

    /**
     * Follows the same pattern for circles: the DAO is built in onPreExecute and the rows are
     * inserted off the main thread. The Boolean returned by the insert is not used.
     */
    private void handleFetchRelationshipCircleResult(List<RelationshipCircleBean> relationshipCircle) {
        new AsyncTask<List<RelationshipCircleBean>, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mRelationshipCircleDao = new RelationshipCircleDao(NewMainActivity.this, UserService.getInstance(NewMainActivity.this).getUID());
            }

            @Override
            protected Boolean doInBackground(List<RelationshipCircleBean>... params) {
                List<RelationshipCircleBean> param = params[0];
                boolean delete = mRelationshipCircleDao.insertRelationCircle(param);
                return delete;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

            }
        }.execute(relationshipCircle);
    }

}
