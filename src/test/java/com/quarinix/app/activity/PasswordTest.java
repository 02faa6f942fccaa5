/*
 * Covers the password flows against the test server: log-in, reset by a sent code, first-login
 * change, the enterprise binding of a phone, and the change from the about page. The reset and
 * enterprise screens share one layout, so requestCode and submit drive both by the same view ids.
 * requestCode reads the sent code back from the server's stored codes, keyed by phone.
 * logInRequest sends request 2 straight to the server without any screen, so a test can check
 * which password the server now accepts. toastText and logInRequest are package-visible and reused
 * by the person tests.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardedor.define.bean.User;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.util.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTestCase {

    /**
     * The seeded user's account, logged in with abc123 until a test changes the password.
     */
    private static final String PHONE = "13800000001";

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the latest ToastHelper toast (a toast with its own view). */
    static String toastText() {
        // Null when no toast was shown; a shown toast must hold the tip view, as its text is read
        // from R.id.toast_tip_tv.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tip_tv)).getText().toString();
    }

    /**
     * Every test works from a log-in screen whose privacy policy box is already ticked.
     */
    private static Ac_Login login() {
        Ac_Login login = Robolectric.buildActivity(Ac_Login.class).setup().get();
        ((CheckBox) login.findViewById(R.id.ac_login_private_policy_cb)).setChecked(true);
        return login;
    }

    /**
     * Fills in PHONE and the given password and presses log-in; awaiting the outcome is left to
     * the caller.
     */
    private static Ac_Login logIn(String password) {
        Ac_Login login = login();
        type(login, R.id.ac_login_account_et, PHONE);
        type(login, R.id.ac_login_password_et, password);
        login.findViewById(R.id.ac_login_login_btn).performClick();
        return login;
    }

    /** Asks for a code on the reset screen (its layout is also the enterprise one's) and returns the code sent. */
    private String requestCode(Activity screen, String phone) {
        // The click asks the server to send a code to the phone in the form.
        screen.findViewById(R.id.ac_reset_password_verification_code_btn).performClick();
        // the countdown shows on the button once the code is sent
        TextView button = screen.findViewById(R.id.ac_reset_password_verification_code_btn);
        // While it counts down, the button shows a bare number of seconds, which marks the code as
        // sent.
        waitUntil(() -> button.getText().toString().matches("\\d+"));
        // The button stays disabled during the countdown.
        assertFalse(button.isEnabled());
        // The code comes from the server's codes object under the phone number.
        return server.data.getJSONObject("codes").getString(phone);
    }

    /**
     * The same password goes into both password fields, so the two always match here.
     */
    private static void submit(Activity screen, String code, String password) {
        type(screen, R.id.ac_reset_password_verification_code_et, code);
        type(screen, R.id.ac_reset_password_password_et, password);
        type(screen, R.id.ac_reset_password_password_confirm_et, password);
        screen.findViewById(R.id.ac_reset_password_confirm_btn).performClick();
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        Ac_Login login = login();
        type(login, R.id.ac_login_account_et, PHONE);
        login.findViewById(R.id.ac_login_find_back_password_btn).performClick();
        Ac_ResetPassword reset = follow(login, Ac_ResetPassword.class);
        submit(reset, requestCode(reset, PHONE), "new456");
        // The reset screen finishing marks the new password as taken by the server.
        waitUntil(reset::isFinishing);
        // the old password no longer opens the account, the new one does
        assertEquals("账号或密码错误", logInRequest("abc123").getMessage());
        // Code 0 is the server's answer to a successful log-in.
        assertEquals(0, logInRequest("new456").getCode());
    }

    @Test
    public void aClosedLogInScreenLeavesATokenErrorToTheOthers() {
        // The log-in screen goes through its whole lifecycle to destroyed before the event is
        // posted.
        ActivityController<Ac_Login> controller = Robolectric.buildActivity(Ac_Login.class).setup();
        controller.pause().stop().destroy();
        // A destroyed log-in screen must start nothing on a TokenError, which leaves the error to
        // any screen still alive.
        EventBus.getInstance().postPair(new TaggedPair<>("TokenError", true, true));
        // getNextStartedActivity is null when nothing was started.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        Ac_Login login = login();
        type(login, R.id.ac_login_account_et, PHONE);
        login.findViewById(R.id.ac_login_find_back_password_btn).performClick();
        Ac_ResetPassword reset = follow(login, Ac_ResetPassword.class);
        String code = requestCode(reset, PHONE);
        // Sends a code that differs from the sent one: 654321 if the sent code happens to be
        // 123456, otherwise 123456.
        submit(reset, code.equals("123456") ? "654321" : "123456", "new456");
        // The server's message shows as a toast, and the screen stays open.
        waitUntil(() -> "验证码错误".equals(toastText()));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void firstLoginChangesThePasswordBeforeMain() {
        // A loginCount of 0 on the server sends the log-in down the first-login path.
        server.data.getJSONArray("users").getJSONObject(0).getJSONObject("user").put("loginCount", 0);
        Ac_Login login = logIn("abc123");
        Ac_ResetPassword reset = follow(login, Ac_ResetPassword.class);
        // The phone field is disabled on this path, so the code goes to PHONE.
        assertFalse(reset.findViewById(R.id.ac_reset_password_phone_et).isEnabled());
        submit(reset, requestCode(reset, PHONE), "new456");
        // Main is started from the log-in screen, not from the reset screen, and the log-in screen
        // then finishes.
        assertEquals(Ac_Main.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // the next start logs in with the kept new password
        Ac_Init init = Robolectric.buildActivity(Ac_Init.class).setup().get();
        assertEquals(Ac_Main.class.getName(), nextStarted(init).getComponent().getClassName());
    }

    @Test
    public void enterpriseFirstLoginBindsPhoneAndLogsIn() {
        Ac_Login login = login();
        // The button opens a dialog that asks for an ID number.
        login.findViewById(R.id.ac_login_enterprise_first_login_btn).performClick();
        AlertDialog idDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // a number whose check digit is wrong is refused before any request
        ((EditText) idDialog.findViewById(R.id.dialog_input_content_et)).setText("110101199003071234");
        idDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast is read with no wait right after the click.
        assertEquals("身份证号码错误", toastText());
        ((EditText) idDialog.findViewById(R.id.dialog_input_content_et)).setText("110101199003071233");
        idDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's answer names the enterprise in a tip dialog, whose positive button goes on
        // to the binding screen.
        waitUntil(() -> tipText() != null && tipText().contains("示例科技有限公司"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ac_EnterpriseFirstLogin bind = follow(login, Ac_EnterpriseFirstLogin.class);
        // The binding screen takes a new phone number, and the code is sent to that number rather
        // than to PHONE.
        type(bind, R.id.ac_reset_password_phone_et, "13900000002");
        submit(bind, requestCode(bind, "13900000002"), "ent789");
        assertEquals(Ac_Main.class.getName(), nextStarted(login).getComponent().getClassName());
        // After binding, the saved account is the new phone and the saved password is the new one
        // in the encrypted form that log-in sends.
        assertEquals("13900000002", PrefsUtil.getPrefs("user").getString("account", ""));
        assertEquals(EncryptUtils.encrypt("ent789"), PrefsUtil.getPrefs("user").getString("password", ""));
    }

    /** Request 2 as the log-in sends it: the server's answer. */
    static ApiResponse<User> logInRequest(String password) throws Exception {
        Map<String, String> form = new HashMap<>();
        // URL.parameterKeys(2) gives the form keys of request 2: the first takes the phone, the
        // second the encrypted password.
        form.put(URL.parameterKeys(2)[0], PHONE);
        form.put(URL.parameterKeys(2)[1], EncryptUtils.encrypt(password));
        // toBlocking().first() waits for the single response body, which is then parsed with User
        // as the data type.
        return ResponseParser.parseWithData(
                NetworkClient.getInstance().postForm(URL.httpInterface(2), form).toBlocking().first(), User.class);
    }

    @Test
    public void passwordIsChangedFromTheAboutPage() throws Exception {
        // Saves the user the server returns, so the main screen opens logged in.
        UserStore.saveUser(logInRequest("abc123").getData());
        // Position names the fragment to show by its simple class name, here the mine tab.
        Ac_Main main = Robolectric.buildActivity(Ac_Main.class, new Intent().putExtra("Position",
                MineFragment.class.getSimpleName())).setup().get();
        main.findViewById(R.id.fg_mine_about_layout).performClick();
        Ac_About about = follow(main, Ac_About.class);
        about.findViewById(R.id.ac_about_modify_password_tv).performClick();
        Ac_ModifyPassword modify = follow(about, Ac_ModifyPassword.class);
        type(modify, R.id.ac_modify_password_old_et, "abc123");
        type(modify, R.id.ac_modify_password_new_et, "new456");
        type(modify, R.id.ac_modify_password_new_confirm_et, "new456");
        modify.findViewById(R.id.ac_modify_password_modify_btn).performClick();
        // The modify screen finishing marks success; the saved password and the server then both
        // hold the new one.
        waitUntil(modify::isFinishing);
        assertEquals(EncryptUtils.encrypt("new456"), PrefsUtil.getPrefs("user").getString("password", ""));
        assertEquals(0, logInRequest("new456").getCode());
    }
}
