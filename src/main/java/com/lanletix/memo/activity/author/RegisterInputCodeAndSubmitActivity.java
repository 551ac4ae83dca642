/*
 * Runs the second step of registration. It shows the masked phone number, runs a three-minute
 * expiry countdown, and lets the user either resend the SMS code or submit it. The caller passes a
 * UserInfoBean and an optional avatar path through openActivity. Submitting checks the code and
 * posts the full registration with it. On success it stores the new user id, starts the avatar
 * upload service if an avatar was chosen, and returns the id as the activity result. Requests are
 * tagged with the activity, so onDestroy can cancel them together with the timer.
 */
package com.lanletix.memo.activity.author;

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
import com.lanletix.common.widget.utility.DeviceUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.LoginResult;
import com.lanletix.memo.modle.entity.UploadBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.UploadService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.StringUtil;

/**
 * 注册界面输入验证码确认界面
 */
public class RegisterInputCodeAndSubmitActivity extends BaseActivity {
    @Bind(R.id.text_auth_code_phone)
    TextView mCurrPhoneTextView;
    @Bind(R.id.text_auth_code_countdown)
    TextView mCountDownTextView;
    @Bind(R.id.edit_text_auth_code_content)
    EditText mAuthCodeContentEditText;
    @Bind(R.id.view_auth_code_resend_line)
    View mLine;
    /**
     * Only one timer is kept; startCountDown cancels any earlier one before creating a new one.
     */
    private CountDownTimer mCountDownTimer;
    private UserInfoBean mUserInfo;
    private String mCurrAvatar;
    /**
     * Filled by submitAuthCodeToServer just before sendRegisterRequest reads it.
     */
    private String mVerifyCode;
    /**
     * Created on the first back press and reused on later ones.
     */
    private AlertView mAlertView;

    /**
     * The submit button and the countdown text share this handler, and the view id decides which
     * action runs. The countdown text only accepts clicks while enabled, which happens after the
     * timer finishes or after a resend is rejected.
     */
    @OnClick({R.id.button_auth_code_submit, R.id.text_auth_code_countdown})
    public void onViewClick(View v) {
        if (v.getId() == R.id.button_auth_code_submit) {
            submitAuthCodeToServer();
        } else if (v.getId() == R.id.text_auth_code_countdown) {
            sendAuthCodeRequest();
        }
    }

    /**
     * Starts the screen for a result with request code 1. A successful registration returns
     * RESULT_OK with the new id under "userId". currAvatar may be null or empty, meaning no
     * avatar.
     */
    public static void openActivity(Activity activity, UserInfoBean userInfo, String currAvatar) {
        Intent intent = new Intent(activity, RegisterInputCodeAndSubmitActivity.class);
        intent.putExtra("user", userInfo);
        intent.putExtra("avatar", currAvatar);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // initializeView and both requests read mUserInfo, so it must be set here before they run.
        mUserInfo = intent.getParcelableExtra("user");
        mCurrAvatar = intent.getStringExtra("avatar");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_input_authcode;
    }

    @Override
    protected void initializeView() {
        // Binding must happen before the setText below, because it fills mCurrPhoneTextView.
        ButterKnife.bind(this);
        setNavigationCenter("请输入你收到的验证码");
        mCurrPhoneTextView.setText(StringUtil.toMaskPhone(mUserInfo.getAccount()));
    }

    @Override
    protected void decorationToolBar(Toolbar toolbar) {
        // The navigation arrow goes through onBackPressed, so it shows the same confirm dialog as
        // the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initializeData() {
        // No code is sent here; the countdown starts at once, and a send happens only when the
        // enabled countdown text is clicked.
        startCountDown();
    }

