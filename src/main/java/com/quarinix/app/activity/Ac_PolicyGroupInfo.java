/*
 * Shows one group policy's detail as a header plus an always-expanded list of policy groups, each
 * with its policy lines. A Policy arrives as JSON in the "Info" intent extra, and an automatic
 * refresh then asks the PolicyDetailPresenterImpl for its detail. The result comes back through
 * showPolicyDetail, which refills the shared policies list, rebinds the header and expands the
 * groups. The nested adapter reads that list through a weak reference to the activity. Tapping the
 * header or a child line opens the note list of the policy or of that line.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.DateUtils;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.Policy;
import com.gardedor.define.bean.PolicyGroup;
import com.gardedor.define.bean.PolicyLine;
import com.gardedor.define.help.EmptyViewHelper;
import com.quarinix.app.R;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.policy.PolicyDetailPresenterImpl;
import com.quarinix.app.policy.PolicyDetailView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 团单保单信息
 */

public final class Ac_PolicyGroupInfo extends SwipeBackPresenterActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, PolicyDetailView, com.scwang.smart.refresh.layout.listener.OnRefreshListener {

    private final String tag = Ac_PolicyGroupInfo.class.getSimpleName();

    /**
     * Parsed from the intent first, then replaced by any non-null policy the presenter returns.
     * Its id drives each detail request, and its name, dates and notes fill the header.
     */
    private Policy policyInfo;

    private RefreshLayout refreshLayout;
    private ExpandableListView listView;

    private View headerView;

    private PolicyGroupAdapter adapter;

    /**
     * Backing data for the adapter, which reads this list directly. It is cleared and refilled on
     * each successful load, so adapter.notifyDataSetChanged must follow every change.
     */
    private List<PolicyGroup> policies = new ArrayList<>();

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        // The group position indexes policies and the child position indexes that group's line
        // list, the same path getChildView uses to fill the row.
        PolicyLine line = adapter.getChildItem(groupPosition, childPosition);
        // 保险条约
        IntentNavigator.openNoteList(this, "", line.getNoteList());
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {

        // 消费分组点击, 使分组保持展开
        return true;
    }

    /**
     * The answer arrives in showPolicyDetail, which also ends the refresh animation started here.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((PolicyDetailPresenterImpl)presenter).requestPolicyDetail(policyInfo.getId());
    }

    @Override
    protected void initViews() {

        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_policy_group_info_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = (ExpandableListView) findViewById(R.id.ac_policy_group_info_list_lv);

        // Must run after refreshLayout and listView are looked up, because initFromIntent builds
        // the list and starts the refresh through them.
        initFromIntent(getIntent());
    }

    @Override
    public void showPolicyDetail(int e, String msg, Policy policy, List<PolicyGroup> groups) {
        // Ends the refresh indicator before branching, so it stops on both failure and success.
        refreshLayout.finishRefresh();
        // Any nonzero code counts as failure. For example, e=1 with an empty msg shows the load
        // and failed strings joined in the tip layout and hides the list. The old adapter data is
        // left as it was.
        if(0 != e) {
            if(TextUtils.isEmpty(msg)) {
                msg = getString(R.string.load) + getString(R.string.failed);
            }
            EmptyViewHelper.showEmptyTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, msg);
            listView.setVisibility(View.GONE);
            return;
        }
        // A null policy keeps the previous one, so bindHeader still has data to show.
        if(null != policy) {
            this.policyInfo = policy;
        }

        policies.clear();
        // Null or empty groups leave the list empty, and only the header is shown.
        if(null != groups &&  groups.size() > 0) {
            policies.addAll(groups);
        }
        adapter.notifyDataSetChanged();
        // Runs after policyInfo may have been replaced, so the header shows the latest name and
        // dates.
        bindHeader();
        // Runs after notifyDataSetChanged so the list view's item count already reflects the new
        // groups.
        expandAllGroups();

        // After the first successful load, pull-to-refresh is turned off and only over-scroll
        // dragging stays. The detail is therefore loaded once per screen.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);

        // Hides any tip left by an earlier failed load.
        findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected Releasable createPresenter() {
        return createPolicyPresenter();
    }

    /**
     * onRefresh casts presenter to PolicyDetailPresenterImpl, so the presenter built here must
     * stay of that type.
     */
    protected PolicyDetailPresenterImpl createPolicyPresenter() {
        return new PolicyDetailPresenterImpl(this);
    }

