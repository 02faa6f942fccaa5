/*
 * Shows a titled list dialog whose rows come from an AnswerType adapter over labeled items. The
 * dialog closes itself on the first tap and then hands that tap to the caller's listener. The list
 * gets a "no data" text view as its empty view, and once shown the content is held to at most half
 * the screen height. The two dismiss methods both just call the inherited dismissProgress.
 */
package com.gardedor.define.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.util.DensityUtil;
import com.gardedor.define.AppConfig;
import com.gardedor.define.R;
import com.gardedor.define.adapter.AnswerType;
import com.gardedor.define.label.LabelSupport;

import java.util.List;

public class SingleChoiceDialog extends DialogHelper {

    public static void dismiss() {
        dismissProgress();
    }

    public static void dismissDialog() {
        dismissProgress();
    }

    /**
     * Same as the full overload, with no dismiss listener attached.
     */
    public static final <B extends LabelSupport.Labeled> void showSingleChoiceDialog(Context context, String title, List<B> choices, AdapterView.OnItemClickListener listener) {
        showSingleChoiceDialog(context, title, choices, listener, null);
    }

    /**
     * The caller's listener may be null; a tap still closes the dialog.
     */
    public static final <B extends LabelSupport.Labeled> void showSingleChoiceDialog(Context context, String title, List<B> choices, AdapterView.OnItemClickListener listener, DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_single_choice, null);

        TextView titleTv = (TextView) contentView.findViewById(R.id.dialog_single_choice_title_tv);
        titleTv.setText(title);

        ListView listView = (ListView) contentView.findViewById(R.id.dialog_single_choice_content_lv);
        // The empty view is added to the list's own parent and registered with setEmptyView, so
        // the list shows it in its place whenever choices is empty.
        TextView emptyView = new TextView(context);
        emptyView.setText(context.getString(R.string.no_data));
        emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // With 18 dp converted to pixels, the text gets 36 dp of side padding and 18 dp top and
        // bottom.
        final int margin = DensityUtil.dpToPx(context, 18);
        emptyView.setPadding(margin * 2, margin, margin * 2, margin);
        ((ViewGroup) listView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
        listView.setAdapter(new AnswerType(choices));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(adapterView, view, position, id);
                }
            }
        });

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }

        dialog.setContentView(contentView);
        dialog.show();
        // Added after show() so it reacts to real layouts: any height above half of
        // AppConfig.screenHeight is replaced by exactly that height, e.g. a screen height of 1920
        // caps the view at 960 px. Once capped, the height is no longer greater than the limit, so
        // the listener stops resetting it.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int heightLimit = AppConfig.screenHeight / 2;
                if (v.getHeight() > heightLimit) {
                    v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightLimit));
                }
            }
        });
    }
}
