/*
 * Collects a new phone number for the account. The area defaults to code 86 and can be changed
 * through AreaListActivity. On submit the code checks the area, then that the number is non-empty
 * and 11 characters long, then shows a confirm dialog with a masked number. After confirmation it
 * posts the "+"-prefixed number and the user id, and on success opens
 * ModifyAccountVerifyCodeActivity for result. mCurrAreaCode and mCurrAreaName are shared by the
 * picker result, the two labels and the request, and that screen's OK result (request code 3)
 * closes this one.
 */
package com.lanletix.memo.activity;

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
import com.lanletix.memo.activity.author.AreaListActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.StringUtil;

/**
 * 设置新的手机号码
 *
 */
public class ModifyAccountActivity extends BaseActivity {

    /**
     * Changed only by the area-picker result. The submit check compares this value with "86", and
     * the request prefixes it with "+".
     */
    private String mCurrAreaCode = "86";
    private String mCurrAreaName = "中国";
    /**
     * Passed to AreaListActivity and matched again in onActivityResult to tell the picker's reply
     * apart.
     */
    static final int AREA_REQUEST_CODE = 100;
    /**
     * Holds whichever dialog was built last; each submit replaces it.
     */
    private AlertView mAlertView;

    @Bind(R.id.text_modify_account_area)
    TextView mAreaNameTextView;
    @Bind(R.id.text_modify_account_area_code)
    TextView mAreaCodeTextView;
    @Bind(R.id.edit_text_modify_account_phone)
    EditText mAccountInputEditText;
    @Bind(R.id.button_modify_account_submit)
    Button mButtonSubmit;

    @OnClick({R.id.rl_modify_account_area, R.id.button_modify_account_submit})
    public void onViewClick(View view) {
        // The handler is shared by the area row and the submit button, so the view id picks the
        // branch.
        if (view.getId() == R.id.rl_modify_account_area) {
            AreaListActivity.openActivity(this, AREA_REQUEST_CODE);
        } else if (view.getId() == R.id.button_modify_account_submit) { // 下一步
            // Any other picked area ends here with an info dialog, and no request is sent.
            if (!mCurrAreaCode.equals("86")) { // 目前不支持国外的手机号码注册
                mAlertView = new AlertView("输入提示", " 对不起,亲,暂时只支持中国大陆的手机号码登录", null, new String[]{"确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                mAlertView.setCancelable(true);
                mAlertView.show();
                return;
            }

            // Trimming keeps leading and trailing spaces out of the length test. "138 1234 5678"
            // with inner spaces is still 13 characters and fails the 11 check.
            final String phone = mAccountInputEditText.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast("手机号不能为空");
            } else if (phone.length() != 11) {
                showToast("手机号只能是11位");
            } else {
                mAlertView = new AlertView("提醒", "验证码将发送到如下手机号码:\n" +
                        StringUtil.toMaskPhone(phone), "修改", new String[]{"确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the only entry of the others array passed above. Only that
                        // choice sends the request; the other button just closes the dialog.
                        if (position == 0) {
                            // With area "86" and input "13812345678", this posts "+8613812345678",
                            // and the verify screen later receives the same string.
                            sendRequest("+" + mCurrAreaCode + phone);
                        }
                    }
                });
                mAlertView.show();
            }

        }
    }

    /**
     * Shows progress, then queues message type 107 with UID and Account. Both callbacks dismiss
     * progress before doing anything else.
     */
    private void sendRequest(final String phone) {
        showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(107)
                .setParamter("UID", userId)
                .setParamter("Account", phone)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
                        // On success the same user id and full account are handed to the verify
                        // screen. Status "1" and "2" get their own toasts, and any other status
                        // shows nothing.
                        if (baseBean.isSuccess()) {
                            ModifyAccountVerifyCodeActivity.openActivity(ModifyAccountActivity.this, userId, phone);
                        } else if ("1".equals(baseBean.getStatus())) {
                            showToast("处理失败");
                        } else if ("2".equals(baseBean.getStatus())) {
                            showToast("此账号已被注册过");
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
     * The id travels as the "userId" extra and is read back in onReceiveIntent.
     */
    public static void openActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, ModifyAccountActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_modify_account;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // Sets the inherited userId that sendRequest later sends as UID.
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected void initializeView() {
        // Must run before the setText calls below, because the bound fields are null until then.
        ButterKnife.bind(this);
        setNavigationCenter("请输入新手机号码");
        mButtonSubmit.setText("下一步");
        mAreaNameTextView.setText(mCurrAreaName);
        mAreaCodeTextView.setText("+" + mCurrAreaCode);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must return "areaCode" and "areaName" extras. Both labels are refreshed, the
        // code shown with a "+" prefix.
        if (resultCode == RESULT_OK && requestCode == AREA_REQUEST_CODE) {
            mCurrAreaCode = data.getStringExtra("areaCode");
            mCurrAreaName = data.getStringExtra("areaName");
            mAreaNameTextView.setText(mCurrAreaName);
            mAreaCodeTextView.setText("+" + mCurrAreaCode);
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            finish();
            showToast("操作成功");
        }
    }
}
