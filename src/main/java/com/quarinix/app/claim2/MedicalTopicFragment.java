/*
 * Shows the plugin page for the "medicalTopic" menu entry in a web view with pull-to-refresh,
 * within Ac_Main. onRefresh looks up the menu item and asks MenuPresenterImpl for its details, and
 * onMenuDetailLoaded loads the returned URL. Page callbacks then update the progress bar and a
 * back button that is visible only while the web view has history. The fragment finds its own back
 * button and progress bar in its layout. It starts a load again when it is shown without a page
 * loaded yet.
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
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.presenter.menu.MenuListener;
import com.quarinix.app.presenter.menu.MenuPresenterImpl;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 医道
 *
 */
public final class MedicalTopicFragment extends BasePresenterFragment implements GardeDorWebView.PageListener,
		MenuListener, OnRefreshListener
{
	private final String TAG = MedicalTopicFragment.class.getSimpleName();

	private Button backButton;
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
	 * Becomes true after the first successful detail load; onHiddenChanged uses it to decide
	 * whether to refresh when shown.
	 */
	private boolean pageLoaded = false;
	/**
	 * Set after each new URL load so the next finished page clears the history and the back button
	 * starts hidden.
	 */
	private boolean historyPending = false;

	private void bindViews(View rootView)
	{
		backButton = rootView.findViewById(R.id.fg_medical_topic_back_btn);
		progressBar = rootView.findViewById(R.id.fg_medical_topic_progress_pb);
		webView = rootView.findViewById(R.id.fg_medical_topic_wb);
		refreshLayout = rootView.findViewById(R.id.fg_medical_topic_refresh_layout);
		refreshLayout.setOnRefreshListener(this);

		// Starts the refresh animation, which calls onRefresh to request the menu detail.
		refreshLayout.autoRefresh();
	}

	/**
	 * With history, the button is shown and steps the web view back. Without history, it is hidden
	 * and its listener removed.
	 */
	private void updateBackButton()
	{
		if (webView.canGoBack()) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					webView.goBack();
				}
			});
			backButton.setVisibility(View.VISIBLE);
		}
		else {
			backButton.setOnClickListener(null);
			backButton.setVisibility(View.GONE);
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
		// Ends the pull-to-refresh animation for every status.
		refreshLayout.finishRefresh();

		FrameLayout tipFrameLayout = rootView.findViewById(R.id.tip_layout_in_ac);
		((MenuPresenterImpl) presenter).handleResultCode((Ac_Main) getActivity(), status, message, menuItem,
				pluginInfo, !pageLoaded, tipFrameLayout);

		// Status 0 hides the tip layout, shows the web view and loads the plugin URL, with images
		// stored under the app storage path.
		if (status == 0) {
			tipFrameLayout.setVisibility(View.GONE);

			webView.setVisibility(View.VISIBLE);

			pageLoaded = true;

			webView.setParams(this, AppConfig.storagePath + "/gardedor/app/image", null);
			webView.loadUrl(pluginInfo.getUrl());
			historyPending = true;
		}
	}

	protected MenuPresenterImpl newPresenter()
	{
		return new MenuPresenterImpl(this);
	}

	@Override
	public void onLoadComplete()
	{
		// Hides the bar once loading completes; onPageStarted2 shows it again.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void setProgressMax(int max)
	{
		progressBar.setMax(max);
		// Each new maximum resets the progress to zero.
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
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
	}

	@Override
	public void onPageFinished2(String url)
	{
		// Clearing before updateBackButton means a freshly loaded URL never shows the back button.
		if (historyPending) {
			webView.clearHistory();
			historyPending = false;
		}

		updateBackButton();
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout)
	{
		// If the menu list lacks the "medicalTopic" entry, a toast is shown and the refresh is
		// ended so the spinner stops. Otherwise the result arrives in onMenuDetailLoaded.
		MenuItem menuItem = BizEnums.ExtIdMatcher.findByExtId("medicalTopic", UserStore.getMenuList());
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
		rootView = inflater.inflate(R.layout.fg_medical_topic, null);
		bindViews(rootView);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Tied to the view lifecycle: each onCreateView binds a new web view, so the old one is
		// hidden and destroyed with its view.
		webView.setVisibility(View.GONE);
		webView.destroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		// 如果之前未加载, 且不在刷新状态, 则执行刷新动作
		if (!hidden && !pageLoaded && !refreshLayout.isRefreshing())
			refreshLayout.autoRefresh();

		// Hiding pauses the web view and its timers, and showing resumes them.
		if (hidden) {
			webView.onPause();
			webView.pauseTimers();
		}
		else {
			webView.resumeTimers();
			webView.onResume();
		}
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
