package com.gardedor.define.presenter;

/**
 * Interface to define a view of {@link DownloadPresenter}.
 */
public interface DownloadView {

    /**
     * Invoked when the file download progress is updated.
     *
     * @param totalBytes the total bytes of the whole download file
     */
    void onProgress(long totalBytes);

    /**
     * Invoked when the file download progress is updated.
     *
     * @param totalBytes the total bytes of the whole download file
     * @param progress the download percentage
     */
    void onProgressPercent(long totalBytes, float progress);

    /**
     * Invoked when the file is downloaded successfully.
     *
     * @param serverResponse the server result
     * @param fileDir the directory where the file is downloaded
     * @param fileName the file name
     */
    void onDownloaded(String serverResponse, String fileDir, String fileName);

    /**
     * Invoked when the file is downloaded failed.
     *
     * @param errorMsg the error message
     * @param url the URL of the download file
     * @param errorType the error type
     * @param fileDir the file directory
     * @param fileName the file name
     */
    void onDownloadError(String errorMsg, String url, String errorType, String fileDir,
                         String fileName);
}
