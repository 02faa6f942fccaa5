/*
 * Shows one duty payout item passed as JSON in the "Info" extra, with the insured person's name
 * taken from the "SubInfo1" extra. initViews wires the back button and a refresh layout that only
 * bounces, then hands the intent to loadDuty. loadDuty either fills every field and returns, or
 * shows a toast and closes the screen. Each amount is rounded half-up to two decimals and shown as
 * "0.00" when missing.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.gardedor.define.activity.SwipeBackActivity;
import com.gardedor.define.bean.PayDetail;
import com.quarinix.app.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class Ac_ClaimDutyDetail extends SwipeBackActivity{

    private final String TAG = Ac_ClaimDutyDetail.class.getSimpleName();

    private RefreshLayout refreshLayout;

    /**
     * Set only by loadDuty; it stays null when the screen closes on bad input.
     */
    private PayDetail duty;

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, so other ids do nothing.
        int resId = v.getId();
        if (R.id.ac_back_btn == resId){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_claim_duty_detail);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_claim_duty_detail_refresh_layout);
        // Refresh is disabled because nothing is reloaded here, while over-scroll drag still gives
        // the bounce effect.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);

        loadDuty(getIntent());
    }

    /**
     * A null intent finishes without a message. An empty "Info" extra, or JSON that parses to
     * null, shows a short toast and finishes. A parsed duty fills the screen and returns before
     * reaching the toast path.
     */
    private void loadDuty(Intent intent) {
        if (null == intent){
            finish();
            return;
        }
        String info = intent.getStringExtra("Info");
        String toastText = null;
        if (TextUtils.isEmpty(info)){
            toastText = "Error: duty info dismiss! ";
        }else {
            duty = JSON.parseObject(info, PayDetail.class);
            if (null != duty) {
                // The insurant name comes from its own extra and is shown as given, with no
                // fallback.
                String insurant = intent.getStringExtra("SubInfo1");
                TextView tv = (TextView) findViewById(R.id.ac_claim_duty_detail_insurant_tv);
                tv.setText(insurant);
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_insurance_type_name_tv);
                tv.setText(duty.getRiskName());
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_responsibility_type_tv);
                tv.setText(duty.getDutyKindName());
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_responsibility_name_tv);
                tv.setText(duty.getDutyName());
                // Rounding happens before formatting. For example, 3.005 is rounded to 3.01 and
                // shown as "3.01", while 20 is shown as "20.00"; a missing value is shown as
                // "0.00".
                DecimalFormat df2 = new DecimalFormat("0.00");
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_invoice_total_amount_tv);
                tv.setText(null == duty.getTotalPay() ? "0.00" : df2.format(duty.getTotalPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_self_expense_tv);
                tv.setText(null == duty.getSelfRealPay() ? "0.00" : df2.format(duty.getSelfRealPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_self_pay_amount_tv);
                tv.setText(null == duty.getSelfPay() ? "0.00" : df2.format(duty.getSelfPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_social_security_pay_tv);
                tv.setText(null == duty.getSocPay() ? "0.00" : df2.format(duty.getSocPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_third_party_pay_tv);
                tv.setText(null == duty.getOthPay() ? "0.00" : df2.format(duty.getOthPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_unreasonable_amount_tv);
                tv.setText(null == duty.getAdjPay() ? "0.00" : df2.format(duty.getAdjPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_claimable_amount_tv);
                tv.setText(null == duty.getFairPay() ? "0.00" : df2.format(duty.getFairPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_deductibles_tv);
                tv.setText(null == duty.getOutDutyAmnt() ? "0.00" : df2.format(duty.getOutDutyAmnt().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_reimbursement_ratio_tv);
                // The ratio goes through the same two-decimal money format, so 0.8 shows as "0.80"
                // with no percent sign.
                tv.setText(null == duty.getPayRatio() ? "0.00" : df2.format(duty.getPayRatio().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_duty_detail_reimbursement_amount_tv);
                tv.setText(null == duty.getRealTotalPay() ? "0.00" : df2.format(duty.getRealTotalPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                return;
            }
            toastText = "Error: duty info error! ";
        }
        ToastHelper.showToast(toastText, Toast.LENGTH_SHORT);
        finish();
    }
}
