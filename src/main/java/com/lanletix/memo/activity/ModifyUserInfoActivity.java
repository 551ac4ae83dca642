/*
 * Edits the current user's profile. initializeData loads the user from UserService into the form
 * and into mCurrBirthday and mCurrGender, which the pickers built in initPicker then replace. It
 * writes into views bound by initializeView, so that binding must come first. A new avatar travels
 * from the photo grid to ClipImageActivity and back through onActivityResult, which leaves the
 * cropped path in mCurrAvatar. The toolbar's 提交 runs submitModify, which sends every field in one
 * request. Only on a successful reply does it store the user locally, cache and upload the avatar,
 * post a UseEvent and finish.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.lanletix.common.widget.CircleImageView;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.clip.ClipImageActivity;
import com.lanletix.memo.dao.UserDao;
import com.lanletix.memo.event.UseEvent;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.UploadBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.ImageCache;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.SimpleImageLoader;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.UploadService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * [修改用户信息]
 *
 */
public class ModifyUserInfoActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in initializeView and null until then.
     */
    @Bind(R.id.text_register_info_birthday)
    TextView mBirthdayTextView;
    @Bind(R.id.text_register_info_gender)
    TextView mGenderTextView;
    @Bind(R.id.edit_text_register_username)
    EditText mUserNameEditText;
    @Bind(R.id.circle_image_register_avatar)
    CircleImageView mAvatarImageView;
    @Bind(R.id.edit_text_sign)
    EditText mSignEditTextView;

    /**
     * Built in initPicker. onViewClick only shows them, and their listeners write the chosen
     * values back.
     */
    private OptionsPickerView mGenderOptionPicker;
    private TimePickerView mBirthTimePicker;

    /**
     * User read from UserService in initializeData. It supplies values the form lacks (Portrait,
     * Authentication) and is saved back after a successful submit.
     */
    private UserInfoBean mCurrUserInfo;
    private UserDao mUserDao;
    /**
     * Birthday as yyyy-MM-dd text, starting from the stored value and replaced by setupBirthDay.
     */
    private String mCurrBirthday;
    /**
     * Gender code sent to the server: "0" for 男, "1" for 女, "2" for 保密.
     */
    private String mCurrGender;
    /**
     * Path of the cropped avatar. It stays empty until a crop returns, and while it is empty the
     * avatar is neither marked as changed nor uploaded.
     */
    private String mCurrAvatar;
    /**
     * Request code for the photo grid; its result path is passed on to cropping.
     */
    private static final int REQUEST_CODE_IMAGE = 100;
    private static final int REQUEST_CODE_OPEN_CAMERA = 200;
    private String mTempFile;

    @OnClick({R.id.ll_register_info_birthday, R.id.ll_register_info_gender, R.id.circle_image_register_avatar})
    public void onViewClick(View v) {
        // One handler serves three views, so it branches on the clicked id.
        if (v.getId() == R.id.ll_register_info_birthday) {
            mBirthTimePicker.show();
        } else if (v.getId() == R.id.ll_register_info_gender) {
            mGenderOptionPicker.show();
        } else if (v.getId() == R.id.circle_image_register_avatar) {
            // Either sheet button opens PhotoGridActivity with 1 and REQUEST_CODE_IMAGE, so the
            // picked photo returns through onActivityResult.
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("相册", "拍照")
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if (index == 1) {
                                PhotoGridActivity.openActivity(ModifyUserInfoActivity.this, 1, REQUEST_CODE_IMAGE);
                            } else {
                                PhotoGridActivity.openActivity(ModifyUserInfoActivity.this, 1, REQUEST_CODE_IMAGE);

                            }
                        }
                    }).show();

        }
    }

    /**
     * Only the user name is required. Birthday, gender and signature are sent as they stand, so an
     * untouched birthday or gender goes back unchanged.
     */
    private void submitModify() {
        final String userName = mUserNameEditText.getText().toString().trim();
        final String sign = mSignEditTextView.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showToast("用户名不能为空");
        } else {
            // A chosen avatar sets Portrait to "1" before the request is built, so the request
            // carries it alongside the text fields.
            if (!TextUtils.isEmpty(mCurrAvatar)) {
                mCurrUserInfo.setPortrait("1");
            }
            showProgress();
            Request request = new Request.Builder()
                    .setMessageType(105)
                    .setParamter("UID", userId)
                    .setParamter("UserName", userName)
                    .setParamter("BirthDay", mCurrBirthday)
                    .setParamter("Gender", mCurrGender)
                    .setParamter("Portrait", mCurrUserInfo.getPortrait())
                    .setParamter("Signature", sign)
                    .setParamter("Authentication", mCurrUserInfo.getAuthentication())
                    .setResponse(new IResponse() {
                        @Override
                        public void onSuccess(Object object) {

                            dismissProgress();
                            // A reply that is not successful leaves the screen open with nothing
                            // more than the progress hidden.
                            BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
                            if (baseBean.isSuccess()) {
                                showToast("修改成功");
                                // These values are copied to the local user and stored through
                                // UserService only after the server accepts the change.
                                mCurrUserInfo.setSignature(sign);
                                mCurrUserInfo.setUserName(userName);
                                mCurrUserInfo.setBirthDay(mCurrBirthday);
                                mCurrUserInfo.setGender(mCurrGender);
                                UserService.getInstance(ModifyUserInfoActivity.this).setUser(mCurrUserInfo);
                                // The avatar is cached and uploaded after the profile is stored.
                                // Without a new avatar this step does nothing.
                                checkIfUploadFile();
                                //通知更新用户信息
                                UseEvent useEvent = new UseEvent();
                                // Other screens subscribed on EventBus for UseEvent learn of the
                                // change before this one closes.
                                EventBus.getDefault().post(useEvent);
                                finish();
                            }

                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            // On failure the form and any unsaved picker choices stay as they are.
                            dismissProgress();
                        }
                    })
                    .build();
            NetworkClient.getInstance().enqueueRequest(request);
        }

    }


    public static void openActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, ModifyUserInfoActivity.class);
        intent.putExtra("userId", userId);
        // A plain start, so no result is delivered back to the caller.
        activity.startActivity(intent);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_modify_user_info;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("修改个人信息");
        // The toolbar's right button is the only path to submitModify.
        setNavigationRight("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交
                submitModify();
            }
        });
        initPicker();
        // Caps the signature at 50 characters. Pasting 60 characters gives length 60, so the text
        // is cut to its first 50 and the cursor is moved to the end. setText fires this watcher
        // again, now with length 50, which passes.
        mSignEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 50) {
                    mSignEditTextView.setText(s.subSequence(0, 50));
                    mSignEditTextView.setSelection(mSignEditTextView.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mUserNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same cap applies to the user name, at 20 characters. The cursor goes to the
                // trimmed length.
                if (s.length() > 20) {
                    mUserNameEditText.setText(s.subSequence(0, 20));
                    mUserNameEditText.setSelection(mUserNameEditText.getText().toString().trim().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initializeData() {

        // 加载用户信息
        mCurrUserInfo = UserService.getInstance(this).getUser();
        // Birthday and gender are copied out, so picker choices reach the stored user only through
        // a successful submit.
        mCurrBirthday = mCurrUserInfo.getBirthDay();
        mCurrGender = mCurrUserInfo.getGender();

        mUserNameEditText.setText(mCurrUserInfo.getUserName());
        mSignEditTextView.setText(mCurrUserInfo.getSignature());
        mBirthdayTextView.setText(mCurrBirthday);
        // Any code other than "0" or "1", including null, shows 保密.
        mGenderTextView.setText("0".equals(mCurrGender) ? "男" : "1".equals(mCurrGender) ? "女" : "保密");

        // Without a set avatar the default portrait is shown instead of a load.
        if (mCurrUserInfo.isSetupAvatar()) {
            UserService.loadMyAvatar(mAvatarImageView, mCurrUserInfo);
        } else {
            mAvatarImageView.setImageResource(R.drawable.default_portrait_white);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first path in key_photo_url is used, and it goes to ClipImageActivity for
        // cropping.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("key_photo_url");
            File file = new File(list.get(0));
            ClipImageActivity.openActivity(this, Uri.fromFile(file), 0);
        } else if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == RESULT_OK) {
            File file = new File(mTempFile);
            ClipImageActivity.openActivity(this, Uri.fromFile(file), 0);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // 裁剪完成
            String file = data.getStringExtra("file");
            // Request code 4 carries the cropped file path in the "file" extra. The path is kept
            // for submit and shown at once through a 210 by 210 load.
            mCurrAvatar = file;
            SimpleImageLoader.getInstance().loadImage(mAvatarImageView, 210, 210, mCurrAvatar, 0);
        }
    }

    private void initPicker() {
        // Years run from 1970 to the current year and the wheel starts on today. A picked date
        // goes through setupBirthDay.
        mBirthTimePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        mBirthTimePicker.setRange(1970, Calendar.getInstance().get(Calendar.YEAR));
        mBirthTimePicker.setTitle("选择生日");
        mBirthTimePicker.setTime(new Date());
        mBirthTimePicker.setCyclic(false);
        mBirthTimePicker.setCancelable(true);
        mBirthTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                setupBirthDay(date);
            }
        });
        //条件选择器
        mGenderOptionPicker = new OptionsPickerView<String>(this);
        mGenderOptionPicker.setTitle("选择性别");
        // The list order fixes the codes: index 0 is 男, 1 is 女, 2 is 保密, matching setupGender and
        // the preselection below.
        final ArrayList<String> genderOptions = new ArrayList<>();
        genderOptions.add("男");
        genderOptions.add("女");
        genderOptions.add("保密");
        mGenderOptionPicker.setPicker(genderOptions);
        mGenderOptionPicker.setCancelable(true);
        mGenderOptionPicker.setCyclic(false);
        mGenderOptionPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Only the first wheel is used; options1 indexes genderOptions.
                String gender = genderOptions.get(options1);
                setupGender(gender);
            }
        });

        // 填充当前性别
        String gender = UserService.getInstance(this).getUser().getGender();
        // Each gender code equals its list position. Any other value, including none, selects
        // 保密, as the gender row shows it.
        mGenderOptionPicker.setSelectOptions("0".equals(gender) ? 0 : "1".equals(gender) ? 1 : 2);
    }


    /**
     * Formats with a new SimpleDateFormat in the default locale, so 5 March 1990 becomes
     * "1990-03-05", and shows that same text.
     */
    private void setupBirthDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        mCurrBirthday = sdf.format(date);
        mBirthdayTextView.setText(mCurrBirthday);
    }

    /**
     * Turns the picker label back into its code. A label outside the three leaves mCurrGender as
     * it was, yet the label is still displayed.
     */
    private void setupGender(String gender) {
        if ("男".equals(gender)) {
            mCurrGender = "0";
        } else if ("女".equals(gender)) {
            mCurrGender = "1";
        } else if ("保密".equals(gender)) {
            mCurrGender = "2";
        }
        mGenderTextView.setText(gender);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open gender picker before it leaves the screen.
        if (mGenderOptionPicker.isShowing()) {
            mGenderOptionPicker.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when a new avatar was cached and queued for upload, and false when none was
     * chosen.
     */
    private boolean checkIfUploadFile() {
        boolean flag = true;
        if (!TextUtils.isEmpty(mCurrAvatar)) {
            // 覆盖原来头像缓存
            String path = FileUtils.getDownloadPicturePath(userId, "0", "0", 1, Constants.CMD.FILE_TYPE_AVATAR);
            FileUtils.copyFileToCache(mCurrAvatar, path, true);
            // Drops the entry for that path from ImageCache, so a later load reads the copied file
            // rather than the earlier image.
            ImageCache.getInstance().remove(path);
            // 上传头像
            UploadBean ub = new UploadBean();
            ub.setUID(userId);
            ub.setMID("0");
            ub.setAvatarPath(mCurrAvatar);
            Intent intent = new Intent(this, UploadService.class);
            intent.putExtra("uploadBean", ub);
            startService(intent);
        } else {
            flag = false;
        }
        return flag;
    }

}
