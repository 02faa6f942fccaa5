/*
 * Shows download progress in an alert dialog. Callers pass byte counts, which are scaled to KB or
 * MB by the unit chosen in setTotalSize. Each setDownloadedSize call posts a message to a Handler,
 * which redraws the bar, the size text and the percentage. The handler and views are created in
 * onCreate, and setTotalSize must run before setDownloadedSize so both values share one unit.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsafen.apphelp.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 下载进度提示框
 */
public class DownloadProgressDialog extends AlertDialog {
    private ProgressBar progressBar;
    private TextView sizeText, percentText;

    // 下载总量
    private double totalSize;
    // 已下载数量
    private double downloadedSize;

    private Handler handler;
    /**
     * Divisor in bytes, 1024 for KB or 1024 * 1024 for MB; the handler picks the "K" or "M" label
     * from it.
     */
    private int unitSize = 1024;
    private static final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    private static final DecimalFormat sizeFormat = new DecimalFormat("###.##");

    // 上一次进度
    private int lastProgress = 0;

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    private void notifyProgress() {
        // The message is handled on the thread that ran onCreate, so the views are only touched
        // there.
        handler.sendEmptyMessage(0);
    }

    /**
     * 设置目标文件大小, 以byte为单位
     */
    public void setTotalSize(double size) {
        // Totals above 1 MiB are shown in MB, e.g. 5242880 bytes gives unit 1048576 and total 5.0,
        // while 512000 bytes gives unit 1024 and total 500.0.
        unitSize = size > 1024 * 1024 ? 1024 * 1024 : 1024;
        totalSize = size / unitSize;
    }

    /**
     * 设置已下载文件大小, 以byte为单位
     */
    public void setDownloadedSize(double size) {
        downloadedSize = size / unitSize;
        notifyProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                double p = downloadedSize / totalSize;
                // Views are redrawn only when the whole percent changes, e.g. fractions 0.503 and
                // 0.509 both give 50, so the second update is skipped.
                if (lastProgress != (int) (100 * p)) {
                    progressBar.setProgress((int) (100 * p));
                    // E.g. 2.5 of 5 in MB reads "2.5/5M"; sizeFormat keeps at most two decimals.
                    sizeText.setText(sizeFormat.format(downloadedSize) + "/" + sizeFormat.format(totalSize) + (unitSize == 1024 ? "K" : "M"));
                    percentText.setText(percentFormat.format(p));
                    lastProgress = (int) (100 * p);
                }
            }
        };
        View v = inflater.inflate(R.layout.progress_dialog_layout, null);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // A maximum of 100 matches the whole-percent values the handler sets.
        progressBar.setMax(100);
        sizeText = (TextView) v.findViewById(R.id.progress_number);
        percentText = (TextView) v.findViewById(R.id.progress_percent);
        // The view must be set before super.onCreate, where AlertDialog builds its content.
        setView(v);
        notifyProgress();
        super.onCreate(savedInstanceState);
    }
}
