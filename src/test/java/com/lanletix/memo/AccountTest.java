package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanletix.memo.activity.author.LoginActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import memo.server.MemoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** B1: logging in with the phone number and password the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    /** A user the server already has, as registration would leave it. */
    static String user(String account, String password, String name) {
        MemoServer server = Phone.server();
        synchronized (server.store()) {
            String uid = server.store().newId();
            JsonObject u = new JsonObject();
            for (String[] kv : new String[][]{{"UID", uid}, {"Account", account}, {"Password", password},
                    {"UserName", name}, {"Gender", "0"}, {"Portrait", "0"}, {"Signature", ""},
                    {"Authentication", "0"}, {"Background", "0"}, {"BKGround", "0"}, {"BirthDay", ""}}) {
                u.addProperty(kv[0], kv[1]);
            }
            server.store().users.put(uid, u);
            return uid;
        }
    }

    private LoginActivity loginScreen() {
        SharedPreferenceUtility.setAppOpen(phone.app, true);
        SharedPreferenceUtility.setAppMainPageOpen(phone.app, true);
        phone.start();
        return phone.waitFor(LoginActivity.class, 20000);
    }

    private void logIn(LoginActivity login, String phoneNumber, String password) {
        ((EditText) login.findViewById(R.id.edit_text_login_phone)).setText(phoneNumber);
        ((EditText) login.findViewById(R.id.edit_text_login_password)).setText(password);
        login.findViewById(R.id.button_login_submit).performClick();
    }

    @Test
    public void logInOpensTheMainScreenAndKeepsTheUser() {
        String uid = user("+8613800000001", "secret1", "阿明");
        logIn(loginScreen(), "13800000001", "secret1");
        phone.waitFor(NewMainActivity.class, 10000);
        assertEquals(uid, UserService.getInstance(phone.app).getUID());
    }

    @Test
    public void wrongPasswordShowsTheCodesMessage() {
        user("+8613800000002", "secret2", "阿红");
        LoginActivity login = loginScreen();
        logIn(login, "13800000002", "nope");
        phone.until("the error toast", 10000, () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class, phone.top().getClass());
    }
}
