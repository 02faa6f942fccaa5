/*
 * Requests runtime permissions selected by a bit mask and, once they are held, passes a stored
 * data value to the view listener through showData. requestPermissions saves the data, collects
 * the permissions not yet granted, then either calls showData at once or starts the system
 * request. The activity must forward the outcome to onRequestPermissionsResult. That method calls
 * showData when all results are granted, or otherwise showMessage with a text naming the requested
 * groups. Below API 23 the check is skipped.
 */
package com.gardedor.define.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base2.BasePresenter;

import java.util.LinkedList;
import java.util.List;

/**
 * 6.0以上动态权限申请类
 *
 * @param <D> 权限通过后回调给界面的数据类型
 */
public final class PermissionPresenter<D> extends BasePresenter<MessageView<D>> implements ResultContract<D> {
    private final String tag = PermissionPresenter.class.getSimpleName();
    /**
     * Data from the latest requestPermissions call, held until the result arrives; a second
     * request before then replaces it.
     */
    private D pendingData;

    public PermissionPresenter(MessageView<D> view) {
        super(view);
    }

    /**
     * 请求码按位表示所需权限：1 拨打电话，2 读写外部存储，4 定位
     */
    public void requestPermissions(Activity activity, final int permissionRequestCode, D data) {
        this.pendingData = data;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.log(tag, "版本大于等于23，校验必须权限. requestCode: " + permissionRequestCode);

            List<String> waitingRequests = new LinkedList<>();
            // Bit 1 adds CALL_PHONE, bit 2 both storage permissions and bit 4 both location
            // permissions, each only if not yet granted. For example, code 6 checks storage and
            // location but not the phone.
            if ((permissionRequestCode & 1) == 1
                    && android.support.v4.content.PermissionChecker.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                waitingRequests.add(Manifest.permission.CALL_PHONE);
            }

            if ((permissionRequestCode & 2) == 2) {
                if (android.support.v4.content.PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    waitingRequests.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                if (android.support.v4.content.PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    waitingRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            if ((permissionRequestCode & 4) == 4) {
                if (android.support.v4.content.PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    waitingRequests.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                if (android.support.v4.content.PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    waitingRequests.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }

            // When nothing is missing, the data is shown at once and no system request is made.
            if (waitingRequests.size() == 0) {
                // 权限列表空，直接加载
                Logger.log(tag, "sdk >= 23, permission list was empty");

                if (null != getListener()) {
                    getListener().showData(pendingData);
                }
                return;
            }

            // The bit mask itself is used as the request code, so onRequestPermissionsResult can
            // rebuild the message from it.
            android.support.v4.app.ActivityCompat.requestPermissions(activity,
                    waitingRequests.toArray(new String[waitingRequests.size()]),
                    permissionRequestCode);
            Logger.log(tag, "sdk >= 23, requestPermission");
        } else {
            // 小于6.0，跳过权限校验
            Logger.log(tag, "版本小于23，跳过权限校验");
            if (null != getListener()) {
                getListener().showData(pendingData);
            }
        }
    }


    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Logger.log(tag, "onRequestPermissionsResult. grantResults.length: " + grantResults.length);

        // Only grantResults is examined, not permissions; an empty array counts as fully granted
        // and shows the data.
        boolean isAllGranted = true;

        // 判断是否所有的权限都已经授予了
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }

        Logger.log(tag, "sdk >= 23, onRequestPermissionsResult. isAllGranted: " + isAllGranted);
        if (!isAllGranted) {
            // 找到当前请求的关键字，提示授权
            StringBuilder deniedAuthorization = new StringBuilder("权限申请失败！\n示例应用需要");
            if ((requestCode & 1) == 1) {
                deniedAuthorization.append("“拨打电话”、");
            }

            if ((requestCode & 2) == 2) {
                deniedAuthorization.append("“读写外部存储”、");
            }

            if ((requestCode & 4) == 4) {
                deniedAuthorization.append("“定位”、");
            }

            // Drops the trailing 、 left by the last appended group; with no bit set, nothing was
            // appended and nothing is removed.
            if (deniedAuthorization.lastIndexOf("、") == deniedAuthorization.length() - 1) {
                deniedAuthorization.deleteCharAt(deniedAuthorization.length() - 1);
            }
            deniedAuthorization.append("权限，请到 “设置 -> 应用权限管理”，授予相应权限");

            if (null != getListener()) {
                // The listener receives the StringBuilder itself rather than a String.
                getListener().showMessage(deniedAuthorization);
            }
        } else if (null != getListener()) {
            getListener().showData(pendingData);
        }

    }
}
