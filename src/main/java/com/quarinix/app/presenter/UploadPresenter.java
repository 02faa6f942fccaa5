/*
 * Downloads a file from a URL into the app's private files directory, through a DownloadPresenter
 * that reports to the given DownloadView.
 */
package com.quarinix.app.presenter;

import android.content.Context;

import com.gardedor.define.presenter.DownloadPresenter;
import com.gardedor.define.presenter.DownloadView;

import java.lang.ref.WeakReference;

public final class UploadPresenter implements UploadView {

    // avoid long-time ref
    private WeakReference<Context> contextRef;
    private DownloadPresenter uploader;

    public UploadPresenter(Context context, DownloadView listener) {

        this.contextRef = new WeakReference<>(context);
        uploader = new DownloadPresenter(listener);
    }

    public void upload(String url, String filename) {
        // This is skipped silently once the Context has been collected, so a finished screen
        // starts no new transfer.
        if (uploader != null && this.contextRef.get() != null) {
            uploader.downloadFile(url, contextRef.get().getFilesDir().getAbsolutePath(), filename);
        }
    }

    @Override
    public void release() {
        if (uploader != null) {
            uploader.release();
        }
    }

}
