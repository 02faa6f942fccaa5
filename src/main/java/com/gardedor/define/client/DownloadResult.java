/*
 * Immutable value for one step of download progress, created only inside this package and read
 * through getters. Nothing here computes percent; it is whatever value the creator passed in.
 */
package com.gardedor.define.client;

/**
 * One progress event of a download: started=false carries only the total size.
 */
final class DownloadResult {

    private final boolean started;
    private final long currentBytes;
    private final long totalBytes;
    private final float percent;

    DownloadResult(boolean started, long currentBytes, long totalBytes, float percent) {
        this.started = started;
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.percent = percent;
    }

    public boolean isStarted() {
        return started;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public float getPercent() {
        return percent;
    }
}
