package com.gardedor.define.presenter;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseHandler;
import com.gardedor.define.constant.Constants.MimeTypes;
import com.gardedor.define.base2.BasePresenter;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter to do downloads, it will check the {@code fileDir} and {@code fileName}
 * to avoid duplicate downloads. After the success download, it responds the results to
 * the {@link DownloadView}.
 *
 * @see DownloadView
 */
public final class DownloadPresenter extends BasePresenter<DownloadView> {

    private final String tag = DownloadPresenter.class.getSimpleName();

    /**
     * Constructor to create a DownloadPresenter based on a view.
     *
     * @param view the view to drive
     */
    public DownloadPresenter(DownloadView view) {
        super(view);
    }

    /**
     * Download a file.
     *
     * @param url the URL of the download file
     * @param fileDir the directory where the downloaded file will be saved
     * @param fileName the file name
     */
    public void downloadFile(final String url, final String fileDir, final String fileName) {
        // Any existing file at fileDir/fileName counts as already downloaded. Its content is not
        // checked, and the url is not used on this path.
        File file = new File(fileDir + "/" + fileName);
        if (file.exists()) {
            Logger.log(tag, "使用缓存文件");
            // 使用具有相同名称和目录的缓存文件
            Observable.create(new Observable.OnSubscribe<Void>() {

                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    subscriber.onNext((Void) null);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Subscriber<Void>() {

                  @Override
                  public void onError(Throwable e) {
                  }

                  @Override
                  public void onNext(Void event) {
                  }

                  @Override
                  public void onCompleted() {
                      if (getListener() != null) {
                          // On this path the first argument is the file's MIME type, not a server
                          // response.
                          getListener().onDownloaded(
                                  MimeTypes.getMimeType(file), fileDir, fileName);
                      }
                  }
              });
        } else {
            NetworkClient.getInstance().download(url, fileDir, fileName,
                    new ResponseHandler(1) {

                        @Override
                        protected void onProgress(long totalBytes) {
                            if (DownloadPresenter.this.getListener() != null)
                                DownloadPresenter.this.getListener().onProgress(totalBytes);
                        }

                        @Override
                        protected void onProgressUpdate(long totalBytes, float progress) {
                            if (DownloadPresenter.this.getListener() != null)
                                DownloadPresenter.this.getListener()
                                        .onProgressPercent(totalBytes, progress);
                        }

                        @Override
                        protected void onSuccess(String response) {
                            if (DownloadPresenter.this.getListener() != null)
                                DownloadPresenter.this.getListener()
                                        .onDownloaded(response, fileDir, fileName);
                        }

                        @Override
                        protected void onFailure(String errorType, int errorCode,
                                                 String errorMsg) {
                            // A failed download leaves no file behind; otherwise the exists check
                            // above would treat a partial file as cached on the next call.
                            File file = new File(fileDir + "/" + fileName);
                            if (file.exists()) file.delete();
                            if (DownloadPresenter.this.getListener() != null)
                                DownloadPresenter.this.getListener().onDownloadError(errorMsg,
                                        url, errorType, fileDir, fileName);
                        }
                    });
        }
    }
}
