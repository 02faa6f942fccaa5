/*
 * Embeds web pages with JavaScript on, feeding a PageListener a simulated load progress, handing
 * tel: links to the dialer and letting the listener claim other URL loads. Progress runs on a
 * Timer task created at each page start; it creeps toward 9500 of 10000 and, once the page
 * finishes, steps to 10000 and posts onLoadComplete. Pages whose URL contains a configured
 * WebConfig URL are hidden at start, get their script run at finish, and reappear when that script
 * calls InjectJs.show(). File inputs go to the system chooser or, for images, a camera-or-files
 * picker, and the host's onActivityResult delivers the pick to the pending page callback.
 * setParams supplies the listener, photo folder and scripts.
 */
package com.gardedor.define.help;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.FileUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.R;
import com.gardedor.define.adapter.AnswerType;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.WebConfig;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.navigation.IntentHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GardeDorWebView extends WebView {
    private final String LOG_TAG = GardeDorWebView.class.getSimpleName();

    /**
     * Progress is measured in ten-thousandths; before the page finishes, the simulated value never
     * passes 9500.
     */
    private static final int PROGRESS_DECELERATION_POSITION = 9500;
    private static final int PROGRESS_TOTAL = 10000;

    /**
     * mProgress is the current value in 0..10000; mProgressAcc is 0 while loading, meaning slow
     * creep, and becomes the fixed step per tick once the page has finished.
     */
    private int mProgress;
    private int mProgressAcc;
    /**
     * One timer serves the view's whole life: each page start schedules a new task on it, and
     * destroy cancels it.
     */
    private Timer mProgressTimer;
    private TimerTask mProgressTask;

    protected PageListener mListener;

    private List<WebConfig> mPluginJSList;

    /**
     * mCameraPhotoFilePath is set when the camera is opened and read back in onActivityResult.
     */
    private String mCameraPhotoDirPath;
    private String mCameraPhotoFilePath;

    /**
     * Only the callback matching the chooser entry point the WebView used is set; each is cleared
     * after one answer.
     */
    private ValueCallback<Uri> mFilePathCallback;
    private ValueCallback<Uri[]> mFilePathCallbackLollipop;

    /**
     * Set when a picker row started an action, so the picker's dismiss listener does not report a
     * cancel.
     */
    private boolean mDoActionIfShowTypePickerDialog = false;

    public GardeDorWebView(Context context) {
        super(context);
        init();
    }

    public GardeDorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GardeDorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Handles only tel: URLs and dials the rest of the string, so "tel:12345" dials "12345"; the
     * context must be an Activity for the cast to succeed.
     */
    private boolean call(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("tel:")) {
            IntentHelper.dialPhone((Activity) getContext(), url.substring(4));
            return true;
        }

        return false;
    }

    /**
     * The single-Uri callback gets the first result, or Uri.EMPTY when there is none; the array
     * callback receives results as is, so null reaches the page as a cancel. Clearing each
     * callback after use keeps a later result from going to a finished request.
     */
    private void callFileChooseCallback(Uri[] results) {
        Logger.log(LOG_TAG, "callFileChooseCallback. ");

        if (mFilePathCallback != null) {
            if (results != null && results.length > 0) {
                mFilePathCallback.onReceiveValue(results[0]);
            } else {
                mFilePathCallback.onReceiveValue(Uri.EMPTY);
            }
            mFilePathCallback = null;
        }

        if (mFilePathCallbackLollipop != null) {
            mFilePathCallbackLollipop.onReceiveValue(results);
            mFilePathCallbackLollipop = null;
        }
    }

    /**
     * Lists the choices from AnswerType.getChoiceItems. The row with type 2001 opens the camera
     * into a new UUID-named .jpg under mCameraPhotoDirPath, the row with type 2000 opens the file
     * browser with the page's accept types, and any other row does nothing. A tap that returns
     * early, including when the photo folder cannot be made, leaves the flag unset, so the dismiss
     * listener answers the page with null.
     */
    private synchronized void createPhotoTypePickerDialog(final String[] acceptTypes) {
        final List choiceItems = AnswerType.getChoiceItems(getContext());
        SingleChoiceDialog.showSingleChoiceDialog(getContext(), getContext().getString(R.string.please) +
                getContext().getString(R.string.select) +
                getContext().getString(R.string.image), choiceItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AnswerType.ChoiceItem choiceItem = (AnswerType.ChoiceItem) choiceItems.get(position);
                if (2001 == choiceItem.getType()) {
                    if (!FileUtils.ensureDirectory(mCameraPhotoDirPath)) {
                        ToastHelper.showToast(getContext().getString(R.string.camera_open_failed), Toast.LENGTH_SHORT);
                        return;
                    }
                    mCameraPhotoFilePath = mCameraPhotoDirPath + "/" + AndroidUtils.generateUuid() + ".jpg";

                    IntentHelper.openCamera((Activity) getContext(), mCameraPhotoFilePath);
                } else if (2000 == choiceItem.getType()) {
                    openFileBrowserLollipop(acceptTypes);
                } else {
                    return;
                }

                mDoActionIfShowTypePickerDialog = true;
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The flag is reset afterwards so the next picker starts from the cancel state.
                if (!mDoActionIfShowTypePickerDialog) {
                    callFileChooseCallback(null);
                }

                mDoActionIfShowTypePickerDialog = false;
            }
        });
    }

    /**
     * Cancels the progress task so it stops reporting to the listener, then stops loading, ends
     * the timer's thread and destroys the view.
     */
    @Override
    public void destroy() {
        if (mProgressTask != null) {
            mProgressTask.cancel();
        }
        mProgressTask = null;

        stopLoading();
        mProgressTimer.cancel();
        super.destroy();
    }

    /**
     * Runs at page start. On the first configured URL found as a substring of url, the view is
     * hidden and its parent gets a fixed background color, so the page stays out of sight until
     * the injected script calls InjectJs.show().
     */
    private void hidePageIfNeedInjectJSWhenLoadPage(String url) {
        //判断url是否包含mPluginJSList，如果设置注入的js
        if (mPluginJSList != null && mPluginJSList.size() > 0 && !TextUtils.isEmpty(url)) {
            for (WebConfig webConfig : mPluginJSList) {
                if (url.contains(webConfig.getUrl())) {
                    setVisibility(View.INVISIBLE);
                    ViewGroup parent = (ViewGroup) getParent();
                    int backgroundColor = Color.parseColor("#FFF8F8F8");
                    parent.setBackgroundColor(backgroundColor);
                    return;
                }
            }
        }
    }

    /**
     * Runs at page finish with the same substring match as the hide step, executing only the first
     * matching config's script. From API 19 evaluateJavascript is used, and before that a
     * javascript: URL. With no match the view is made visible, undoing any hiding from page start.
     */
    private void injectJS(String url) {
        boolean isInjectJS = false;
        //判断url是否包含mPluginJSList，如果设置注入的js
        if (mPluginJSList != null && mPluginJSList.size() > 0 && !TextUtils.isEmpty(url)) {
            for (WebConfig webConfig : mPluginJSList) {
                if (url.contains(webConfig.getUrl())) {
                    isInjectJS = true;

                    Logger.log(LOG_TAG, "当前页面有注入");
                    Logger.log(LOG_TAG, url);
                    Logger.log(LOG_TAG, webConfig.getUrl());
                    Logger.log(LOG_TAG, webConfig.getJavaScript());

                    String javaScript = webConfig.getJavaScript();
                    if (Build.VERSION.SDK_INT >= 19) {
                        evaluateJavascript(javaScript, new ValueCallback() {

                            @Override
                            public void onReceiveValue(Object o) {
                                receiveJsResult((String) o);
                            }

                            private void receiveJsResult(String value) {

                            }
                        });
                    } else {
                        loadUrl("javascript:" + javaScript);
                    }
                    break;
                }
            }
        }

        if (!isInjectJS) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up key handling, settings and both clients, and registers JsBridge under the name
     * InjectJs, which injected scripts call.
     */
    protected void init() {
        mProgressTimer = new Timer();

        // The back key is consumed on both down and up while history exists, but only the down
        // event calls goBack, so one press moves back one page; without history the key passes on
        // to the host.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode && canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        goBack();
                    }
                    return true;
                }
                return false;
            }
        });

        WebSettings settings = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other file URLs or content from other
            // origins, while plain file access stays on.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setPluginState(WebSettings.PluginState.ON);

        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Switches the task to fixed steps so it reaches 10000 in about 18 ticks: from
                // 9000 the step is 1000/18 = 55.5, truncated to 55, and any step below 1 becomes
                // 1.
                float progressIncrement = ((float) (PROGRESS_TOTAL - mProgress)) / 18;
                mProgressAcc = progressIncrement < 1 ? 1 : (int) progressIncrement;

                if (null != mListener) {
                    mListener.onPageFinished2(url);
                }
                injectJS(url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Each page start resets progress and replaces the running task, so a redirect
                // restarts the bar from 0.
                mProgress = 0;
                mProgressAcc = 0;

                if (null != mListener) {
                    mListener.onPageStarted2(url);
                }

                if (null != mProgressTask) {
                    mProgressTask.cancel();
                }

                // Runs on the Timer's own thread every 20 ms, so onProgressChanged2 is called off
                // the UI thread while onLoadComplete is posted to the view's handler. Before
                // finish, each tick adds 1% of the gap to 9500, at least 1: from 0 it adds 95, at
                // 9450 it adds 1, and it holds at 9500. After finish, it adds mProgressAcc up to
                // 10000, and the tick that finds 10000 cancels itself and reports completion.
                mProgressTask = new TimerTask() {
                    @Override
                    public void run() {
                        int progress = mProgress;
                        if (mProgressAcc > 0) {
                            if (progress >= GardeDorWebView.PROGRESS_TOTAL) {
                                mProgressTask.cancel();
                                mProgressTask = null;
                                mProgressAcc = 0;

                                // getHandler() is null while the view is detached, and then
                                // completion is not reported.
                                if (null != mListener && null != getHandler()) {
                                    getHandler().post(new Runnable() {
                                        public void run() {
                                            mListener.onLoadComplete();
                                        }
                                    });
                                }
                                return;
                            }

                            progress += mProgressAcc;
                            progress = progress > GardeDorWebView.PROGRESS_TOTAL ? GardeDorWebView.PROGRESS_TOTAL : progress;
                        } else if (progress < GardeDorWebView.PROGRESS_DECELERATION_POSITION) {
                            float value = GardeDorWebView.PROGRESS_DECELERATION_POSITION - progress;
                            progress += value * 0.01f < 1 ? 1 : (int) (value * 0.01f);
                            progress = progress > GardeDorWebView.PROGRESS_DECELERATION_POSITION ? GardeDorWebView.PROGRESS_DECELERATION_POSITION : progress;
                        }
                        mProgress = progress;

                        if (null != mListener) {
                            mListener.onProgressChanged2(mProgress);
                        }
                    }
                };

                mProgressTimer.schedule(mProgressTask, 0, 20);

                hidePageIfNeedInjectJSWhenLoadPage(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with a built-in notice whose body reloads location.href
                // on any click. Using failingUrl as both base and history URL makes that reload
                // retry the failed address. The view is made visible because a matching page may
                // have been hidden at start.
                Logger.log(LOG_TAG, "errorCode:" + errorCode + ".\n" + "description:" + description);
                String html = "<html><body " +
                        "style=\"" +
                        "width:100%;" +
                        " height:100%;" +
                        " margin:0;" +
                        " padding:0;" +
                        " background-color:#f5f5f5;" +
                        " overflow:hidden;" +
                        "\"" +
                        " onload=\"document.onclick=function() { location.href = location.href; return false; };\"" +
                        ">" +
                        "<div style=\"" +
                        "position:relative;" +
                        " top:15%;" +
                        " width:100%;" +
                        " font-size:larger;" +
                        " font-family:sans-serif;" +
                        " text-align:center;" +
                        " color:black;" +
                        "\"" +
                        ">" +
                        "网络出错，轻触屏幕重新加载" +
                        "</div>" +
                        "</body></html>";
                loadDataWithBaseURL(failingUrl, html, "text/html", "UTF-8", failingUrl);
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 21 and up, errors for subresources are ignored, so only a failed main
                // page is replaced. The request's URL serves as the base, left empty when there is
                // none.
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !request.isForMainFrame()) {
                    return;
                }

                Logger.log(LOG_TAG, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? "errorCode:" + error.getErrorCode() + ".\n" + "description:" + error.getDescription() : "error:\n" + error);
                String html = "<html><body " +
                        "style=\"" +
                        "width:100%;" +
                        " height:100%;" +
                        " margin:0;" +
                        " padding:0;" +
                        " background-color:#f5f5f5;" +
                        " overflow:hidden;" +
                        "\"" +
                        " onload=\"document.onclick=function() { location.href = location.href; return false; };\"" +
                        ">" +
                        "<div style=\"" +
                        "position:relative;" +
                        " top:15%;" +
                        " width:100%;" +
                        " font-size:larger;" +
                        " font-family:sans-serif;" +
                        " text-align:center;" +
                        " color:black;" +
                        "\"" +
                        ">" +
                        "网络出错，轻触屏幕重新加载" +
                        "</div>" +
                        "</body></html>";

                String url = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }

                loadDataWithBaseURL(url, html, "text/html", "UTF-8", url);
                view.setVisibility(VISIBLE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true keeps the WebView from loading the URL; otherwise the default
                // handling applies.
                Logger.log(LOG_TAG, "shouldOverrideUrlLoading. request.uri: " + request);

                String url = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }

                if (overrideUrlLoading(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older entry point that makes the same decision as the request-based one.
                Logger.log(LOG_TAG, "shouldOverrideUrlLoading. url: " + url);
                if (overrideUrlLoading(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (null != consoleMessage) {
                    Logger.log(LOG_TAG, "WebConsole.log.level:" + consoleMessage.messageLevel());
                    Logger.log(LOG_TAG, consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                // ignore.
            }

            public void openFileChooser(ValueCallback filePath, String acceptType) {
                // ignore.
            }

            // For Android 4.1+
            @Override
            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                Logger.log(LOG_TAG, "openFileChooser, 4.1+. acceptType:" + acceptType + ", capture:" + capture);
                mFilePathCallback = filePathCallback;
                if ("image/*".equals(acceptType)) {
                    createPhotoTypePickerDialog(new String[]{acceptType});
                } else {
                    openFileBrowser(acceptType);
                }
            }

            // For Android 5.0+
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Logger.log(LOG_TAG, "openFileChooser, 5.0+");

                mFilePathCallbackLollipop = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                String acceptType = null;
                if (acceptTypes != null) {
                    for (String v : acceptTypes) {
                        acceptType = v; // Use the last accept type.
                    }
                }
                if ("image/*".equals(acceptType)) {
                    createPhotoTypePickerDialog(acceptTypes);
                } else {
                    openFileBrowserLollipop(acceptTypes);
                }

                return true;
            }
        });

        addJavascriptInterface(new JsBridge(this), "InjectJs");
    }

    private void openFileBrowser(String acceptType) {
        acceptType = TextUtils.isEmpty(acceptType) ? "*/*" : acceptType;
        IntentHelper.openFileChooser((BaseActivity) getContext(), acceptType);
    }

    /**
     * A null array opens nothing, and an empty array opens the browser for any type.
     */
    private void openFileBrowserLollipop(String[] acceptTypes) {
        if (acceptTypes == null) {
            return;
        }

        String acceptType = "";
        for (String v : acceptTypes) {
            acceptType = v; // Use the last accept type.
        }
        openFileBrowser(acceptType);
    }

    /**
     * Empty URLs are never overridden. tel: links are handled here first, and any other URL is
     * left to the listener, loading normally when there is none.
     */
    private boolean overrideUrlLoading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (call(url)) {
            return true;
        }

        return null != mListener && mListener.shouldOverrideUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK, or a request code other than 2002 with data or 2001 with
        // a photo path, leaves results null and so reports a cancel.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2002 && data != null) {
                Logger.log(LOG_TAG, "onActivityResult. file choose. data.getData: " + data.getData());
                results = new Uri[]{data.getData()};
            } else if (requestCode == 2001 && !TextUtils.isEmpty(mCameraPhotoFilePath)) {
                Logger.log(LOG_TAG, "onActivityResult. camera capture. mCameraPhotoFilePath: " + mCameraPhotoFilePath);
                // The new photo is scanned into the media store and returned as a file Uri; the
                // path is cleared so a second result cannot deliver it again.
                MediaScannerConnection.scanFile(getContext(), new String[]{mCameraPhotoFilePath}, null, null);

                results = new Uri[]{Uri.fromFile(new File(mCameraPhotoFilePath))};
                mCameraPhotoFilePath = null;
            }
        }
        callFileChooseCallback(results);
    }

    /**
     * setProgressMax receives the scale maximum, 10000. Each script gets a show() call appended to
     * run 500 ms after it. The configs are changed in place, so passing the same list twice
     * appends the call twice.
     */
    public void setParams(PageListener listener, String photoDirPath, List<WebConfig> pluginJSList) {
        mListener = listener;
        if (null != mListener) {
            mListener.setProgressMax(GardeDorWebView.PROGRESS_TOTAL);
        }

        mCameraPhotoDirPath = photoDirPath;

        // The same list drives both hiding at page start and injection at page finish.
        mPluginJSList = pluginJSList;
        if (mPluginJSList != null && mPluginJSList.size() > 0) {
            for (WebConfig config : mPluginJSList) {
                String content = config.getJavaScript();
                content += ";\nsetTimeout(function() { InjectJs.show(); }, 500);";
                config.setJavaScript(content);
            }
        }
    }

    /**
     * Receives the scale maximum once in setParams, progress in 0..10000 from the timer thread,
     * page start and finish, completion on the UI thread, and a veto over each non-tel URL load.
     */
    public interface PageListener {
        void setProgressMax(int progress);

        void onProgressChanged2(int progress);

        void onPageStarted2(String url);

        void onPageFinished2(String url);

        void onLoadComplete();

        boolean shouldOverrideUrl(String url);
    }

    /**
     * Exposed to pages as InjectJs. The view is held weakly, so show() does nothing once it is
     * gone, and visibility is changed through post() because JavaScript interface methods are not
     * called on the UI thread.
     */
    static final class JsBridge {
        private final WeakReference<WebView> webViewRef;

        public JsBridge(WebView webView) {
            webViewRef = new WeakReference<>(webView);
        }

        @JavascriptInterface
        public void show() {
            if (webViewRef.get() == null) {
                return;
            }

            final WebView view = webViewRef.get();
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(VISIBLE);
                }
            });
        }
    }
}
