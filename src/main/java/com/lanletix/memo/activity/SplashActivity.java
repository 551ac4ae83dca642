/*
 * Shows a splash screen that plays an animation and, two seconds after creation, routes the user
 * to the guide, the main screen or login. A Timer task sets isOnTime on the UI thread and
 * navigates at once if the daemon reports a connection. Otherwise it may restart the socket, and a
 * later EventBus event with code 2 performs the navigation. Events 19 and 35 instead cancel the
 * timer and send the user to login with a toast. The timer, the delayed runnables and the EventBus
 * registration are released in onDestroy.
 */
package com.lanletix.memo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.author.LoginActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.SocketManager;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.SharedPreferenceUtility;
import com.lanletix.memo.view.GifView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity {
    private static final int MSG_NAV_LOGIN_ACTIVITY = 1;
    private static final int MSG_NAV_MAIN_ACTIVITY = 2;

    private Handler mUIHandler = new Handler();

    private GifView mGifView;
    private ImageView imageView;

    private boolean isOnTime;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this call and the
        // fullscreen flag come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        scheduleToGuide();
    }

    private void initView() {
        mGifView = (GifView) findViewById(R.id.gif_view_splash);
        imageView = (ImageView) findViewById(R.id.image_splash);
    }

    @Override
    protected void onResume() {
        // Half a second after each resume, the static image gives way to the connection layout and
        // the animation starts; onStop pauses it again.
        super.onResume();
        //开启动画
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_splash_connection).setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                startAnimation();
            }
        }, 500);
    }

    private void startAnimation() {
        mGifView.play();
    }

    private void stopAnimation() {
        mGifView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAnimation();
    }

    private void scheduleToGuide() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        isOnTime = true;
                        if (DaemonService.isConnection()) {
                            doGO();
                        } else {
                            tryConnection();
                        }
                    }
                });
            }
        };

        mTimer = new Timer();
        // This is a one-shot delay of 2000 ms. The task runs on the timer's own thread, which is
        // why its work is posted to the UI thread.
        mTimer.schedule(task, 2000);//set the distance to go 2s
    }

    //尝试连接服务器
    private void tryConnection() {
        // With a network, the socket is stopped and restarted after one second if it is still
        // disconnected. Without one, only an error toast is shown and no retry is scheduled.
        if (networkAvailable()) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DaemonService.isConnection()) {//如果处于未连接状态,则重连
                        SocketManager.getInstance().stop();
                        SocketManager.getInstance().start();
                    }
                }
            }, 1000);
        } else {
            showToast(getResources().getString(R.string.str_net_error));
        }
    }

    private void doGO() {
        stopAnimation();
        // On first launch, when the app-open flag is unset, the user goes to the guide. Later
        // launches go to the main screen only when a user is available and DaemonService.sStatus
        // is not "1", and to login otherwise. Every branch finishes the splash.
        boolean appOpen = SharedPreferenceUtility.isAppOpen(this);
        if (!appOpen) {
            GuideActivity.openActivity(this);
            finish();
        } else {
            if (UserService.getInstance(this).IfUserAvailable() && !"1".equals(DaemonService.sStatus)) {
                NewMainActivity.openActivity(this);
            } else {
                LoginActivity.openActivity(this);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the timer and clearing the handler stop pending tasks from navigating or
        // touching views after destruction.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mUIHandler != null)
            mUIHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyMessageEvent(BaseEvent event) {
        switch (event.getEventCode()) {
            // Codes 19 and 35 both cancel the pending timer so it cannot also navigate. They clear
            // the client's pending response callbacks and go to login.
            case 19:
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                NetworkClient.getInstance().clearResponseCallback();
                LoginActivity.openActivity(this);
                showToast("你的账号可能在其他的设备上登录过,请重新登录");
                finish();
                break;
            case 35:
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                showToast("当前版本过低,请更新之后再登录");
                NetworkClient.getInstance().clearResponseCallback();
                LoginActivity.openActivity(this);
                finish();
                break;
            case 2:
                // Code 2 navigates only after the timer has fired; before that, the timer's own
                // connection check decides.
                if (isOnTime) {
                    doGO();
                }
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected boolean toolbarIsEnable() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the two-second timer has run.
        if (isOnTime)
            super.onBackPressed();
    }
}
