package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.simpleui.DownloadProgressDialog;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.DateUtils;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.Policy;
import com.gardedor.define.presenter.DownloadView;
import com.quarinix.app.R;
import com.quarinix.app.common.ClickSpan;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.presenter.UploadPresenter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 个单保单信息
 */

public final class Ac_PolicyIndividualInfo extends SwipeBackPresenterActivity implements DownloadView {

    private final String tag = Ac_PolicyIndividualInfo.class.getSimpleName();

    private RefreshLayout refreshLayout;
    private Policy policy;

    private DownloadProgressDialog loadingDialog;

    @Override
    public void onProgress(long totalSize) {
        showLoading(totalSize);
    }

    @Override
    public void onProgressPercent(long downLoadSize, float percent) {
        loadingDialog.setDownloadedSize(downLoadSize);
    }

    @Override
    public void onDownloaded(String title, String fileName, String filePath) {
        dismissLoading();

        // 打开文件...
        IntentNavigator.openFile(this, title, fileName + "" + filePath, filePath);
    }

    @Override
    public void onDownloadError(String msg, final String url, String code, String title, final String fileName) {
        dismissLoading();
        DialogHelper.showTipDefaultColor(this, msg, getString(R.string.retry), new DialogHelper.ClickCallback() {
            @Override
            protected void onButtonClicked() {
                // retry
                ((UploadPresenter) presenter).upload(url, fileName);
            }
        }, getString(R.string.cancel), ContextCompat.getColor(this, R.color.dialog_negative_btn), new DialogHelper.ClickCallback() {
            @Override
            protected void onButtonClicked() {
                // do nothing
            }
        }, false, false);
    }

    @Override
    protected void initViews() {

        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_policy_individual_info_refresh_layout);
        // 没有网络请求
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        // 电子保单
        findViewById(R.id.ac_policy_individual_info_electronic_policy_btn).setOnClickListener(this);
        // 投保咨询
        findViewById(R.id.ac_policy_individual_info_custom_service_btn).setOnClickListener(this);

        initFromIntent(getIntent());
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.ac_back_btn == id) {
            onBackPressed();
            return;
        }
        if(R.id.ac_policy_individual_info_electronic_policy_btn == id) {
            // 下载电子保单...
            if(TextUtils.isEmpty(policy.getFileURL())) {
                ToastHelper.showToast("暂无电子保单", Toast.LENGTH_SHORT);
                return;
            }
            final int startIndex = policy.getFileURL().lastIndexOf("/");
            if(startIndex<0 ||  startIndex>=policy.getFileURL().length()) {
                ToastHelper.showToast("电子保单格式错误，无法下载", Toast.LENGTH_SHORT);
                return;
            }
            String fileName = policy.getFileURL().substring(startIndex+1);
            if(TextUtils.isEmpty(fileName)) {
                ToastHelper.showToast("电子保单无法完成下载", Toast.LENGTH_SHORT);
                return;
            }

            ((UploadPresenter) presenter).upload(policy.getFileURL(), fileName);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_policy_individual_info);
    }

    @Override
    protected Releasable createPresenter() {
        return createDownloadPresenter();
    }

    protected UploadPresenter createDownloadPresenter() {
        return new UploadPresenter(this, this);
    }

    private void initFromIntent(Intent i) {
        if(null == i) {
            finish();
            return;
        }
        String info = i.getStringExtra("Info");
        if(TextUtils.isEmpty(info)) {
            // toast
            info = "";
        }
        else {
            policy = com.alibaba.fastjson.JSON.parseObject(info, Policy.class);
            if(null != policy) {
                bindViews();
                return;
            }
            info = "";
        }
        ToastHelper.showToast(info, Toast.LENGTH_SHORT);
        finish();
    }

    private void bindViews() {
        ((TextView)findViewById(R.id.ac_policy_individual_info_name_tv)).setText(policy.getName());
        ((TextView)findViewById(R.id.ac_policy_individual_info_policy_number_tv)).setText(policy.getPolicyId());
        // 保险公司
        TextView insurerTv = (TextView) findViewById(R.id.ac_policy_individual_info_insurer_tv);
        if(!TextUtils.isEmpty(policy.getInsurerName())) {
            insurerTv.setText(new StringBuilder().append("").append(policy.getInsurerName()).append("").toString());
        }
        // 被保险人
        ((TextView)findViewById(R.id.ac_policy_individual_info_insured_tv)).setText(policy.getInsured());
        // 保障期限
        ((TextView)findViewById(R.id.ac_policy_individual_info_period_tv)).setText(new StringBuilder().append(DateUtils.formatDate(policy.getStartDate(), "yyyy-MM-dd")).append("")
                .append(DateUtils.formatDate(policy.getEndDate(), "yyyy-MM-dd")).toString());

        // 保费
        TextView priceTv = (TextView) findViewById(R.id.ac_policy_individual_info_price_tv);
        if(null != policy.getPrice()) {
            priceTv.setText(new StringBuilder().append(policy.getPrice()).append("").toString());
        }

        // 保险条款
        TextView clauseTv = (TextView) findViewById(R.id.ac_policy_individual_info_clause_tv);
        SpannableString clauseString = new SpannableString("查看《保险条款》");
        final int themeColor = ContextCompat.getColor(this, R.color.sea_blue);
        clauseString.setSpan(new ForegroundColorSpan(themeColor), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clauseString.setSpan(new ClickSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentNavigator.openNoteList(Ac_PolicyIndividualInfo.this, "", policy.getNoteList());
            }
        }), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clauseTv.setText(clauseString);
        clauseTv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void showLoading(double totalSize) {
        if(null == loadingDialog) {
            loadingDialog = new DownloadProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading) + getString(R.string.ing));
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        loadingDialog.setTotalSize(totalSize);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissLoading() {
        if(null != loadingDialog) {
            if(loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
