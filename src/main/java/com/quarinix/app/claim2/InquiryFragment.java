/*
 * Shows the plugin page for the "myExpertInquiry" menu entry in a web view inside a
 * pull-to-refresh layout, hosted by Ac_InquiryHistory. A refresh looks the menu item up in
 * UserStore and asks MenuPresenterImpl for its details. onMenuDetailLoaded then loads the returned
 * URL, and the web view's page callbacks drive the progress bar and the back and close buttons.
 * The host must pass in the buttons and progress bar through setButtons and setProgressBar before
 * the view is created, or its activity is finished. The visible, pageLoading and needsHistoryClear
 * flags are shared between the lifecycle callbacks and the page callbacks.
 */
package com.quarinix.app.claim2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.gardedor.define.base.BasePresenterFragment;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.PluginInfo;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.help.GardeDorWebView;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_InquiryHistory;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.presenter.menu.MenuListener;
import com.quarinix.app.presenter.menu.MenuPresenterImpl;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 问诊
 *
 */
public final class InquiryFragment extends BasePresenterFragment implements GardeDorWebView.PageListener,
		MenuListener, OnRefreshListener
{
	private final String TAG = InquiryFragment.class.getSimpleName();

	private Button backButton;
	private Button closeButton;
	private ProgressBar progressBar;
	/**
	 * WebView
	 *
	 * 注意: WebView只可在界面上操作, 不可在非UI线程如AsyncTask中操作
	 */
	private GardeDorWebView webView;

	private RefreshLayout refreshLayout;

	private View rootView;

	/**
	 * Set when a page starts and cleared when loading completes; updateProgress combines it with
	 * visible.
	 */
	private boolean pageLoading = false;
	private boolean visible = false;
	/**
	 * Becomes true after the first successful detail load; its negation is passed to
	 * handleResultCode on every result.
	 */
	private boolean pageLoaded = false;
	/**
	 * Set after each new URL load so the first finished page clears the history, making the loaded
	 * URL the bottom of the web back stack.
	 */
	private boolean needsHistoryClear = false;

	private void bindViews(View rootView)
	{
		webView = rootView.findViewById(R.id.fg_my_expert_inquiry_wb);
		refreshLayout = rootView.findViewById(R.id.fg_my_expert_inquiry_refresh_layout);
		refreshLayout.setOnRefreshListener(this);

		// The buttons and progress bar come from the host, not from this layout; if any of them
		// was not supplied before onCreateView, the host activity is closed and no load starts.
		if (backButton == null || closeButton == null || progressBar == null) {
			getActivity().finish();
			return;
		}

		// Starts the refresh animation and so calls onRefresh, which requests the menu detail.
		refreshLayout.autoRefresh();
	}

	private void updateProgress()
	{
		if (progressBar == null)
			return;

		// The bar shows only while a page loads and the fragment is visible. For example, hiding
		// mid-load hides it, and showing again while still loading brings it back.
		progressBar.setVisibility(pageLoading && visible ? View.VISIBLE : View.GONE);
	}

	private void updateButtons()
	{
		// While visible and the web view has history, back steps back in the web view and close is
		// shown and runs the activity's back handling. Without history, back runs the activity's
		// back handling and close is hidden. While hidden, the activity itself handles back
		// clicks.
		if (visible) {
			if (webView.canGoBack()) {
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						webView.goBack();
					}
				});
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						((Ac_InquiryHistory) getActivity()).onBackPressed();
					}
				});
			}
			else {
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						((Ac_InquiryHistory) getActivity()).onBackPressed();
					}
				});
				closeButton.setVisibility(View.GONE);
				closeButton.setOnClickListener(null);
			}
		}
		else {
			backButton.setOnClickListener((Ac_InquiryHistory) getActivity());
			closeButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected Releasable createPresenter()
	{
		return newPresenter();
	}

	@Override
	public void onMenuDetailLoaded(int status, String message, MenuItem menuItem, PluginInfo pluginInfo)
	{
		// Ends the pull-to-refresh animation whatever the status.
		refreshLayout.finishRefresh();

		FrameLayout tipFrameLayout = rootView.findViewById(R.id.tip_layout_in_ac);
		((MenuPresenterImpl) presenter).handleResultCode((Ac_InquiryHistory) getActivity(), status, message,
				menuItem, pluginInfo, !pageLoaded, tipFrameLayout);

		// Status 0 hides the tip layout, shows the web view and loads the plugin URL, with images
		// stored under the app storage path.
		if (status == 0) {
			tipFrameLayout.setVisibility(View.GONE);

			webView.setVisibility(View.VISIBLE);

			pageLoaded = true;

			webView.setParams(this, AppConfig.storagePath + "/gardedor/app/image", null);
			webView.loadUrl(pluginInfo.getUrl());
			// The history clear waits for onPageFinished2, so the previous page stays reachable
			// until the new one finishes.
			needsHistoryClear = true;
		}
	}

	protected MenuPresenterImpl newPresenter()
	{
		return new MenuPresenterImpl(this);
	}

	public void setButtons(Button backButton, Button closeButton)
	{
		this.backButton = backButton;
		this.closeButton = closeButton;
	}

	public void setProgressBar(ProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}

	@Override
	public void setProgressMax(int max)
	{
		// Each new maximum resets the progress to zero.
		progressBar.setMax(max);
		progressBar.setProgress(0);
	}

	@Override
	public void onProgressChanged2(int progress)
	{
		progressBar.setProgress(progress);
	}

	@Override
	public void onPageStarted2(String url)
	{
		pageLoading = true;
		// Resets the bar for the new page before updateProgress decides whether it is shown.
		progressBar.setProgress(0);
		updateProgress();
	}

	@Override
	public void onPageFinished2(String url)
	{
		// Clearing here and then calling updateButtons leaves canGoBack false right after a fresh
		// load, so the close button is hidden.
		if (needsHistoryClear) {
			webView.clearHistory();
			needsHistoryClear = false;
		}
		updateButtons();
	}

	@Override
	public void onLoadComplete()
	{
		pageLoading = false;
		updateProgress();
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout)
	{
		// If the menu list has no "myExpertInquiry" entry, a toast is shown and the refresh is
		// ended so the spinner stops. Otherwise the result arrives in onMenuDetailLoaded.
		MenuItem menuItem = BizEnums.ExtIdMatcher.findByExtId("myExpertInquiry", UserStore.getMenuList());
		if (menuItem == null) {
			ToastHelper.showToast("Error: Menu info dismiss!", Toast.LENGTH_SHORT);

			this.refreshLayout.finishRefresh();
			return;
		}

		((MenuPresenterImpl) presenter).requestMenuDetail(menuItem);
	}

	@Override
	public void onStatus(int status)
	{
	}

	@Override
	public boolean shouldOverrideUrl(String url)
	{
		// False is returned for every URL.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Starts true because a newly created view is shown; onHiddenChanged changes it later.
		visible = true;
		rootView = inflater.inflate(R.layout.fg_my_expert_inquiry, container, false);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The web view is destroyed only with the fragment, not with its view.
		webView.destroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		// Hiding pauses the web view and its timers, and showing resumes them. The progress bar
		// and buttons are then recomputed for the new visibility.
		if (hidden) {
			webView.onPause();
			webView.pauseTimers();
			visible = false;
		}
		else {
			webView.resumeTimers();
			webView.onResume();
			visible = true;
		}
		updateProgress();
		updateButtons();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to the web view as well.
		webView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause()
	{
		// The web view is paused before the superclass pause and resumed after the superclass
		// resume.
		webView.onPause();
		webView.pauseTimers();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		webView.resumeTimers();
		webView.onResume();
	}

}
