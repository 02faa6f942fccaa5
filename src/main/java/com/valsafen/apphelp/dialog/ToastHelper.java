/*
 * Shows messages through one reused Toast with a custom layout, centered with a 150dp vertical
 * offset. init stores the context weakly, and showToast does nothing before init or once that
 * context has been collected.
 */
package com.valsafen.apphelp.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.R;
import com.valsafen.apphelp.util.DensityUtil;

import java.lang.ref.WeakReference;

public class ToastHelper {
    private static Toast toast;
    /**
     * Weak, so a stored Activity can still be garbage-collected.
     */
    private static WeakReference<Context> contextRef;

    public final static void init(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static synchronized void showToast(String tip, int duration) {
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // Built once with the first live context; later calls only change the text and duration.
        if (toast == null) {
            toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, DensityUtil.dp2px(context, 150));
        }

        ((TextView) toast.getView().findViewById(R.id.toast_tip_tv)).setText(tip);
        toast.setDuration(duration);
        toast.show();
    }
}