    /**
     * 向服务器提交验证码
     */
    private void submitAuthCodeToServer() {
        // The input is trimmed first so that surrounding spaces don't fail the digit check; for
        // example, " 1234 " becomes "1234" and passes.
        mVerifyCode = mAuthCodeContentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mVerifyCode)) {
            showToast("验证码不能为空");
        } else if (!TextUtils.isDigitsOnly(mVerifyCode)) {
            showToast("验证码只能为数字");
        } else {
            sendRegisterRequest();
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // The text is disabled and the underline hidden, so no new code can be requested while the
        // current one is still counting down.
        mCountDownTextView.setEnabled(false);
        mLine.setVisibility(View.GONE);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mCountDownTimer == null) {
            // Runs for 180000 ms with a tick every 1000 ms. onTick shows whole seconds through
            // integer division, so 179400 ms left shows as 179.
            mCountDownTimer = new CountDownTimer(1000 * 60 * 3, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mCountDownTextView.setText("验证码会在" + millisUntilFinished / 1000 + "秒后过期");
                }

                @Override
                public void onFinish() {
                    // Only when the timer ends does the text become clickable again, turning it
                    // into the resend action.
                    mCountDownTextView.setText("重新发送验证码");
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
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Cancels the requests that sendAuthCodeRequest and sendRegisterRequest tagged with this
        // activity.
        NetworkClient.getInstance().cancel(this);
    }

    private void sendAuthCodeRequest() {
        // The progress shown here is dismissed in both the success and the failure callback.
        showProgress();
        Request request = new Request.Builder()//
                .setMessageType(Constants.CMD.SMS_CODE)//
                .setResponseType(56)//
                .setTag(this)//
                .setParamter("Account", mUserInfo.getAccount())//手机号码
                .setParamter("Type", "1")//验证码类型:注册
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // If the server accepts, the countdown restarts, which disables the text
                        // again. If the server rejects, the resend state is restored at once so
                        // the user can retry.
                        BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
                        if (baseBean.isSuccess()) {
                            showToast("验证码已发送到手机号码:" + "+" + StringUtil.toMaskPhone(mUserInfo.getAccount()));
                            startCountDown();
                        } else {
                            mCountDownTextView.setText("重新发送");
                            mCountDownTextView.setEnabled(true);
                            mLine.setVisibility(View.VISIBLE);
                            showToast("发送验证码失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                        showToast(errorMsg);
                    }
                }).build();
        NetworkClient.getInstance().enqueueRequest(request);
    }

    private void sendRegisterRequest() {
        showProgress();
        // Tells the server whether an avatar will follow: "1" when an avatar path was passed in,
        // "0" when it is null or empty.
        String portrait = TextUtils.isEmpty(mCurrAvatar) ? "0" : "1";
        mUserInfo.setPortrait(portrait);
        Request request = new Request.Builder()//
                .setMessageType(61)//
                .setResponseType(62)//
                .setTag(this)//
                .setParamter("VerifyCode", mVerifyCode)//
                .setParamter("Account", mUserInfo.getAccount())//
                .setParamter("Password", mUserInfo.getPassword())//
                .setParamter("UserName", mUserInfo.getUserName())//
                .setParamter("BirthDay", mUserInfo.getBirthDay())//
                .setParamter("Gender", mUserInfo.getGender())//
                .setParamter("Portrait", mUserInfo.getPortrait())//
                .setParamter("EquipmentID", DeviceUtility.getDeviceId(RegisterInputCodeAndSubmitActivity.this))//设备ID
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        LoginResult registerResult = JsonParse.getSingleOBj(object.toString(), LoginResult.class);
                        if (registerResult.isSuccess()) {
                            // userId must be set before checkIfUploadAvatar, which builds the
                            // cache path and the upload bean from it.
                            userId = registerResult.getUID();
                            // The upload runs in a started service, so it is not tied to this
                            // activity and can go on after finish below.
                            checkIfUploadAvatar();
                            Intent intent = new Intent();
                            intent.putExtra("userId", registerResult.getUID());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (registerResult.getStatus().equals("1")) {
                            showToast("校验码错误");
                        } else if (registerResult.getStatus().equals("2")) {
                            showToast("验证码过期");
                        } else if (registerResult.getStatus().equals("3")) {
                            showToast("注册失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                        showToast("网络错误");
                    }
                }).build();
        NetworkClient.getInstance().enqueueRequest(request);
    }

    /**
     * 是否上传头像
     */
    private void checkIfUploadAvatar() {
        if (!TextUtils.isEmpty(mCurrAvatar)) {
            // The chosen image is copied to the avatar path derived from the new userId. The
            // service is then given the original file path to upload.
            String avatarPath = FileUtils.getDownloadPicturePath(userId, "0", "0", 1, Constants.CMD.FILE_TYPE_AVATAR);
            FileUtils.copyFileToCache(mCurrAvatar, avatarPath, true);
            UploadBean uploadBean = new UploadBean();
            uploadBean.setUID(userId);
            uploadBean.setMID("0");
            uploadBean.setAvatarPath(mCurrAvatar);
            Intent intent = new Intent(this, UploadService.class);
            intent.putExtra("uploadBean", uploadBean);
            startService(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens a confirm dialog instead of leaving at once. While the dialog is already
        // showing, further back presses do nothing.
        if (mAlertView == null || !mAlertView.isShowing()) {
            if (mAlertView == null) {
                mAlertView = new AlertView("返回提示", "消息发送存在一定的延时,是否确认返回", null, new String[]{"取消", "确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 1 is the second button, "确定". Only that button leaves, through
                        // the superclass back handling.
                        if (position == 1) {
                            RegisterInputCodeAndSubmitActivity.super.onBackPressed();
                        }
                    }
                });
                mAlertView.setCancelable(true);
            }
            mAlertView.show();
        }
    }
}
