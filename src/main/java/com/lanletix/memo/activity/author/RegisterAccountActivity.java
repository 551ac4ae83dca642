/*
 * Collects an area code, phone number and password for a new account, checks them, and after the
 * user confirms, asks the server to send an SMS verification code. mUserInfo arrives through the
 * intent in initializeData and is filled in by onViewClick before the request is sent. A
 * successful response opens the code-entry screen. A RESULT_OK coming back under request code 1 is
 * passed on to this screen's caller. CommonExtra.phone is a static value that carries the typed
 * number between visits so the field can be refilled.
 */
package com.lanletix.memo.activity.author;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.WebViewActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.constants.CommonExtra;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.StringUtil;
import com.lanletix.memo.tools.ViewTools;

/**
 * 设置登录账号界面
 */
public class RegisterAccountActivity extends BaseActivity implements IResponse {

    /**
     * Request code for the area picker; it must differ from 1, which onActivityResult treats as
     * the code-entry result.
     */
    static final int AREA_REQUEST_CODE = 100;

    @Bind(R.id.text_register_info_area)
    TextView mInfoAreaTextView;
    @Bind(R.id.edit_text_register_info_phone)
    EditText mInfoPhoneEditText;
    @Bind(R.id.edit_text_register_info_password)
    EditText mInfoPasswordEditText;
    @Bind(R.id.edit_text_register_info_verify_password)
    EditText mInfoVerifyPasswordEditText;
    @Bind(R.id.button_register_info_submit)
    Button mInfoSubmitButton;
    @Bind(R.id.text_register_info_area_code)
    TextView mAreaCodeTextView;

    @Bind(R.id.text_register_protocol)
    TextView mProtocolTextView;
    @Bind(R.id.text_register_click_protocol)
    TextView mProtocolClickTextView;

    /**
     * Set only from the "info" extra, so the screen must be started through openActivity for
     * submit to work.
     */
    private UserInfoBean mUserInfo;
    private String mAvatarPath;

    /**
     * Starts as the mainland code; onViewClick refuses to submit with any other code.
     */
    private String mCurrAreaCode = "86";
    private String mCurrAreaName = "中国";

    private AlertView mAlertView;

    /**
     * One handler for three views: the area row and protocol text each open another screen and
     * return, and any other id falls through to the submit checks.
     */
    @OnClick({R.id.text_register_protocol, R.id.rl_register_info_area, R.id.button_register_info_submit})
    public void onViewClick(View view) {
        if (view.getId() == R.id.rl_register_info_area) {
            AreaListActivity.openActivity(this, AREA_REQUEST_CODE);
            return;
        }
        if (view.getId() == R.id.text_register_protocol) {
            WebViewActivity.openActivity(this);
            return;
        }
        if (!mCurrAreaCode.equals("86")) {
            mAlertView = new AlertView("输入提示", " 对不起,亲,暂时只支持中国大陆的手机号码注册  ", null, new String[]{"确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {

                }
            });
            mAlertView.setCancelable(true);
            mAlertView.show();
            return;
        }

        // Checks run in a fixed order and stop at the first failure with one toast, e.g. a
        // 10-digit "1380013800" passes the empty check but fails the 11-digit check.
        if (TextUtils.isEmpty(mInfoPhoneEditText.getText().toString().trim())) {
            showToast("手机号码不能为空");
            return;
        }
        if (mInfoPhoneEditText.getText().toString().trim().length() != 11) {
            showToast("手机号码必须为11位");
            return;
        }

        if (TextUtils.isEmpty(mInfoPasswordEditText.getText().toString().trim())) {
            showToast("密码不能为空");
            return;
        }

        if (TextUtils.isEmpty(mInfoVerifyPasswordEditText.getText().toString().trim())) {
            showToast("请确认密码");
            return;
        }

        if (!mInfoVerifyPasswordEditText.getText().toString().trim().equals(mInfoPasswordEditText.getText().toString().trim())) {
            showToast("密码不一致");
            return;
        }

        // Length is checked on the confirmation field only after equality passed, so it equally
        // bounds the password: 5 characters fails, 6 through 12 pass.
        if (mInfoVerifyPasswordEditText.getText().toString().trim().length() < 6 || mInfoVerifyPasswordEditText.getText().toString().trim().length() > 12) {
            showToast("密码必须为6到12位");
            return;
        }

