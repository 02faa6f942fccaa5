/*
 * Single entry point for a login screen that pairs a code-request countdown presenter with a
 * LoginPresenter. The constructor builds both. Every public method forwards to one of them behind
 * a null check: countdown and code requests go to the timer, and login and encryption go to
 * LoginPresenter. Call release() when the screen goes away so both presenters are freed.
 */
package com.quarinix.app.account;

import com.quarinix.app.presenter.CodeRequestPresenter;
import com.quarinix.app.presenter.CodeView;
import com.quarinix.app.presenter.CountdownView;
import com.quarinix.app.presenter.RequestView;
import com.quarinix.app.presenter.ResultView;

import java.util.concurrent.TimeUnit;

public final class LoginFacade implements CodeView, ResultView, LoginContract {

    private CodeRequestPresenter timer;
    private LoginPresenter loginPresenter;

    /**
     * The countdown arguments and requestView pass unchanged to CodeRequestPresenter, while the
     * listener is handed only to LoginPresenter and so receives only login results.
     */
    public LoginFacade(CountdownView countdownView, long maxCountdownMs, long countdownIntervalMs,
                       TimeUnit intervalUnit, RequestView requestView, LoginListener listener) {
        timer = new CodeRequestPresenter(requestView, countdownView,
                maxCountdownMs, countdownIntervalMs, intervalUnit);
        loginPresenter = new LoginPresenter(listener);
    }

    public void cancelTimer() {
        if (timer != null) timer.cancelCountdown();
    }

    public void startTimer(int interval) {
        if (timer != null) timer.startCountdown(interval);
    }

    public void login(int loginType, String unionId, String account, String vcode,
                      String password) {
        if (loginPresenter != null) {
            loginPresenter.login(loginType, unionId, account, vcode, password);
        }
    }

    public void requestCode(String phone) {
        if (timer != null) timer.requestCode(phone);
    }

    /**
     * Returns null instead of throwing when no LoginPresenter is held; otherwise the text goes to
     * LoginPresenter.encryptPassword.
     */
    public String encryptPassword(String plain) {
        return (loginPresenter == null) ? null : loginPresenter.encryptPassword(plain);
    }

    /**
     * Releases the timer before the login presenter; each has its own null check, so a missing one
     * does not skip the other.
     */
    @Override
    public void release() {
        if (timer != null) timer.release();
        if (loginPresenter != null) loginPresenter.release();
    }
}
