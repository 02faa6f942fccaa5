/*
 * Builds and stores a closed Path: from the top edge down to a sine wave spanning two periods
 * across the path width, then back up. The amplitude is waveHeight times amplitudeFactor. The
 * anchor values are only stored.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.graphics.Path;
import android.view.View;

import com.valsafen.apphelp.util.DensityUtil;

class WaveView extends View {
    int amplitudeFactor, pathWidth, anchorX, anchorY, anchorZ;
    float waveFrequency, waveHeight;
    Path wavePath;

    public WaveView(Context context, int anchorX, int anchorY, int anchorZ, float waveFrequency, float waveHeight, int itemWidth, int height, int amplitudeFactor) {
        super(context);
        // E.g. waveFrequency 1.5 and itemWidth 200 give a path 600 px wide.
        this.pathWidth = (int) (2 * waveFrequency * itemWidth);
        this.amplitudeFactor = amplitudeFactor;
        this.waveFrequency = waveFrequency;
        this.waveHeight = waveHeight;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.anchorZ = anchorZ;
        this.wavePath = onBuildWavePath(pathWidth, height);
    }

    private Path onBuildWavePath(int width, int height) {
        // Points are sampled every dp in pixels, but never less than 1 px.
        int xStep = DensityUtil.dipToPx(getContext(), 1);
        if (xStep < 1) {
            xStep = 1;
        }
        int A = (int) (waveHeight * amplitudeFactor);
        Path wavePath = new Path();
        wavePath.moveTo(0, 0);
        // The wave centers at height - A, so crests reach height - 2A and troughs reach the bottom
        // edge.
        wavePath.lineTo(0, height - A);
        for (int i = xStep; i < width; i = i + xStep) { // 从最小的x往屏幕右面取点
            // 4π·i/width gives two periods, e.g. width 600 at i = 75 gives sin(π/2) = 1 and y =
            // -A.
            float y = -(float) A * (float) Math.sin(4 * Math.PI * i / width); // view总宽度内包含两个周期
            wavePath.lineTo(i, height - A + y);
        }
        wavePath.lineTo(width, height - A);
        wavePath.lineTo(width, 0);
        wavePath.close();
        return wavePath;
    }

    public void updateWavePath(int itemWidth, int height, int defaultAmplitude) {
        // A non-positive factor is replaced by half the default using integer division, e.g. 5
        // gives 2.
        amplitudeFactor = amplitudeFactor <= 0 ? (defaultAmplitude / 2) : amplitudeFactor;
        pathWidth = (int) (2 * waveFrequency * itemWidth);
        wavePath = onBuildWavePath(pathWidth, height);
    }
}
