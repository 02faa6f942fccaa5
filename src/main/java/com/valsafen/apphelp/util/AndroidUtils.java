/*
 * Static helpers around Android system services and platform differences: random digit strings and
 * compact UUIDs, soft keyboard control, posting and cancelling notifications, dimming behind a
 * PopupWindow, clipboard copy, Handler posting that tolerates null, dumping Build fields into a
 * map, and main-thread and SIM checks. Each method fetches the service it needs from the Context
 * or Activity passed in, so there is no shared state and no call order to keep. Several methods
 * branch on Build.VERSION.SDK_INT to choose between API-level variants.
 */
package com.valsafen.apphelp.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AndroidUtils {

    private static final String TAG = AndroidUtils.class.getSimpleName();

    /**
     * Picks a value in [10^(n-1), 10^n): for n=4, nextInt(10000-1000) gives 0..8999 and adding
     * 1000 gives 1000..9999, so the result has exactly n digits and no leading zero. The bounds
     * only fit in an int for n from 1 to 9.
     */
    public static final String randomDigits(int numberLength) {
        Random random = new Random();
        return String.valueOf(random.nextInt((int) Math.pow(10, numberLength) - (int) Math.pow(10, numberLength - 1))
                + (int) Math.pow(10, numberLength - 1));
    }

    public static final String generateUuid() {
        // Removing the four hyphens from the 36-character UUID form leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static final void hideKeyboard(final Activity activity, final View view) {
        // A null view returns early, because the view supplies the window token that the input
        // method service needs.
        if (view == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Performs the same steps as hideKeyboard.
     */
    public static final void hideSoftKeyboard(Activity activity, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Requires a non-null view. SHOW_IMPLICIT marks the request as implicit rather than
     * user-initiated.
     */
    public static final void showSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The id must match the one given to showNotification for that notification to be removed.
     */
    public static final void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Removes every notification this app has posted.
     */
    public static final void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Posts a notification whose tap launches the given intents as an activity stack. A null or
     * empty title is replaced by a default text, and the body text is fixed. The id is used both
     * as the PendingIntent request code and as the notification id, so calling again with the same
     * id replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its intents.
     */
    public static final void showNotification(Context context, int icon, String title, int id,
            Intent[] intents) {
        if (TextUtils.isEmpty(title)) {
            title = "您收到一条新消息";
        }
        // FLAG_IMMUTABLE exists only from API 23, so it is added only there.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, id, intents,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification notification;
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText("点击查看详情");
        builder.setContentIntent(pendingIntent);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 1.JellyBean or > 1.JellyBean
            notification = builder.build();
        } else {
            // 2.<1.JellyBean
            notification = builder.getNotification();
        }
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Finds the root view of the popup's window, whose layout params are
     * WindowManager.LayoutParams, and updates them so the content behind it is dimmed by dimAmount
     * (0 for no dim, 1 for fully dark). The popup needs to be showing so that its content view is
     * attached to the popup window.
     */
    public static final void setPopupDimAmount(Context context, PopupWindow popupWindow,
            float dimAmount) {
        // 获取底部
        View view;
        // How deep the root lies depends on the API level and on whether a background wraps the
        // content: with a background on 23+ it is two parents up, below 23 without a background it
        // is the content view itself, and otherwise it is one parent up.
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT < 23) {
                view = popupWindow.getContentView();
            } else {
                view = (View) popupWindow.getContentView().getParent();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                view = (View) popupWindow.getContentView().getParent().getParent();
            } else {
                view = (View) popupWindow.getContentView().getParent();
            }
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // FLAG_DIM_BEHIND is what makes dimAmount take effect.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = dimAmount;
        windowManager.updateViewLayout(view, params);
    }

    public static final void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever is on the clipboard with a plain-text clip under a fixed label.
        ClipData clip = ClipData.newPlainText("SampleApp", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * These Handler helpers skip a null handler, and postMessage also skips a null message, so
     * callers need no null check.
     */
    public static final void postEmptyMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * The third argument is passed to sendEmptyMessageDelayed as a delay in milliseconds from now,
     * not as an absolute uptime.
     */
    public static final void postEmptyMessageDelayed(Handler handler, int what, int uptimeMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, uptimeMillis);
        }
    }

    public static final void postMessage(Handler handler, Message msg) {
        if (handler != null && msg != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * setBackground exists from API 16 (JELLY_BEAN), and older versions use setBackgroundDrawable
     * for the same effect.
     */
    public static final void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Reads each field declared on Build statically by reflection and stores its string value
     * under the field name prefixed with '#', for example "#MODEL". The try wraps the whole loop,
     * so the first exception (such as a null value failing toString) stops the collection there.
     * Entries added before it remain in the map, and the error only goes to Logger.
     */
    public static final void collectDeviceInfo(Map<String, String> infos) {
        Field[] fields = Build.class.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            try {
                for (Field field : fields) {
                    field.setAccessible(true);
                    infos.put("#" + field.getName(), field.get(null).toString());
                }
            } catch (Exception e) {
                Logger.log(TAG, "an error occurred when collectDeviceInfo.\n" + e.getMessage());
            }
        }
    }

    public static final boolean isMainThread() {
        // Compares the id of the main looper's thread with the id of the calling thread.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            return true;
        }
        return false;
    }

    public static final boolean hasSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // Only UNKNOWN and ABSENT count as having no SIM, so every other state, including locked
        // states, returns true.
        if (simState == TelephonyManager.SIM_STATE_UNKNOWN
                || simState == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }
        return true;
    }
}
