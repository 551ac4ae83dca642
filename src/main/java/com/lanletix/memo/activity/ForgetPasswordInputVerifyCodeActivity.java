/*
 * Handles the second step of password recovery. It shows the account passed in, starts a
 * 180-second expiry countdown, and lets the user resend the code or submit it. Submitting trims
 * and checks the input, then enqueues a request tagged with this activity. A success response
 * stores the returned UID and opens the new-password screen with request code 2. When that screen
 * returns RESULT_OK, its data is passed up through setResult and this screen finishes, so the
 * chain of screens closes together.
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
import com.lanletix.memo.tools.StringUtil;

/**
 * ForgetPasswordInputVerifyCodeActivity
 *
 * @Description: 忘记密码, 输入收到的验证码
 */
public class ForgetPasswordInputVerifyCodeActivity extends BaseActivity {

    @Bind(R.id.text_auth_code_phone)
    TextView mCurrPhoneTextView;

    @Bind(R.id.text_auth_code_countdown)
    TextView mCountDownTextView;

    @Bind(R.id.edit_text_auth_code_content)
    EditText mAuthCodeContentEditText;

    @Bind(R.id.view_auth_code_resend_line)
    View mLine;

    /**
     * Holds the account passed in through the "account" extra; it is displayed and sent with both
     * the resend request and the verify request.
     */
    private String mCurrAccount;

    /**
     * 验证码
     */
    private String mVerifyCode;

    /**
     * A single timer slot: startCountDown cancels any running timer before creating a new one, so
     * only one countdown writes to the text at a time.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * 忘记密码启动找回UID
     */
    private String mReceiveServerUID;

    /**
     * alert view
     */
    private AlertView mAlertView;

