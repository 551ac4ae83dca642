/*
 * Collects a new user's nickname, birthday, gender and optional avatar before account
 * registration. The pickers built in initPicker write the chosen birthday and a gender code into
 * fields. The avatar comes from the photo picker or the camera, passes through the crop screen,
 * and its returned path is kept in mAvatarPath. The next-step button checks the nickname and hands
 * everything to RegisterAccountActivity. A successful result with request code 1 is relayed back
 * to this activity's caller.
 */
package com.lanletix.memo.activity.author;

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
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.SimpleImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 填写基本信息
 */
public class RegisterBaseInfoActivity extends BaseActivity {

    /**
     * Both the gallery and the camera choices in the action sheet are launched with
     * REQUEST_CODE_IMAGE, so their results arrive in the same onActivityResult branch.
     */
    private final static int REQUEST_CODE_IMAGE = 100;
    private final static int REQUEST_CODE_OPEN_CAMERA = 200;

    @Bind(R.id.text_register_info_birthday)
    TextView mBirthdayTextView;

    @Bind(R.id.text_register_info_gender)
    TextView mGenderTextView;

    @Bind(R.id.edit_text_register_username)
    EditText mUserNameEditText;

    @Bind(R.id.circle_image_register_avatar)
    CircleImageView mAvatarImageView;

    private TimePickerView mBirthTimePicker;
    private OptionsPickerView mGenderOptionPicker;

    /**
     * These are the values ensureRegisterInfo submits. mCurrGender holds a code "0", "1" or "2"
     * rather than the shown label, and mCurrBirthday is either empty or a yyyy-MM-dd string.
     */
    private String mCurrNickName;
    private String mCurrBirthday;
    private String mCurrGender;

    /**
     * mAvatarPath stays null until a crop result with request code 4 arrives, so the user can move
     * on to registration without an avatar.
     */
    private String mAvatarPath; // 头像保存本地的路径
    private String mTempFile;

    @OnClick({R.id.circle_image_register_avatar, R.id.ll_register_info_birthday, R.id.ll_register_info_gender, R.id.button_register_info_next_step})
    public void onViewClick(View view) {
        if (view.getId() == R.id.ll_register_info_birthday) {
            mBirthTimePicker.show();
        } else if (view.getId() == R.id.ll_register_info_gender) {
            mGenderOptionPicker.show();
        } else if (view.getId() == R.id.button_register_info_next_step) {
            // 跳转到注册页面以进行填写
            ensureRegisterInfo();
        } else if (view.getId() == R.id.circle_image_register_avatar) {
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
                            // setOtherButtonTitles lists the gallery first and the camera second,
                            // so index 1 is the camera; any other index opens the gallery.
                            if (index == 1) {
                                // camera
                                PhotoGridActivity.openCamera(RegisterBaseInfoActivity.this, REQUEST_CODE_IMAGE, false);
                            } else {
                                // gallery
                                PhotoGridActivity.openActivity(RegisterBaseInfoActivity.this, 1, REQUEST_CODE_IMAGE);
                            }
                        }
                    }).show();
        }

    }

    private void ensureRegisterInfo() {
        // The name is trimmed before the checks, so input made only of spaces counts as empty. The
        // limit of 20 matches the cap the text watcher applies while typing.
        mCurrNickName = mUserNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mCurrNickName)) {
            showToast("请填写你的昵称");
            return;
        } else if (mCurrNickName.length() > 20) {
            showToast("用户名只能在20个字符以类");
            return;
        }

        // Gender and birthday are copied as they stand. If the user never opened a picker, the
        // bean gets the defaults from initializeData: gender "2" and an empty birthday.
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.setGender(mCurrGender);
        userInfoBean.setUserName(mCurrNickName);
        userInfoBean.setBirthDay(mCurrBirthday);

        // 跳转到注册页
        RegisterAccountActivity.openActivity(RegisterBaseInfoActivity.this, userInfoBean, mAvatarPath);
    }

    /**
     * Starts this screen with request code 1, so the caller receives the RESULT_OK and data that
     * onActivityResult passes on.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, RegisterBaseInfoActivity.class);
        // for result
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onReceiveIntent(Intent data) {
        super.onReceiveIntent(data);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_register_info;
    }

    @Override
    protected void initializeView() {
        // Binding must come first, because initPicker, the text watcher below and initializeData
        // all use the bound view fields.
        ButterKnife.bind(this);

        setNavigationCenter("填写基本信息");

        initPicker();

        mUserNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting 25 characters gives s a length of 25, so the text is reset to
                // its first 20. That setText fires this callback again with length 20, which does
                // nothing, so the loop ends. The cursor is then placed after the last kept
                // character.
                if (s.length() > 20) {
                    mUserNameEditText.setText(s.subSequence(0, 20));
                    mUserNameEditText.setSelection(mUserNameEditText.getText().toString().length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initializeData() {
        // default is undisclosed
        mCurrGender = "2";

        mCurrBirthday = "";
        mGenderTextView.setText("保密");

        mBirthdayTextView.setText("");
    }

    private void initPicker() {
        mBirthTimePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // Years run from 1970 to the current calendar year, and the wheel starts at today's date.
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

        mGenderOptionPicker = new OptionsPickerView(this);
        mGenderOptionPicker.setTitle("选择性别");

        final ArrayList<String> genderOptions = new ArrayList<String>();
        genderOptions.add("男");
        genderOptions.add("女");
        genderOptions.add("保密");

        mGenderOptionPicker.setPicker(genderOptions);
        mGenderOptionPicker.setCancelable(true);
        mGenderOptionPicker.setCyclic(false);

        mGenderOptionPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the index of the chosen entry in genderOptions, so 0, 1 and 2 give
                // "男", "女" and "保密"; only the first wheel is used.
                String gender = genderOptions.get(options1);
                setupGender(gender);
            }
        });

    }

    private void setupBirthDay(Date date) {
        // Example: a picked date of 5 March 1990 is stored and shown as "1990-03-05". The pattern
        // is formatted with the device's default locale.
        mCurrBirthday = new SimpleDateFormat("yyyy-MM-dd").format(date);
        mBirthdayTextView.setText(mCurrBirthday);
    }

    private void setupGender(String gender) {
        // Maps the label to the stored code: "男" to "0", "女" to "1" and "保密" to "2". Any other
        // string keeps the previous code but still updates the label.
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
        // An open picker is dismissed first, so back leaves the screen only when no picker is
        // showing.
        if (mBirthTimePicker.isShowing()) {
            mBirthTimePicker.dismiss();
        } else if (mBirthTimePicker.isShowing()) {
            mBirthTimePicker.dismiss();
        } else if (mGenderOptionPicker.isShowing()) {
            mGenderOptionPicker.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result with request code 1 is passed unchanged to whoever started this
        // activity, and finishing returns the user to that caller.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // 跳转之前的页面
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {

            // The photo screen returns paths under "key_photo_url". Only the first path goes on to
            // the crop screen, as a file Uri.
            ArrayList<String> list = data.getStringArrayListExtra("key_photo_url");
            ClipImageActivity.openActivity(this, Uri.fromFile(new File(list.get(0))), 0);
        } else if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == RESULT_OK) {
            ClipImageActivity.openActivity(this, Uri.fromFile(new File(mTempFile)), 0);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // A successful result with request code 4 carries the saved file path under "file".
            // That path becomes the avatar submitted on the next step and is shown in the avatar
            // view.
            String file = data.getStringExtra("file");
            // 头像地址
            mAvatarPath = file;
            SimpleImageLoader.getInstance().loadImage(mAvatarImageView, 210, 210, mAvatarPath, 0);
        }
    }

}
