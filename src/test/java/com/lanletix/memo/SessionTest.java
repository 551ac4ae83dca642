/*
 * Tests of the first-run guide over the main screen and of the three ways the server ends a
 * session: a device mismatch found on heartbeat, a login from another device, and a required
 * version above the app's. Each session test changes server state through Phone.server().store(),
 * then sets off the app, either by firing the scheduled heartbeat alarm or by logging in over a
 * separate socket. It then waits for the matching alert dialog with dialogSaying. The checks cover
 * DaemonService.sStatus, the cleared user in UserService and in preferences, and the move to the
 * login screen.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanletix.memo.activity.GuideUserActivity;
import com.lanletix.memo.activity.author.LoginActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's first-look guide, staying online, and being logged out by the server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Another device logs in to the account over its own connection; returns the server's reply. */
    private static String loginFromAnotherDevice(String account, String password) throws Exception {
        // A separate socket to the test server's port acts as the other device, so the phone's own
        // connection stays open to receive the push.
        try (Socket s = new Socket("127.0.0.1", Phone.server().getPort())) {
            // The JSON is built by concatenation, so the account and password go in as they are,
            // without any escaping.
            byte[] body = ("{\"Account\":\"" + account + "\",\"Password\":\"" + password
                    + "\",\"EquipmentID\":\"another-device\"}").getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // The frame is four big-endian ints followed by the body: the body length goes in the
            // second and fourth, and zero in the third.
            out.writeInt(0x35);
            out.writeInt(body.length);
            out.writeInt(0);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The reply header is read the same way: the first int must be 0x36, the second sizes
            // the buffer, and the next two are read and dropped.
            assertEquals(0x36, in.readInt());
            byte[] reply = new byte[in.readInt()];
            in.readInt();
            in.readInt();
            // readFully blocks until the whole body has arrived.
            in.readFully(reply);
            return new String(reply, StandardCharsets.UTF_8);
        }
    }

    private AlertDialog dialogSaying(String message) {
        // The wait needs the newest dialog to be a showing AlertDialog with exactly this message;
        // any other dialog, or a different text, keeps it waiting for up to 10 s.
        phone.until("the dialog " + message, 10000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void fireHeartAlarm() throws Exception {
        AlarmManager am = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The heartbeat must repeat every 4 * 60 * 1000 = 240000 ms; the assertion comes before
        // the alarm is fired.
        assertEquals(4 * 60 * 1000L, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent runs the heartbeat at once instead of after the
        // interval.
        alarm.operation.send();
    }

    @Test
    public void firstLookAtTheMainScreenShowsTheGuideOnce() {
        SharedPreferenceUtility.setAppOpen(phone.app, true);
        UserInfoBean user = new UserInfoBean();
        user.setUID(phone.user("+8613800000011", "secret1", "阿明"));
        // The user is placed in UserService directly and the app is plainly started, rather than
        // through startAs.
        UserService.getInstance(phone.app).setUser(user);
        phone.start();
        GuideUserActivity guide = phone.waitFor(GuideUserActivity.class, 20000);
        // The main-page-open flag is already set while the guide is showing.
        assertTrue(SharedPreferenceUtility.isAppMainPageOpen(phone.app));
        guide.findViewById(R.id.fl_guide_user_root).performClick();
        // The first tap on the guide does not close it; the second one leads to the main screen.
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.fl_guide_user_root).performClick();
        phone.waitFor(NewMainActivity.class, 5000);
    }

    @Test
    public void kickedHeartbeatShowsTheDialogAndWipesTheUser() throws Exception {
        String uid = phone.user("+8613800000012", "secret2", "阿红");
        phone.startAs(uid);
        // The heartbeat below only means something once the server has this user online.
        phone.until("online on the server", 10000, () -> Phone.server().online(uid) != null);
        assertTrue(DaemonService.isConnection());
        assertEquals("0", DaemonService.sStatus);
        // A nonzero badge is set here so that the check at the end can see the logout reset it to
        // 0.
        SharedPreferenceUtility.setConnectionBadge(phone.app, uid, 3);
        // the account logged in on another device: the server now keeps that device
        synchronized (Phone.server().store()) {
            // With a different device on record, the next heartbeat from this phone no longer
            // matches.
            Phone.server().store().users.get(uid).addProperty("EquipmentID", "another-device");
        }
        fireHeartAlarm();
        AlertDialog dialog = dialogSaying("你的账号可能在其他的设备上登录过,请重新登录");
        // sStatus goes from "0" before the heartbeat to "1" after it.
        assertEquals("1", DaemonService.sStatus);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.waitFor(LoginActivity.class, 5000);
        assertNull(UserService.getInstance(phone.app).getUser());
        assertNull(SharedPreferenceUtility.getUser(phone.app));
        assertEquals(0, SharedPreferenceUtility.getConnectionBadge(phone.app, uid));
    }

    @Test
    public void loginElsewhereLogsThisDeviceOut() throws Exception {
        String uid = phone.user("+8613800000013", "secret3", "阿亮");
        phone.startAs(uid);
        phone.until("online on the server", 10000, () -> Phone.server().online(uid) != null);
        // the start's profile answer sets the user again, so it has to come before the logout
        phone.until("my profile read", 10000, () -> "阿亮".equals(UserService.getInstance(phone.app).getUser().getUserName()));
        List<String> answers = new CopyOnWriteArrayList<>();
        Phone.server().on(4, (s, c, f) -> answers.add(f.text())); // the stand-in keeps nothing for 4 either
        // The other device's login has to succeed for the server to push the logout to this phone.
        assertTrue(loginFromAnotherDevice("+8613800000013", "secret3").contains("\"Status\":\"0\""));
        AlertDialog dialog = dialogSaying("你的账号已在其他的设备登录");
        assertNull(UserService.getInstance(phone.app).getUser());
        // The handler for 4 has recorded exactly one frame once the phone has answered the push.
        phone.until("the answer to the logout push", 5000, () -> answers.size() == 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.waitFor(LoginActivity.class, 5000);
    }

    @Test
    public void tooOldAVersionEndsTheSessionAndBlocksLogin() throws Exception {
        String uid = phone.user("+8613800000014", "secret4", "阿强");
        phone.startAs(uid);
        // Phone.server() is static, so this raised minimum would reach later tests if the finally
        // block did not put back 2.0203, the version the About screen shows.
        Phone.server().store().minVersion = 3.0;
        try {
            fireHeartAlarm();
            dialogSaying("你当前的版本过低，请更新之后在登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            Phone.server().store().minVersion = 2.0203;
        }
        LoginActivity login = phone.waitFor(LoginActivity.class, 5000);
        // After the version check, sStatus is "2".
        assertEquals("2", DaemonService.sStatus);
        assertNull(UserService.getInstance(phone.app).getUser());
        ((EditText) login.findViewById(R.id.edit_text_login_phone)).setText("13800000014");
        ((EditText) login.findViewById(R.id.edit_text_login_password)).setText("secret4");
        // The login is refused on the spot with a toast, even though the server's minimum is back
        // to normal by now.
        login.findViewById(R.id.button_login_submit).performClick();
        assertEquals("你当前的版本过低，请更新之后再操作", ShadowToast.getTextOfLatestToast());
    }
}
