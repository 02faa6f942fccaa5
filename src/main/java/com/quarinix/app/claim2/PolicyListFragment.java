/*
 * Shows a vertical list of insurance policies that are handed in from outside, and switches
 * between that list and an empty-state tip view. After the view exists, the host receives the
 * fragment's "Type" argument through the callback and then pushes results in through showPolicies.
 * The adapter reads the fragment's policies list directly through a weak reference, so that list
 * is the state the two share. Each row's layout and holder class are chosen by the policy's type
 * code: 2 gives the group layout and any other value gives the individual one. Tapping a row opens
 * the matching detail screen.
 */
package com.quarinix.app.claim2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.util.DateUtils;
import com.gardedor.define.bean.Policy;
import com.gardedor.define.help.EmptyViewHelper;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_PolicyList;
import com.quarinix.app.common.StringCallback;
import com.quarinix.app.navigation.IntentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PolicyListFragment extends Fragment {
    private final String tag = PolicyListFragment.class.getSimpleName();
    /**
     * Read from the "Type" argument in onCreateView and reported to the callback in onViewCreated;
     * it stays null if the argument bundle is missing.
     */
    private String type;
    /**
     * Must be set before onViewCreated runs, otherwise the type is never reported to the host.
     */
    private StringCallback callback;

    /**
     * The adapter reads this exact instance on every call, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<Policy> policies = new ArrayList<>();

    private View rootView;
    private RecyclerView recyclerView;
    private PolicyListAdapter adapter;

    /**
     * Assumes the adapter exists, which holds only after onCreateView ran with a non-empty Type
     * argument.
     */
    public void clearPolicies() {
        policies.clear();
        adapter.notifyDataSetChanged();
    }

    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing until the adapter exists, so results that arrive before the view is built, or
     * when Type was missing, are dropped. The given list's elements are copied, so later changes
     * to the caller's list do not reach the adapter.
     */
    public void showPolicies(List<Policy> policies, String msg) {
        if (null == adapter) {
            return;
        }

        this.policies.clear();
        if (policies != null && policies.size() > 0) {
            this.policies.addAll(policies);
        }

        // Empty result: a non-empty msg is shown with a retry option, while an empty msg falls
        // back to the no-data text without retry. For example, (empty list, "timeout") shows
        // "timeout" with retry, and (null, null) shows no-data without retry.
        if (null == this.policies || 0 == this.policies.size()) {
            boolean showRetry = true;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.no_data);
                showRetry = false;
            }

            FrameLayout tipLayout = rootView.findViewById(R.id.tip_layout_in_ac);
            EmptyViewHelper.show(tipLayout, showRetry, msg);
            recyclerView.setVisibility(View.GONE);
        } else {
            // With rows present, a non-empty msg is still shown as a short toast next to the list.
            if (!TextUtils.isEmpty(msg)) {
                ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
            }

            rootView.findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Runs in both branches so the adapter matches the list that was just cleared or refilled,
        // even while the list is hidden.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_policy_list, container, false);

        Bundle args = getArguments();
        if (null != args) {
            type = args.getString("Type");
            // A missing or empty Type finishes the host activity and leaves recyclerView and
            // adapter null, which turns showPolicies into a no-op.
            if (TextUtils.isEmpty(type)) {
                getActivity().finish();
            } else {
                recyclerView = rootView.findViewById(R.id.fg_policy_list_lv);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                adapter = new PolicyListAdapter(this);
                recyclerView.setAdapter(adapter);
            }
        } else {
            getActivity().finish();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hands the type to the host once the view exists; the host is expected to load data and
        // call showPolicies.
        if (null != callback) {
            callback.onResult(type);
        }
    }

    /**
     * Holds the views common to both row layouts; subclasses add layout-specific views.
     */
    static class PolicyViewHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView nameView;
        TextView periodView;
        TextView statusView;
        View contentLayout;

        PolicyViewHolder(View itemView) {
            super(itemView);

            typeView = itemView.findViewById(R.id.ad_policy_list_item_type_tv);
            nameView = itemView.findViewById(R.id.ad_policy_list_item_name_tv);
            periodView = itemView.findViewById(R.id.ad_policy_list_item_period_tv);
            statusView = itemView.findViewById(R.id.ad_policy_list_item_status_tv);
            contentLayout = itemView.findViewById(R.id.ad_policy_list_item_content_layout);
        }
    }

    static final class PolicyListAdapter extends RecyclerView.Adapter<PolicyViewHolder> {
        /**
         * Weak, so the adapter does not keep the fragment alive; every method returns zero or does
         * nothing once the fragment is gone or detached.
         */
        final WeakReference<PolicyListFragment> fragmentRef;

        PolicyListAdapter(PolicyListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public int getItemCount() {
            PolicyListFragment fragment = fragmentRef.get();
            if (null == fragment || fragment.isDetached()) {
                return 0;
            }

            List<Policy> policies = fragment.policies;
            if (null == policies) {
                return 0;
            }

            return policies.size();
        }

        /**
         * The view type is the policy's own type code. createItemHolder maps 2 to the group holder
         * and every other value, including -1 here, to the individual holder.
         */
        @Override
        public int getItemViewType(int position) {
            PolicyListFragment fragment = fragmentRef.get();
            if (null == fragment || fragment.isDetached()) {
                return -1;
            }

            List<Policy> policies = fragment.policies;
            if (null == policies) {
                return -1;
            }

            Policy policy = policies.get(position);

            return policy.getType();
        }

        @Override
        public PolicyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PolicyViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(PolicyViewHolder holder, int position) {
            final PolicyListFragment fragment = fragmentRef.get();
            if (null == fragment || fragment.isDetached()) {
                return;
            }

            List<Policy> policies = fragment.policies;
            if (null == policies) {
                return;
            }

            final Policy policy = policies.get(position);

            holder.nameView.setText(policy.getName());
            // The period line formats the start and end dates as yyyy-MM-dd, joined by the fixed
            // label text.
            holder.periodView.setText("保险期限："
                    + DateUtils.formatDate(policy.getStartDate(), "yyyy-MM-dd")
                    + "至"
                    + DateUtils.formatDate(policy.getEndDate(), "yyyy-MM-dd"));
            holder.statusView.setText(policy.isValid() ? "保障中" : "已终止");

            View.OnClickListener listener;
            // Type 2 is a group policy, anything else an individual one
            if (2 == policy.getType()) {
                if (policy.isShowType()) {
                    holder.typeView.setText("团体保单");
                    holder.typeView.setVisibility(View.VISIBLE);
                } else {
                    holder.typeView.setText("");
                    holder.typeView.setVisibility(View.GONE);
                }

                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentNavigator.openPolicyGroupInfo((Ac_PolicyList)fragment.getActivity(), policy);
                    }
                };
            } else {
                if (policy.isShowType()) {
                    holder.typeView.setText("个人保单");
                    holder.typeView.setVisibility(View.VISIBLE);
                } else {
                    holder.typeView.setText("");
                    holder.typeView.setVisibility(View.GONE);
                }

                // This cast relies on getItemViewType having returned the same non-2 code, so
                // createItemHolder built an IndividualPolicyViewHolder for this position.
                IndividualPolicyViewHolder individualHolder = (IndividualPolicyViewHolder)holder;
                individualHolder.insurerView.setText(policy.getInsurerName());
                individualHolder.policyNumberView.setText(policy.getPolicyId());

                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentNavigator.openPolicyIndividualInfo((Ac_PolicyList)fragment.getActivity(), policy);
                    }
                };
            }

            // The listener is replaced on each bind, so a recycled row opens the policy it now
            // shows rather than the one it showed before.
            holder.contentLayout.setOnClickListener(listener);
        }

        public PolicyViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view;
            PolicyViewHolder viewHolder;

            // The row is inflated without a parent, which drops the root's XML layout params, so
            // full width and wrapped height are set explicitly here.
            if (2 == viewType) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_policy_list_group_item, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));

                viewHolder = new GroupPolicyViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_policy_list_individual_item, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));

                viewHolder = new IndividualPolicyViewHolder(view);
            }

            return viewHolder;
        }
    }

    /**
     * Adds no views; it exists only as the holder type for the group layout.
     */
    static final class GroupPolicyViewHolder extends PolicyViewHolder {
        GroupPolicyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the insurer and policy number views, which are present only in the individual row
     * layout.
     */
    static final class IndividualPolicyViewHolder extends PolicyViewHolder {
        TextView insurerView;
        TextView policyNumberView;

        IndividualPolicyViewHolder(View itemView) {
            super(itemView);

            insurerView = itemView.findViewById(R.id.ad_policy_list_individual_item_insurer_tv);
            policyNumberView = itemView.findViewById(R.id.ad_policy_list_individual_item_policy_number_tv);
        }
    }
}
