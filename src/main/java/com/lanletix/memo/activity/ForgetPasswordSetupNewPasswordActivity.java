/*
 * Handles the final step of password recovery. It checks that the two typed passwords are present,
 * 6 to 12 characters after trimming, and equal. It then sends the new password with the userId
 * received from the previous screen. A success response returns RESULT_OK with that userId and
 * finishes, which lets the verify-code screen forward the result and close too.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;

/**
 * ForgetPasswordSetupNewPasswordActivity
 *
 * @Description: 忘记密码设置新密码
 */
public class ForgetPasswordSetupNewPasswordActivity extends BaseActivity {

    @Bind(R.id.edit_text_forget_new_password)
    EditText mNewPasswordEditText;

    @Bind(R.id.edit_text_forget_verify_password)
    EditText mVerifyPasswordEditText;

    /**
     * The checks run in order and stop at the first failure. "abc" twice fails on length before
     * equality is tested, while "abcdef" and "abcdeg" pass length and fail on mismatch.
     */
    @OnClick(R.id.button_new_password_submit)
    public void onViewClick(View v) {
        String newPassword = mNewPasswordEditText.getText().toString().trim();
        String verifyPassword = mVerifyPasswordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(verifyPassword)) {
            showToast("密码不能为空");
        } else if (!(newPassword.length() <= 12 && newPassword.length() >= 6 && verifyPassword.length() <= 12 && verifyPassword.length() >= 6)) {
            showToast("密码长度必须为6到12位");
        } else if (newPassword.equals(verifyPassword) == false) {
            showToast("密码不一致");
        } else {
            sendUpdatePasswordRequest(newPassword);
        }
    }

    /**
     * 更新密码
     *
     * @param newPassword 新密码
     */
    private void sendUpdatePasswordRequest(String newPassword) {
        showProgress();
        // userId is the UID handed over through openActivity; the password is sent after trimming.
        Request request = new Request.Builder()
                .setMessageType(59)
                .setResponseType(60)
                .setParamter("UID", userId)
                .setParamter("NewPassword", newPassword)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
                        if(baseBean.isSuccess()){
                            showToast("密码成功找回");
                            performActionSuccessBack();
                        }else{
                            // Every failure status shows the same message.
                            if(baseBean.getStatus().equals("1")){
                                showToast("执行失败");
                            }else{
                                showToast("执行失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // A network failure only dismisses progress, with no message, and the
                        // typed passwords stay in place for another attempt.
                        dismissProgress();
                    }
                })
                .build();
        NetworkClient.getInstance().enqueueRequest(request);
    }

    /**
     * Launched for a result with request code 2, the code the verify-code screen checks in its
     * onActivityResult.
     */
    public static void openActivity(Activity activity, String UID) {
        Intent intent = new Intent(activity, ForgetPasswordSetupNewPasswordActivity.class);
        intent.putExtra("userId", UID);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_setup_new_password;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // Reads the UID under the same "userId" key that openActivity writes.
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("设置新密码");
    }

    @Override
    protected void initializeData() {

    }

    /**
     * Returns the userId to the caller with RESULT_OK; the verify-code screen passes this intent
     * on unchanged to its own caller.
     */
    private void performActionSuccessBack() {
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
