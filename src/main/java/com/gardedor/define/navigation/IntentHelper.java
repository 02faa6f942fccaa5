/*
 * Static launchers for app screens and system apps; each builds an Intent with string-keyed extras
 * and starts it from the given activity. Selection screens use the slide pair through
 * startWithSlide, the origin-image preview uses a fade, and image selection keeps the default
 * animation. The camera and file chooser start for a result under request codes 2001 and 2002,
 * which reach the calling activity's onActivityResult.
 */
package com.gardedor.define.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.R;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.activity.common.Ac_CitySelection;
import com.gardedor.define.activity.common.Ac_DepartmentSelection;
import com.gardedor.define.activity.common.Ac_HospitalSelection;
import com.gardedor.define.activity.common.Ac_ImageSelection;
import com.gardedor.define.activity.common.Ac_OccupationSelection;
import com.gardedor.define.activity.common.Ac_OriginImagePreview;

import java.io.File;
import java.util.ArrayList;

/**
 * 跳转到某个界面
 *
 */

public class IntentHelper {

    private static final String logTag = IntentHelper.class.getSimpleName();

    // 开启手机的相机
    public static final void openCamera(Activity context, String save_path_with_file_name) {

        // An empty path shows a failure toast and opens nothing, since the camera needs a file to
        // write into.
        if (TextUtils.isEmpty(save_path_with_file_name)) {

            ToastHelper.showToast(context.getString(R.string.camera_open_failed), Toast.LENGTH_LONG);
            return;

        }

        // Because an output URI is set below, the capture app writes the full photo to that file
        // instead of returning a thumbnail.
        Intent intent  = new Intent("android.media.action.IMAGE_CAPTURE");

        intent.putExtra("orientation", 0);

        Uri path;

        if (Build.VERSION.SDK_INT >= 24) {

            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The authority, package name plus ".provider.file", must match a manifest provider
            // whose paths cover this file, or getUriForFile throws.
            path = FileProvider.getUriForFile(context, context.getPackageName() + ".provider.file", new File(save_path_with_file_name));

        } else {

            path = Uri.fromFile(new File(save_path_with_file_name));

        }

        intent.putExtra("output", path);

        context.startActivityForResult(intent, 2001);

        context.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_relate);

    }

    // 选择工作
    public static final <Ac extends BaseActivity> void openOccupationSelection(Ac context, int from) {

        Intent intent = new Intent(context, Ac_OccupationSelection.class);

        // The caller marker goes under the plain key "Id"; all four selection launchers use that
        // same key.
        intent.putExtra("Id", from);

        startWithSlide(context, intent);

    }

    // 选择科室
    public static final <Ac extends BaseActivity> void openDepartmentSelection(Ac context, int from, int district_id) {

        Intent intent = new Intent(context, Ac_DepartmentSelection.class);

        intent.putExtra("Id", from);

        intent.putExtra("Info", district_id);

        startWithSlide(context, intent);

    }

    // 选择医院
    public static final <Ac extends BaseActivity> void openHospitalSelection(Ac context, int from) {

        Intent intent = new Intent(context, Ac_HospitalSelection.class);

        intent.putExtra("Id", from);

        startWithSlide(context, intent);

    }

    // 城市选择界面
    public static final <Ac extends BaseActivity> void openCitySelection(Ac context, int from) {

        Intent intent = new Intent(context, Ac_CitySelection.class);

        intent.putExtra("Id", from);

        startWithSlide(context, intent);

    }

    // 打开图片选择界面
    public static final <Ac extends BaseActivity> void openSingleImageSelection(Ac context, String info) {

        // Mode 2002 never writes MaxSelectionCount, so the 1 passed here never reaches the intent.
        openImageSelection(context, 2002, 1, info);

    }

    // 打开图片选择界面
    public static final <Ac extends BaseActivity> void openImageSelection(Ac context, int mode, int max_selection, String info) {

        // Only modes 2002 and 2003 pass; any other mode, or an empty confirm text below, is logged
        // and opens nothing.
        if (2002 != mode && 2003 != mode) {

            Logger.log(logTag, "image selection mode error!");

            return;

        }

        if (TextUtils.isEmpty(info)) {

            Logger.log(logTag, "image selection confirm text was empty!");

            return;

        }

        Intent intent = new Intent(context, Ac_ImageSelection.class);

        intent.putExtra("Mode", mode);

        // The selection cap travels only in mode 2003.
        if (2003 == mode) intent.putExtra("MaxSelectionCount", max_selection);

        intent.putExtra("Info", info);

        context.startActivity(intent);

    }

    // 预览图片选择界面的图片
    public static final <Ac extends BaseActivity> void openImagePreview(Ac context, ArrayList<String> url_list, int position) {

        // Preview-only use: mode 2004 sends no cap, so the -1 is dropped; sending the original is
        // off, and positions and info are null.
        openOriginImagePreview(context, 2004, url_list, position, false, null, -1, null);

    }

    // 打开图片大图预览界面
    public static final <Ac extends BaseActivity> void openOriginImagePreview(Ac context, int mode, ArrayList<String> url_list, int position, boolean send_origin, ArrayList<Integer> selected_position_list, int max_selection_count, String info) {

        Intent intent = new Intent(context, Ac_OriginImagePreview.class);

        intent.putExtra("Mode", mode);

        intent.putStringArrayListExtra("Urls", url_list);

        // Extras are put even when their values are null, so those keys exist with null values.
        intent.putExtra("SendOriginImage", send_origin);

        intent.putIntegerArrayListExtra("Positions", selected_position_list);

        if (2003 == mode) intent.putExtra("MaxSelectionCount", max_selection_count);

        intent.putExtra("Info", info);

        intent.putExtra("Position", position);

        context.startActivity(intent);

        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * overridePendingTransition must come right after startActivity to replace the default
     * animation for this switch.
     */
    public static final <Ac extends BaseActivity> void startWithSlide(Ac context, Intent intent) {

        context.startActivity(intent);

        context.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_relate);

    }

    public static final <Ac extends BaseActivity> void startWithFade(Ac context, Intent intent) {

        context.startActivity(intent);

        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    public static final void openFileChooser(Activity context, String types) {

        // types is a MIME pattern; CATEGORY_OPENABLE limits results to content that can be opened
        // as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType(types);

        // The chooser makes the user pick an app each time; the result comes back under request
        // code 2002.
        context.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 2002);

    }

    public static final void callPhone(Activity activity, String phone_num) {

        Intent local_intent = new Intent();

        // ACTION_CALL places the call at once and needs the CALL_PHONE permission, or
        // startActivity throws a SecurityException.
        local_intent.setAction(Intent.ACTION_CALL);

        local_intent.setData(Uri.parse("tel:" + phone_num));

        activity.startActivity(local_intent);

    }

    public static final void dialPhone(Activity activity, String phone_num) {

        Intent local_intent = new Intent();

        // ACTION_DIAL only fills the number into the dialer, so no call permission is needed.
        local_intent.setAction(Intent.ACTION_DIAL);

        local_intent.setData(Uri.parse("tel:" + phone_num));

        activity.startActivity(local_intent);

    }

}
