/*
 * Phone-and-password login screen. It starts with the area +86 / 中国, which a pick from
 * AreaListActivity can replace through onActivityResult. onViewClick routes taps on the area row,
 * forgot password, register and submit, and refuses the last three with a toast while
 * DaemonService.sStatus is "2". Submitting validates the input and enqueues a request with this
 * activity as both tag and IResponse, so the reply arrives in onSuccess or onFailure, and onStop
 * cancels by that tag. A successful login stores the user, posts BaseEvent(4), opens
 * NewMainActivity and finishes.
 */
package com.lanletix.memo.activity.author;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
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
import com.lanletix.memo.activity.ForgetPasswordInputPhoneActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.constants.CommonExtra;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.modle.entity.LoginResult;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity  implements IResponse{

    /**
     * Request code passed to AreaListActivity; onActivityResult matches it before reading the
     * areaCode and areaName extras.
     */
    static final int AREA_REQUEST_CODE = 100;

    @Bind(R.id.text_login_area)
    TextView mAreaTextView;
    @Bind(R.id.text_login_area_code)
    TextView mAreaCodeTextView;
    @Bind(R.id.edit_text_login_phone)
    EditText mPhoneEditText;
    @Bind(R.id.edit_text_login_password)
    EditText mPasswordEditText;

    private AlertView mAlertView;
    /**
     * Holds the area code without the plus sign. sendLoginRequest proceeds only while it equals
     * "86" and then prefixes it to the account.
     */
    private String mCurrAreaCode = "86";
    private String mCurrAreaName = "中国";


    @OnClick({R.id.rl_login_area,R.id.button_login_submit,R.id.button_login_register,R.id.ll_login_forget_item})
    public void onViewClick(View view){
       if (view.getId() == R.id.rl_login_area){
           AreaListActivity.openActivity(LoginActivity.this,AREA_REQUEST_CODE);
       }else if(view.getId() == R.id.ll_login_forget_item){  //忘记密码->输入手机号

      if( DaemonService.sStatus.equals("2")){
                   showToast("你当前的版本过低，请更新之后再操作");
               }else {
                   ForgetPasswordInputPhoneActivity.openActivity(this);
               }


       }else if(view.getId() == R.id.button_login_submit){
           if( DaemonService.sStatus.equals("2")){
               showToast("你当前的版本过低，请更新之后再操作");
           }else {
               sendLoginRequest();
           }
       }else if(view.getId() ==R.id.button_login_register){
           if( DaemonService.sStatus.equals("2")){
               showToast("你当前的版本过低，请更新之后再操作");
           }else {
               // Copies the typed phone number, which may be empty, into the static
               // CommonExtra.phone before registration opens.
               CommonExtra.phone = mPhoneEditText.getText().toString();

               RegisterBaseInfoActivity.openActivity(LoginActivity.this);
           }

       }
    }

    /**
     *  初始化登陆activity 之前清楚账户信息
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferenceUtility.setUserId(this,"");
    }

    /**
     *   打开activity
     * @param activity
     */
    public static void openActivity(Activity activity){
        Intent intent = new Intent(activity,LoginActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("请使用你的手机号登录");
        mAreaCodeTextView.setText("+"+mCurrAreaCode);
        mAreaTextView.setText(mCurrAreaName);
    }



    /**
     * Removes the toolbar's navigation icon and click handler, so this screen shows no back arrow.
     */
    @Override
    protected void decorationToolBar(Toolbar toolbar) {
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(null);
    }

    @Override
    protected void initializeData() {

    }

    /**
     *   登陆
     */
    private void sendLoginRequest(){
        //检查参数的合法性
      String account =  mPhoneEditText.getText().toString().trim();
       String password =  mPasswordEditText.getText().toString().trim();

        // The checks run in order and stop at the first failure: empty phone, then empty password,
        // then an area code other than 86 (shown as a cancelable alert), then a phone length other
        // than 11.
        if (TextUtils.isEmpty(account)){
            showToast("手机号不能为空");
        }else if(TextUtils.isEmpty(password)){
            showToast("密码不能为空");
        }else if (!mCurrAreaCode.equals("86")){
            mAlertView = new AlertView("输入提示", " 对不起,亲,暂时只支持中国大陆的手机号码登录", null, new String[]{"确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // nothing.
                }
            });
            mAlertView.setCancelable(true);
            mAlertView.show();
        }else if(account.length() !=11){
            showToast("手机号码必须是11位");

        }else{

            // Builds the full account, e.g. code 86 and phone 12345678901 give +8612345678901.
            account = "+"+mCurrAreaCode+account.toString().trim();
            // Progress is shown before enqueueing, and both onSuccess and onFailure dismiss it.
            // The request carries the account, the trimmed password and the device id.
            showProgress();
            //发送登陆的请求
            NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                    .setMessageType(53)
                    .setParamter("Account",account)
                    .setParamter("Password",password)
                    .setParamter("EquipmentID", DeviceUtility.getDeviceId(this))
                    .setTag(this)
                    .setResponse(this)
                    .build());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels requests tagged with this activity, matching setTag(this) in sendLoginRequest.
        NetworkClient.getInstance().cancel(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles two result paths. The area picker's result updates the stored code and name and
        // both labels. A RESULT_OK for request codes 1 or 2 carries a userId and logs the user in
        // the same way onSuccess does.
        if(resultCode == RESULT_OK && requestCode == AREA_REQUEST_CODE){
            //国家信息界面
            this.mCurrAreaCode = data.getStringExtra("areaCode");
            this.mCurrAreaName = data.getStringExtra("areaName");
            mAreaTextView.setText( mCurrAreaName);
            mAreaCodeTextView.setText("+"+mCurrAreaCode);

        }else if ((requestCode == 1|| requestCode == 2) && resultCode == RESULT_OK){

            userId = data.getStringExtra("userId");

            Log.i("TAG","userId");
            UserInfoBean user = new UserInfoBean();
            user.setUID(userId);
            UserService.getInstance(this).setUser(user);
            EventBus.getDefault().post(new BaseEvent(4,null));
            NewMainActivity.openActivity(LoginActivity.this);
            finish();
        }
    }

    @Override
    public void onSuccess(Object object) {
        dismissProgress();
        // Parses the reply's string form as JSON into a LoginResult, and isSuccess chooses between
        // entering the app and the wrong-credentials toast.
        LoginResult loginResult = JsonParse.getSingleOBj(object.toString(),LoginResult.class);
        if (loginResult.isSuccess()){
            //保存登陆UID
            if(!DaemonService.sStatus.equals("2")){

                // Resets sStatus to "0" unless it is "2", so the outdated-version block in
                // onViewClick stays in force.
                DaemonService.sStatus = "0";

            }
            UserInfoBean user = new UserInfoBean();
            user.setUID(loginResult.getUID());
            UserService.getInstance(this).setUser(user);
            // Posts BaseEvent code 4 with no payload before opening NewMainActivity, and finish
            // removes the login screen.
            EventBus.getDefault().post(new BaseEvent(4,null));
            NewMainActivity.openActivity(LoginActivity.this);
            finish();
        }else{
            showToast("用户名或密码错误");
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // Shows the error message exactly as the network layer passed it.
        dismissProgress();
        showToast(errorMsg);
    }
}
