/*
 * Base screen that exits only on a second back press made within two seconds of the first, and
 * opens other screens with a slide-in-from-right animation. The first press sets a flag, shows a
 * toast ending in the app name a subclass supplies, and schedules a timer task that clears the
 * flag and discards the timer. A press while the flag is set goes to the normal back handling. The
 * status hooks the base class reads all return false, the edge size is zero, and content is laid
 * out behind a light status bar.
 */
package com.gardedor.define.activity;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.gardedor.define.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 按两次返回才退出的Activity
 */

public abstract class DoubleBackActivity extends BaseActivity {

    /**
     * True from the first back press until the timer fires; while it is true, the next press
     * exits.
     */
    private boolean backPressed = false;
    private TimerTask exitTask;
    /**
     * Both the task and this timer are nulled by the task itself once it runs, so a later first
     * press builds a fresh Timer.
     */
    private Timer exitTimer;

    /**
     * Appended to the end of the exit toast text.
     */
    protected abstract String getAppName();

    @Override
    protected boolean getProtectedStatus() {
        return false;
    }

    @Override
    protected boolean getForegroundStatus() {
        return false;
    }

    @Override
    protected boolean getSwipeBackStatus() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!backPressed) {
            backPressed = true;
            // Cancels any leftover task so that at most one reset is pending.
            if (exitTask != null) {
                exitTask.cancel();
                exitTask = null;
            }
            exitTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; cancelling the timer from inside its task
                    // ends that thread, so the fields are nulled and rebuilt on the next first
                    // press.
                    backPressed = false;
                    exitTimer.cancel();
                    exitTimer = null;
                    exitTask = null;
                }
            };
            if (exitTimer == null) {
                exitTimer = new Timer();
            }
            // The delay is in milliseconds, so a second press within 2000 ms exits.
            exitTimer.schedule(exitTask, 2000);
            ToastHelper.showToast(getString(R.string.click_once_again) + getString(R.string.exit) + getAppName(), Toast.LENGTH_SHORT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean getTranslucentStatus() {
        return false;
    }

    @Override
    protected int getEdgeSize() {
        return 0;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_relate);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_relate);
    }

    @Override
    protected void setupWindow(Window window) {
        super.setupWindow(window);
        // Dark status bar icons, with content drawn behind the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
