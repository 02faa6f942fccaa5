/*
 * Base screen for in-app web pages: it inflates a fixed layout, binds the back, close, title,
 * progress and refresh views plus the custom web view, and receives page events through the web
 * view's PageListener callbacks. A page start shows the progress bar, progress callbacks set its
 * maximum and value, load completion hides it, and each finished page rebuilds the back and close
 * behaviour from the web view's history. Lifecycle callbacks pause and resume the web view
 * together with the screen, pass activity results on to it and destroy it on exit.
 */
package com.gardedor.define.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsafen.apphelp.simpleui.AutoSwipeRefreshLayout;
import com.gardedor.define.R;
import com.gardedor.define.help.GardeDorWebView;

/**
 * APP内网页浏览
 */
public abstract class WebBrowseActivity extends SwipeBackActivity implements GardeDorWebView.PageListener {

    private final String TAG = WebBrowseActivity.class.getSimpleName();

    protected Button backButton;
    protected Button closeButton;
    protected TextView titleView;
    protected ProgressBar progressBar;
    protected AutoSwipeRefreshLayout refreshLayout;
    protected GardeDorWebView webView;

    /**
     * While there is history, back steps through the pages and a visible close button leaves at
     * once. With no history, back leaves the screen and close is hidden and unwired. Listeners are
     * replaced on each call, not added.
     */
    private void updateNavigation() {
        if (webView.canGoBack()) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goBack();
                }
            });
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(null);
        }
    }

    @Override
    public void onPageStarted2(String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadComplete() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished2(String url) {
        // Page history changes as pages load, so the buttons are rebuilt after each finished page.
        updateNavigation();
    }

    @Override
    public void setProgressMax(int value) {
        progressBar.setMax(value);
    }

    @Override
    public void onProgressChanged2(int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    protected void initViews() {
        backButton = (Button) findViewById(R.id.ac_back_btn);
        closeButton = (Button) findViewById(R.id.ac_web_browse_close_btn);
        titleView = (TextView) findViewById(R.id.ac_web_browse_title_tv);
        progressBar = (ProgressBar) findViewById(R.id.ac_web_browse_progress_pb);
        refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.ac_web_browse_refresh_layout);
        webView = (GardeDorWebView) findViewById(R.id.ac_web_browse_wb);
        // Sets the initial no-history state so that back works before any page has finished
        // loading.
        updateNavigation();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_web_browse);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the web view once the base teardown has run.
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause in reverse order: timers first, then the view.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses the view, then its timers, both before the base onPause.
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to the web view, whatever the request code.
        webView.onActivityResult(requestCode, resultCode, data);
    }

}
