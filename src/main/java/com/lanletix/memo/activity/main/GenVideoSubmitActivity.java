/*
 * Shows how long a story video is expected to take and lets the user either submit the generation
 * request or back out. openActivity puts the ids and settings into intent extras and starts this
 * screen for a result. The confirm handler reads those extras back into a parameter map and
 * enqueues a GEN_VIDEO request. A successful reply opens a dialog that closes the screen, and
 * cancel closes it directly. Both exits set RESULT_OK with an empty intent.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.widget.TheAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class GenVideoSubmitActivity extends BaseActivity {

    /**
     * MUID is stored under its own extra and later sent as the "UID" parameter. MSID and viewStyle
     * are only sent when they hold a non-default value, and the request code is always 0.
     */
    public static void openActivity(Activity sender, String MUID, String MID, String SIDS, String MSID, String MusID, int consumeTime, int
            viewStyle, int direction) {
        Intent intent = new Intent(sender, GenVideoSubmitActivity.class);
        intent.putExtra("MID", MID);
        intent.putExtra("SIDS", SIDS);
        intent.putExtra("MSID", MSID);
        intent.putExtra("MusID", MusID);
        intent.putExtra("consumeTime", consumeTime);
        intent.putExtra("viewStyle", viewStyle);
        intent.putExtra("direction", direction);
        intent.putExtra("MUID", MUID);
        sender.startActivityForResult(intent, 0);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_gen_video_submit;
    }

    @Override
    protected void initializeView() {
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);

        TextView textView = (TextView) findViewById(R.id.text_video_submit_text);
        // The duration is turned into whole minutes, rounded up, with a minimum of one. A missing
        // extra gives 0, which becomes 1. For 60 the result is 1, and for 125 it is 125 / 60 = 2
        // plus 1 for the 5-second remainder, giving 3.
        int second = getIntent().getIntExtra("consumeTime", 0);
        int minu = 0;
        if (second < 60) {
            minu = 1;
        } else {
            minu = second / 60;
            if (second % 60 > 0) {
                minu++;
            }
        }

        textView.setText(getResources().getString(R.string.consume_time_tip, minu));

        findViewById(R.id.text_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator is dismissed in both the success and the failure
                // callbacks.
                showProgress();
                Map<String, String> parameter = new HashMap<>();
                parameter.put("UID", getIntent().getStringExtra("MUID"));
                parameter.put("MID", getIntent().getStringExtra("MID"));
                parameter.put("SIDS", getIntent().getStringExtra("SIDS"));
                parameter.put("MusID", getIntent().getStringExtra("MusID"));
                // An empty or missing MSID leaves the key out of the map entirely.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("MSID"))) {
                    parameter.put("MSID", getIntent().getStringExtra("MSID"));
                }
                //0 为默认风格 不需要传值
                if (getIntent().getIntExtra("viewStyle", 0) != 0) {
                    parameter.put("ViewStyle", String.valueOf(getIntent().getIntExtra("viewStyle", 0)));
                }
                // ScreenType is always sent and defaults to "0" when no direction extra was given.
                parameter.put("ScreenType", String.valueOf(getIntent().getIntExtra("direction", 0)));
                // ReqUID is the signed-in user taken from UserService. The "UID" entry is the MUID
                // the caller passed in, which need not be the same value.
                parameter.put("ReqUID", UserService.getInstance(GenVideoSubmitActivity.this).getUID());
                // Inside this listener, `this` refers to the anonymous click listener, not the
                // activity, so the request is tagged with the listener object.
                NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.GEN_VIDEO)
                        .setParamter(parameter).setTag(this).setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                // The raw response is converted to a string and parsed into a
                                // BaseBean. Its success flag chooses between the dialog and an
                                // error toast.
                                BaseBean bean = JsonParse.getBaseBean(null, object.toString());
                                if (bean.isSuccess()) {
                                    //弹窗
                                    showSuccessDialog();
                                } else {
                                    // The server answered but reported failure, so a toast asks
                                    // the user to try again later.
                                    showToast("通信异常，请稍后再试!");
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                // A network failure only removes the progress indicator and leaves
                                // the screen open with no message.
                                dismissProgress();
                            }
                        }).build());
            }
        });

        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The dialog says the request was submitted and that a notification will follow when the video
     * is ready. Its single button returns RESULT_OK and finishes the activity.
     */
    private void showSuccessDialog() {
        new TheAlertDialog
                .Builder(this)
                .setTitle("请求提交成功，你的故事视频正在全力生成中。生成完成后我们会以通知的形式提醒你，请注意查收。")
                .setDestructive(new String[]{"知道了"}, new TheAlertDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .builder()
                .show();
    }
}
