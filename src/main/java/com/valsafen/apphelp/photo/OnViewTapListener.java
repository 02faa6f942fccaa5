/*
 * Callback that ZoomableImageView calls once a single tap is confirmed not to be a double tap.
 */
package com.valsafen.apphelp.photo;

import android.view.View;

/**
 * A single tap on a ZoomableImageView, at view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
