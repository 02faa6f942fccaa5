/*
 * Robolectric tests that show a DialogHelper dialog on a set-up Activity, fetch it through
 * ShadowDialog and click its positive button. Each then idles the main looper so posted work runs
 * before the assert. One test checks the padded date the listener receives; the other checks that
 * a tip closes when given null.
 */
package com.valsafen.apphelp.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogHelperTest {

    @Test
    public void datePickerPadsMonthAndDay() {
        // Final so the anonymous listener can append to it; only onDateFormatted writes here, so
        // the assertion sees just the formatted strings.
        final StringBuilder text = new StringBuilder();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.showDatePicker(1990, 3, 5, activity, new DialogHelper.DateSelectListener() {
            @Override
            public void onDateChanged(int year, int month, int day) {
            }

            @Override
            public void onInvalidDate(String msg) {
            }

            @Override
            public void onDateFormatted(String year, String month, String day) {
                text.append(year).append(month).append(day);
            }
        }, "", -1, -1);
        // The latest dialog is the one showDatePicker just opened; the cast fails the test if it
        // is not a DatePickerDialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Year 1990 with 3 and 5 must come back as "1990", "03" and "05", joined in that order.
        assertEquals("19900305", text.toString());
    }

    @Test
    public void aButtonWithoutCallbackStillClosesTheTip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.showTipPositiveOnly(activity, "已提交", "知道了", null, true, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