    /**
     * Closes the screen when the intent is missing, the "Info" extra is empty, or parsing gives
     * null. Only a parsed policy leads on to building the list and requesting data.
     */
    private void initFromIntent(Intent i) {
        if(null == i) {
            finish();
            return;
        }
        String info = i.getStringExtra("Info");
        if(TextUtils.isEmpty(info)) {
            ToastHelper.showToast("Error: policy info dismiss! ", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // 获取保单信息
        policyInfo = com.alibaba.fastjson.JSON.parseObject(info, Policy.class);
        if(null == policyInfo) {
            ToastHelper.showToast("Error: policy info error!", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // 显示
        initList();
        // 请求数据
        refreshLayout.autoRefresh();
    }

    private void initList() {
        headerView = LayoutInflater.from(this).inflate(R.layout.ad_policy_group_info_list_header, null);
        // The header is added before setAdapter and marked not selectable. It counts as a header
        // row, which expandAllGroups subtracts.
        listView.addHeaderView(headerView, null, false);
        adapter = new PolicyGroupAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
    }

    /**
     * Takes the list's item count minus header and footer rows as the number of positions to
     * expand. For example, one header and three collapsed groups give 4 − 1 = 3, so groups 0, 1
     * and 2 are expanded.
     */
    private void expandAllGroups() {
        int count = listView.getCount();
        count -= listView.getHeaderViewsCount();
        count -= listView.getFooterViewsCount();
        for(int i=0;i<count;i++) {
            listView.expandGroup(i);
        }
    }

    private void bindHeader() {
        ((TextView)headerView.findViewById(R.id.ad_policy_group_info_list_header_name_tv)).setText(policyInfo.getName());
        ((TextView)headerView.findViewById(R.id.ad_policy_group_info_list_header_period_tv)).setText(new StringBuilder().append(DateUtils.formatDate(policyInfo.getStartDate(), "yyyy-MM-dd")).append("")
                .append(DateUtils.formatDate(policyInfo.getEndDate(), "yyyy-MM-dd")).toString());

        // The listener is replaced on each bind and reads policyInfo when clicked, so it opens the
        // notes of the latest policy.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentNavigator.openNoteList(Ac_PolicyGroupInfo.this, "", policyInfo.getNoteList());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; any other id is ignored.
        int id = v.getId();
        if(R.id.ac_back_btn == id) {
            onBackPressed();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_policy_group_info);
    }

    /**
     * Maps policies to groups and each group's PolicyLine list to children. It holds the activity
     * only weakly, and it reports no groups once the activity is collected or finishing.
     */
    static final class PolicyGroupAdapter extends BaseExpandableListAdapter {

        private final WeakReference<Ac_PolicyGroupInfo> infoRef;

        PolicyGroupAdapter(Ac_PolicyGroupInfo info) {
            this.infoRef = new WeakReference<>(info);
        }

        public PolicyLine getChildItem(int groupPosition, int childPosition) {
            PolicyGroup group = getGroupItem(groupPosition);
            // getChildrenCount reports 0 when the line list is null, so the list view asks for no
            // children of such a group.
            return group.getPolicyLineList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids come from the item's hashCode, and hasStableIds declares them
            // stable.
            return getChildItem(groupPosition, childPosition).hashCode();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder;
            // Inflates a row and attaches a holder only when no recycled view is given. Otherwise
            // it reuses the holder from the tag, so the views are looked up once per row view.
            if(null == convertView) {
                // 布局转换..
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_policy_group_info_list_child, null);
                viewHolder = new ChildViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            PolicyLine line = getChildItem(groupPosition, childPosition);
            // 数据填充...
            viewHolder.nameText.setText(line.getName());
            viewHolder.priceText.setText(line.getPaid());

            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            PolicyGroup group = getGroupItem(groupPosition);
            return null == group.getPolicyLineList() ? 0 : group.getPolicyLineList().size();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public PolicyGroup getGroupItem(int groupPosition) {
            Ac_PolicyGroupInfo info = infoRef.get();
            // Yields null once the activity has been collected or is finishing, instead of reading
            // its list.
            if(null == info || info.isFinishing()) {
                return null;
            }
            return info.policies.get(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public int getGroupCount() {
            Ac_PolicyGroupInfo info = infoRef.get();
            // Reports zero groups when the activity is unavailable, so the list shows only its
            // header.
            return null == info || info.isFinishing() || null == info.policies ? 0 : info.policies.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return getGroupItem(groupPosition).hashCode();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder;
            if(null == convertView) {
                // 布局转换
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_policy_group_info_list_group, null);
                viewHolder = new GroupViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            PolicyGroup group = getGroupItem(groupPosition);
            // 类型名称
            viewHolder.typeNameText.setText(group.getName());

            return convertView;
        }
    }

    /**
     * Caches the group title view found once when the group row is inflated.
     */
    static final class GroupViewHolder {
        TextView typeNameText;
        GroupViewHolder(View v) {
            typeNameText = (TextView) v.findViewById(R.id.ad_policy_group_info_list_group_item_type_name_tv);
        }
    }

    /**
     * Caches the name and paid-amount views of a child row.
     */
    static final class ChildViewHolder {
        TextView nameText;
        TextView priceText;
        ChildViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.ad_policy_group_info_list_child_item_name_tv);
            priceText = (TextView) v.findViewById(R.id.ad_policy_group_info_list_child_item_price_tv);
        }
    }
}
