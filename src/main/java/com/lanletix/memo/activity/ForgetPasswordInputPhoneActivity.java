/*
 * Collects the phone number for a password reset. The user may pick a region through
 * AreaListActivity, enters a number and confirms it in a dialog, and an SMS code request is then
 * sent; on success the verify-code screen opens. The region code and name default to 86 and are
 * updated from the picker's result. A result returning under request code 2 is passed on to this
 * activity's own caller, and this screen then closes.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.lanletix.memo.activity.author.AreaListActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.StringUtil;

public class ForgetPasswordInputPhoneActivity extends BaseActivity {

    @Bind(R.id.text_forget_area_code)
    TextView mCurrAreaCodeTextView;//区域代码

    @Bind(R.id.text_forget_area_name)
    TextView mCurrAreaNameTextView;//区域名称

    @Bind(R.id.edit_text_forget_phone)
    EditText mPhoneEditText;//手机号码

    /**
     * Identifies the region picker's result in onActivityResult.
     */
    static final int AREA_REQUEST_CODE = 100;

    /**
     * Sent as the "+code" prefix of the account; only "86" gets past preSendAuthCodeRequest.
     */
    private String mCurrAreaCode = "86";//区域代码
    private String mCurrAreaName = "中国";//区域名称

    /**
     * Holds the most recently built dialog; each call replaces it.
     */
    private AlertView mAlertView;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_forget_input_phone;
    }

    /**
     * 下一步 / 选择区域
     */
    @OnClick({R.id.button_forget_next_step, R.id.rl_forget_password_area})
    public void onViewClick(View v) {
        if (v.getId() == R.id.button_forget_next_step) {
            preSendAuthCodeRequest();
        } else if (v.getId() == R.id.rl_forget_password_area) {
            // The picker's answer arrives in onActivityResult under AREA_REQUEST_CODE.
            AreaListActivity.openActivity(this, AREA_REQUEST_CODE);
        }

    }

    private void preSendAuthCodeRequest() {
        // Any region other than 86 only shows an alert and sends nothing.
        if (!mCurrAreaCode.equals("86")) {
            mAlertView = new AlertView("输入提示", " 对不起,亲,暂时只支持中国大陆的手机号码注册  ",
                    null, new String[]{"确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {

                }
            });
            mAlertView.setCancelable(true);
            mAlertView.show();
        } else {
            final String account = mPhoneEditText.getText().toString().trim();
            // Checks run in order: empty, digits only, then exactly 11 characters. Emptiness goes
            // first because isDigitsOnly accepts an empty string.
            if (TextUtils.isEmpty(account)) {
                showToast("手机号码不能为空");
            } else if (!TextUtils.isDigitsOnly(account)) {
                showToast("手机号只能为数字");
            } else if (account.length() != 11) {
                showToast("手机号码只能为11位");
            } else {
                // With code 86 and input 12345678901 the account becomes "+8612345678901", which
                // the confirm dialog shows masked.
                final String sendAccount = "+" + mCurrAreaCode + account;
                mAlertView = new AlertView("提醒", "验证码将发送到如下手机号码:\n"
                        + StringUtil.toMaskPhone(sendAccount)
                        , "修改", new String[]{"确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Only position 0 of the other-buttons array starts the request; any other
                        // position does nothing here.
                        if (position == 0) {
                            sendAuthCodeRequest(sendAccount);
                        }
                    }
                });
                mAlertView.show();
            }
        }
    }

    private void sendAuthCodeRequest(final String account) {

        // The progress indicator is dismissed in both callbacks, so every outcome clears it.
        showProgress();

        // Sends the full account with Type "2" and response type 56. A false success flag in the
        // parsed body is reported as a missing account, and a transport failure as a network
        // error.
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.SMS_CODE).setResponseType(56).setParamter("Account", account).setParamter("Type", "2").setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        if (JsonParse.getBaseBean(null, object.toString()).isSuccess()) {
                            showToast("验证码已发送到手机号码:" + StringUtil.toMaskPhone(account));
                            navigateVerifyCodeActivity(account);
                        } else {
                            showToast("此帐号不存在");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                        showToast("网络错误");
                    }
                }).build()
        );
    }

    private void navigateVerifyCodeActivity(String account) {
        ForgetPasswordInputVerifyCodeActivity.openActivity(this, account);
    }

    /**
     * Starts this screen with request code 2, the same code onActivityResult checks before
     * forwarding a result to its own caller.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, ForgetPasswordInputPhoneActivity.class);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void initializeView() {
        // Binding must come first, since the next lines write to the bound text views.
        ButterKnife.bind(this);
        setNavigationCenter("请输入你注册手机号码");
        mCurrAreaCodeTextView.setText("+" + mCurrAreaCode);
        mCurrAreaNameTextView.setText(mCurrAreaName);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A region picker result updates both fields and both labels.
        if (resultCode == RESULT_OK && requestCode == AREA_REQUEST_CODE) {
            mCurrAreaCode = data.getStringExtra("areaCode");
            mCurrAreaName = data.getStringExtra("areaName");
            mCurrAreaNameTextView.setText(mCurrAreaName);
            mCurrAreaCodeTextView.setText("+" + mCurrAreaCode);
        } else if (requestCode == 2 && resultCode == -1) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
