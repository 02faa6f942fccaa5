/*
 * Shows the user's claims in two tabs, processing and finished, each backed by a list fragment
 * that is created on first selection and then hidden or shown rather than replaced. A
 * pull-to-refresh asks the presenter to load claims, and onClaimListLoaded refills the two cached
 * lists. It then re-checks the current tab, so onCheckedChanged hands the data to that tab's
 * fragment. A launch bundle with id 62 can carry a JSON claim that selects the finished tab and
 * opens that claim's detail screen. A ClaimInfoChanged event-bus subscription, held from onCreate
 * to onDestroy, triggers a fresh load.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.common.StringCallback;
import com.quarinix.app.claim2.ClaimListFragment;
import com.quarinix.app.claim3.ClaimListPresenter;
import com.quarinix.app.claim3.ProductListCallback;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public final class Ac_ClaimList extends SwipeBackPresenterActivity implements
    RadioGroup.OnCheckedChangeListener, StringCallback,
    ProductListCallback,
    OnRefreshListener {

  private final String tag = Ac_ClaimList.class.getSimpleName();

  private RadioGroup tabLayout;
  private RefreshLayout refreshLayout;

  /**
   * Each tab fragment stays null until its tab is first checked; currentFragment is the one now
   * shown and is null before the first switch.
   */
  private ClaimListFragment processingFragment;
  private ClaimListFragment finishedFragment;
  private ClaimListFragment currentFragment;

  /**
   * Passed to each fragment as its Type argument and matched again in onResult to find which
   * cached list a fragment asks for.
   */
  private final String processingStatus = "Processing";
  private final String finishedStatus = "Finished";
  /**
   * Both lists are cleared and refilled in place on a successful load instead of being reassigned.
   */
  private List<Claim> processingClaims = new ArrayList<>();
  private List<Claim> finishedClaims = new ArrayList<>();
  /**
   * Holds the message of the last failed load and is null after a successful one; it is always
   * handed to a fragment together with its list.
   */
  private String pendingKeyword;

  /**
   * Only bundle id 62 is handled. The Info string is parsed as a Claim with fastjson, and a parse
   * error is logged and leaves claim null. The finished tab is checked before the null test, so
   * any non-empty Info switches tabs even when parsing fails.
   */
  private void processBundle(Bundle bundle) {
    if(null == bundle) {
      return;
    }
    Logger.log(tag, "processBundle. 理赔列表正在处理理赔消息");
    int bundleId = bundle.getInt("BundleId");
    Logger.log(tag, "processBundle. bundleId: " + bundleId);
    if(62 == bundleId) {
      String claimInfo = bundle.getString("Info");
      if(TextUtils.isEmpty(claimInfo)) {
        return;
      }

      Claim claim = null;
      try {
        claim = JSON.parseObject(claimInfo, Claim.class);
      } catch (Exception e) {
        Logger.logError(tag, e);
      }

      // tabLayout is still null if this runs before initViews has assigned it.
      if (null != tabLayout) {
        tabLayout.check(R.id.ac_claim_list_finished_btn);
      }

      if(null == claim) {
        return;
      }

      IntentNavigator.openClaimInfo(this, claim);
    }
  }

  /**
   * Hides the shown fragment, adds the target to the container only on its first use, then shows
   * and commits. The early return when the target is already current keeps a reselected tab from
   * re-running the transaction.
   */
  private void switchFragment(ClaimListFragment targetFragment) {
    if(currentFragment == targetFragment) {
      return;
    }

    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    if(null != currentFragment) {
      fragmentTransaction.hide(currentFragment);
    }

    if(!targetFragment.isAdded()) {
      fragmentTransaction.add(R.id.ac_claim_list_fg_container_layout, targetFragment);
    }

    currentFragment = targetFragment;
    fragmentTransaction.show(currentFragment);
    fragmentTransaction.commit();
  }

  /**
   * A null intent closes the screen. Otherwise it sets the title, handles any launch bundle, and
   * starts an automatic refresh, which reaches onRefresh and the presenter.
   */
  private void initFromIntent(Intent intent) {
    if(null == intent) {
      finish();
      return;
    }

    TextView titleTextView = (TextView) findViewById(R.id.ac_claim_list_title_tv);
    titleTextView.setText(intent.getStringExtra("Title"));

    processBundle(intent.getBundleExtra("Bundle"));
    refreshLayout.autoRefresh();
  }

  @Override
  protected void initViews() {
    findViewById(R.id.ac_back_btn).setOnClickListener(this);

    refreshLayout = (RefreshLayout) findViewById(R.id.ac_claim_list_refresh_layout);
    refreshLayout.setOnRefreshListener(this);

    tabLayout = (RadioGroup) findViewById(R.id.ac_claim_list_tab_layout);
    tabLayout.setOnCheckedChangeListener(this);

    // Must run after refreshLayout and tabLayout are assigned, because initFromIntent uses both.
    initFromIntent(getIntent());
  }

  @Override
  protected SwipeBackActivity getActivity() {
    return this;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    List<Claim> claimList;
    ClaimListFragment targetFragment;


    if(R.id.ac_claim_list_processing_btn == checkedId) {
      if (null == processingFragment) {
        processingFragment = new ClaimListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Type", processingStatus);
        processingFragment.setArguments(bundle);
        processingFragment.setHost(this);
      }

      switchFragment(processingFragment);

      targetFragment = processingFragment;
      claimList = processingClaims;
    } else if(R.id.ac_claim_list_finished_btn == checkedId) {
      if (null == finishedFragment) {
        finishedFragment = new ClaimListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Type", finishedStatus);
        finishedFragment.setArguments(bundle);
        finishedFragment.setHost(this);
      }

      switchFragment(finishedFragment);

      targetFragment = finishedFragment;
      claimList = finishedClaims;
    } else {
      return;
    }

    targetFragment.setData(claimList, pendingKeyword);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(R.id.ac_back_btn == id) {
      onBackPressed();
    }
  }

  @Override
  public void onClaimListLoaded(int code,
                                String msg,
                                List<Claim> processingList,
                                List<Claim> finishList) {
    // Stops the refresh indicator first, whatever the result code.
    refreshLayout.finishRefresh();

    // Codes -1 and 0 replace both lists, and a null or empty input list leaves its tab empty. Any
    // other code keeps the old lists and stores msg, so for code 3 with msg "x" both tabs show the
    // previous claims along with "x".
    if(-1 == code || 0 == code) {
      processingClaims.clear();
      finishedClaims.clear();

      if(null != processingList && processingList.size() > 0) {
        processingClaims.addAll(processingList);
      }

      if(null != finishList && finishList.size() > 0) {
        finishedClaims.addAll(finishList);
      }
      pendingKeyword = null;
    } else {
      pendingKeyword = msg;
    }

    // re-check the current tab so that its fragment receives the new data
    if(R.id.ac_claim_list_finished_btn == tabLayout.getCheckedRadioButtonId()) {
      // Checking an id that is already checked does not fire the listener, so the group is cleared
      // first. The processing tab is chosen when it or no tab was checked.
      tabLayout.clearCheck();
      tabLayout.check(R.id.ac_claim_list_finished_btn);
    } else {
      tabLayout.clearCheck();
      tabLayout.check(R.id.ac_claim_list_processing_btn);
    }
  }

  @Override
  public void onData(int concreteType, String key, List<Claim> dataList) {}

  @Override
  public void onRefresh(RefreshLayout layout) {
    ((ClaimListPresenter) presenter).loadClaims(1);
  }

  @Override
  public void onResult(String type) {
    ClaimListFragment targetFragment;
    List<Claim> claimList;

    if(processingStatus.equals(type)) {
      targetFragment = processingFragment;
      claimList = processingClaims;
    } else if(finishedStatus.equals(type)) {
      targetFragment = finishedFragment;
      claimList = finishedClaims;
    } else {
      return;
    }


    targetFragment.setData(claimList, pendingKeyword);
  }

  @Override
  public void finish() {
    // Releases both fragments before the activity finishes; a fragment that was never created is
    // skipped.
    if(null != processingFragment) {
      processingFragment.release();
    }

    if(null != finishedFragment) {
      finishedFragment.release();
    }
    super.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The listener field is initialised at construction, so it already exists here; the same
    // listener object is what onDestroy unregisters.
    EventBus.getInstance().registerSingle(
        new SingleSubscription("ClaimInfoChanged",
        Claim.class, claimInfoChangedListener));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_claim_list);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getInstance().unregisterSingle(claimInfoChangedListener);
  }

  private SingleListener<Claim> claimInfoChangedListener = new SingleListener<Claim>() {
    @Override
    public void onEvent(Claim claimInfo) {
      // The event's claim is not read; any change simply reloads the whole list.
      refreshLayout.autoRefresh();
    }
  };

  @Override
  protected Releasable createPresenter() {
    return newClaimPresenter();
  }

  protected ClaimListPresenter newClaimPresenter() {
    return new ClaimListPresenter(this);
  }

}
