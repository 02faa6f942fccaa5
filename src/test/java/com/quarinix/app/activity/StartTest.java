/*
 * Tests the launch and log-in flow against the stub server. Ac_Init with a saved account goes
 * straight to Ac_Main, and without one it opens Ac_Login. Ac_Login sends the typed credentials and
 * either moves on or shows the server's message. saveAccount seeds the same "user" preferences the
 * app reads, and logIn fills and submits the form; each test then follows the intents the
 * activities start. The file also covers the return path after an invalid token and the downloaded
 * update handed to the installer.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.util.EncryptUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class StartTest extends AppTestCase {

    /**
     * Uses commit() so the preferences are written before the next line builds Ac_Init; the
     * password is stored as EncryptUtils.encrypt output, the same form the successful log-in test
     * expects to find saved.
     */
    private static void saveAccount(String account, String password) {
        PrefsUtil.getPrefs("user").edit().putString("account", account)
                .putString("password", EncryptUtils.encrypt(password)).commit();
    }

    /**
     * Ticks the policy box and fills both fields before checking the button, so every log-in also
     * asserts that the button is enabled in that state; returns the same activity so a caller can
     * build and submit in one expression.
     */
    private static Ac_Login logIn(Ac_Login login, String account, String password) {
        ((CheckBox) login.findViewById(R.id.ac_login_private_policy_cb)).setChecked(true);
        ((EditText) login.findViewById(R.id.ac_login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.ac_login_password_et)).setText(password);
        Button button = login.findViewById(R.id.ac_login_login_btn);
        assertTrue(button.isEnabled());
        button.performClick();
        return login;
    }

    @Test
    public void startWithSavedAccountLogsInToMain() {
        saveAccount("13800000001", "abc123");
        Ac_Init init = Robolectric.buildActivity(Ac_Init.class).setup().get();
        Intent main = nextStarted(init);
        assertEquals(Ac_Main.class.getName(), main.getComponent().getClassName());
        // The extra "SubInfo1" carries the counts; 2 here must match the inquiry count the stub
        // returns for this account.
        assertEquals(2, main.getBundleExtra("SubInfo1").getInt("InquiryCount"));
        // The launcher must finish itself once it has handed over to Ac_Main.
        assertTrue(init.isFinishing());
    }

    @Test
    public void startWithoutAccountOpensLogin() {
        Ac_Init init = Robolectric.buildActivity(Ac_Init.class).setup().get();
        follow(init, Ac_Login.class);
    }

    @Test
    public void loginWithRightPasswordReachesMainWithCounts() {
        Ac_Login login = logIn(Robolectric.buildActivity(Ac_Login.class).setup().get(), "13800000001", "abc123");
        Intent main = nextStarted(login);
        assertEquals(Ac_Main.class.getName(), main.getComponent().getClassName());
        Bundle counts = main.getBundleExtra("SubInfo1");
        assertEquals(2, counts.getInt("InquiryCount"));
        assertEquals(1, counts.getInt("ServiceCount"));
        // A successful log-in stores the typed password in its encrypted form.
        assertEquals(EncryptUtils.encrypt("abc123"), PrefsUtil.getPrefs("user").getString("password", ""));
    }

    @Test
    public void loginWithWrongPasswordStaysWithServersMessage() {
        Ac_Login login = logIn(Robolectric.buildActivity(Ac_Login.class).setup().get(), "13800000001", "wrong1");
        // The server's answer arrives asynchronously, so this polls until the tip shows the
        // server's text; only then can it check that no activity was started.
        waitUntil(() -> "账号或密码错误".equals(tipText()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void tokenInvalidBringsLoginBackWithTip() {
        // From here on, request 48 fails with code 880 and a message; the log-in reaches it, and
        // the assertions below show how the app reacts.
        server.on(48, call -> {
            throw new StubServer.Failure(880, "登录已失效");
        });
        Ac_Login login = logIn(Robolectric.buildActivity(Ac_Login.class).setup().get(), "13800000001", "abc123");
        // The failure sends the log-in screen to Ac_Init rather than to Ac_Main.
        Ac_Init init = follow(login, Ac_Init.class);
        // the log-in screen reopened under the launcher, without a tip
        assertFalse(nextStarted(login).getBooleanExtra("ShowTipDialog", true));
        // Ac_Init then reopens Ac_Login, and this time it shows the token_invalid text as the tip.
        follow(init, Ac_Login.class);
        assertEquals(login.getString(R.string.token_invalid), tipText());
        // With "" as the default, this passes whether the password was removed or blanked.
        assertEquals("", PrefsUtil.getPrefs("user").getString("password", ""));
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
        // Raises the stub's version code to 36 and names the APK the download must be saved under.
        server.data.getJSONObject("version").fluentPut("versionCode", 36).fluentPut("apkName", "app-2.4.0.apk");
        Ac_Init init = Robolectric.buildActivity(Ac_Init.class).setup().get();
        // The version check is asynchronous, so this waits for the dialog before pressing its
        // positive button.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The intent after accepting is a VIEW of the APK MIME type, which is how an APK is handed
        // to the package installer.
        Intent install = nextStarted(init);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(AppConfig.storagePath + "/gardedor/app/apk/app-2.4.0.apk");
        // The file's bytes must equal the body the stub serves, which shows the download completed
        // under that name.
        assertEquals("stand-in APK of version 2.4.0\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // The installer is the last thing started; Ac_Init does not go on to log-in or main.
        assertFalse(shadowOf(init).getNextStartedActivity() != null);
    }
}
