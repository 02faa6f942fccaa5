/*
 * Stand-in for AndroidPdfViewer's page listener (not served): told the page shown and the page
 * count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
