/*
 * Lets the user set a new password. onViewClick reads the two fields and rejects empty, mismatched
 * or out-of-range input with a toast. Otherwise it shows progress and enqueues one request on the
 * shared NetworkClient. userId comes from the "userId" extra written by openActivity and copied in
 * onReceiveIntent, so that copy must happen before a submit. A successful reply opens a dialog
 * whose button finishes the activity, and onDestroy hands the activity to NetworkClient.cancel.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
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
 * [修改密码]
 *
 */
public class ModifyPasswordActivity extends BaseActivity {

    @Bind(R.id.edit_text_password1)
    EditText mPassword1;
    @Bind(R.id.edit_text_password2)
    EditText mPassword2;

    @OnClick(R.id.button_password_submit)
    public void onViewClick(View v) {
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected by
        // the checks below.
        final String pass1 = mPassword1.getText().toString().trim();
        String pass2 = mPassword2.getText().toString().trim();

        if (TextUtils.isEmpty(pass1)) {
            showToast("密码不能为空");
        } else if (TextUtils.isEmpty(pass2)) {
            showToast("请输入确认密码");
        } else if (!pass1.equals(pass2)) {
            showToast("两次输入的密码不一致");
        } else if (pass1.toString().trim().length() < 6 || pass1.toString().length() > 12) {
            showToast("密码的长度为6到12位");
        } else {
            // 提交修改密码
            showProgress();
            // Sends the user id taken from the launch intent together with the new password. The
            // request is built once and handed to the shared client, whose reply comes back
            // through the IResponse below.
            Request request = new Request.Builder()
                    .setMessageType(59)
                    .setResponseType(60)
                    .setParamter("UID", userId)
                    .setParamter("NewPassword", pass1)
                    .setResponse(new IResponse() {
                        @Override
                        public void onSuccess(Object response) {
                            dismissProgress();
                            // The raw response text is parsed into a BaseBean, and only isSuccess
                            // decides between the dialog and the 修改失败 toast.
                            BaseBean baseBean = JsonParse.getBaseBean(null, response.toString());
                            if (baseBean.isSuccess()) {
                                new AlertDialog.Builder(ModifyPasswordActivity.this)
                                        .setMessage("密码修改成功,请务必牢记你的新密码")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The screen closes only when the user confirms the
                                                // dialog.
                                                finish();
                                            }
                                        })
                                        .create().show();
                            } else {
                                showToast("修改失败");
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            // A failure only hides the progress indicator and leaves the entered
                            // passwords in place for another try.
                            dismissProgress();
                        }
                    })
                    .build();
            NetworkClient.getInstance().enqueueRequest(request);
        }
    }

    public static void openActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, ModifyPasswordActivity.class);
        intent.putExtra("userId", userId);
        // Starts the screen for a result with request code 1, passing the id that onReceiveIntent
        // reads back.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("修改密码");
    }

    @Override
    protected void decorationToolBar(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkClient.getInstance().cancel(this);
    }
}
