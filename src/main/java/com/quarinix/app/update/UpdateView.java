/*
 * Callbacks from UpdateChecker: the version result, download start with total length, progress,
 * errors labelled with the APK name and version, and the path of a ready APK.
 */
package com.quarinix.app.update;

import com.gardedor.define.bean.Version;
import com.gardedor.define.base2.StatusListener;

public interface UpdateView extends StatusListener {
    void showVersion(int errorCode, String errorMessage, Version version);

    void onDownloadStart(long ContentLength);

    void onDownloadProgress(long progress, float progressPercent);

    void showError(String errorMessage, String apkFilePath, int apkVersionCode);

    void onApkReady(String apkFilePath);
}
