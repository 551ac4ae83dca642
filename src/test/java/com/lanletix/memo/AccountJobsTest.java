/*
 * Drives the account screens through their real views under Robolectric and checks both what the
 * screens show and what the server's store then holds. Each test works through the phone field:
 * start or startAs launches the app, waitFor and until wait on it, pump runs the main looper, and
 * Phone.server().store() exposes users and the SMS codes issued. The helpers here type into
 * fields, tap views or dialog rows, and look up toasts. Some tests swap in a fresh Phone to launch
 * the app again and check what carries over.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.common.widget.utility.DeviceUtility;
import com.lanletix.memo.activity.ForgetPasswordInputPhoneActivity;
import com.lanletix.memo.activity.ForgetPasswordInputVerifyCodeActivity;
import com.lanletix.memo.activity.ForgetPasswordSetupNewPasswordActivity;
import com.lanletix.memo.activity.ModifyAccountActivity;
import com.lanletix.memo.activity.ModifyAccountVerifyCodeActivity;
import com.lanletix.memo.activity.ModifyPasswordActivity;
import com.lanletix.memo.activity.ModifyUserInfoActivity;
import com.lanletix.memo.activity.PrivacyActivity;
import com.lanletix.memo.activity.author.AreaListActivity;
import com.lanletix.memo.activity.author.LoginActivity;
import com.lanletix.memo.activity.author.RegisterAccountActivity;
import com.lanletix.memo.activity.author.RegisterBaseInfoActivity;
import com.lanletix.memo.activity.author.RegisterInputCodeAndSubmitActivity;
import com.lanletix.memo.activity.clip.ClipImageActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import me.yokeyword.indexablelistview.IndexEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, forgotten password, password and phone changes, profile edits, country codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Tests that relaunch the app replace this field with a new Phone; tearDown stops whichever
     * Phone the field holds at the end.
     */
    private Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    private LoginActivity loginScreen() {
        // Both flags are set before start so the launch already sees them; the wait below then
        // expects the login screen within 20000.
        SharedPreferenceUtility.setAppOpen(phone.app, true);
        SharedPreferenceUtility.setAppMainPageOpen(phone.app, true);
        phone.start();
        return phone.waitFor(LoginActivity.class, 20000);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * text, or null. Partial matches do not count, so the leading space in some dialog texts below
     * has to be typed exactly.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the dialog on top to show text, and returns the view that shows it. */
    private View inDialog(String text) {
        // Only the latest dialog is searched, so a dialog still open underneath is never matched;
        // a latest dialog that exists but is not showing keeps the wait going.
        phone.until("a dialog with " + text, 10000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), text) != null;
        });
        // Once the wait ends, the same lookup runs again on the latest dialog to return the
        // matching view itself.
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the button or row labelled text in the dialog on top. */
    private void tapInDialog(String text) {
        inDialog(text).performClick();
        phone.pump(100);
    }

    /** Starts as a user who logged in before and waits until the user's profile has arrived. */
    private NewMainActivity signedIn(String uid) {
        NewMainActivity main = phone.startAs(uid);
        // A non-null user name on the client's UserService user is taken as the sign that the
        // profile has been fetched.
        phone.until("the profile", 10000, () -> UserService.getInstance(phone.app).getUser().getUserName() != null);
        return main;
    }

    private static String stored(String uid, String key) {
        // The read is done under the store's lock, as every read of the store in the helpers here
        // is.
        synchronized (Phone.server().store()) {
            return Phone.server().store().users.get(uid).get(key).getAsString();
        }
    }

    /** Taps a view of the screen; ButterKnife takes the next tap only after the main looper ran. */
    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        phone.pump(100);
    }

    private void toast(String text) {
        phone.until("the toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code the server's SMS gateway sent to the account, as the user reads it. */
    private static String smsCode(String account) {
        synchronized (Phone.server().store()) {
            JsonObject code = Phone.server().store().codes.get(account);
            // Returns null when the store has no code for the account; otherwise it returns the
            // Code field of the stored entry.
            return code == null ? null : code.get("Code").getAsString();
        }
    }

    /** Picks a picture in the gallery (handed back as the gallery does) and crops it. */
    private void pickAvatar(Activity screen) throws Exception {
        tap(screen, R.id.circle_image_register_avatar);
        // Picks the gallery entry in the source chooser dialog that the avatar tap opens.
        tapInDialog("相册");
        PhotoGridActivity grid = phone.waitFor(PhotoGridActivity.class, 5000);
        // A real 400 by 300 JPEG at quality 90 is written to the path FileUtils gives, so the crop
        // screen has an actual file to open.
        File picture = new File(FileUtils.getDonePicturePath(), "picture_gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The result is set on the grid activity before finish, handing back a one-path string
        // list under KEY_PHOTO_URL, just as a pick from the grid would.
        grid.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoGridActivity.KEY_PHOTO_URL, paths));
        grid.finish();
        // Tapping the crop screen's right toolbar text confirms the crop; the calling screen's
        // class must then return within 5000.
        phone.waitFor(ClipImageActivity.class, 5000).findViewById(R.id.text_toolbar_right).performClick();
        phone.waitFor(screen.getClass(), 5000);
    }

    @Test
    public void registerWithAnAvatarLogsTheNewUserIn() throws Exception {
        LoginActivity login = loginScreen();
        tap(login, R.id.button_login_register);
        RegisterBaseInfoActivity info = phone.waitFor(RegisterBaseInfoActivity.class, 5000);
        type(info, R.id.edit_text_register_username, "小新");
        tap(info, R.id.ll_register_info_birthday);
        tapInDialog("确定");
        // The birthday is read after the date dialog is confirmed, so it holds whatever date the
        // dialog proposed; later only its shape and its stored copy are checked.
        String birthday = ((TextView) info.findViewById(R.id.text_register_info_birthday)).getText().toString();
        pickAvatar(info);
        tap(info, R.id.button_register_info_next_step);

        RegisterAccountActivity account = phone.waitFor(RegisterAccountActivity.class, 5000);
        type(account, R.id.edit_text_register_info_phone, "13900000021");
        type(account, R.id.edit_text_register_info_password, "pass123");
        type(account, R.id.edit_text_register_info_verify_password, "pass123");
        tap(account, R.id.button_register_info_submit);
        tapInDialog("确定");

        RegisterInputCodeAndSubmitActivity code = phone.waitFor(RegisterInputCodeAndSubmitActivity.class, 10000);
        String sent = smsCode("+8613900000021");
        // The typed code always differs from the issued one: 000001 if the server sent 000000,
        // otherwise 000000. The error toast must therefore appear before the right code is typed.
        type(code, R.id.edit_text_auth_code_content, sent.equals("000000") ? "000001" : "000000");
        tap(code, R.id.button_auth_code_submit);
        toast("校验码错误");
        type(code, R.id.edit_text_auth_code_content, sent);
        tap(code, R.id.button_auth_code_submit);

        phone.waitFor(NewMainActivity.class, 10000);
        // The uid comes from the client after the main screen opens and is the key used to look up
        // the new user in the store.
        String uid = UserService.getInstance(phone.app).getUID();
        JsonObject user = Phone.server().store().users.get(uid);
        assertEquals("+8613900000021", user.get("Account").getAsString());
        assertEquals("小新", user.get("UserName").getAsString());
        assertEquals("pass123", user.get("Password").getAsString());
        assertTrue(birthday.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(birthday, user.get("BirthDay").getAsString());
        // The uploaded avatar is awaited on the server's disk rather than asserted at once; its
        // file name is the uid with a fixed prefix and suffix.
        File avatar = new File(Phone.server().store().filesDir(), "f_" + uid + "_0_0_1_4");
        phone.until("the avatar on the server", 10000, avatar::isFile);
        assertEquals("1", Phone.server().store().users.get(uid).get("Portrait").getAsString());
    }

    /** Taps the row of the area named name in the country list. */
    private void pickArea(String name) {
        AreaListActivity areas = phone.waitFor(AreaListActivity.class, 5000);
        // The ListView is taken as the index list's first child. Only rows that are IndexEntity
        // objects can match, so other rows are passed over.
        ListView list = (ListView) ((ViewGroup) areas.findViewById(R.id.index_list_area)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof IndexEntity && name.equals(((IndexEntity) row).getName())) {
                // A freshly built row view is passed as the clicked view, and the index serves as
                // both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no area " + name);
    }

    @Test
    public void countryCodesComeFromTheListAndOnlyMainlandNumbersLogIn() {
        LoginActivity login = loginScreen();
        tap(login, R.id.rl_login_area);
        pickArea("日本");
        phone.waitFor(LoginActivity.class, 5000);
        // Picking Japan sets the code label to +81. The 11-digit number below is then refused with
        // a dialog instead of logging in.
        assertEquals("+81", ((TextView) login.findViewById(R.id.text_login_area_code)).getText().toString());
        type(login, R.id.edit_text_login_phone, "13900000022");
        type(login, R.id.edit_text_login_password, "pass123");
        tap(login, R.id.button_login_submit);
        inDialog(" 对不起,亲,暂时只支持中国大陆的手机号码登录");
        tapInDialog("确定");
        tap(login, R.id.rl_login_area);
        // Picking China again must switch both the code label and the area name back.
        pickArea("中国");
        phone.waitFor(LoginActivity.class, 5000);
        assertEquals("+86", ((TextView) login.findViewById(R.id.text_login_area_code)).getText().toString());
        assertEquals("中国", ((TextView) login.findViewById(R.id.text_login_area)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        // The account exists on the server before the app starts, and the returned uid is compared
        // with the client's uid after the reset.
        String uid = phone.user("+8613900000031", "oldpass1", "阿忘");
        LoginActivity login = loginScreen();
        tap(login, R.id.ll_login_forget_item);
        ForgetPasswordInputPhoneActivity phoneScreen = phone.waitFor(ForgetPasswordInputPhoneActivity.class, 5000);
        type(phoneScreen, R.id.edit_text_forget_phone, "13900000031");
        tap(phoneScreen, R.id.button_forget_next_step);
        tapInDialog("确定");
        ForgetPasswordInputVerifyCodeActivity code = phone.waitFor(ForgetPasswordInputVerifyCodeActivity.class, 10000);
        // The code is looked up under the full account with +86, not under the 11 digits typed
        // into the field.
        type(code, R.id.edit_text_auth_code_content, smsCode("+8613900000031"));
        tap(code, R.id.button_auth_code_submit);
        ForgetPasswordSetupNewPasswordActivity next = phone.waitFor(ForgetPasswordSetupNewPasswordActivity.class, 10000);
        type(next, R.id.edit_text_forget_new_password, "newpass1");
        type(next, R.id.edit_text_forget_verify_password, "newpass1");
        tap(next, R.id.button_new_password_submit);
        NewMainActivity main = phone.waitFor(NewMainActivity.class, 10000);
        // showedToast checks every toast shown so far, so the message need not be the latest one
        // by the time the main screen is up.
        assertTrue(ShadowToast.showedToast("密码成功找回"));
        assertEquals(uid, UserService.getInstance(phone.app).getUID());
        assertEquals("newpass1", stored(uid, "Password"));

        // this sign-in sent no device; the phone is still signed in when the app starts again
        phone.stop();
        phone = new Phone();
        phone.start();
        // main now refers to the screen of the new Phone, not to the screen of the stopped one.
        main = phone.waitFor(NewMainActivity.class, 20000);
        phone.until("online again", 10000, () -> Phone.server().online(uid) != null);
        assertEquals(DeviceUtility.getDeviceId(phone.app), stored(uid, "EquipmentID"));

        // log out from the side menu: no word of another device, the user is wiped; then log in
        tap(main, R.id.ll_menu_logout);
        tapInDialog("退出登录");
        login = phone.waitFor(LoginActivity.class, 10000);
        Dialog last = ShadowDialog.getLatestDialog();
        // This passes when there is no dialog, when the latest one is closed, or when it lacks
        // that text: in each case no dialog with that text is up.
        assertTrue(last == null || !last.isShowing() || withText(last.getWindow().getDecorView(), "下线通知") == null);
        assertNull(UserService.getInstance(phone.app).getUser());
        type(login, R.id.edit_text_login_phone, "13900000031");
        type(login, R.id.edit_text_login_password, "newpass1");
        tap(login, R.id.button_login_submit);
        phone.waitFor(NewMainActivity.class, 10000);
        // Logging in with the new password must bring back the same uid that was created before
        // the reset.
        assertEquals(uid, UserService.getInstance(phone.app).getUID());
    }

    @Test
    public void passwordIsChangedFromThePrivacySettings() {
        String uid = phone.user("+8613900000041", "oldpass2", "阿改");
        tap(signedIn(uid), R.id.ll_menu_privacy);
        tap(phone.waitFor(PrivacyActivity.class, 5000), R.id.rl_privacy_password);
        ModifyPasswordActivity modify = phone.waitFor(ModifyPasswordActivity.class, 5000);
        type(modify, R.id.edit_text_password1, "newpass2");
        type(modify, R.id.edit_text_password2, "newpass2");
        tap(modify, R.id.button_password_submit);
        // The success dialog must show before its confirm row is tapped; afterwards the privacy
        // screen returns and the store holds the new password.
        inDialog("密码修改成功,请务必牢记你的新密码");
        tapInDialog("确定");
        phone.waitFor(PrivacyActivity.class, 5000);
        assertEquals("newpass2", stored(uid, "Password"));
    }

    @Test
    public void phoneNumberIsChangedWithACodeSentToTheNewNumber() {
        String uid = phone.user("+8613900000051", "pass5555", "阿换");
        tap(signedIn(uid), R.id.ll_menu_privacy);
        tap(phone.waitFor(PrivacyActivity.class, 5000), R.id.rl_privacy_phone);
        ModifyAccountActivity modify = phone.waitFor(ModifyAccountActivity.class, 5000);
        // 1390000005 has only 10 digits, so the length check fails on the tap itself; the toast is
        // read right away without until.
        type(modify, R.id.edit_text_modify_account_phone, "1390000005");
        tap(modify, R.id.button_modify_account_submit);
        assertEquals("手机号只能是11位", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.edit_text_modify_account_phone, "13900000052");
        tap(modify, R.id.rl_modify_account_area);
        pickArea("日本");
        // The account screen is awaited as it returns from the area list, and then its submit
        // button is tapped.
        tap(phone.waitFor(ModifyAccountActivity.class, 5000), R.id.button_modify_account_submit);
        inDialog(" 对不起,亲,暂时只支持中国大陆的手机号码登录");
        tapInDialog("确定");
        tap(modify, R.id.rl_modify_account_area);
        pickArea("中国");
        tap(phone.waitFor(ModifyAccountActivity.class, 5000), R.id.button_modify_account_submit);
        tapInDialog("确定");
        ModifyAccountVerifyCodeActivity code = phone.waitFor(ModifyAccountVerifyCodeActivity.class, 10000);
        // the first code is not used: after the countdown the user asks for another one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        tap(code, R.id.text_auth_code_countdown);
        // The toast masks the middle four digits: +8613900000052 is shown as +86139****0052.
        toast("验证码已发送到手机号码:+86139****0052");
        // The store now holds the code from the resend, so that is the code typed.
        String second = smsCode("+8613900000052");
        type(code, R.id.edit_text_auth_code_content, second);
        tap(code, R.id.button_auth_code_submit);
        phone.waitFor(PrivacyActivity.class, 10000);
        assertTrue(ShadowToast.showedToast("操作成功"));
        assertEquals("+8613900000052", stored(uid, "Account"));
        // Changing the number leaves the client's stored user id unchanged.
        assertEquals(uid, SharedPreferenceUtility.getUserId(phone.app));
    }

    @Test
    public void editedProfileIsKeptAndShownAfterARestart() throws Exception {
        String uid = phone.user("+8613900000061", "pass6666", "阿六");
        tap(signedIn(uid), R.id.ll_menu_user);
        ModifyUserInfoActivity modify = phone.waitFor(ModifyUserInfoActivity.class, 5000);
        type(modify, R.id.edit_text_register_username, "六六");
        type(modify, R.id.edit_text_sign, "天天开心");
        tap(modify, R.id.ll_register_info_birthday);
        tapInDialog("确定");
        String birthday = ((TextView) modify.findViewById(R.id.text_register_info_birthday)).getText().toString();
        pickAvatar(modify);
        // The right toolbar text saves the name, signature, birthday and avatar edits in one step.
        tap(modify, R.id.text_toolbar_right);
        phone.waitFor(NewMainActivity.class, 10000);
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertEquals("六六", stored(uid, "UserName"));
        assertEquals("天天开心", stored(uid, "Signature"));
        assertTrue(birthday.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(birthday, stored(uid, "BirthDay"));
        File avatar = new File(Phone.server().store().filesDir(), "f_" + uid + "_0_0_1_4");
        phone.until("the avatar on the server", 10000, avatar::isFile);
        assertEquals("1", stored(uid, "Portrait"));

        // The app is launched again with a fresh Phone. The menu and the profile screen must show
        // the saved values taken from this new session.
        phone.stop();
        phone = new Phone();
        phone.start();
        NewMainActivity main = phone.waitFor(NewMainActivity.class, 20000);
        phone.until("online again", 10000, () -> Phone.server().online(uid) != null);
        assertEquals("六六", ((TextView) main.findViewById(R.id.text_menu_user_name)).getText().toString());
        assertEquals("天天开心", ((TextView) main.findViewById(R.id.text_menu_user_signature)).getText().toString());
        tap(main, R.id.ll_menu_user);
        assertEquals(birthday, ((TextView) phone.waitFor(ModifyUserInfoActivity.class, 5000)
                .findViewById(R.id.text_register_info_birthday)).getText().toString());
    }

    @Test
    public void aProfileWithNoGenderSetOpensAsPrivate() {
        String uid = phone.user("+8613900000062", "pass6666", "阿七");
        // The server record is edited under its lock before sign-in, so the profile the client
        // fetches carries an empty Gender.
        synchronized (Phone.server().store()) {
            Phone.server().store().users.get(uid).addProperty("Gender", "");
        }
        tap(signedIn(uid), R.id.ll_menu_user);
        ModifyUserInfoActivity modify = phone.waitFor(ModifyUserInfoActivity.class, 5000);
        // An empty Gender must show the label asserted here on the profile screen.
        assertEquals("保密", ((TextView) modify.findViewById(R.id.text_register_info_gender)).getText().toString());
    }

    @Test
    public void formsAndCodeRequestsShowTheirMessages() {
        // This account exists so that the registration attempt at the end runs into an existing
        // number.
        phone.user("+8613900000071", "pass7777", "阿在");
        LoginActivity login = loginScreen();
        type(login, R.id.edit_text_login_phone, "1390000007");
        type(login, R.id.edit_text_login_password, "pass7777");
        tap(login, R.id.button_login_submit);
        // The 10-digit number fails the length check during the tap, so the latest toast is read
        // at once.
        assertEquals("手机号码必须是11位", ShadowToast.getTextOfLatestToast());

        tap(login, R.id.ll_login_forget_item);
        ForgetPasswordInputPhoneActivity forget = phone.waitFor(ForgetPasswordInputPhoneActivity.class, 5000);
        // No account exists for 13900000079, so the code request ends in the toast for a missing
        // account.
        type(forget, R.id.edit_text_forget_phone, "13900000079");
        tap(forget, R.id.button_forget_next_step);
        tapInDialog("确定");
        toast("此帐号不存在");
        // The forgotten-password screen is finished so that the login screen comes back for the
        // registration path.
        forget.finish();

        tap(phone.waitFor(LoginActivity.class, 5000), R.id.button_login_register);
        RegisterBaseInfoActivity info = phone.waitFor(RegisterBaseInfoActivity.class, 5000);
        type(info, R.id.edit_text_register_username, "阿又");
        tap(info, R.id.button_register_info_next_step);
        RegisterAccountActivity account = phone.waitFor(RegisterAccountActivity.class, 5000);
        type(account, R.id.edit_text_register_info_phone, "13900000071");
        type(account, R.id.edit_text_register_info_password, "pass7777");
        // pass777 is one character shorter than pass7777, so submitting gives the mismatch toast;
        // the next line corrects it.
        type(account, R.id.edit_text_register_info_verify_password, "pass777");
        tap(account, R.id.button_register_info_submit);
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(account, R.id.edit_text_register_info_verify_password, "pass7777");
        tap(account, R.id.button_register_info_submit);
        tapInDialog("确定");
        // 13900000071 was created at the start of this test, so registering it is refused with
        // this toast.
        toast("此帐号已存在,请尝试通过'忘记密码'方式登录");
    }
}
