/*
 * Collects a phone number, an SMS verification code and a new password for a user passed in the
 * intent as JSON, then asks the LoginFacade presenter to log that user in with them. Each field's
 * text watcher sets a validity flag, and the confirm button is enabled only while all four flags
 * hold. submitForm repeats those checks before it encrypts the password and calls login. A code
 * countdown is driven by the presenter's timer through onTick, and its start time is kept in the
 * "user" preferences so that reopening the screen resumes the remaining seconds. Results come back
 * through onStatus, onError and onLoggedIn, and a successful login posts the returned user on the
 * event bus and finishes.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.simpleui.ClearEditText;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.simpleui.PasswordEditText;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Validator;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.User;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.presenter.CountdownView;
import com.quarinix.app.presenter.RequestView;
import com.quarinix.app.account.LoginFacade;
import com.quarinix.app.account.LoginListener;

import java.util.concurrent.TimeUnit;

public final class Ac_EnterpriseFirstLogin extends SwipeBackPresenterActivity implements CountdownView, RequestView, LoginListener {

    private TextView tipText;

    private ClearEditText phoneEditText;

    private EditText verificationCodeEditText;

    private Button verificationCodeButton;

    private PasswordEditText passwordEditText;

    private PasswordEditText confirmPasswordEditText;

    private Button confirmButton;

    /**
     * Parsed from the "Info" extra in handleIntent; its id and idcard are sent with the login
     * request.
     */
    private User user;

    private final String tag = Ac_EnterpriseFirstLogin.class.getSimpleName();

    /**
     * The four flags start false, but prefilling the phone field in handleIntent fires its
     * watcher, so phoneValid can already be true before the user types.
     */
    private boolean phoneValid = false;

    private boolean verificationCodeValid = false;

    private boolean passwordValid = false;

    private boolean confirmPasswordValid = false;

    /**
     * Finishes the activity when the intent is null, the "Info" extra is empty, or the JSON parses
     * to null; a toast is shown in the last two cases. It must run after every view and watcher
     * exists, because setting the phone text calls a watcher that uses verificationCodeButton.
     */
    private void handleIntent(Intent intent) {
        String error;
        if (null == intent) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.ac_reset_password_title_tv)).setText("绑定手机号");

        String info = intent.getStringExtra("Info");

        if (TextUtils.isEmpty(info)) {
            error = "Error: user info dismiss! ";
            ToastHelper.showToast(error, Toast.LENGTH_SHORT);

            finish();
            return;
        }

        user = JSON.parseObject(info, User.class);
        if (null == user) {
            error = "Error: user info error! ";
            ToastHelper.showToast(error, Toast.LENGTH_SHORT);

            finish();
            return;
        }

        tipText.setText(getString(R.string.tip_first_login_bind_phone));

        phoneEditText.setText(user.getPhone());
        phoneEditText.onFocusChange(phoneEditText, false);

        SharedPreferences preferences = PrefsUtil.getPreferences("user");

        // Resume a verification code countdown that was still running
        long currentTime, startTime;
        int countSeconds;
        // A stored value of 0 means no countdown is running; onTick and the expiry branch below
        // both write 0 to clear it.
        startTime = preferences.getLong("verification_code_start_time", 0);
        if (startTime > 0l) {
            currentTime = System.currentTimeMillis();
            // Integer division truncates the elapsed time. A start stored 25.9 s ago gives 60 - 25
            // = 35 seconds left; one stored 70 s ago gives -10, and the stale value is reset.
            countSeconds = 60 - (int) ((currentTime - startTime) / 1000);
            if (countSeconds <= 0) {
                preferences.edit()
                        .putLong("verification_code_start_time", 0L)
                        .commit();
            } else {
                ((LoginFacade) presenter).startTimer(countSeconds);
            }
        }
    }

    private void updateConfirmButton() {
        // Confirm stays disabled until the phone, code and both password fields each pass their
        // own length or format check.
        confirmButton.setEnabled(phoneValid && verificationCodeValid && passwordValid && confirmPasswordValid);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        tipText = (TextView) findViewById(R.id.ac_reset_password_tip_tv);

        String hint1 = getString(R.string.please) + getString(R.string.input);
        phoneEditText = (ClearEditText) findViewById(R.id.ac_reset_password_phone_et);
        phoneEditText.setHint(hint1 + getString(R.string.phone));
        phoneEditText.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are removed before the mobile-number check runs.
                String text = s.toString().replaceAll(" ", "");
                boolean enabled = Validator.isMobileNumber((CharSequence) text);
                // The get-code button follows phone validity directly, so it is re-enabled
                // whenever the number becomes valid again.
                verificationCodeButton.setEnabled(enabled);

                phoneValid = enabled;
                updateConfirmButton();
            }
        });

        verificationCodeEditText = (EditText) findViewById(R.id.ac_reset_password_verification_code_et);
        verificationCodeEditText.setHint(hint1 + getString(R.string.verification_code));
        verificationCodeEditText.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Accepts 4 to 8 characters as typed; submitForm trims the code before applying
                // the same bounds.
                verificationCodeValid = s.length() >= 4 && s.length() <= 8;
                updateConfirmButton();
            }
        });

        verificationCodeButton = (Button) findViewById(R.id.ac_reset_password_verification_code_btn);
        verificationCodeButton.setText(getString(R.string.get) + getString(R.string.verification_code));
        verificationCodeButton.setOnClickListener(this);

        passwordEditText = (PasswordEditText) findViewById(R.id.ac_reset_password_password_et);
        // The length filter caps entry at 12 characters, so in practice only the 6-character
        // minimum in the watcher can fail.
        InputFilter[] filters = new InputFilter[] {
                new PasswordEditText.PasswordInputFilter(),
                new InputFilter.LengthFilter(12)
        };
        passwordEditText.setFilters(filters);
        passwordEditText.setHint(hint1 + "6-12位" + getString(R.string.newly) + getString(R.string.password));
        passwordEditText.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordValid = s.length() >= 6 && s.length() <= 12;
                updateConfirmButton();
            }
        });

        confirmPasswordEditText = (PasswordEditText) findViewById(R.id.ac_reset_password_password_confirm_et);
        // A new array is built for the confirm field instead of passing it the same filter objects
        // used by the first password field.
        filters = new InputFilter[] {
                new PasswordEditText.PasswordInputFilter(),
                new InputFilter.LengthFilter(12)
        };
        confirmPasswordEditText.setFilters(filters);
        confirmPasswordEditText.setHint(getString(R.string.please) + getString(R.string.confirm) + getString(R.string.newly) + getString(R.string.password));
        confirmPasswordEditText.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPasswordValid = s.length() >= 6 && s.length() <= 12;
                updateConfirmButton();
            }
        });

        confirmButton = (Button) findViewById(R.id.ac_reset_password_confirm_btn);
        confirmButton.setOnClickListener(this);

        // Called last so that the fields and watchers it relies on are already set up.
        handleIntent(getIntent());
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // Tells event-bus listeners that this screen was left without completing.
        EventBus.getInstance().postSingle(new TaggedSingle("ResetPassword", false));
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_reset_password_verification_code_btn == id) {
            String phoneNumber = phoneEditText.getText().toString().trim();

            // An invalid number only shows a toast; no code request is sent.
            boolean valid = Validator.isMobileNumber((CharSequence) phoneNumber);

            String hint1;
            if (!valid) {
                hint1 = getString(R.string.please) + getString(R.string.input) + getString(R.string.correct) + getString(R.string.phone);
                ToastHelper.showToast(hint1, Toast.LENGTH_SHORT);
                return;
            }

            ((LoginFacade) presenter).requestCode(phoneNumber);
        } else if (R.id.ac_reset_password_confirm_btn == id) {
            submitForm();
        }
    }

    /**
     * Checks run in order: phone, code length, password length, then match. The first failure
     * shows a toast and stops. The code is trimmed, but the password is compared and sent
     * untrimmed.
     */
    private void submitForm() {
        CharSequence text;
        String hint1;

        text = phoneEditText.getText();
        String phoneNumber = text.toString().trim();
        if (!Validator.isMobileNumber((CharSequence) phoneNumber)) {
            hint1 = getString(R.string.please) + getString(R.string.input) + getString(R.string.correct) + getString(R.string.phone);
            ToastHelper.showToast(hint1, Toast.LENGTH_SHORT);
            return;
        }

        text = verificationCodeEditText.getText();
        String verificationCode = text.toString().trim();
        int len = verificationCode.length();
        if (len < 4 || len > 8) {
            hint1 = getString(R.string.please) + getString(R.string.input) + getString(R.string.correct) + getString(R.string.verification_code);
            ToastHelper.showToast(hint1, Toast.LENGTH_SHORT);
            return;
        }

        text = passwordEditText.getText();
        len = text.length();
        if (len < 6 || len > 12) {
            hint1 = getString(R.string.please) + getString(R.string.input) + getString(R.string.correct) + getString(R.string.password);
            ToastHelper.showToast(hint1, Toast.LENGTH_SHORT);
            return;
        }
        String password = passwordEditText.getText().toString();

        if (!password.equals(confirmPasswordEditText.getText().toString())) {
            hint1 = getString(R.string.password_confirm_was_differ_with_password);
            ToastHelper.showToast(hint1, Toast.LENGTH_SHORT);
            return;
        }

        // Only the encrypted form of the password is passed to login.
        password = ((LoginFacade) presenter).encryptPassword(password);

        ((LoginFacade) presenter).login(user.getId(), user.getIdcard(), phoneNumber, verificationCode, password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reset_password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(int code, String desc) {
        // The progress dialog opened in onStatus is dismissed on every outcome.
        SingleChoiceDialog.dismiss();

        ToastHelper.showToast(desc, Toast.LENGTH_SHORT);
        // A code of 0 is treated as "code sent": the current time is stored and a 60-second
        // countdown starts. Any other code re-enables the button that onStatus disabled.
        if (0 == code) {
            long currentTime, startTime;

            currentTime = System.currentTimeMillis();

            startTime = currentTime;

            SharedPreferences preferences = PrefsUtil.getPreferences("user");
            preferences.edit()
                    .putLong("verification_code_start_time", startTime)
                    .commit();

            ((LoginFacade) presenter).startTimer(60);
        } else {
            verificationCodeButton.setEnabled(true);
        }
    }

    @Override
    public void onLoggedIn(int result, String desc, User u) {
        SingleChoiceDialog.dismiss();

        // A result of 0 or above 1000 cancels the countdown and restarts the timer with 0 seconds.
        if (0 == result || result > 1000) {
            ((LoginFacade) presenter).cancelTimer();
            ((LoginFacade) presenter).startTimer(0);
        }

        // Success needs both result 0 and a non-null user; every other combination only shows the
        // description.
        if (0 == result && null != u) {
            EventBus.getInstance().postSingle(new TaggedSingle("EnterpriseFirstLogin", u));

            finish();
        } else {
            ToastHelper.showToast(desc, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // At zero the button label and the phone field are restored, and the stored start time is
        // cleared so handleIntent will not resume a finished countdown.
        if (millisUntilFinished <= 0l) {
            verificationCodeButton.setText(getString(R.string.get) + getString(R.string.verification_code));
            verificationCodeButton.setEnabled(true);
            phoneEditText.setEnabled(true);

            PrefsUtil.getPreferences("user").edit()
                    .putLong("verification_code_start_time", 0L)
                    .commit();
        } else {
            // The remaining value is shown as the button text while the button and the phone field
            // stay disabled, so the number cannot change mid-countdown.
            verificationCodeButton.setText(millisUntilFinished + "");
            verificationCodeButton.setEnabled(false);
            phoneEditText.setEnabled(false);
        }
    }

    // Status codes reported by the presenter: 19 while requesting a code, 50 while logging in
    @Override
    public void onStatus(int event) {
        if (19 == event) {
            SingleChoiceDialog.showProgress(this, getString(R.string.loading) + getString(R.string.ing), false, false);
            // The button stays disabled while the request is in flight; onError re-enables it if
            // the request fails, and a successful send starts the countdown.
            verificationCodeButton.setEnabled(false);
        } else if (50 == event) {
            SingleChoiceDialog.showProgress(this, getString(R.string.saving) + getString(R.string.ing), false, false);
        }
    }

    @Override
    protected Releasable createPresenter() {
        // The presenter built here is cast to LoginFacade wherever this activity uses it.
        return createBindPresenter();
    }

    protected LoginFacade createBindPresenter() {
        // The activity is passed in as both of the last two arguments, because it implements the
        // countdown, request and login callback interfaces.
        return new LoginFacade(this, 0l, 1l, TimeUnit.SECONDS, this, this);
    }

}
