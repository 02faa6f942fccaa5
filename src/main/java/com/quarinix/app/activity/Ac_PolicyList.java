package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.Policy;
import com.quarinix.app.R;
import com.quarinix.app.claim2.PolicyListFragment;
import com.quarinix.app.common.StringCallback;
import com.quarinix.app.policy.PolicyListPresenterImpl;
import com.quarinix.app.policy.PolicyListView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 保单列表
 */

public final class Ac_PolicyList extends SwipeBackPresenterActivity implements RadioGroup.OnCheckedChangeListener,
        StringCallback, PolicyListView, com.scwang.smart.refresh.layout.listener.OnRefreshListener {

    private final String tag = Ac_PolicyList.class.getSimpleName();

    private RefreshLayout refreshLayout;

    private RadioGroup tabLayout;

    private PolicyListFragment validFragment;
    private PolicyListFragment outOfDateFragment;

    private PolicyListFragment currentFragment;

    private final String validType = "Valid";
    private final String outOfDateType = "OutOfDate";

    private String keyword;
    // 首次显示
    private boolean firstPage = true;

    private List<Policy> validPolicies = new ArrayList<>();
    private List<Policy> outOfDatePolicies = new ArrayList<>();

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((PolicyListPresenterImpl)presenter).loadPolicies(firstPage, 0);
    }

    @Override
    public void loadPolicies(String type) {
        if(validType.equals(type)) {
            // 请求有效保单
            validFragment.showPolicies(validPolicies, keyword);
        }
        else if(outOfDateType.equals(type)) {
            // 请求失效保单
            outOfDateFragment.showPolicies(outOfDatePolicies, keyword);
        }
    }

    @Override
    public void showPolicyList(int e, String msg, List<Policy> data) {
        // no implement
    }

    @Override
    public void showPolicyLists(int e, String msg, List<Policy> validList, List<Policy> outOfDateList) {
        refreshLayout.finishRefresh();

        if(-1 != e && 0 != e) {
            // 失败
            keyword = msg;
        }
        else {
            firstPage = false;
            validPolicies.clear();
            outOfDatePolicies.clear();

            if(null != validList && validList.size() > 0) {
                validPolicies.addAll(validList);
            }
            if(null != outOfDateList && outOfDateList.size() > 0) {
                outOfDatePolicies.addAll(outOfDateList);
            }
            keyword = null;
        }

        // 更新列表 (当前那个需要清除 checked状态)
        if(R.id.ac_policy_list_out_of_date_btn == tabLayout.getCheckedRadioButtonId()) {
            // 失效保单
            tabLayout.clearCheck();
            tabLayout.check(R.id.ac_policy_list_out_of_date_btn);
        }
        else {
            // 有效保单
            tabLayout.clearCheck();
            tabLayout.check(R.id.ac_policy_list_valid_btn);
        }
    }

    @Override
    public void finish() {
        if(null != validFragment) {
            validFragment.clearPolicies();
        }
        if(null != outOfDateFragment) {
            outOfDateFragment.clearPolicies();
        }
        super.finish();
    }

    @Override
    protected void initViews() {

        // 返回
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_policy_list_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        tabLayout = (RadioGroup) findViewById(R.id.ac_policy_list_tab_layout);
        tabLayout.setOnCheckedChangeListener(this);

        initFromIntent(getIntent());

    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(R.id.ac_policy_list_valid_btn == checkedId) {
            // 有效保单
            if(null == validFragment) {
                validFragment = new PolicyListFragment();
                Bundle args = new Bundle();
                args.putString("Type", validType);
                validFragment.setArguments(args);
                validFragment.setCallback(this);
            }
            switchFragment(validFragment);
            validFragment.showPolicies(validPolicies, keyword);
            return;
        }

        if(R.id.ac_policy_list_out_of_date_btn == checkedId) {
            // 失效保单
            if(null == outOfDateFragment) {
                outOfDateFragment = new PolicyListFragment();
                Bundle args = new Bundle();
                args.putString("Type", outOfDateType);
                outOfDateFragment.setArguments(args);
                outOfDateFragment.setCallback(this);
            }
            switchFragment(outOfDateFragment);
            outOfDateFragment.showPolicies(outOfDatePolicies, keyword);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.ac_back_btn == id) {
            onBackPressed();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_policy_list);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 避免在activity中保存状态
    }

    @Override
    protected Releasable createPresenter() {
        return createListPresenter();
    }

    protected PolicyListPresenterImpl createListPresenter() {
        return new PolicyListPresenterImpl(this);
    }

    private void switchFragment(PolicyListFragment to) {
        if(currentFragment == to) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(null != currentFragment) {
            transaction.hide(currentFragment);
        }
        if(!to.isAdded()) {
            // 添加到容器
            transaction.add(R.id.ac_policy_list_fg_container_layout, to);
        }
        this.currentFragment = to;
        transaction.show(currentFragment);
        transaction.commit();
    }

    private void initFromIntent(Intent i) {
        if(null == i) {
            finish();
            return;
        }
        // 显示标题
        ((TextView)findViewById(R.id.ac_policy_list_title_tv)).setText(i.getStringExtra("Title"));
        // 请求数据
        refreshLayout.autoRefresh();
    }
}
