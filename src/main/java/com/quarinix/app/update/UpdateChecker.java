/*
 * Checks for a newer app version and gets the matching APK onto the device for installation.
 * checkUpdate posts request 0, parses a Version, saves its versionCode to preferences and passes
 * it to the view's showVersion. updateApk then checks the apk folder: an existing file is reused
 * only if its embedded versionCode matches; otherwise it is deleted and fetched again through
 * DownloadPresenter. This class implements DownloadPresenter's DownloadView callbacks and forwards
 * them to UpdateView. The apkName and apkVersionCode are remembered when a download starts so
 * later errors can report them.
 */
package com.quarinix.app.update;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.data.prefs.task.PreferenceTask;
import com.valsafen.apphelp.data.prefs.task.Preferences;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.Version;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.presenter.DownloadPresenter;
import com.gardedor.define.presenter.DownloadView;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.constant.AppConstants;
import com.quarinix.app.navigation.IntentNavigator;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public final class UpdateChecker extends BasePresenter<UpdateView> implements DownloadView, UpdateContract {
    private final String tag = UpdateChecker.class.getSimpleName();
    private final DownloadPresenter downloader;
    /**
     * The activity is held weakly so a pending check does not keep it alive. Every use reads it
     * again and returns early once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set only in startDownload and read by the download callbacks to label their reports; they
     * hold null and 0 before any download.
     */
    private String apkName;
    private int apkVersionCode;

    public UpdateChecker(Activity activity, UpdateView view) {
        super(view);
        activityRef = new WeakReference<>(activity);
        downloader = new DownloadPresenter(this);
    }

    /**
     * Request 0 needs exactly two keys, filled with a platform string and a version string. Any
     * other count throws IllegalArgumentException, which surfaces as an error on the update
     * stream.
     */
    private Map<String, String> buildRequestParams(int api) {
        Map<String, String> params = new HashMap<>();
        String[] keys = URL.parameterKeys(api);
        if (keys == null || keys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + api);
        }
        params.put(keys[0], "android");
        params.put(keys[1], "2.3.0");
        return params;
    }

    /**
     * The name and version are recorded before the download starts, so onDownloaded or
     * onDownloadError can report the right file when they arrive.
     */
    private void startDownload(String apkFilePath, String apkFileName, int apkApkVersionCode) {
        this.apkName = apkFileName;
        this.apkVersionCode = apkApkVersionCode;
        if (downloader != null) {
            String value = URL.httpInterface(1);
            // The URL is AppConstants.host, then the path of request 1, then a slash and the file
            // name; for example, name a.apk gives host + path + "/a.apk". The file is saved into
            // apkFilePath under apkFileName.
            downloader.downloadFile(AppConstants.host + value + "/" + apkFileName, apkFilePath, apkFileName);
        }
    }

    /**
     * Reads versionCode from the APK file's own manifest through getPackageArchiveInfo. It returns
     * -1 when the activity is gone, the PackageManager is null, or the archive cannot be parsed.
     */
    private int getApkVersionCode(String apkFilePath) {
        if (activityRef.get() == null) {
            return -1;
        }
        PackageManager pm = activityRef.get().getPackageManager();
        if (pm != null) {
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return info.versionCode;
            } else {
                Logger.log(tag, "package info is null");
            }
        } else {
            Logger.log(tag, "package manager is null");
        }
        return -1;

    }

    private boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Compares canonical paths, which resolve .. segments, and adds a trailing separator
            // so a sibling folder such as apk2 does not pass as inside apk. For example,
            // dir/../x.apk resolves outside the folder and is rejected. An IOException counts as
            // outside.
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            Logger.logError(tag, e);
            return false;
        }
    }

    private void checkDownloadedApk(String apkFileName, int apkVersionCode) {
        // The APK always lives in a fixed apk folder under AppConfig.storagePath, with the given
        // name appended to that folder.
        String apkFilePath = AppConfig.storagePath + "/gardedor/app/apk";
        String fileFullUrl = apkFilePath + "/" + apkFileName;
        boolean hasLatestApk = false;
        File file = new File(fileFullUrl);
        // An empty name, or one that resolves outside the apk folder, stops with the format error
        // before any file is read, deleted or downloaded.
        if (TextUtils.isEmpty(apkFileName) || !isInsideDir(new File(apkFilePath), file)) {
            Logger.log(tag, "invalid apk file name: " + apkFileName);
            if (getListener() != null) {
                getListener().showError("文件格式错误，无法安装", apkFileName, apkVersionCode);
            }
            return;
        }
        if (file.exists()) {
            int downloadedApkVersionCode = getApkVersionCode(fileFullUrl);
            Logger.log(tag, "processUpdate, downloadedApkVersionCode:" + downloadedApkVersionCode);
            // Reuse needs an exact versionCode match. Any mismatch, including -1 for an unreadable
            // file, deletes the old file so the download writes a fresh one.
            if (apkVersionCode == downloadedApkVersionCode) {
                hasLatestApk = true;
            } else {
                file.delete();
            }
        }
        // A matching file is installed at once. In every other case, including when no file
        // existed, a download starts.
        if (hasLatestApk) {
            installApk(fileFullUrl);
        } else {
            startDownload(apkFilePath, apkFileName, apkVersionCode);
        }
    }


    /**
     * Starts the version check. State and msg come from BaseCallback and reach the view's
     * showVersion together with the parsed Version.
     */
    public void checkUpdate() {
        final NetworkClient client = NetworkClient.getInstance();

        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean connected) {

                // The connected flag is not read; the request is sent once the network check
                // emits.
                String url = URL.httpInterface(0);

                // wait at least 1500 ms before the result is passed on
                return client.postForm(url, buildRequestParams(0))
                        .zipWith(client.delay(1500).subscribeOn(Schedulers.newThread()),
                        new Func2<String, Integer, String>() {
                            @Override
                            public String call(String result, Integer integer) {
                                // The Integer from the delay is discarded; only the reply text
                                // goes on to parsing.
                                return result;
                            }
                        });
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<Version>>>() {
            @Override
            public Observable<ApiResponse<Version>> call(final String text) {

                return Observable.create(new Observable.OnSubscribe<ApiResponse<Version>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<Version>> subscriber) {
                        try {
                            ApiResponse<Version> response = ResponseParser.parseWithData(text, Version.class);
                            final ApiResponse<Version> finalresult = response;
                            // Only code 0 with data present is saved to preferences. The response
                            // is still passed on otherwise, so the view also receives unsuccessful
                            // replies.
                            if (response.getCode() == 0 &&
                                    response.getData() != null) {
                                // put latest versionCode
                                new PreferenceTask() {
                                    @Override
                                    protected Object run(Preferences preferences) throws Exception {
                                        return saveVersionCode(preferences);
                                    }

                                    protected Integer saveVersionCode(Preferences preferences) throws Exception {
                                        // saveFields is given only the field name versionCode, so
                                        // just that value of the Version is written.
                                        return preferences.saveFields(response.getData(), new String[]{"versionCode"});
                                    }
                                }.execute();
                            }

                            subscriber.onNext(finalresult);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<Version>(0) {

            @Override
            public void onResult(int api, int state, String msg, final Version version) {
                if (UpdateChecker.this.getListener() != null) {
                    UpdateChecker.this.getListener().showVersion(state, msg, version);
                }
            }
        });
    }

    @Override
    public void onProgress(long contentLength) {
        if (getListener() != null) {
            // Forwards the total content length as the start of the download.
            getListener().onDownloadStart(contentLength);
        }
    }

    @Override
    public void onProgressPercent(long progress, float progressPercent) {
        if (getListener() != null) {
            // Forwards the bytes received so far and the percent value unchanged.
            getListener().onDownloadProgress(progress, progressPercent);
        }
    }


    /**
     * Does nothing once the activity reference is cleared. Otherwise it hands the file to
     * IntentNavigator.installApk and then finishes the activity.
     */
    public void installApk(String fileFullPath) {
        if (activityRef.get() == null) {
            return;
        }
        IntentNavigator.installApk(activityRef.get(), fileFullPath);
        activityRef.get().finish();
    }

    /**
     * Public entry point; validating the name and choosing between install and download happen in
     * checkDownloadedApk.
     */
    public void updateApk(String fileName, int apApkVersionCode) {
        checkDownloadedApk(fileName, apApkVersionCode);
    }

    @Override
    public void onDownloaded(String savedPath, String savedDirName, String savedFileName) {
        if (getListener() != null) {

            // Only a non-empty name ending in .apk counts as ready, and the path passed on is
            // savedDirName joined to savedFileName. Any other name yields the format error with
            // the remembered name and version.
            if (!TextUtils.isEmpty(savedFileName) && savedFileName.endsWith(".apk")) {
                getListener().onApkReady(savedDirName + "/" + savedFileName);
            } else {
                getListener().showError("文件格式错误，无法安装", apkName, apkVersionCode);
            }
        }
    }

    @Override
    public void onDownloadError(String error, String url, String savedPath, String savedDirName, String savedFileName) {
        if (getListener() != null) {
            // Reports the downloader's own error text with the remembered apkName and
            // apkVersionCode rather than the file arguments of this callback.
            getListener().showError(error, apkName, apkVersionCode);
        }
    }

}
