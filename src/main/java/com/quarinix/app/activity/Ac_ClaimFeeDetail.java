/*
 * Shows one fee (invoice) item passed as JSON in the "Info" extra, with the insured person's name
 * from the "SubInfo1" extra. initViews wires the back button and a bounce-only refresh layout,
 * then hands the intent to loadFee. loadFee either fills the text fields, the optional
 * hospital-stay block and the optional invoice image, or shows a toast and closes the screen.
 * Amounts are rounded half-up to two decimals and shown as "0.00" when missing, and the five
 * breakdown amounts carry a label prefix in the same text view.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.gardedor.define.activity.SwipeBackActivity;
import com.gardedor.define.bean.FeeDetail;
import com.gardedor.define.help.ImageLoadHelper;
import com.quarinix.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class Ac_ClaimFeeDetail extends SwipeBackActivity{

    private final String TAG = Ac_ClaimFeeDetail.class.getSimpleName();

    private RefreshLayout refreshLayout;

    /**
     * Set only in loadFee; it stays null if the screen closed on bad input.
     */
    private FeeDetail fee;

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, so any other id is ignored.
        int resId = v.getId();
        if (R.id.ac_back_btn == resId){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_claim_fee_detail);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_claim_fee_detail_refresh_layout);
        // Refresh is turned off because the fee is never reloaded; over-scroll drag keeps the
        // elastic bounce.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);

        loadFee(getIntent());
    }

    /**
     * A null intent finishes silently. An empty "Info" extra, or JSON that parses to null, shows a
     * short toast and finishes. A parsed fee fills the screen and returns before the toast and
     * finish.
     */
    private void loadFee(Intent intent) {
        if (null == intent){
            finish();
            return;
        }
        String info = intent.getStringExtra("Info");
        String toastText = null;
        if (TextUtils.isEmpty(info)){
            toastText = "Error: fee info dismiss! ";
        } else {
            fee = JSON.parseObject(info, FeeDetail.class);
            if (null != fee) {
                TextView tv = (TextView) findViewById(R.id.ac_claim_fee_detail_number_tv);
                tv.setText(fee.getMainFeeNo());
                String insurant = intent.getStringExtra("SubInfo1");
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_insurant_tv);
                tv.setText(insurant);
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_fee_type_tv);
                tv.setText(fee.getFeeItemType());
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_medical_insurance_type_tv);
                tv.setText(fee.getMedicalInsuranceType());
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_illness_tv);
                tv.setText(fee.getIcdName());
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_visit_date_tv);
                tv.setText(fee.getVisitDate());
                View layout = findViewById(R.id.ac_claim_fee_detail_hospitalization_info_layout);
                // Hospital-stay fields appear only when the day count is positive. Otherwise the
                // whole block is hidden, so a fee with zero days shows no admission or discharge
                // dates.
                if (fee.getHospitalDays() > 0) {
                    tv = (TextView) layout.findViewById(R.id.ac_claim_fee_detail_hospitalization_date_tv);
                    tv.setText(fee.getStartDate());
                    tv = (TextView) layout.findViewById(R.id.ac_claim_fee_detail_leave_hospital_date_tv);
                    tv.setText(fee.getEndDate());
                    tv = (TextView) layout.findViewById(R.id.ac_claim_fee_detail_hospitalization_days_tv);
                    // Concatenating with an empty string hands the day count to setText as text
                    // rather than as a number.
                    tv.setText("" + fee.getHospitalDays());
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_visit_hospital_tv);
                tv.setText(fee.getHospitalName());
                DecimalFormat df2 = new DecimalFormat("0.00");
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_invoice_amount_tv);
                tv.setText(null == fee.getTotalPay() ? "0.00" : df2.format(fee.getTotalPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_amount_1_tv);
                // Label and amount share one view; for example, a self-funded amount of 45.6 shows
                // as "自费 45.60". A missing value still shows the label, followed by 0.00.
                tv.setText("自费 " + (null == fee.getSelfRealPay() ? "0.00" : df2.format(fee.getSelfRealPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())));
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_amount_2_tv);
                tv.setText("自付 " + (null == fee.getSelfPay() ? "0.00" : df2.format(fee.getSelfPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())));
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_amount_3_tv);
                tv.setText("医保支付 " + (null == fee.getSocPay() ? "0.00" : df2.format(fee.getSocPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())));
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_amount_4_tv);
                tv.setText("免责扣款 " + (null == fee.getDeductPay() ? "0.00" : df2.format(fee.getDeductPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())));
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_amount_5_tv);
                tv.setText("第三方支付 " + (null == fee.getOthPay() ? "0.00" : df2.format(fee.getOthPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())));
                SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.ac_claim_fee_detail_image_iv);
                // Without image info the image view is hidden. With it, the display size is
                // computed from the image's own size, bounded by the default picture dimension
                // resource.
                if (null != fee.getImageInfo()){
                    int sizeThreshold = getResources().getDimensionPixelSize(R.dimen.message_picture_size_default);
                    Point point = ImageLoadHelper.computeDisplaySize(fee.getImageInfo().getImageSize(), sizeThreshold);
                    int sampleSideLength = getResources().getDimensionPixelSize(R.dimen.message_sample_resolution_side);
                    // The sampling arguments all come from one dimension: its square, then the
                    // side twice. For example, a side of 100 px gives 10000, 100 and 100.
                    ImageLoadHelper.loadImage(imageView, fee.getImageInfo().getUrl(),
                            point,
                            sampleSideLength * sampleSideLength, sampleSideLength, sampleSideLength);
                    imageView.setVisibility(View.VISIBLE);
                }else {
                    imageView.setVisibility(View.GONE);
                }
                tv = (TextView) findViewById(R.id.ac_claim_fee_detail_deduct_description_tv);
                // The deduction description is shown as received, with no fallback when it is
                // absent.
                tv.setText(fee.getDeductDesc());
                return;
            }
            toastText = "Error: fee info error! ";
        }
        ToastHelper.showToast(toastText, Toast.LENGTH_SHORT);
        finish();
    }
}
