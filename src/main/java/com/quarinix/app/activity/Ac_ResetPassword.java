/*
 * Android screen that resets an account password from a phone number, a verification code and a
 * new password typed twice. Each of the four input fields has a text watcher that sets its own
 * validity flag, and updateConfirmButton enables the confirm button only when all four flags are
 * true. handleIntent accepts only Type 11 or 12 from the launching intent and closes the screen on
 * anything else. A VerifyCodePresenter sends the code and submits the reset, calling back into
 * onStatus, onError, onMessage and onTick. The code countdown's start time is kept in the "user"
 * preferences so that a countdown still running can resume when the screen is opened again.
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

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.simpleui.ClearEditText;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.simpleui.PasswordEditText;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Validator;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.base2.BasePresenter;
import com.quarinix.app.R;
import com.quarinix.app.account.MessageListener;
import com.quarinix.app.account.VerifyCodePresenter;
import com.quarinix.app.presenter.CountdownView;
import com.quarinix.app.presenter.RequestView;

import java.util.concurrent.TimeUnit;

/**
 * Implements the three callback interfaces so the presenter built in newPresenter can report
 * progress, errors, messages and countdown ticks back to this screen.
 */
public final class Ac_ResetPassword extends SwipeBackPresenterActivity
        implements CountdownView, RequestView, MessageListener {
    private final String tag = Ac_ResetPassword.class.getSimpleName();
    /**
     * Stays -1 until handleIntent reads the "Type" extra; only 11 and 12 keep the screen open.
     */
    private int type = -1;
    /**
     * Each of these four flags is written by exactly one field's text watcher and read together in
     * updateConfirmButton.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;
    private boolean passwordValid = false;
    private boolean passwordConfirmValid = false;
    private TextView tipView;
    private ClearEditText phoneEt;
    private EditText verificationCodeEt;
    private Button verificationCodeButton;
    private PasswordEditText passwordEt;
    private PasswordEditText passwordConfirmEt;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reset_password);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        tipView =  (TextView) findViewById(R.id.ac_reset_password_tip_tv);
        String please = getString(R.string.please);
        String input = please + getString(R.string.input);
        phoneEt = (ClearEditText) findViewById(R.id.ac_reset_password_phone_et);
        phoneEt.setHint(input + getString(R.string.phone));
        // All spaces are stripped before validation, and the same result directly enables or
        // disables the get-code button. This watcher uses verificationCodeButton, which is
        // assigned further down; the phone text first changes in handleIntent, which runs after
        // that assignment.
        phoneEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isValid = Validator.isMobileNumber(s.toString().replaceAll(" ",""));
                verificationCodeButton.setEnabled(isValid);
                phoneValid = isValid;
                updateConfirmButton();
            }
        });
        verificationCodeEt = (EditText) findViewById(R.id.ac_reset_password_verification_code_et);
        verificationCodeEt.setHint(input + getString(R.string.verification_code));
        verificationCodeEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Accepts lengths 4 to 8 inclusive, so "123" leaves the flag false and "1234" sets
                // it true.
                codeValid = s.length() >= 4 && s.length() <= 8;
                updateConfirmButton();
            }
        });
        verificationCodeButton = (Button) findViewById(R.id.ac_reset_password_verification_code_btn);
        verificationCodeButton.setText(getString(R.string.get) + getString(R.string.verification_code));
        verificationCodeButton.setOnClickListener(this);
        passwordEt = (PasswordEditText) findViewById(R.id.ac_reset_password_password_et);
        // The length filter stops input at 12 characters, and the watcher below still requires at
        // least 6.
        passwordEt.setFilters(new InputFilter[]{
                new PasswordEditText.PasswordInputFilter(),
                new InputFilter.LengthFilter(12)
        });
        passwordEt.setHint(input + "6-12位" + getString(R.string.newly) + getString(R.string.password));
        passwordEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordValid = s.length() >= 6 && s.length() <= 12;
                updateConfirmButton();
            }
        });
        passwordConfirmEt = (PasswordEditText) findViewById(R.id.ac_reset_password_password_confirm_et);
        passwordConfirmEt.setFilters(new InputFilter[]{
                new PasswordEditText.PasswordInputFilter(),
                new InputFilter.LengthFilter(12)
        });
        passwordConfirmEt.setHint(please + getString(R.string.confirm) + getString(R.string.newly) + getString(R.string.password));
        passwordConfirmEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked here; whether this matches the first password is
                // checked in submitResetPassword.
                passwordConfirmValid = s.length() >= 6 && s.length() <= 12;
                updateConfirmButton();
            }
        });
        confirmButton = (Button) findViewById(R.id.ac_reset_password_confirm_btn);
        confirmButton.setOnClickListener(this);
        // Runs last because setting the phone text fires the phone watcher, which needs every view
        // above to be found already.
        handleIntent(getIntent());
    }

    /**
     * For Type 12, a non-empty "Info" phone is required; the phone field is locked and the tip is
     * shown. For Type 11, the tip is hidden, and the phone may be empty and stays editable. Both
     * types take the title from "Title".
     */
    private void handleIntent(Intent intent) {
        if (null == intent) {
            finish();
            return;
        }
        type = intent.getIntExtra("Type", -1);
        if (11 == type || 12 == type) {
            String title = intent.getStringExtra("Title");
            ((TextView)findViewById(R.id.ac_reset_password_title_tv)).setText(title);
            String phone = intent.getStringExtra("Info");
            if (12 == type) {
                if (TextUtils.isEmpty(phone)) {
                    ToastHelper.showToast("Error: phone was empty! ", Toast.LENGTH_SHORT);
                    finish();
                    return;
                }
                phoneEt.setEnabled(false);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getString(R.string.tip_first_login_modify_password));
            } else {
                tipView.setVisibility(View.GONE);
                tipView.setText("");
            }
            phoneEt.setText(phone);
            phoneEt.onFocusChange(phoneEt, false);
            SharedPreferences preferences = PrefsUtil.getPreferences("user");
            long startTime = preferences.getLong("verification_code_start_time", 0);
            // For example, a countdown started 25 seconds ago gives sub = 25 and resumes at 35.
            // One started 70 seconds ago gives duration -10, so the stored start time is cleared
            // instead.
            if (startTime > 0) {
                // Resume a countdown that was still running when the screen was left
                int sub = (int) ((System.currentTimeMillis() - startTime) / 1000);
                final int duration = 60 - sub;
                if (duration > 0) {
                    ((VerifyCodePresenter)presenter).startCountdown(duration);
                } else {
                    preferences.edit().putLong("verification_code_start_time", 0).commit();
                }
            }
            return;
        }
        ToastHelper.showToast("Error: type error! ", Toast.LENGTH_SHORT);
        finish();
    }

    private void updateConfirmButton() {
        confirmButton.setEnabled(phoneValid && codeValid && passwordValid && passwordConfirmValid);
    }

    /**
     * Re-checks every field before calling the presenter, since the confirm button reflects only
     * the watcher flags. It stops at the first failure and shows a toast for it.
     */
    private void submitResetPassword() {
        String phone = phoneEt.getText().toString().trim();
        if (!Validator.isMobileNumber(phone)) {
            ToastHelper.showToast(getString(R.string.please)
                    + getString(R.string.input) + getString(R.string.correct) + getString(R.string.phone), Toast.LENGTH_SHORT);
            return;
        }
        String code = verificationCodeEt.getText().toString().trim();
        if (code.length() < 4 || code.length() > 8) {
            ToastHelper.showToast(getString(R.string.please)
                    + getString(R.string.input) + getString(R.string.correct) + getString(R.string.verification_code), Toast.LENGTH_SHORT);
            return;
        }
        // Unlike the phone and the code, the password is not trimmed, so its length is checked
        // exactly as typed.
        String passwordStr = passwordEt.getText().toString();
        if (passwordStr.length() < 6 || passwordStr.length() > 12) {
            ToastHelper.showToast(getString(R.string.please)
                    + getString(R.string.input) + getString(R.string.correct) + getString(R.string.password), Toast.LENGTH_SHORT);
            return;
        }
        String passwordStr2 = passwordConfirmEt.getText().toString();
        // The two passwords must match exactly; only the first one is sent to the presenter.
        if (!passwordStr.equals(passwordStr2)) {
            ToastHelper.showToast(getString(R.string.password_confirm_was_differ_with_password), Toast.LENGTH_SHORT);
            return;
        }
        ((VerifyCodePresenter)presenter).resetPassword(phone, code, passwordStr);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The get-code branch validates the trimmed phone before asking the
        // presenter to send a code.
        int id = v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_reset_password_verification_code_btn == id) {
            String phone = phoneEt.getText().toString().trim();
            if (!Validator.isMobileNumber(phone)) {
                ToastHelper.showToast(getString(R.string.please)
                        + getString(R.string.input) + getString(R.string.correct) + getString(R.string.phone), Toast.LENGTH_SHORT);
                return;
            }
            ((VerifyCodePresenter)presenter).sendCode(phone);
        } else if (R.id.ac_reset_password_confirm_btn == id) {
        submitResetPassword();
        }
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected VerifyCodePresenter newPresenter() {
        // Passes this activity for each callback parameter, together with 0L, 1L and
        // TimeUnit.SECONDS, whose meaning is set by VerifyCodePresenter.
        return new VerifyCodePresenter(this, this, this, 0L, 1L, TimeUnit.SECONDS);
    }

    /**
     * Always closes the progress dialog and shows the error. A non-zero requestCode re-enables the
     * get-code button that onStatus 19 disabled.
     */
    @Override
    public void onError(int requestCode, String error) {
        SingleChoiceDialog.dismissProgress();
        ToastHelper.showToast(error, Toast.LENGTH_SHORT);
        if (requestCode != 0) {
            verificationCodeButton.setEnabled(true);
            return;
        }
        // For requestCode 0, the current time is stored and a 60-tick countdown starts, which
        // handleIntent can resume later.
        long curTime = System.currentTimeMillis();
        PrefsUtil.getPreferences("user").edit().putLong("verification_code_start_time", curTime).commit();
        ((VerifyCodePresenter)presenter).startCountdown(60);
    }

    @Override
    public void onTick(long tick) {
        // A tick of 0 or less restores the button label, unlocks the button and the phone field,
        // and clears the stored start time. A positive tick shows the remaining count and keeps
        // both locked.
        if (tick <= 0) {
            verificationCodeButton.setText(getString(R.string.get) + getString(R.string.verification_code));
            verificationCodeButton.setEnabled(true);
            phoneEt.setEnabled(true);
            PrefsUtil.getPreferences("user").edit().putLong("verification_code_start_time", 0).commit();
        } else {
            verificationCodeButton.setText(tick + "");
            verificationCodeButton.setEnabled(false);
            phoneEt.setEnabled(false);
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onMessage(int status, String message) {
        SingleChoiceDialog.dismissProgress();
        // Status 0 or any status above 1000 cancels the running countdown and starts it again with
        // 0.
        if (0 == status || status > 1000) {
            ((VerifyCodePresenter)presenter).cancelCountdown();
            ((VerifyCodePresenter)presenter).startCountdown(0);
        }
        // On status 0, success is posted under the "ResetPassword" tag, the message is replaced
        // and the screen finishes. The toast below is still shown after finish.
        if (0 == status) {  //成功
            EventBus.getInstance().postSingle(new TaggedSingle<Boolean>("ResetPassword", true));
            message = "修改成功";
            finish();
        }
        ToastHelper.showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onStatus(int status) {
        // Status 19 shows a loading dialog and disables the get-code button until onError or
        // onTick enables it again. Status 20 shows a submitting dialog. Any other status is
        // ignored.
        if (19 == status) {
            SingleChoiceDialog.showProgress(this, getString(R.string.loading) + getString(R.string.ing), false, false);
            verificationCodeButton.setEnabled(false);
        } else if (20 == status) {
            SingleChoiceDialog.showProgress(this, getString(R.string.submitting) + getString(R.string.ing), false, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Posts false under the same "ResetPassword" tag that onMessage uses for success, before
        // the normal back handling closes the screen.
        EventBus.getInstance().postSingle(new TaggedSingle<Boolean>("ResetPassword", false));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
