/*
 * Shows one insurance claim passed in as JSON under the intent extra "Info". The screen has a
 * non-selectable header with the claim number, insured person, bank account and the applied and
 * paid totals, followed by a two-level list whose groups are all expanded. bindClaim builds the
 * groups list: a fee group (type 0) and a duty group (type 1), each added only when its source
 * list is non-empty. ClaimAdapter reads that list back through a weak reference to the activity,
 * and tapping a row's detail view opens the fee or duty detail screen with the patient name and
 * that row's item. Amounts are rounded half-up to two places and shown as "0.00" when absent.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.gardedor.define.activity.SwipeBackActivity;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.bean.FeeDetail;
import com.gardedor.define.bean.PayDetail;
import com.quarinix.app.R;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnGroupClickListener so the activity can be set on its own list in bindClaim and take
 * every group tap.
 */
public final class Ac_ClaimDetail extends SwipeBackActivity implements ExpandableListView.OnGroupClickListener {

    private RefreshLayout refreshLayout;

    private ExpandableListView listView;

    /**
     * Parsed from the "Info" extra in loadClaim and read later by the adapter's row click
     * listeners for the patient name.
     */
    private Claim claim;

    /**
     * Sections in display order, with the fee group first when present. Built once in bindClaim
     * and read by ClaimAdapter through activity.groups; until then it is null and getGroupCount
     * reports 0.
     */
    private List<ClaimGroup> groups;

    private ClaimAdapter adapter;