        // Save user info
        mUserInfo.setAccount("+" + mCurrAreaCode.toString().trim() + mInfoPhoneEditText.getText().toString().trim());
        // The account set just above is "+" plus area code plus trimmed phone, e.g.
        // "+8613800138000"; the password is stored trimmed too.
        mUserInfo.setPassword(mInfoPasswordEditText.getEditableText().toString().trim());
        // Runs on every submit, replacing the "1" that initializeData sets when an avatar path was
        // passed.
        mUserInfo.setPortrait("0");

        // The dialog shows the masked account; only position 0 sends the request, and any other
        // choice leaves the user on the form to edit.
        mAlertView = new AlertView("提醒", "验证码将发送到如下手机号码:\n" + StringUtil.toMaskPhone(mUserInfo.getAccount()), "修改", new String[]{"确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    sendAuthCodeRequest();
                }
            }
        });

        mAlertView.show();
    }

    private void sendAuthCodeRequest() {
        showProgress();
        // Stores the untrimmed phone text so initializeView can refill the field the next time
        // this screen opens.
        CommonExtra.phone = mInfoPhoneEditText.getText().toString();
        // Tagged with this activity so onDestroy can cancel it; the result comes back to onSuccess
        // or onFailure.
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.SMS_CODE).setTag(this)
                .setParamter("Account", mUserInfo.getAccount()).setParamter("Type", "1").setResponse(this).build());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open dialog instead of leaving the screen.
        if (mAlertView != null && mAlertView.isShowing()) {
            mAlertView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so their callbacks do not reach a destroyed
        // screen.
        NetworkClient.getInstance().cancel(this);
    }

    /**
     * Uses request code 1, so the caller's onActivityResult receives whatever this screen returns
     * through setResult.
     */
    public static void openActivity(Activity activity, UserInfoBean info, String avatarPath) {
        Intent intent = new Intent(activity, RegisterAccountActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("avatar", avatarPath);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_setup_register_desc;
    }

    @Override
    protected void initializeView() {
        // Binding must come before any field access below, or the fields are still null.
        ButterKnife.bind(this);
        setNavigationCenter("请设置手机登录号和密码");

        mInfoAreaTextView.setText(mCurrAreaName);
        mAreaCodeTextView.setText("+" + mCurrAreaCode);
        ViewTools.setUnderline(mProtocolTextView);

        if (!TextUtils.isEmpty(CommonExtra.phone)) {
            mInfoPhoneEditText.setText(CommonExtra.phone);
        }
    }

    @Override
    protected void initializeData() {
        // Portrait becomes "1" when a non-empty avatar path was passed.
        mUserInfo = getIntent().getParcelableExtra("info");
        mAvatarPath = getIntent().getStringExtra("avatar");
        if (!TextUtils.isEmpty(mAvatarPath)) {
            mUserInfo.setPortrait("1");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An area pick replaces both the code and the name and refreshes both labels, so a later
        // submit checks the new code.
        if (resultCode == RESULT_OK && requestCode == AREA_REQUEST_CODE) {
            mCurrAreaCode = data.getStringExtra("areaCode");
            mCurrAreaName = data.getStringExtra("areaName");
            mInfoAreaTextView.setText(mCurrAreaName);
            mAreaCodeTextView.setText("+" + mCurrAreaCode);
            return;
        }
        // Any RESULT_OK under request code 1 is passed on unchanged to this screen's caller, and
        // this screen closes so the flow unwinds.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onSuccess(Object object) {
        dismissProgress();
        // The raw response is parsed into a BaseBean. Status "3" means the account already exists
        // and "1" means the code was not sent; other failure statuses show nothing.
        BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
        if (baseBean.isSuccess()) {
            // Input auth code
            RegisterInputCodeAndSubmitActivity.openActivity(this, mUserInfo, mAvatarPath);
            return;
        }
        if ("3".equals(baseBean.getStatus())) {
            showToast("此帐号已存在,请尝试通过'忘记密码'方式登录");
        } else if ("1".equals(baseBean.getStatus())) {
            showToast("验证码发送失败,请稍后再试");
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // The progress indicator is hidden on both callbacks, so it never stays up after a
        // response.
        dismissProgress();
        showToast(errorMsg);
    }

}
