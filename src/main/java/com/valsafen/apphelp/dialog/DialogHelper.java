/*
 * Shows and tracks app dialogs from static methods: one tip AlertDialog, one progress Dialog, and
 * a date picker. The tip and progress dialogs live in static fields, so a new tip replaces the old
 * one and either dialog can be dismissed from anywhere. Dismiss listeners clear a field only when
 * the dismissed dialog is still the one it holds. Every showTip variant fills in defaults and
 * passes everything to showTipWithCallback, which creates the buttons with no listener and
 * attaches the ClickCallback objects after show(). Synchronizing on the class guards both fields.
 */
package com.valsafen.apphelp.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.valsafen.apphelp.R;

import java.util.Calendar;

public class DialogHelper {
    private static final String EMPTY = "";
    /**
     * Shared progress dialog, created lazily by ensureProgressDialog and reset to null on dismiss,
     * so the next showProgress builds a fresh one.
     */
    private static Dialog progressDialog;
    /**
     * Current tip dialog; showTipWithCallback replaces it, and dismissTip or DismissCallback set
     * it back to null.
     */
    private static AlertDialog tipDialog;

    public static synchronized void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared even when the dialog is already hidden, so the next showProgress creates a
            // new dialog with the caller's context.
            progressDialog = null;
        }
    }


    /**
     * @param currentYear    如果没有设置的话，默认是当天
     */
    public static final void showDatePicker(int currentYear, int currentMonth, int currentDay, final Context context, final DateSelectListener dateLisener
            , CharSequence title, final long minDate, final long maxDate) {
        // 初始化日历
        final Calendar calendar = Calendar.getInstance();

        // 当前年月日
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so this is one less than the month shown to the user.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // 否则默认为当天
        if (currentYear != -1 && currentMonth != -1 && currentDay != -1) {
            year = currentYear;
            // Callers pass a 1-based month, so 3 for March becomes 2 for Calendar and the picker;
            // unless year, month and day all differ from -1, today is used.
            month = currentMonth - 1;
            day = currentDay;
        }

        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Reuses the calendar from above, so the current time of day is kept, and the
                // resulting millis are what minDate and maxDate are compared against.
                calendar.set(year, monthOfYear, dayOfMonth);
                long date = calendar.getTime().getTime();
                // A bound of -1 means no bound. The invalid branches need a listener; with none,
                // an out-of-range date falls to the else branch, which then notifies nobody.
                if (minDate != -1 && date < minDate && dateLisener != null) {
                    dateLisener.onInvalidDate(EMPTY);
                } else if (maxDate != -1 && date > maxDate && dateLisener != null) {
                    dateLisener.onInvalidDate(EMPTY);
                } else {
                    // Back to a 1-based month for the callbacks, so monthOfYear 6 gives 7.
                    int month = monthOfYear + 1;
                    String yearStr = String.valueOf(year);
                    String monStr = String.valueOf(month);
                    String dayStr = String.valueOf(dayOfMonth);
                    // Zero-pad to two digits: 7 becomes "07", while 12 stays "12".
                    if (monStr.length() == 1) {
                        monStr = "0" + monStr;
                    }

                    if (dayStr.length() == 1) {
                        dayStr = "0" + dayStr;
                    }

                    if (dateLisener != null) {
                        // The integer callback gets the 1-based month, and the formatted callback
                        // gets the padded strings.
                        dateLisener.onDateChanged(year, month, dayOfMonth);
                        dateLisener.onDateFormatted(yearStr, monStr, dayStr);
                    }
                }
            }
        }, year, month, day);
        dialog.setTitle(title);
        // Limits the picker with the same bounds onDateSet checks; -1 leaves that side open.
        if (minDate != -1) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate != -1) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        dialog.show();
    }


    /**
     * Builds a dialog only when none is held, so an existing one keeps the context it was created
     * with.
     */
    private static synchronized void ensureProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new Dialog(context, R.style.Dialog_Progress);
            progressDialog.setContentView(R.layout.loading_dialog_layout);
        }
    }

    public synchronized static void showTip(final Context ctx, CharSequence tipStr, String positiveStr, int positiveColor,
                                            ClickCallback positiveListener, String negativeStr, int negativeColor, ClickCallback negativeListener,
                                            String neutralStr, int neutralColor, ClickCallback neutralListener,
                                            boolean cancelableBackOrNot, boolean cancelableOutOrNot) {
        // No dismiss callback, so the fallback in showTipWithCallback only clears tipDialog.
        showTipWithCallback(ctx, tipStr, positiveStr, positiveColor, positiveListener, negativeStr,
                negativeColor, negativeListener, neutralStr, neutralColor, neutralListener, cancelableBackOrNot,
                cancelableOutOrNot, null);
    }

    /**
     * A color of 0 selects that button's default color resource, and a null or empty label leaves
     * that button out.
     */
    public static void showTipWithCallback(final Context ctx, CharSequence tipStr, String positiveStr,
                                           int positiveColor, ClickCallback positiveListener, String negativeStr,
                                           int negativeColor, ClickCallback negativeListener, String neutralStr, int neutralColor,
                                           ClickCallback neutralListener, boolean cancelableBackOrNot,
                                           boolean cancelableOutOrNot, DismissCallback dismissCallback) {
        // Same monitor as the synchronized static methods, so this cannot interleave with
        // dismissTip or showProgress.
        synchronized (DialogHelper.class) {
            // Only one tip is kept: the previous one is closed and forgotten before the new one is
            // built.
            dismissTip();

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.Dialog_Tip);

            View dialogLayout = LayoutInflater.from(ctx).inflate(R.layout.tip_dialog_layout, null);
            builder.setView(dialogLayout);

            final TextView tipTv = (TextView) dialogLayout.findViewById(R.id.tip_dialog_tip_tv);
            // An empty tip keeps whatever text the layout defines.
            if (!TextUtils.isEmpty(tipStr)) {
                tipTv.setText(tipStr);
            }

            // The line count is known only after the text view is laid out, hence the post;
            // multi-line text is left-aligned and a single line is centered.
            tipTv.post(new Runnable() {
                @Override
                public void run() {
                    tipTv.setGravity(tipTv.getLineCount() > 1 ? Gravity.LEFT : Gravity.CENTER);
                }
            });

            if (!TextUtils.isEmpty(positiveStr)) {
                // Null listener here; the real handlers are set on the buttons after show().
                builder.setPositiveButton(positiveStr, null);
            }
            if (!TextUtils.isEmpty(negativeStr)) {
                builder.setNegativeButton(negativeStr, null);
            }
            if (!TextUtils.isEmpty(neutralStr)) {
                builder.setNeutralButton(neutralStr, null);
            }

            // Fallback dismiss listener; its base onDismiss still clears tipDialog when that is
            // the dismissed dialog.
            DismissCallback dis = new DismissCallback() {
                @Override
                protected void onAfterDismiss() {

                }
            };

            builder.setOnDismissListener(dismissCallback == null ? dis : dismissCallback);

            tipDialog = builder.create();

            // Cancelling by touching outside is never allowed without back-button cancel, so that
            // combination turns both off; the other three combinations apply as given.
            if (!cancelableBackOrNot && cancelableOutOrNot) {
                tipDialog.setCancelable(false);
                tipDialog.setCanceledOnTouchOutside(false);
            } else {
                tipDialog.setCancelable(cancelableBackOrNot);
                tipDialog.setCanceledOnTouchOutside(cancelableOutOrNot);
            }

            // The buttons exist only once the dialog is shown, so their colors and listeners are
            // set after this.
            tipDialog.show();
            Button btn;
            btn = tipDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (btn != null) {
                if (positiveColor == 0) {
                    positiveColor = ContextCompat.getColor(ctx, R.color.dialog_positive_btn);
                }
                btn.setTextColor(positiveColor);
                // A listener set on the button replaces the dialog's automatic dismiss, and
                // ClickCallback dismisses the tip itself; without one, the button keeps the
                // default closing behaviour.
                if (positiveListener != null) btn.setOnClickListener(positiveListener);
            }
            btn = tipDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (btn != null) {
                if (negativeColor == 0) {
                    negativeColor = ContextCompat.getColor(ctx, R.color.dialog_negative_btn);
                }
                btn.setTextColor(negativeColor);
                if (negativeListener != null) btn.setOnClickListener(negativeListener);
            }
            btn = tipDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (btn != null) {
                if (neutralColor == 0) {
                    neutralColor = ContextCompat.getColor(ctx, R.color.dialog_neutral_btn);
                }
                btn.setTextColor(neutralColor);
                if (neutralListener != null) btn.setOnClickListener(neutralListener);
            }
        }
    }


    //没有中间按钮
    public synchronized static void showTipSingle(Context ctx, CharSequence tip, String okStr, int okColor, ClickCallback okCallback,
                                                  String cancelStr, int cancelColor, ClickCallback cancelCallback, boolean cancelableBackOrNot, boolean cancelableOutOrNot) {
        // No neutral button: its label and listener are null.
        showTipWithCallback(ctx, tip, okStr, okColor, okCallback, cancelStr, cancelColor, cancelCallback, null, 0, null, cancelableBackOrNot, cancelableOutOrNot, null);
    }


    public synchronized static void showTipWithNeutral(Context ctx, CharSequence tip, String okStr, int okColor, ClickCallback okCallback,
                                                       String cancelStr, ClickCallback cancelCallback,
                                                       String neutralStr, int neutralColor, ClickCallback neutralCallback, boolean cancelableBackOrNot, boolean cancelableOutOrNot) {
        // The negative button always gets its default color here.
        showTipWithCallback(ctx, tip, okStr, okColor, okCallback, cancelStr, 0, cancelCallback,
                neutralStr, neutralColor, neutralCallback, cancelableBackOrNot, cancelableOutOrNot, null);
    }


    public synchronized static void showTipDefaultColor(Context ctx, CharSequence tip, String okStr, ClickCallback okCallback,
                                                        String cancelStr, int cancelTxtColor, ClickCallback cancelCallback, boolean cancelableBackOrNot, boolean cancelableOutOrNot) {
        // The positive color is resolved here; passing 0 would resolve the same resource inside
        // showTipWithCallback.
        int okTxtColor = ContextCompat.getColor(ctx, R.color.dialog_positive_btn);
        showTipWithCallback(ctx, tip, okStr, okTxtColor, okCallback, cancelStr, cancelTxtColor, cancelCallback,
                null, 0, null, cancelableBackOrNot, cancelableOutOrNot, null);
    }

    public synchronized static void showTipDefaultPositive(Context ctx, CharSequence tip, String okStr, ClickCallback okCallback,
                                                           String cancelStr, ClickCallback cancelCallback, boolean cancelableBackOrNot, boolean cancelableOutOrNot) {
        int okTxtColor = ContextCompat.getColor(ctx, R.color.dialog_positive_btn);
        showTipWithCallback(ctx, tip, okStr, okTxtColor, okCallback, cancelStr, 0, cancelCallback,
                null, 0, null, cancelableBackOrNot, cancelableOutOrNot, null);
    }

    public synchronized static void showTipPositiveOnly(Context ctx, CharSequence tip, String okStr, ClickCallback okCallback, boolean cancelableBackOrNot, boolean cancelableOutOrNot) {
        int okTxtColor = ContextCompat.getColor(ctx, R.color.dialog_positive_btn);
        // Single positive button; the negative and neutral labels are null, so those buttons are
        // left out.
        showTipWithCallback(ctx, tip, okStr, okTxtColor, okCallback, null, 0, null,
                null, 0, null, cancelableBackOrNot, cancelableOutOrNot, null);
    }


    public static void showProgress(Context ctx, String tip, boolean cancelableBackOrNot, boolean cancelableOutOrNot) {
        synchronized (DialogHelper.class) {
            ensureProgressDialog(ctx);
            // Set on every call; clears progressDialog only if the dismissed dialog is still the
            // held one, so a newer dialog is not forgotten.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog == progressDialog) progressDialog = null;
                }
            });

            // Same rule as the tip dialog: outside-touch cancel without back cancel turns both
            // off.
            if (!cancelableBackOrNot && cancelableOutOrNot) {
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            } else {
                progressDialog.setCancelable(cancelableBackOrNot);
                progressDialog.setCanceledOnTouchOutside(cancelableOutOrNot);
            }

            TextView progressTv = (TextView) progressDialog.findViewById(R.id.progress_dialog_tip_tv);
            // A null or empty tip becomes empty text, so a reused dialog does not show the
            // previous message.
            progressTv.setText((tip == null || tip.length() == 0) ? EMPTY : tip);
            progressDialog.show();
        }
    }

    public synchronized static void dismissTip() {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            // Cleared here as well as in DismissCallback, which covers a dialog that was already
            // hidden.
            tipDialog = null;
        }
    }

    //==========================================================================================
    //inner class
    public static abstract class ClickCallback implements View.OnClickListener {
        private boolean dismissOnClick = true;

        @Override
        public void onClick(View v) {
            // The tip closes before onButtonClicked runs, so a callback that shows a new tip does
            // not have it dismissed right after.
            if (dismissOnClick) {
                DialogHelper.dismissTip();
            }
            onButtonClicked();
        }

        //called after the tip dialog is dismissed
        protected abstract void onButtonClicked();
    }

    public static abstract class DismissCallback implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The identity check keeps a newer tip's reference when an older dialog finishes
            // dismissing after it was replaced.
            if (dialog == tipDialog) tipDialog = null;
            onAfterDismiss();
        }

        protected abstract void onAfterDismiss();
    }

    // update when a date is picked
    // 1. year/month/day as Integer format
    // 2. year, month, day as String format
    public interface DateSelectListener {
        /**
         * currentMonth is 1-based.
         */
        public void onDateChanged(int currentYear, int currentMonth, int currentDay);

        /**
         * Called with an empty message when the picked date falls outside minDate or maxDate.
         */
        public void onInvalidDate(String msg);

        /**
         * Month and day arrive as two-digit strings.
         */
        void onDateFormatted(String yearStr, String monStr, String dayStr);
    }
}