    private final String TAG = Ac_ClaimDetail.class.getSimpleName();

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, in initViews; any other id passes
        // through with no action.
        int resId = v.getId();
        if (R.id.ac_back_btn == resId) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_claim_detail);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {
        // These lookups resolve against the ac_claim_detail layout set in onCreate.
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        ((TextView) findViewById(R.id.ac_claim_detail_title_tv)).setText("赔付详情");

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_claim_detail_refresh_layout);
        // Refresh is disabled because nothing is reloaded on this screen, while over-scroll drag
        // is left on for the bounce effect.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);

        listView = (ExpandableListView) findViewById(R.id.ac_claim_detail_lv);

        loadClaim(getIntent());
    }

    /**
     * A null intent finishes silently. An empty "Info" extra, or JSON that parses to null, shows a
     * short toast and finishes. Only a parsed claim reaches bindClaim, and the early return there
     * skips the toast path.
     */
    private void loadClaim(Intent intent) {
        if (null == intent){
            finish();
            return;
        }
        String info = intent.getStringExtra("Info");
        String toastText = null;
        if (TextUtils.isEmpty(info)) {
            toastText = "Error: claim info dismiss! ";
        } else {
            claim = JSON.parseObject(info, Claim.class);
            if (null != claim) {
                bindClaim();
                return;
            }
            toastText = "Error: claim info error! ";
        }
        ToastHelper.showToast(toastText, Toast.LENGTH_SHORT);
        finish();
    }

    private void bindClaim() {

        // One formatter is shared by the header and the rows. Each value is first rounded half-up
        // to two places, then the "0.00" pattern forces two decimals; for example, 12.345 becomes
        // "12.35" and 7.5 becomes "7.50".
        DecimalFormat df2 = new DecimalFormat("0.00");
        listView.setOnGroupClickListener(this);
        //list view header
        View headerView = LayoutInflater.from(this).inflate(R.layout.ad_claim_detail_list_header, null);
        TextView tv = (TextView) headerView.findViewById(R.id.ad_claim_detail_list_header_number_tv);
        tv.setText(claim.getNumber());
        tv = (TextView) headerView.findViewById(R.id.ad_claim_detail_list_header_insurant_tv);
        // A missing patient, bank account or bank object shows as empty text instead of being
        // dereferenced.
        tv.setText(null == claim.getPatient() ? "" : claim.getPatient().getName());
        tv = (TextView) headerView.findViewById(R.id.ad_claim_detail_list_header_credit_card_bank_tv);
        tv.setText(null == claim.getUserBank() || null == claim.getUserBank().getBank() ? "" : claim.getUserBank().getBank().getName());
        tv = (TextView) headerView.findViewById(R.id.ad_claim_detail_list_header_credit_card_number_and_holder_tv);
        // Account number and holder name share one line, separated by a fixed run of spaces.
        // Without a bank record the builder stays empty, so the view shows nothing.
        StringBuilder sb = new StringBuilder();
        if (null != claim.getUserBank()) {
            sb.append(claim.getUserBank().getBankNumber());
            sb.append("        ");
            sb.append(claim.getUserBank().getUserName());
        }
        tv.setText(sb);
        tv = (TextView) headerView.findViewById(R.id.ad_claim_detail_list_header_apply_amount_tv);
        tv.setText(null == claim.getTotalPay() ? "0.00" : df2.format(claim.getTotalPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
        tv = (TextView) headerView.findViewById(R.id.ad_claim_detail_list_header_claim_amount_tv);
        tv.setText(null == claim.getRealTotalPay() ? "0.00" : df2.format(claim.getRealTotalPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
        // The header is added before setAdapter, which older platform versions require. The false
        // flag makes it non-selectable, and it counts as a header view in the expand loop below.
        listView.addHeaderView(headerView, null, false);
        // Only non-empty source lists produce a group, so the list may hold zero, one or two
        // groups. Type 0 marks fee rows and type 1 duty rows, and each group carries its section
        // title and three column headings.
        groups = new ArrayList<>();
        if (null != claim.getFeeList() && claim.getFeeList().size() > 0) {
            ClaimGroup group = new ClaimGroup();
            group.setType(0);
            group.setTitle("索赔明细（单位：元）");
            group.setColumn1Title("就诊日期");
            group.setColumn2Title("就诊医院");
            group.setColumn3Title("申请金额");
            group.setFeeList(claim.getFeeList());
            groups.add(group);
        }
        if (null != claim.getDutyList() && claim.getDutyList().size() > 0) {
            ClaimGroup group = new ClaimGroup();
            group.setType(1);
            group.setTitle("赔付金额（单位：元）");
            group.setColumn1Title("险种名称");
            group.setColumn2Title("保险责任");
            group.setColumn3Title("赔付金额");
            group.setDutyList(claim.getDutyList());
            groups.add(group);
        }
        // The adapter gets the same formatter, so row amounts are formatted exactly like the
        // header totals.
        adapter = new ClaimAdapter(this, df2);
        listView.setAdapter(adapter);
        // Right after setAdapter every group is collapsed, so the flat count is the number of
        // groups plus the headers. For example, two groups and one header give 3 - 1 - 0 = 2, so
        // groups 0 and 1 are expanded. The count is taken once, before the loop, because each
        // expansion adds that group's children to getCount.
        int count = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // returning true consumes the click, so groups cannot be collapsed
        return true;
    }

    /**
     * Serves groups and rows from the activity's groups list. It holds the activity only weakly,
     * and every data lookup returns null or 0 once the activity is collected or finishing.
     */
    final static class ClaimAdapter extends BaseExpandableListAdapter {

        final WeakReference<Ac_ClaimDetail> activityRef;

        DecimalFormat format;

        ClaimAdapter(Ac_ClaimDetail activity, DecimalFormat df) {
            this.activityRef = new WeakReference<Ac_ClaimDetail>(activity);
            this.format = df;
        }

        /**
         * Returns null when the activity is gone or finishing. Otherwise it indexes groups
         * directly, so the position must be within the list's size.
         */
        public ClaimGroup getGroupItem(int groupPosition) {
            Ac_ClaimDetail activity = activityRef.get();
            if (null == activity || activity.isFinishing()){
                return null;
            }
            return activity.groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            ClaimGroup group = getGroupItem(groupPosition);
            if (null == group){
                return null;
            }
            List childList;
            if (group.getType() == 0){
                childList = group.getFeeList();
            } else if (1 == group.getType()){
                childList = group.getDutyList();
            } else {
                return null;
            }

            return childList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids come from the child's hashCode, or 0 when there is no child; hasStableIds below
            // reports these ids as stable.
            Object child = getChild(groupPosition, childPosition);
            return null == child ? 0 : child.hashCode();
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ClaimGroup group = getGroupItem(groupPosition);
            View child = convertView;
            // Fee row: a new view is inflated and tagged with a fresh holder only when no recycled
            // view is passed in; the row then shows the visit date, hospital and applied amount.
            if (group.getType() == 0){
                FeeChildHolder childHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_claim_detail_list_fee_child, null);
                    // The row is inflated without a parent, so explicit list layout params give it
                    // full width and wrapped height.
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    child = convertView;
                    child.setLayoutParams(lp);
                    childHolder = new FeeChildHolder(convertView);
                    convertView.setTag(childHolder);
                } else {
                    childHolder = (FeeChildHolder) convertView.getTag();
                }
                final FeeDetail fee = (FeeDetail) getChild(groupPosition, childPosition);
                childHolder.dateView.setText(fee.getVisitDate());
                childHolder.hospitalView.setText(fee.getHospitalName());
                childHolder.amountView.setText(null == fee.getTotalPay() ? "0.00" : format.format(fee.getTotalPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                // The listener is replaced on every bind, so a recycled row always opens the fee
                // it currently shows. It rechecks that the activity is alive before navigating and
                // passes the patient name, or an empty string when there is no patient.
                childHolder.detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Ac_ClaimDetail activity = activityRef.get();
                        if (null != activity && !activity.isFinishing()) {
                            IntentNavigator.openClaimFeeDetail(activity, activity.claim.getPatient() == null ? "" : activity.claim.getPatient().getName(), fee);
                        }
                    }
                });
            }
            // Duty row: the same three columns show the coverage name, the duty name and the
            // actual payout.
            if (1 == group.getType()){
                FeeChildHolder childHolder;
                if (child == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_claim_detail_list_fee_child, null);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    child = convertView;
                    child.setLayoutParams(lp);
                    childHolder = new FeeChildHolder(convertView);
                    convertView.setTag(childHolder);
                } else {
                    childHolder = (FeeChildHolder) convertView.getTag();
                }
                // The cast matches the type-1 list that getChild selects, which holds PayDetail
                // items.
                final PayDetail duty = (PayDetail) getChild(groupPosition, childPosition);
                childHolder.dateView.setText(duty.getRiskName());
                childHolder.hospitalView.setText(duty.getDutyName());
                childHolder.amountView.setText(null == duty.getRealTotalPay() ? "0.00" : format.format(duty.getRealTotalPay().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                // Opens the duty detail screen for the duty bound to this row, with the same
                // patient-name fallback as fee rows.
                childHolder.detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Ac_ClaimDetail activity = activityRef.get();
                        if (null != activity && !activity.isFinishing()) {
                            IntentNavigator.openClaimDutyDetail(activity, activity.claim.getPatient() == null ? "" : activity.claim.getPatient().getName(), duty);
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ClaimGroup group = getGroupItem(groupPosition);
            if (null == group){
                return 0;
            }
            if (group.getType() == 0){
                return group.getFeeList() != null ? group.getFeeList().size() : 0;
            }else if (1 == group.getType()){
                return group.getDutyList() != null ? group.getDutyList().size() : 0;
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Once the activity is finishing this reports 0 groups, so the list shows nothing
            // instead of reading groups from a closing screen.
            Ac_ClaimDetail activity = activityRef.get();
            if (null == activity || activity.isFinishing()){
                return 0;
            }
            return null != activity.groups ? activity.groups.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            ClaimGroup group = getGroupItem(groupPosition);
            return null == group ? 0 : group.hashCode();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_claim_detail_list_group, null);
                groupHolder = new GroupHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            ClaimGroup group = getGroupItem(groupPosition);
            groupHolder.nameView.setText(group.getTitle());
            groupHolder.column1View.setText(group.getColumn1Title());
            groupHolder.column2View.setText(group.getColumn2Title());
            groupHolder.column3View.setText(group.getColumn3Title());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Caches the four text views of a child row. Duty rows use it too, with the coverage and duty
     * names placed in the date and hospital slots.
     */
    final static class FeeChildHolder{
        TextView dateView;
        TextView hospitalView;
        TextView amountView;
        TextView detailView;

        FeeChildHolder(View view){
            dateView = (TextView) view.findViewById(R.id.ad_claim_detail_list_fee_child_visit_date_tv);
            hospitalView = (TextView) view.findViewById(R.id.ad_claim_detail_list_fee_child_visit_hospital_tv);
            amountView = (TextView) view.findViewById(R.id.ad_claim_detail_list_fee_child_apply_amount_tv);
            detailView = (TextView) view.findViewById(R.id.ad_claim_detail_list_fee_child_detail_tv);
        }
    }

    /**
     * Caches the title view and the three column-heading views of a group row.
     */
    final static class GroupHolder{
        TextView nameView;
        TextView column1View;
        TextView column2View;
        TextView column3View;

        GroupHolder(View view){
            nameView = (TextView) view.findViewById(R.id.ad_claim_detail_list_group_name_tv);
            column1View = (TextView) view.findViewById(R.id.ad_claim_detail_list_group_column_1_tv);
            column2View = (TextView) view.findViewById(R.id.ad_claim_detail_list_group_column_2_tv);
            column3View = (TextView) view.findViewById(R.id.ad_claim_detail_list_group_column_3_tv);
        }

    }

    /**
     * Holds one list section, filled in bindClaim and read through the adapter. Only the list that
     * matches the type is set; the other stays null.
     */
    class ClaimGroup{
        private int type;//0 FEE 1 DUTY
        private String title;
        private String column1Title;
        private String column2Title;
        private String column3Title;
        private List<FeeDetail> feeList;
        private List<PayDetail> dutyList;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getColumn1Title() {
            return column1Title;
        }

        public void setColumn1Title(String column1Title) {
            this.column1Title = column1Title;
        }

        public String getColumn2Title() {
            return column2Title;
        }

        public void setColumn2Title(String column2Title) {
            this.column2Title = column2Title;
        }

        public String getColumn3Title() {
            return column3Title;
        }

        public void setColumn3Title(String column3Title) {
            this.column3Title = column3Title;
        }

        public List<FeeDetail> getFeeList() {
            return feeList;
        }

        public void setFeeList(List<FeeDetail> feeList) {
            this.feeList = feeList;
        }

        public List<PayDetail> getDutyList() {
            return dutyList;
        }

        public void setDutyList(List<PayDetail> dutyList) {
            this.dutyList = dutyList;
        }
    }

}
