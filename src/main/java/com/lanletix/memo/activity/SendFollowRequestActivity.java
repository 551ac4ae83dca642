/*
 * Screen for writing a short note to send with a follow request to another user, started for a
 * result. The text field is capped at 20 characters. The right navigation button sends a
 * RELATIONSHIP request with the sender's UID, the target PUID, Request set to "1" and the trimmed
 * words. A successful reply sets RESULT_OK for the caller, and every reply that parses finishes
 * the screen after handleFollowResult has shown a status toast.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.JsonParse;

public class SendFollowRequestActivity extends BaseActivity {

    @Bind(R.id.edit_text_send_follow)
    EditText mEditText;

    private String PUID;

    /**
     * The caller gets RESULT_OK in onActivityResult for this request code only when the server
     * reports success.
     */
    public static void openActivity(Activity activity, String id, String puid, int code) {
        Intent intent = new Intent(activity, SendFollowRequestActivity.class);
        intent.putExtra("userId", id);
        intent.putExtra("PUID", puid);
        activity.startActivityForResult(intent, code);
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_send_follow_request;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        userId = intent.getStringExtra("userId");
        PUID = intent.getStringExtra("PUID");
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Longer text, typed or pasted, is cut to its first 20 characters and the cursor
                // is moved to the end. The setText call runs this watcher again, but the new
                // length is 20, so it stops there.
                if (s.length() > 20) { // 这里的20就是我们要限制的字数了
                    mEditText.setText(s.subSequence(0, 20));
                    mEditText.setSelection(mEditText.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setNavigationCenter("发送验证请求");

        setNavigationRight("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String words = mEditText.getText().toString().trim();

                // Because of the trim, text made only of whitespace is rejected with a toast and
                // nothing is sent.
                if(TextUtils.isEmpty(words)){
                    showToast("请求不能什么都不写");
                }else {

                    NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                            .setMessageType(Constants.CMD.RELATIONSHIP)
                            .setResponseType(80)
                            .setParamter("UID",userId)
                            .setParamter("PUID",PUID)
                            .setParamter("Request","1")
                            .setParamter("Words",words)
                            .setResponse(new IResponse() {
                                @Override
                                public void onSuccess(Object object) {
                                    dismissProgress();
                                    FollowerBean bean = JsonParse.getSingleOBj(object.toString(), FollowerBean.class);
                                    handleFollowResult(bean);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    // On failure the screen stays open and keeps the text, so the
                                    // user can press send again.
                                    dismissProgress();
                                }
                            })
                            .build());

                }

            }
        });

    }

    private void handleFollowResult(FollowerBean followerBean) {

        // Success is checked before status; otherwise status "1", "2" or "3" picks a toast, and
        // any other status shows none. The screen finishes in every case, including status "2",
        // which asks for a verification request.
        if (followerBean.isSuccess()) {
            showToast("关注成功");
            // No data intent is returned, only the result code.
            setResult(RESULT_OK,null);
        } else if (followerBean.getStatus().equals("1")) {
            showToast("已发送关注请求");
        } else if (followerBean.getStatus().equals("2")) {
            showToast("需要发送验证请求");
        } else if (followerBean.getStatus().equals("3")) {
            showToast("处理失败");
        }

        finish();
    }

    @Override
    protected void initializeData() {

    }
}
