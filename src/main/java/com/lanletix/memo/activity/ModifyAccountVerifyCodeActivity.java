/*
 * Second step of changing the phone number. It shows the target account and starts a 180-second
 * countdown on entry; when the countdown ends, or a resend fails, the countdown text turns into a
 * resend button. A resend posts the account with UID and restarts the countdown on success. A
 * submit requires a non-empty all-digit code, posts it with UID, and on success stores the
 * returned UID in shared preferences and finishes with RESULT_OK for the caller's request code 3.
 * Requests are tagged with this activity so onDestroy can cancel them, and every back press first
 * goes through a confirmation dialog.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.LoginResult;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.SharedPreferenceUtility;
import com.lanletix.memo.tools.StringUtil;

/**
 * 修改手机号码->验证码界面
 *
 */
public class ModifyAccountVerifyCodeActivity extends BaseActivity {

    /**
     * Filled by submitAuthCodeToServer just before sendVerifyCodeRequest reads it, so the
     * validation must run first.
     */
    private String mVerifyCode; // 验证码
    /**
     * At most one timer is kept; startCountDown cancels the previous one before creating another.
     */
    private CountDownTimer mCountDownTimer;
    private String mReceiveServerUID; // 服务器传来的用户id
    /**
     * The full "+"-prefixed number from the previous screen. It is shown in the label and sent
     * again on each resend.
     */
    private String mCurrAccount;
    private AlertView mAlertView;

    @Bind(R.id.text_auth_code_phone)
    TextView mCurrPhoneTextView;
    @Bind(R.id.text_auth_code_countdown)
    TextView mCountDownTextView;
    @Bind(R.id.edit_text_auth_code_content)
    EditText mAuthCodeContentEditText;
    @Bind(R.id.view_auth_code_resend_line)
    View mLine;

    @OnClick({R.id.button_auth_code_submit, R.id.text_auth_code_countdown})
    public void onViewClick(View view) {
        if (view.getId() == R.id.button_auth_code_submit) { // 提交验证码
            submitAuthCodeToServer();
        } else if (view.getId() == R.id.text_auth_code_countdown) {
            // This only fires while the countdown text is enabled, that is after the timer
            // finishes or after a failed resend.
            sendAuthCodeRequest();
        }
    }

    /**
     * 跳转到对应的界面
     */
    public static void openActivity(Activity activity, String userId, String account) {
        // Request code 3 is the value ModifyAccountActivity.onActivityResult matches to close
        // itself on success.
        Intent intent = new Intent(activity, ModifyAccountVerifyCodeActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("userId", userId);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_input_authcode;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        mCurrAccount = intent.getStringExtra("account");
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("请输入你收到的验证码");
        // Runs after bind, so the label exists; it shows the account read in onReceiveIntent.
        mCurrPhoneTextView.setText(mCurrAccount);
    }

    @Override
    protected void decorationToolBar(Toolbar toolbar) {
        // Sends the toolbar arrow through onBackPressed, so it also gets the confirmation dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initializeData() {
        // The countdown begins as soon as the screen opens, so resend stays disabled for the first
        // 180 seconds.
        startCountDown();
    }

    /**
     * 向服务器提交验证码
     */
    private void submitAuthCodeToServer() {
        mVerifyCode = mAuthCodeContentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mVerifyCode)) {
            showToast("验证码不能为空");
        } else if (!TextUtils.isDigitsOnly(mVerifyCode)) {
            showToast("验证码只能为数字");
        } else {
            sendVerifyCodeRequest();
        }
    }

    /**
     * 开始重新计时
     */
    private void startCountDown() {
        // Disabling the text and hiding the line together mark resend as unavailable; onFinish
        // reverses both.
        mCountDownTextView.setEnabled(false);
        mLine.setVisibility(View.GONE);
        // Cancelling first stops two timers from writing to the same label after a resend.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // After the block above the timer is always null here, so each call builds a fresh one.
        if (mCountDownTimer == null) {
            // Runs for 180000 ms in total, with a tick every 1000 ms.
            mCountDownTimer = new CountDownTimer(180 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the remainder, so 179400 ms left shows 179.
                    mCountDownTextView.setText("验证码会在" + millisUntilFinished / 1000 + "秒后过期");
                }

                @Override
                public void onFinish() {
                    mCountDownTextView.setText("重新发送");
                    mCountDownTextView.setEnabled(true);
                    mLine.setVisibility(View.VISIBLE);
                }
            };
        }
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from touching the views of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTextView = null;
        }
        // Drops pending requests tagged with this activity, which covers both requests in this
        // file.
        NetworkClient.getInstance().cancel(this);
    }

    /**
     * 发送获取验证码的请求
     */
    private void sendAuthCodeRequest() {
        showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.SMS_CODE)
                .setResponseType(56)
                .setTag(this)
                .setParamter("Account", mCurrAccount)
                .setParamter("Type", "3") // 此字段修改手机号码的时候用
                .setParamter("UID", userId)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();

                        BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());

                        // Success restarts the 180-second countdown, which disables resend again.
                        // Failure re-enables resend at once.
                        if (baseBean.isSuccess()) { // 获取验证码成功
                            showToast("验证码已发送到手机号码:" + StringUtil.toMaskPhone(mCurrAccount));
                            startCountDown();
                        } else { // 获取验证码失败
                            mCountDownTextView.setText("重新发送验证码");
                            mCountDownTextView.setEnabled(true);
                            mLine.setVisibility(View.VISIBLE);
                            showToast("发送验证码失败");
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                        showToast("网络错误");
                    }
                }).build());
    }

    /**
     * 检验服务器验证码是否有效
     */
    private void sendVerifyCodeRequest() {
        showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(57)
                .setResponseType(58)
                .setTag(this)
                .setParamter("UID", userId)
                .setParamter("VerifyCode", mVerifyCode)
                .setParamter("Type", "2")
                .setResponse(new IResponse() {

                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // The reply is read as a LoginResult so the returned UID is available on
                        // success.
                        LoginResult result = JsonParse.getSingleOBj(object.toString(), LoginResult.class);
                        if (result.isSuccess()) {
                            mReceiveServerUID = result.getUID();
                            // The screen stores the id and closes only when a non-empty UID comes
                            // back. An empty UID leaves it open with no message.
                            if (!TextUtils.isEmpty(mReceiveServerUID)) {
                                SharedPreferenceUtility.setUserId(ModifyAccountVerifyCodeActivity.this, mReceiveServerUID);
                                // RESULT_OK here makes the caller, started with request code 3,
                                // finish as well.
                                setResult(RESULT_OK, null);
                                finish();
                            }
                        } else {
                            // Status "1", "2" and "3" each map to a toast; other statuses show
                            // nothing.
                            if (result.getStatus().equals("1")) {
                                showToast("校验码错误");
                            } else if (result.getStatus().equals("2")) {
                                showToast("验证码过期");
                            } else if (result.getStatus().equals("3")) {
                                showToast("找回密码失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                        showToast("网络错误");
                    }
                }).build());
    }

    @Override
    public void onBackPressed() {
        // Every back press, including the toolbar arrow, lands here first. Position 1 is "确定", the
        // second entry of the others array, and only that runs the inherited back handling. No
        // setResult call is made on this path.
        mAlertView = new AlertView("返回提示", "消息发送存在一定的延时,是否确认返回", null, new String[]{"取消", "确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 1) {
                    ModifyAccountVerifyCodeActivity.super.onBackPressed();
                }
            }
        });
        mAlertView.setCancelable(true);
        mAlertView.show();
    }
}
