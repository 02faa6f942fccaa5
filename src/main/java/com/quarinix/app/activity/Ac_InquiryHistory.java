/*
 * Hosts three history pages in one container and switches among them with a radio group.
 * initFromIntent checks the tab named by "Position", which fires onCheckedChanged. That creates
 * the page on first use, and switchFragment hides the current page and shows the new one. Two
 * event listeners refresh the quick and severe pages, and activity results are handed to whichever
 * page is showing.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.InquirySevere;
import com.quarinix.app.R;
import com.quarinix.app.claim2.InquiryFragment;
import com.quarinix.app.claim2.QuickInquiryFragment;
import com.quarinix.app.claim2.SevereInquiryFragment;
import com.quarinix.app.navigation.IntentNavigator;

/**
 * 问诊记录: quick inquiries (position 0), severe inquiries (1) and the expert-inquiry page (2).
 * "Position" picks the page; "Bundle" (BundleId 12 quick / 13 severe, "Info" = the inquiry's JSON)
 * opens that inquiry's conversation on top.
 */
public final class Ac_InquiryHistory extends com.gardedor.define.activity.SwipeBackActivity
        implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup tabLayout;
    private Button backButton;
    private Button closeButton;
    private ProgressBar progressBar;

    private QuickInquiryFragment quickFragment;
    private SevereInquiryFragment severeFragment;
    private InquiryFragment expertFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and removed in onDestroy, because the bus holds the
        // anonymous listeners and they hold this activity.
        EventBus.getInstance().registerSingle(new SingleSubscription("RefreshQuickInquiry", InquiryQuick.class, quickListener));
        EventBus.getInstance().registerSingle(new SingleSubscription("RefreshSevereInquiry", InquirySevere.class, severeListener));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_inquiry_history);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregisterSingle(quickListener);
        EventBus.getInstance().unregisterSingle(severeListener);
    }

    @Override
    protected void initViews() {
        backButton = (Button) findViewById(R.id.ac_back_btn);
        backButton.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.ac_inquiry_history_close_btn);
        progressBar = (ProgressBar) findViewById(R.id.ac_inquiry_history_progress_pb);

        tabLayout = (RadioGroup) findViewById(R.id.ac_inquiry_history_tab_layout);
        tabLayout.setOnCheckedChangeListener(this);

        initFromIntent(getIntent());
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * Not calling super also stops the fragment manager's state from being saved, so a re-created
     * activity starts with no pages and initFromIntent adds each page once.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // the pages are made again from the intent, not restored
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera and file chooser of the expert-inquiry page report here
        if (null != currentFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.ac_back_btn == v.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Pages are made on first selection and kept afterwards, so each keeps its state across
        // tab switches.
        if (R.id.ac_inquiry_history_quick_btn == checkedId) {
            if (null == quickFragment) {
                quickFragment = new QuickInquiryFragment();
            }
            switchFragment(quickFragment);
        } else if (R.id.ac_inquiry_history_severe_btn == checkedId) {
            if (null == severeFragment) {
                severeFragment = new SevereInquiryFragment();
            }
            switchFragment(severeFragment);
        } else if (R.id.ac_inquiry_history_expert_btn == checkedId) {
            if (null == expertFragment) {
                // The page needs the buttons and the progress bar before its view is made.
                expertFragment = new InquiryFragment();
                expertFragment.setButtons(backButton, closeButton);
                expertFragment.setProgressBar(progressBar);
            }
            switchFragment(expertFragment);
        }
    }

    private void switchFragment(Fragment to) {
        // Re-selecting the shown page does nothing. Example: with quick shown, tapping severe
        // hides quick and adds and shows severe. Tapping quick again hides severe and shows quick
        // without adding it again, since isAdded is true.
        if (currentFragment == to) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null != currentFragment) {
            transaction.hide(currentFragment);
        }
        if (!to.isAdded()) {
            transaction.add(R.id.ac_inquiry_history_fg_container_layout, to);
        }
        // Set before the transaction runs, so a later call already compares against the new page.
        currentFragment = to;
        transaction.show(to);
        transaction.commit();
    }

    private void initFromIntent(Intent intent) {
        if (null == intent) {
            // Without an intent there is nothing to show, so the activity closes.
            finish();
            return;
        }
        // Any position other than 1 or 2, including a missing extra, selects the quick page. check
        // fires onCheckedChanged, which builds and shows that page.
        int position = intent.getIntExtra("Position", 0);
        if (1 == position) {
            tabLayout.check(R.id.ac_inquiry_history_severe_btn);
        } else if (2 == position) {
            tabLayout.check(R.id.ac_inquiry_history_expert_btn);
        } else {
            tabLayout.check(R.id.ac_inquiry_history_quick_btn);
        }

        Bundle bundle = intent.getBundleExtra("Bundle");
        if (null == bundle || TextUtils.isEmpty(bundle.getString("Info"))) {
            return;
        }
        // BundleId values other than 12 and 13 open nothing; a missing or empty Info has already
        // returned above.
        int bundleId = bundle.getInt("BundleId");
        try {
            if (12 == bundleId) {
                IntentNavigator.openQuickInquiryMessage(this, JSON.parseObject(bundle.getString("Info"), InquiryQuick.class));
            } else if (13 == bundleId) {
                IntentNavigator.openSevereInquiryMessage(this, JSON.parseObject(bundle.getString("Info"), InquirySevere.class));
            }
        } catch (Exception e) {
            // Info that doesn't parse gives a toast instead of a crash, and the history page stays
            // shown.
            ToastHelper.showToast("Error: inquiry info error! ", Toast.LENGTH_SHORT);
        }
    }

    private SingleListener<InquiryQuick> quickListener = new SingleListener<InquiryQuick>() {
        @Override
        public void onEvent(InquiryQuick quick) {
            // Refreshes only if the page exists and its view has been made; otherwise the event is
            // ignored.
            if (null != quickFragment && null != quickFragment.getView()) {
                quickFragment.refreshData();
            }
        }
    };

    private SingleListener<InquirySevere> severeListener = new SingleListener<InquirySevere>() {
        @Override
        public void onEvent(InquirySevere severe) {
            // Same rule as the quick listener: a severe page without a view ignores the event.
            if (null != severeFragment && null != severeFragment.getView()) {
                severeFragment.refreshData();
            }
        }
    };
}
