/*
 * Privacy settings screen with one switch, backed by the cached user's Authentication value, and
 * two rows that open the password and phone change screens. Toggling the switch first writes the
 * new value into the cached user, then sends message type 105 with Authentication and UID. A
 * failed callback or an unsuccessful reply puts back both the cached value and the switch through
 * restoreFollowSwitch, and mRestoringSwitch stops that programmatic change from sending a second
 * request. Requests tagged with the activity are cancelled in onStop.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;

import java.util.HashMap;

public class PrivacyActivity extends BaseActivity {

    // 允许别人关注
    @Bind(R.id.switch_privacy_status)
    SwitchCompat mFollowMeAllowSwitch;

    /**
     * Both rows pass the current userId, which onReceiveIntent takes from UserService rather than
     * from the intent.
     */
    @OnClick({R.id.rl_privacy_password,R.id.rl_privacy_phone})
    public void onViewClick(View view){
        if(view.getId() == R.id.rl_privacy_password){

            ModifyPasswordActivity.openActivity(this,userId);

        }else if(view.getId() == R.id.rl_privacy_phone){

            ModifyAccountActivity.openActivity(this,userId);

        }
    }

    /**
     * Callers pass userId as an extra, but onReceiveIntent replaces it with the UID held by
     * UserService.
     */
    public static void openActivity(Activity activity,String userId){
        Intent intent = new Intent(activity,PrivacyActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    private UserInfoBean mUserInfo;

    // Set while the switch is put back after a failed update, so that no request is sent.
    private boolean mRestoringSwitch;

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        userId = intent.getStringExtra("userId");
        // The extra read on the line above is overwritten, so the UID sent with the privacy
        // request comes from UserService.
        userId = UserService.getInstance(this).getUID();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_privacy_setting;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);

        setNavigationCenter("隐私设置");
        mUserInfo = UserService.getInstance(this).getUser();

        if (mUserInfo != null) {

            // The switch is checked only when Authentication is exactly "1"; any other value
            // leaves it unchecked. This runs before the listener is attached, so setting the
            // initial state sends no request.
            mFollowMeAllowSwitch.setChecked(mUserInfo.getAuthentication().equals("1"));

        }


        mFollowMeAllowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (mRestoringSwitch) {
                    return;
                }

                // The cached user is updated before the server answers; if the update fails, the
                // switch and the cached value are put back.
                if (mUserInfo != null) {
                    mUserInfo.setAuthentication(isChecked ? "1" : "0");
                    UserService.getInstance(PrivacyActivity.this).setUser(mUserInfo);
                }

                HashMap<String, String> params = new HashMap<String, String>();

                // Checked sends "1" and unchecked sends "0", the same value just written to the
                // cached user.
                params.put("Authentication", isChecked ? "1" : "0");
                params.put("UID", userId);

                // The activity is the tag so that onStop can cancel this request; the callbacks
                // capture isChecked so that restoreFollowSwitch knows which state to undo.
                NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                        .setMessageType(105)
                        .setParamter(params)
                        .setTag(PrivacyActivity.this)
                        .setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                BaseBean bean = JsonParse.getBaseBean(null, object.toString());

                                // A reply that parses but reports failure is undone the same way
                                // as a network failure.
                                if (!bean.isSuccess()) {
                                    restoreFollowSwitch(isChecked);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                restoreFollowSwitch(isChecked);
                            }
                        }).build());



            }
        });
    }

    /**
     * isChecked is the state the user chose, and everything is set to its opposite: true writes
     * "0" to the cached user and unchecks the switch. The flag is raised only around setChecked
     * because that call runs the change listener at once, and the listener must return early
     * instead of sending another request.
     */
    private void restoreFollowSwitch(boolean isChecked) {
        if (mUserInfo != null) {
            mUserInfo.setAuthentication(isChecked ? "0" : "1");
            UserService.getInstance(this).setUser(mUserInfo);
        }
        mRestoringSwitch = true;
        mFollowMeAllowSwitch.setChecked(!isChecked);
        mRestoringSwitch = false;
        showToast("设置失败");
    }

    @Override
    protected void initializeData() {

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels requests enqueued with this activity as tag, such as a pending switch update.
        NetworkClient.getInstance().cancel(this);
    }
}
