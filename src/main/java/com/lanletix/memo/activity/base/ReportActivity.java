/*
 * Screen for reporting another user. openActivity puts the reporter id, the reported PUID, the
 * name and the relationship status into the intent. onReceiveIntent reads them back before views
 * exist, and initializeView binds the views and fills the header. Submit sends a REPORT request
 * with UID, PUID and the trimmed description. On success the text is cleared and a dialog is shown
 * whose button closes the screen; otherwise a toast is shown. Requests tagged with this activity
 * are cancelled in onDestroy.
 */
package com.lanletix.memo.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.StringUtil;
import com.lanletix.memo.widget.TheAlertDialog;

public class ReportActivity extends BaseActivity {

    private String userName;
    private String PUID;
    private String status;

    @Bind(R.id.image_report_avatar)
    CircleImageView mAvatarImageView;
    @Bind(R.id.text_report_relationship_status)
    TextView mStatusTextView;
    @Bind(R.id.text_report_user)
    TextView mUserNameTextView;
    @Bind(R.id.edit_text_report_description)
    EditText mDescriptionEditText;

    /**
     * The extra keys written here must match the ones onReceiveIntent reads.
     */
    public static void openActivity(Activity activity, String uid, String PUID, String userName, String status) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("userId", uid);
        intent.putExtra("PUID", PUID);
        intent.putExtra("userName", userName);
        intent.putExtra("status", status);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        this.PUID = intent.getStringExtra("PUID");
        this.userName = intent.getStringExtra("userName");
        // Fills the inherited userId, which submit sends as UID.
        this.userId = intent.getStringExtra("userId");
        this.status = intent.getStringExtra("status");
    }

    @Override
    protected void initializeView() {
        // Works here because BaseActivity.onCreate has already set the layout; the bound fields
        // are null before this call.
        ButterKnife.bind(this);

        setNavigationCenter("举报");
        mUserNameTextView.setText(userName);
        // The raw status extra is turned into display text by StringUtil.toRelationship.
        mStatusTextView.setText(StringUtil.toRelationship(status));

        mDescriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 描述最多100字
                if (s.toString().trim().length() > 100) {
                    // The limit is checked on the trimmed length but the cut is made on the raw
                    // text. For example, 105 letters are cut to the first 100. setText calls this
                    // watcher again, but the trimmed length is now at most 100, so it stops.
                    CharSequence subSequence = s.subSequence(0, 100);
                    mDescriptionEditText.setText(subSequence);
                    // The cursor goes to the trimmed length, which is the end of the text only
                    // when there are no leading or trailing spaces.
                    mDescriptionEditText.setSelection(subSequence.toString().trim().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initializeData() {
    }

    @OnClick({R.id.text_report_cancel , R.id.text_report_submit})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.text_report_cancel:
                // Cancel closes the screen.
                finish();
                break;
            case R.id.text_report_submit:
                String description = mDescriptionEditText.getText().toString().trim();
                // A blank or whitespace-only description shows a toast and sends no request.
                if (TextUtils.isEmpty(description)) {
                    showToast("请填写描述");
                } else {
                    showProgress();
                    // The request is tagged with this activity so cancel(this) in onDestroy can
                    // drop it, and showProgress is matched by dismissProgress in both callbacks.
                    NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                            .setMessageType(Constants.CMD.REPORT)
                            .setParamter("UID", userId)
                            .setParamter("PUID", PUID)
                            .setParamter("Description", description)
                            .setTag(this)
                            .setResponse(new IResponse() {
                                @Override
                                public void onSuccess(Object object) {
                                    dismissProgress();
                                    // The reply is parsed from object.toString(), so onSuccess
                                    // alone does not mean the report was accepted; isSuccess
                                    // decides that.
                                    BaseBean resultBean = JsonParse.getBaseBean(null, object.toString());
                                    if (resultBean.isSuccess()) {
                                        mDescriptionEditText.setText("");
                                        new TheAlertDialog.Builder(ReportActivity.this)
                                                .setTitle("感谢你的监督，我们会尽快处理")
                                                .setPositive("确定", new TheAlertDialog.OnDialogClickListener() {
                                                    @Override
                                                    public void onClick(TheAlertDialog dialog, View v) {
                                                        // The dialog button closes the screen only after a
                                                        // successful report.
                                                        finish();
                                                    }
                                                })
                                                .builder().show();
                                    } else {
                                        showToast("举报失败");
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    // A failed request only closes the loading dialog; no message
                                    // is shown.
                                    dismissProgress();
                                }
                            })
                            .build());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged with this activity, so callbacks do not run against
        // a destroyed screen.
        NetworkClient.getInstance().cancel(this);
    }
}
