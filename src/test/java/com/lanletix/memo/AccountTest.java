/*
 * Drives the login screen against the test server. The Phone helper registers a user on the
 * server, the app is launched past its opening screens, and the phone and password fields are
 * filled before submit is clicked. A correct pair must reach NewMainActivity, with UserService
 * holding the UID the server gave. A wrong password must leave LoginActivity on top and show the
 * server's error text as a toast.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lanletix.memo.activity.author.LoginActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in with the phone number and password the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    private LoginActivity loginScreen() {
        // Both flags are written before start(), so they are already in place when the app
        // launches and the login screen is awaited.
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
        String uid = phone.user("+8613800000001", "secret1", "阿明");
        // The number is typed without the +86 prefix the account was stored with.
        logIn(loginScreen(), "13800000001", "secret1");
        phone.waitFor(NewMainActivity.class, 10000);
        assertEquals(uid, UserService.getInstance(phone.app).getUID());
    }

    @Test
    public void wrongPasswordShowsTheCodesMessage() {
        phone.user("+8613800000002", "secret2", "阿红");
        LoginActivity login = loginScreen();
        logIn(login, "13800000002", "nope");
        phone.until("the error toast", 10000, () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must not leave the login screen: it stays the top activity.
        assertEquals(LoginActivity.class, phone.top().getClass());
    }
}