    /**
     * One handler serves both clickable views and dispatches by view id; the countdown text acts
     * as the resend button once the timer re-enables it.
     */
    @OnClick({R.id.button_auth_code_submit, R.id.text_auth_code_countdown})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.button_auth_code_submit:
                submitAuthCodeToServer();
                break;
            case R.id.text_auth_code_countdown:
                sendAuthCodeRequest();
                break;
        }
    }

    /**
     * Starts the screen for a result with request code 2. The new-password screen is launched with
     * the same code, and onActivityResult checks for it.
     */
    public static void openActivity(Activity activity, String account) {
        Intent intent = new Intent(activity, ForgetPasswordInputVerifyCodeActivity.class);
        intent.putExtra("account", account);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_input_authcode;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // No check is made here; whatever string the extra holds, including null, is displayed and
        // sent in requests.
        mCurrAccount = intent.getStringExtra("account");
    }

    @Override
    protected void initializeView() {
        // Binding must come before the setText below, or mCurrPhoneTextView would still be null.
        ButterKnife.bind(this);
        setNavigationCenter("请输入你收到的验证码");
        mCurrPhoneTextView.setText(mCurrAccount);
    }

    @Override
    protected void decorationToolBar(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initializeData() {
        // The countdown starts as soon as data is initialized, without a resend request; the
        // resend text stays disabled until the timer finishes.
        startCountDown();
    }

    private void submitAuthCodeToServer() {
        // Kept in the field because sendVerifyCodeRequest reads the code from mVerifyCode rather
        // than from a parameter.
        mVerifyCode = mAuthCodeContentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mVerifyCode)) {
            showToast("验证码不能为空");
        } else if (TextUtils.isDigitsOnly(mVerifyCode) == false) {
            showToast("验证码只能为数字");
        } else {
            sendVerifyCodeRequest();
        }
    }

    private void startCountDown() {
        // Disabling the resend text and hiding its underline for the whole countdown keeps another
        // code from being requested until the timer ends.
        mCountDownTextView.setEnabled(false);
        mLine.setVisibility(View.GONE);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mCountDownTimer == null) {
            // The timer runs 180000 ms with ticks every 1000 ms. onTick shows whole seconds by
            // integer division, so 179500 ms left displays 179.
            mCountDownTimer = new CountDownTimer(1000 * 180, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mCountDownTextView.setText("验证码会在" + millisUntilFinished / 1000 + "秒后过期");
                }

                @Override
                public void onFinish() {
                    // On expiry the text becomes the clickable resend action again and its
                    // underline reappears.
                    mCountDownTextView.setText("重新发送");
                    mCountDownTextView.setEnabled(true);
                    mLine.setVisibility(View.VISIBLE);
                }
            };
        }
        mCountDownTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK closes this screen; a cancelled result leaves the
        // user here to retry.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);//继续传递结果
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the timer from ticking on after the activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTextView = null;
        }
        // Drops queued requests tagged with this activity; both request builders in this class set
        // that tag.
        NetworkClient.getInstance().cancel(this);
    }

    /**
     * 重新发起发送验证码
     */
    private void sendAuthCodeRequest() {
        // The progress indicator is dismissed in both onSuccess and onFailure.
        showProgress();
        Request request = new Request.Builder()
                .setMessageType(Constants.CMD.SMS_CODE)
                .setResponseType(56)
                .setTag(this)
                .setParamter("Account", mCurrAccount)
                .setParamter("Type", "2")
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // isSuccess on the parsed BaseBean decides whether the countdown restarts
                        // or the resend action is re-enabled.
                        BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
                        if (baseBean.isSuccess()) {//发送成功
                            showToast("验证码已发送到手机号码:" + StringUtil.toMaskPhone(mCurrAccount));
                            startCountDown();
                        } else {
                            // A rejected resend does not restart the countdown, so the resend text
                            // is enabled again at once for another try.
                            mCountDownTextView.setText("重新发送验证码");
                            mCountDownTextView.setEnabled(true);
                            mLine.setVisibility(View.VISIBLE);
                            showToast("发送验证码失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // Shows only a toast; the resend text stays enabled, because only
                        // startCountDown disables it.
                        dismissProgress();
                        showToast("网络错误");
                    }
                })
                .build();
        NetworkClient.getInstance().enqueueRequest(request);
    }

    /**
     * 提交校验码请求
     */
    private void sendVerifyCodeRequest() {
        showProgress();
        Request request = new Request.Builder()
                .setMessageType(57)
                .setResponseType(58)
                .setTag(this)
                .setParamter("Account", mCurrAccount)
                .setParamter("VerifyCode", mVerifyCode)
                .setParamter("Type", "1")
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // The response is parsed as a LoginResult because a successful one carries
                        // the UID that the next screen needs.
                        LoginResult result = JsonParse.getSingleOBj(object.toString(), LoginResult.class);
                        if (result.isSuccess()) {
                            // Stored before navigating because navigateSetupNewPasswordActivity
                            // reads the UID from this field.
                            mReceiveServerUID = result.getUID();
                            navigateSetupNewPasswordActivity();
                        } else {
                            // Status values other than "1", "2" and "3" produce no message, and
                            // the user stays on the screen.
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
                })
                .build();
        NetworkClient.getInstance().enqueueRequest(request);
    }

    /**
     * 提交成功, 跳转至设置新密码
     */
    private void navigateSetupNewPasswordActivity() {
        // Launched for a result so that its RESULT_OK reaches onActivityResult above.
        ForgetPasswordSetupNewPasswordActivity.openActivity(this, mReceiveServerUID);
    }

    @Override
    public void onBackPressed() {
        // Back, from the key or the toolbar arrow, always opens this confirmation first. Position
        // 1 is treated as confirm; any other choice leaves the screen open.
        mAlertView = new AlertView("返回提示", "消息发送存在一定的延时,是否确认返回", null, new String[]{"取消", "确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 1) {//确定返回直接finish
                    // Calls the superclass method directly, since calling onBackPressed here would
                    // open the dialog again.
                    ForgetPasswordInputVerifyCodeActivity.super.onBackPressed();
                }
            }
        });
        mAlertView.setCancelable(true);
        mAlertView.show();
    }
}
