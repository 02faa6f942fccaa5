/*
 * Doctor detail screen that reads a Doctor as JSON from the "Info" intent extra and shows its
 * portrait, name and title at once. An automatic refresh then asks a PartnerRequestPresenter for
 * the partner record, and onResult fills in the specialty and description or shows an error tip.
 * While the page scrolls, the app bar background fades from transparent to the toolbar color's own
 * alpha over scrollThreshold pixels, and the title appears once the threshold is crossed.
 * initViews must compute the color parts and the threshold before any scroll event can use them.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.simpleui.ImmersiveToolbarLayout;
import com.valsafen.apphelp.simpleui.OnNestScrollView;
import android.support.design.widget.AppBarLayout;
import android.widget.Toast;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.Doctor;
import com.gardedor.define.bean.DoctorInfo;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.App;
import com.quarinix.app.R;
import com.quarinix.app.presenter.PartnerRequestPresenter;
import com.quarinix.app.presenter.PartnerResultView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 医师信息
 */
public final class Ac_DoctorInfo extends SwipeBackPresenterActivity implements
		OnNestScrollView.OnScrollListener, PartnerResultView, OnRefreshListener {
	private final String TAG = Ac_DoctorInfo.class.getSimpleName();

	private Doctor doctor;	/* 医生信息(由Intent传入) */
	private LinearLayout mainLayout;	/* 主布局容器 */
	private RefreshLayout refreshLayout;
	private AppBarLayout appBar;
	/**
	 * Parts of the toolbar color: headerAlpha holds the alpha byte (0 to 255) and headerRgb holds
	 * the lower 24 bits.
	 */
	private int headerAlpha, headerRgb;
	private TextView titleTextView;
	/**
	 * Width-to-height ratio of the header image; a 1080-pixel-wide screen gives a header of
	 * (int)(1080 / 2.41) = 448 pixels.
	 */
	private final float headerAspectRatio = 2.41f;
	/**
	 * Stays 0 until initViews sets it; while it is not positive, onScroll changes nothing.
	 */
	private int scrollThreshold = 0;
	private OnNestScrollView scrollLayout;
	private SimpleDraweeView headerBgView;

	private SimpleDraweeView portraitView;
	private TextView nameTextView, doctorTitleTextView;
	private TextView goodAtTextView, descriptionTextView;

	@Override
	protected void initViews() {
		this.appBar = (AppBarLayout) findViewById(R.id.ac_doctor_info_app_bar);
		final int headerBgColor = ContextCompat.getColor(this,
				R.color.bg_toolbar);
		// For example, 0xCC123456 splits into alpha 204 and rgb 0x123456.
		this.headerAlpha = (headerBgColor & 0xff000000) >>> 24;
		this.headerRgb = headerBgColor & 0x00ffffff;
		this.titleTextView = (TextView) findViewById(R.id.ac_doctor_info_page_title_tv);

		this.refreshLayout = (RefreshLayout) findViewById(R.id.ac_doctor_info_refresh_layout);
		this.refreshLayout.setOnRefreshListener(this);
		this.refreshLayout.setEnableOverScrollDrag(false);

		this.scrollLayout = (OnNestScrollView) findViewById(R.id.ac_doctor_info_scroll_layout);
		this.scrollLayout.setOnScrollListener(this);

		this.headerBgView = (SimpleDraweeView) findViewById(R.id.ac_doctor_info_header_bg_iv);
		final int headerHeight = (int) (App.screenWidth / this.headerAspectRatio);
		final int actionBarHeight = getActionBarHeight();
		final int statusHeight = ImmersiveToolbarLayout
				.computeStatusBarHeight(this,
						ImmersiveToolbarLayout.immersiveSupported);
		// Scroll distance before the bars cover the header; with a 448 header, a 168 action bar
		// and a 72 status bar it is 208.
		this.scrollThreshold = headerHeight - (actionBarHeight + statusHeight);
		this.headerBgView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, headerHeight));
		this.headerBgView.setImageURI(ImageLoadHelper
				.getResourceUri(R.mipmap.bg_mine_header));

		findViewById(R.id.ac_back_btn).setOnClickListener(this);

		this.portraitView = (SimpleDraweeView) findViewById(R.id.ac_doctor_info_portrait_iv);
		this.nameTextView = (TextView) findViewById(R.id.ac_doctor_info_name_tv);
		this.doctorTitleTextView = (TextView) findViewById(R.id.ac_doctor_info_title_tv);

		this.mainLayout = (LinearLayout) findViewById(R.id.ac_doctor_info_main_layout);
		this.goodAtTextView = (TextView) this.mainLayout
				.findViewById(R.id.ac_doctor_info_good_at_tv);
		this.descriptionTextView = (TextView) this.mainLayout
				.findViewById(R.id.ac_doctor_info_description_tv);

		// Runs last because showDoctorInfo and autoRefresh use the views found above.
		loadDoctorFromIntent(getIntent());
	}

	@Override
	protected SwipeBackActivity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		if (R.id.ac_back_btn == v.getId()) {
			onBackPressed();
		}
	}

	/**
	 * 将颜色的alpha值设置为指定比例来计算的出新的颜色值
	 * 
	 * @param ratio [0-1]
	 */
	private int alphaColor(float ratio) {
		// Scales the stored alpha and puts it back in the top byte; a ratio of 0.5 with alpha 204
		// gives 102, so the result is 0x66123456.
		return (((int) (ratio * this.headerAlpha)) << 24) & 0xff000000
				| this.headerRgb;
	}

	@Override
	public void onScroll(int x, int y, int oldx, int oldy) {
		if (this.scrollThreshold > 0) {
			final boolean crossed = y >= this.scrollThreshold;
			float ratio = 0f;
			if (crossed) {
				ratio = 1f;
			} else {
				// The ratio grows linearly up to the threshold; y = 104 with a threshold of 208
				// gives 0.5.
				ratio = (float) y / scrollThreshold;
			}
			this.appBar.setBackgroundColor(alphaColor(ratio));
			if (crossed) {
				this.titleTextView.setVisibility(View.VISIBLE);
			} else {
				this.titleTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each invalid case (no intent, empty JSON, unparsable JSON or an empty partner id) finishes
	 * the activity. Only a valid doctor reaches autoRefresh, which triggers onRefresh.
	 */
	private void loadDoctorFromIntent(Intent intent) {
		if (intent == null) {
			finish();
			return;
		}
		final String infoJson = intent.getStringExtra("Info");
		if (TextUtils.isEmpty(infoJson)) {
			ToastHelper.showToast("doctor json was empty!", Toast.LENGTH_SHORT);
			finish();
		} else {
			this.doctor = JSON.parseObject(infoJson, Doctor.class);
			if (this.doctor == null) {
				ToastHelper.showToast("doctor info error!", Toast.LENGTH_SHORT);
				finish();
			} else {
				if (TextUtils.isEmpty(this.doctor.getPartnerDoctorId())) {
					ToastHelper.showToast("doctor partner id was empty!", Toast.LENGTH_SHORT);
					finish();
				} else {
					showDoctorInfo(this.doctor.getImgurl(),
							this.doctor.getName(), this.doctor.getTitle());
					this.refreshLayout.autoRefresh();
				}
			}
		}
	}

	private int getActionBarHeight() {
		final TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize into pixels, or 0 when the theme does not define it.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		else
			return 0;
	}

	private void showDoctorInfo(String headerUrl, String doctorName, String title) {
		// An empty URL leaves the current portrait in place; onResult passes null to use this.
		if (!TextUtils.isEmpty(headerUrl)) {
			this.portraitView.setImageURI(headerUrl);
		}
		this.nameTextView.setText(doctorName);
		this.doctorTitleTextView.setText(title);
		// The toolbar title also gets the name but only shows after scrolling past the threshold.
		this.titleTextView.setText(doctorName);
	}

	/**
	 * Depends on doctor being set, which holds because autoRefresh is called only after
	 * loadDoctorFromIntent validates it.
	 */
	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		((PartnerRequestPresenter) this.presenter)
				.requestPartnerInfo(this.doctor.getPartnerDoctorId());
	}

	@Override
	public void onResult(int code, String msg, DoctorInfo info) {
		this.refreshLayout.finishRefresh();
		if (code == 0) {
			// Passes null, which keeps the current portrait, when either URL is empty or both are
			// equal; a doctor URL "a" with a result URL "b" loads "b".
			showDoctorInfo(
					TextUtils.isEmpty(this.doctor.getImgurl())
							|| TextUtils.isEmpty(info.getImage())
							|| this.doctor.getImgurl().equals(info.getImage()) ? null
							: info.getImage(), info.getName(), info.getTitle());
			this.goodAtTextView.setText(info.getGood_at());
			this.descriptionTextView.setText(info.getDescription());
			// After a successful load, pull-to-refresh is turned off and the bar is reset to fully
			// transparent.
			this.refreshLayout.setEnableRefresh(false);
			this.appBar.setBackgroundColor(alphaColor(0f));
			this.mainLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
		} else {
			// On failure the message is shown in the tip layout and the details are hidden, while
			// refresh stays enabled.
			EmptyViewHelper
					.showTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true,
							msg);
			this.mainLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_doctor_info);
	}

	@Override
	protected Releasable createPresenter() {
		return newPartnerPresenter();
	}

	protected PartnerRequestPresenter newPartnerPresenter() {
		return new PartnerRequestPresenter(this);
	}
}
