/*
 * Runs the login screen: account and password login, password recovery, and the enterprise
 * first-login check by ID card. Typed input and the stored privacy-policy flag decide which
 * buttons are enabled. Taps go to the PasswordFacade presenter, which replies through onStatus,
 * onLoggedInWithExtras and onUserInfo. Event-bus listeners, registered in onCreate and removed in
 * onDestroy, react to token errors, password resets and enterprise first-login completion. Every
 * successful path ends in finishLogin, which stores the user and opens the main screen. A first
 * login is held in pendingUser until a ResetPassword event releases it.
 */
package com.quarinix.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.PairListener;
import com.valsafen.apphelp.event.PairSubscription;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.simpleui.PasswordEditText;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.swipeback.SwipeBackManager;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.Pair;
import com.valsafen.apphelp.util.Validator;
import com.gardedor.define.activity.DoubleBackPresenterActivity;
import com.gardedor.define.bean.User;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.claim2.HomeFragment;
import com.quarinix.app.account.LoginResultListener;
import com.quarinix.app.account.PasswordFacade;
import com.quarinix.app.account.UserInfoListener;
import com.quarinix.app.navigation.IntentNavigator;

public class Ac_Login extends DoubleBackPresenterActivity
        implements UserInfoListener, LoginResultListener {
    private EditText accountEt;
    private PasswordEditText passwordEt;
    private AlertDialog dialog;
    private Bundle intentBundle;

    private CheckBox policyCheckBox;
    private Button loginBtn;
    private Button firstLoginBtn;

    /**
     * Together with the policy checkbox, these two flags are the only inputs to setLoginEnabled.
     * Each text watcher updates its own flag and then checks all three.
     */
    private boolean accountFilled = false;
    private boolean passwordValid = false;

    /**
     * Set when a login succeeds with a login count of 0. A later ResetPassword event with true
     * uses them to finish that login. onStatus(2) and a false reset event clear pendingUser.
     */
    private Bundle pendingBundle;
    private User pendingUser;

    /**
     * Clears any progress or tip dialog and every notification first. A forced event reopens the
     * entry flow with the token-invalid tip. A non-forced event closes all activities.
     */
    private PairListener<Boolean, Boolean> tokenErrorListener =
            new PairListener<Boolean, Boolean>() {
                @Override
                public void onEvent(Boolean force, Boolean inForeground) {
                    DialogHelper.dismissProgress();
                    DialogHelper.dismissTip();
                    AndroidUtils.cancelAllNotifications(Ac_Login.this);  // 取消所有通知
                    if (force) {
                        returnToCaller(inForeground, getString(R.string.token_invalid));
                    } else {
                        SwipeBackManager.finishAllActivities();
                    }
                }
            };

    /**
     * Only a true event with a user still waiting completes the login, using the extras saved with
     * it. Any other event drops the waiting user, so a later event cannot complete that login.
     */
    private SingleListener<Boolean> resetPasswordListener =
            new SingleListener<Boolean>() {
                @Override
                public void onEvent(Boolean forceLogin) {
                    if (forceLogin && pendingUser != null) {
                        Ac_Login.this.finishLogin(pendingUser, pendingBundle);
                    } else {
                        pendingUser = null;
                    }
                }
            };

    /**
     * Finishes the login with no extras once the enterprise first-login screen reports its user.
     */
    private SingleListener<User> enterpriseLoginListener =
            new SingleListener<User>() {
                @Override
                public void onEvent(User user) {
                    finishLogin(user, null);  // 进入主界面
                }
            };

    /**
     * Saves the user and starts push registration before opening the main screen. Example: an
     * incoming Bundle with BundleId 3 and an empty Position still opens HomeFragment, but passes
     * its nested Bundle along. Any other incoming bundle opens HomeFragment with a null extra
     * bundle.
     */
    private void finishLogin(User user, Bundle extras) {
        UserStore.saveUser(user);  // 保存用户

        IntentNavigator.startJPushRegister((Context) Ac_Login.this);

        String position = HomeFragment.class.getSimpleName();  // 默认界面
        Bundle bundle = null;
        if (intentBundle != null && intentBundle.getInt("BundleId") == 3) {
            position = intentBundle.getString("Position");
            if (TextUtils.isEmpty(position)) {
                position = HomeFragment.class.getSimpleName();
            }

            bundle = intentBundle.getBundle("Bundle");  // 另外附加参数
        }

        IntentNavigator.openMainActivity(Ac_Login.this, position, extras, bundle);  // 打开主界面
        finish();  // 结束登录界面
    }

    /**
     * Opens the login screen again without a tip, then the init activity with the tip bundle. It
     * finishes this instance with a fade-out transition.
     */
    private void returnToCaller(boolean inForeground, String tip) {
        IntentNavigator.openLogin(Ac_Login.this,
                false, null, null);
        IntentNavigator.openInitActivity(Ac_Login.this,
                IntentNavigator.makeTipBundle(inForeground, tip, null));

        overridePendingTransition(R.anim.hold, R.anim.fade_scale_out);
        finish();
    }

    /**
     * Shows the incoming tip once, only when ShowTipDialog is true and Tip is not empty. The
     * Bundle extra is kept in intentBundle for finishLogin to read later.
     */
    private void handleIntent(final Intent intent) {
        if (intent == null) return;

        boolean showTipDialog = intent.getBooleanExtra("ShowTipDialog", false);
        String tip = intent.getStringExtra("Tip");
        if (showTipDialog && !TextUtils.isEmpty(tip)) {
            DialogHelper.showTipDefaultPositive(Ac_Login.this,
                    tip, getString(R.string.i_know),
                    new DialogHelper.ClickCallback() {
                        @Override
                        protected void onButtonClicked() {
                        }
                    }, null, null, false, false);
        }

        intentBundle = intent.getBundleExtra("Bundle");
    }

    private void setLoginEnabled(boolean enabled) {
        loginBtn.setEnabled(enabled);
    }

    /**
     * Removes the three listeners registered in onCreate, so the event bus no longer calls into
     * this destroyed instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getInstance().unregisterSingle(resetPasswordListener);
        EventBus.getInstance().unregisterSingle(enterpriseLoginListener);
        EventBus.getInstance().unregisterPair(tokenErrorListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 注册接收服务器令牌错误消息广播事件
        PairSubscription tokenErrorSubscription = new PairSubscription("TokenError",
                Boolean.class, Boolean.class, tokenErrorListener);
        // All three subscriptions are registered before super.onCreate and the layout, so the
        // listeners are in place before anything else in the activity runs.
        EventBus.getInstance().registerPair(tokenErrorSubscription);

        // 注册接收重置密码事件
        SingleSubscription s = new SingleSubscription("ResetPassword", Boolean.class,
                resetPasswordListener);
        EventBus.getInstance().registerSingle(s);

        // 注册接收企业首次登陆事件
        s = new SingleSubscription("EnterpriseFirstLogin",
                User.class, enterpriseLoginListener);
        EventBus.getInstance().registerSingle(s);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_login);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.ac_login_find_back_password_btn == id) {
            // 忘记密码页面
            String title = getString(R.string.find_back) + getString(R.string.password);
            // Passes the account text as typed (trimmed), so the reset screen can prefill it.
            IntentNavigator.openResetPassword(Ac_Login.this,
                    11, title,
                    accountEt.getText().toString().trim());
        } else if (R.id.ac_login_enterprise_first_login_btn == id) {
            // 企业人员首次登陆
            showIdCardDialog();
        } else if (R.id.ac_login_login_btn == id) {
            // 登录
            PasswordFacade pfsCase = (PasswordFacade) presenter;
            // Removes every space from the account, not only leading and trailing ones. The
            // password is encrypted by the presenter before it is stored.
            pfsCase.storeCredential(accountEt.getText().toString().replaceAll(" ", ""),
                    pfsCase.encryptPassword(passwordEt.getText().toString()));
        }
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return Ac_Login.this;
    }

    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    protected PasswordFacade newPresenter() {
        return new PasswordFacade(Ac_Login.this, Ac_Login.this);
    }

    @Override
    protected void initViews() {
        // A single preferences file named "user" provides the saved policy flag and the last
        // account. The policy listener writes back to it.
        final SharedPreferences prefs = PrefsUtil.getPrefs("user");

        accountEt = (EditText) findViewById(R.id.ac_login_account_et);
        accountEt.setHint(getString(R.string.please) + getString(R.string.input) + getString(R.string.account));
        accountEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountFilled = s.length() > 0;

                setLoginEnabled(accountFilled && passwordValid && policyCheckBox.isChecked());
            }
        });

        passwordEt = (PasswordEditText) findViewById(R.id.ac_login_password_et);
        // The length filter stops input past 12 characters. The watcher below also requires at
        // least 6 before login is enabled.
        passwordEt.setFilters(new InputFilter[]{new PasswordEditText.PasswordInputFilter(),
                new InputFilter.LengthFilter(12)});
        passwordEt.setHint(getString(R.string.please) + getString(R.string.input) + "6-12位"
                + getString(R.string.password));
        passwordEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: 5 characters keep the login button disabled. 6 to 12 characters enable
                // it once the account is filled and the policy is checked.
                passwordValid = 6 <= s.length() && s.length() <= 12;

                setLoginEnabled(accountFilled && passwordValid && policyCheckBox.isChecked());
            }
        });

        policyCheckBox = (CheckBox) findViewById(R.id.ac_login_private_policy_cb);
        // Writes the choice with commit, so it is saved right away and restored by initViews next
        // time. The enterprise first-login button follows only the checkbox.
        policyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLoginEnabled(accountFilled && passwordValid && isChecked);
                firstLoginBtn.setEnabled(isChecked);

                prefs.edit().putBoolean("private_policy_accepted", isChecked).commit();
            }
        });
        TextView privatePolicyTv =
                (TextView) findViewById(R.id.ac_login_private_policy_link_tv);
        SpannableString ss = new SpannableString(getString(R.string.private_policy));
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        privatePolicyTv.setText(ss);
        privatePolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentNavigator.openPrivacyPolicy(Ac_Login.this);
            }
        });

        loginBtn = (Button) findViewById(R.id.ac_login_login_btn);
        loginBtn.setOnClickListener(Ac_Login.this);
        Button findBackBtn = (Button) findViewById(R.id.ac_login_find_back_password_btn);
        findBackBtn.setText(getString(R.string.find_back) + getString(R.string.password));
        findBackBtn.setOnClickListener(Ac_Login.this);
        firstLoginBtn = (Button) findViewById(R.id.ac_login_enterprise_first_login_btn);
        firstLoginBtn.setOnClickListener(Ac_Login.this);

        // Runs after loginBtn and firstLoginBtn are assigned, because setChecked can fire the
        // listener above, which uses both buttons.
        boolean accepted = prefs.getBoolean("private_policy_accepted", false);
        policyCheckBox.setChecked(accepted);
        firstLoginBtn.setEnabled(accepted);

        // setText fires the account watcher, which needs loginBtn and policyCheckBox, so this must
        // come after they are assigned. A restored account moves focus straight to the password
        // field.
        String account = prefs.getString("account", "");
        accountEt.setText(account);
        if (!TextUtils.isEmpty(account)) {
            passwordEt.requestFocus();
        } else {
            accountEt.requestFocus();
        }

        // Comes last, so a tip dialog opens over a fully set-up screen.
        handleIntent(getIntent());
    }

    @Override
    protected String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 取消所有显示的通知
        AndroidUtils.cancelAllNotifications(Ac_Login.this);
    }

    /**
     * Answers the ID-card check started in showIdCardDialog. Success needs extra 0, a user, and a
     * customer on that user. The dialog asks the user to confirm the company and name before the
     * enterprise first-login screen opens. Any other result shows the tip, or a generic
     * check-failed text if the tip is empty.
     */
    @Override
    public void onUserInfo(int extra, String tip, final User user) {
        DialogHelper.dismissProgress();

        if (0 == extra && user != null) {
            if (user.getCustomer() == null) {
                ToastHelper.showToast("该用户缺失公司信息，请联系客服人员", Toast.LENGTH_SHORT);

                return;
            }

            String message =
                    getString(R.string.please) + getString(R.string.confirm) +
                            "您的" + getString(R.string.user) + getString(R.string.info);
            StringBuilder msg = new StringBuilder(message).append('\n').append('\n');

            msg.append("公司： ").append(user.getCustomer().getName()).append('\n');
            msg.append(getString(R.string.name) + "： ").append(user.getName());

            SpannableString ss = new SpannableString(msg);
            RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
            // The span starts after the header prompt, so only the company and name lines (and the
            // blank line before them) are drawn at 80% size.
            ss.setSpan(rss, message.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            DialogHelper.showTipDefaultPositive(Ac_Login.this, ss,
                    Ac_Login.this.getString(R.string.confirm),
                    new DialogHelper.ClickCallback() {  // 确定回调
                        @Override
                        protected void onButtonClicked() {
                            // Closes the ID-card input dialog before leaving for the enterprise
                            // first-login screen.
                            dismissDialog();  // 取消对话框

                            IntentNavigator.openEnterpriseFirstLogin(Ac_Login.this, user);  // 启动企业首次登陆界面
                        }
                    }, Ac_Login.this.getString(R.string.cancel),
                    new DialogHelper.ClickCallback() {  // 取消回调
                        @Override
                        protected void onButtonClicked() {
                            ToastHelper.showToast(getString(R.string.please) + "重新" + getString(R.string.input),
                                    Toast.LENGTH_SHORT);
                        }
                    }, false, false);
        } else {
            ToastHelper.showToast(TextUtils.isEmpty(tip) ? ("校验" + getString(R.string.failed)) : tip, Toast.LENGTH_SHORT);
        }
    }

    /**
     * A user with a login count above 0 goes straight to the main screen. A count of 0 keeps the
     * user and extras waiting and opens the password change for the user's phone. The
     * ResetPassword event then decides whether the login completes. Failures show the server
     * message in a dialog.
     */
    @Override
    public void onLoggedInWithExtras(int code, String message, User user, Bundle extras) {
        DialogHelper.dismissProgress();

        if (0 == code && user != null) {
            if (user.getLoginCount() > 0) {
                finishLogin(user, extras);  // 完成登陆，进入主页面
            } else {  // 首次登录，需要修改密码
                pendingUser = user;
                pendingBundle = extras;

                IntentNavigator.openResetPassword(Ac_Login.this,
                        12,
                        getString(R.string.modify) + getString(R.string.password),
                        user.getPhone());
            }
        } else {
            DialogHelper.showTipDefaultPositive(Ac_Login.this, message,
                    getString(R.string.i_know),
                    new DialogHelper.ClickCallback() {
                        @Override
                        protected void onButtonClicked() {
                        }
                    }, null, null, true, false);
        }
    }

    @Override
    public void onStatus(int status) {
        // Status 2 clears any user still waiting from an earlier login before showing the login
        // progress. Status 49 shows the ID-card check progress. Other statuses are ignored.
        if (2 == status) {  // 用户登录
            pendingUser = null;

            DialogHelper.showProgress(Ac_Login.this,
                    "正在" + getString(R.string.login) + "，" +
                            getString(R.string.please) + getString(R.string.wait) + getString(R.string.ing),
                    false, false);
        } else if (49 == status) {  // 企业人员首次登陆
            DialogHelper.showProgress(Ac_Login.this,
                    "正在校验" + getString(R.string.id_card) + getString(R.string.ing),
                    false, false);
        }
    }

    /**
     * Also resets the field to null, so a second call does nothing and showIdCardDialog can always
     * call it first.
     */
    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Builds the ID-card input dialog, limited to the characters in a string resource and at most
     * 18 characters. Its confirm button asks the presenter for user info, and the reply comes back
     * through onUserInfo.
     */
    private void showIdCardDialog() {
        dismissDialog();  // 确保之前没有打开对话框

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        Ac_Login.this, R.style.Dialog_Tip);

        // This local view is named dialog and hides the field of the same name, so the field is
        // reached as this.dialog below.
        View dialog = Ac_Login.this.getLayoutInflater().inflate(R.layout.dialog_input_layout, null);
        builder.setView(dialog);

        String s = getString(R.string.please) + getString(R.string.input) +
                getString(R.string.id_card);
        TextView titleTv = (TextView) dialog.findViewById(R.id.dialog_input_title_tv);
        titleTv.setText(s);

        final EditText idEt = (EditText) dialog.findViewById(R.id.dialog_input_content_et);
        idEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        idEt.setKeyListener(DigitsKeyListener.getInstance(
                Ac_Login.this.getString(R.string.valid_input_id_card)));
        idEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});

        builder.setPositiveButton(s = Ac_Login.this.getString(R.string.confirm), null);
        builder.setNegativeButton(s = Ac_Login.this.getString(R.string.cancel), null);

        this.dialog = builder.create();
        this.dialog.setCanceledOnTouchOutside(false);

        this.dialog.setCancelable(true);
        this.dialog.show();

        // getButton returns the buttons only after show(). Replacing the listener set on the
        // builder keeps the dialog open, so an invalid ID card can be corrected in place.
        Button confirmBtn = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (confirmBtn != null) {
            confirmBtn.setTextColor(ContextCompat.getColor(Ac_Login.this, R.color.dialog_positive_btn));

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String idCard = idEt.getText().toString().trim();
                    // When the check fails, the second value of the pair is the message shown to
                    // the user, and nothing is sent to the presenter.
                    Pair<Boolean, String> pair = Validator.checkIdCard(idCard);
                    if (!pair.getFirst()) {
                        ToastHelper.showToast(pair.getSecond(), Toast.LENGTH_SHORT);

                        return;
                    }

                    ((PasswordFacade) presenter).loadUserInfo(idCard);
                }
            });
        }

        // Uses the same dismissDialog as elsewhere, so the field is also cleared on cancel.
        Button cancelBtn = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancelBtn != null) {
            cancelBtn.setTextColor(ContextCompat.getColor(Ac_Login.this, R.color.dialog_negative_btn));

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
        }
    }
}
