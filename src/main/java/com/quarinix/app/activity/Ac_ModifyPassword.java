package com.quarinix.app.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.simpleui.PasswordEditText;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.gardedor.define.base2.BasePresenter;
import com.quarinix.app.R;
import com.quarinix.app.account.AccountListener;
import com.quarinix.app.account.ChangePasswordPresenter;

public final class Ac_ModifyPassword extends SwipeBackPresenterActivity implements AccountListener {
    private final String TAG = Ac_ModifyPassword.class.getSimpleName();

    private PasswordEditText oldPasswordEt;
    private PasswordEditText newPasswordEt;
    private PasswordEditText confirmPasswordEt;
    private Button modifyButton;

    private boolean oldValid;
    private boolean newValid;
    private boolean confirmValid;

    @Override
    protected BasePresenter createPresenter() {
        return createChangePasswordPresenter();
    }

    protected ChangePasswordPresenter createChangePasswordPresenter() {
        return new ChangePasswordPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_modify_password);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.ac_modify_password_title_tv)).setText(getString(R.string.modify) + getString(R.string.password));
        oldPasswordEt = (PasswordEditText) findViewById(R.id.ac_modify_password_old_et);
        newPasswordEt = (PasswordEditText) findViewById(R.id.ac_modify_password_new_et);
        confirmPasswordEt = (PasswordEditText) findViewById(R.id.ac_modify_password_new_confirm_et);
        modifyButton = (Button) findViewById(R.id.ac_modify_password_modify_btn);

        // The modify button is enabled only while all three fields hold 6 to 12 characters
        oldPasswordEt.setFilters(new InputFilter[]{new PasswordEditText.PasswordInputFilter(), new InputFilter.LengthFilter(12)});
        oldPasswordEt.setHint(getString(R.string.please) + getString(R.string.input) + "" + getString(R.string.password));
        oldPasswordEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldValid = 6 <= s.length() && s.length() <= 12;
                setModifyEnabled(oldValid && newValid && confirmValid);
            }
        });
        newPasswordEt.setFilters(new InputFilter[]{new PasswordEditText.PasswordInputFilter(), new InputFilter.LengthFilter(12)});
        newPasswordEt.setHint(getString(R.string.please) + getString(R.string.input) + "" + getString(R.string.password));
        newPasswordEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newValid = 6 <= s.length() && s.length() <= 12;
                setModifyEnabled(oldValid && newValid && confirmValid);
            }
        });
        confirmPasswordEt.setFilters(new InputFilter[]{new PasswordEditText.PasswordInputFilter(), new InputFilter.LengthFilter(12)});
        confirmPasswordEt.setHint(getString(R.string.please) + "" + getString(R.string.input) + "" + getString(R.string.password));
        confirmPasswordEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmValid = 6 <= s.length() && s.length() <= 12;
                setModifyEnabled(oldValid && newValid && confirmValid);
            }
        });
        modifyButton.setOnClickListener(this);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    private void setModifyEnabled(boolean isEnabled) {
        modifyButton.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.ac_back_btn == viewId) {
            onBackPressed();
        } else if (R.id.ac_modify_password_modify_btn == viewId) {
            submitPassword();
        }
    }

    private void submitPassword() {
        String tip = getString(R.string.please) + getString(R.string.input);
        String strPassword = getString(R.string.password);
        String oldPassword = oldPasswordEt.getText().toString().trim();
        if(TextUtils.isEmpty(oldPassword)) {
            ToastHelper.showToast(tip + "" + strPassword, Toast.LENGTH_SHORT);
            return;
        }
        String newPassword = newPasswordEt.getText().toString().trim();
        String confirmPassword = confirmPasswordEt.getText().toString().trim();
        if(TextUtils.isEmpty(newPassword)) {
            ToastHelper.showToast(tip + "" + strPassword, Toast.LENGTH_SHORT);
            return;
        }
        if(!newPassword.equals(confirmPassword)) {
            ToastHelper.showToast(getString(R.string.please) + getString(R.string.confirm) + "" + strPassword + "", Toast.LENGTH_SHORT);
            return;
        }
        if(newPassword.equals(oldPassword)) {
            ToastHelper.showToast("" + strPassword + "" + strPassword + "一致，无需修改", Toast.LENGTH_SHORT);
            return;
        }
        ((ChangePasswordPresenter) presenter).changePassword(((ChangePasswordPresenter) presenter).getCachedValue(oldPassword), ((ChangePasswordPresenter) presenter).getCachedValue(newPassword));
    }

    @Override
    public void onStatus(int code) {
        if(51 == code) {
            DialogHelper.showProgress(this, "" + getString(R.string.modify) + getString(R.string.ing), false, false);
        }
    }

    @Override
    public void onResult(int code, String message) {
        DialogHelper.dismissProgress();
        if(code == 0) {
            ToastHelper.showToast(getString(R.string.modify) + getString(R.string.succeed), Toast.LENGTH_SHORT);
            finish();
        } else {
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
        }
    }
}
