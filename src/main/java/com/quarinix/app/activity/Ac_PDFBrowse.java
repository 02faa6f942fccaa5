/*
 * Opens a local PDF whose file path comes in the intent's Url extra and shows it from the first
 * page in a PDFView with a scroll handle. The title comes from the Title extra, with its ".pdf"
 * suffix cut off. The base-class hooks turn off swipe-back, translucency and status bar tinting,
 * and finish plays a slide animation.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.BaseActivity;
import com.quarinix.app.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public final class Ac_PDFBrowse extends BaseActivity implements OnPageChangeListener {

    private final String className = Ac_PDFBrowse.class.getSimpleName();

    private PDFView pdfView;

    @Override
    protected boolean useTintStatusBar() {
        return false;
    }

    @Override
    protected boolean useFitsSystemWindows() {
        return false;
    }

    @Override
    protected boolean isTranslucentEnabled() {
        return false;
    }

    @Override
    protected int getEdgeSize() {
        return 0;
    }

    @Override
    protected boolean canSwipeBack() {
        return false;
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {
        // The activity is the click listener, and onClick handles only this back button.
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        pdfView = (PDFView) findViewById(R.id.ac_pdf_browse_pdfv);

        initFromIntent(getIntent());
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so this slide pair replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_from_left_relate, R.anim.slide_out_to_right);
    }

    private void initFromIntent(Intent intent) {
        // With no intent the screen stays open, showing no title and no document.
        if (intent == null) return;

        String title = intent.getStringExtra("Title");
        if (!TextUtils.isEmpty(title)) {
            // Cuts from the last ".pdf" on, so "report.pdf" becomes "report". An index of 0 fails
            // the check, so a title of just ".pdf" is kept whole.
            int index = title.lastIndexOf(".pdf");
            if (index > 0) {
                title = title.substring(0, index);
            }
        }
        ((TextView) findViewById(R.id.ac_pdf_browse_title_tv)).setText(title);

        String pdfPath = intent.getStringExtra("Url");
        // An empty or missing path shows a toast and closes the screen.
        if (TextUtils.isEmpty(pdfPath)) {
            ToastHelper.showToast("文件路径无效，打开失败！", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        Logger.log(className, "pdfPath:"+pdfPath);
        // Errors thrown while loading are logged and shown as a toast, but the screen stays open.
        try {
            pdfView.fromFile(new File(pdfPath))
                    .defaultPage(0)
                    .onPageChange(this)
                    .scrollHandle(new DefaultScrollHandle(this, false))
                    .load();
        } catch (Exception e) {
            Logger.logError(className, e);
            ToastHelper.showToast("无法打开文件", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ac_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pdf_browse);
    }

    //-----------------------------------------------------

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

}
