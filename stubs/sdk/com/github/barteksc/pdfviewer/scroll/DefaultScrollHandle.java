/*
 * Stand-in for AndroidPdfViewer's scroll handle (not served). The stand-in PDFView draws nothing,
 * so the handle has nothing to show.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context, boolean inverted) {
    }
}
