/*
 * Lists the user's severe inquiries in a pull-to-refresh list, loading them through a presenter
 * and showing either rows or an empty-state tip. Creating the view starts an automatic refresh,
 * which asks the presenter to refresh. The presenter answers through onSevereListResult, which
 * refills the inquiries list that the adapter reads through a weak reference. Each row shows the
 * order name with an unread badge, the inquiry text and a relative update time, and tapping a row
 * opens that inquiry's message screen.
 */
package com.quarinix.app.claim2;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.badge.BadgeTextView;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.util.DateUtils;
import com.gardedor.define.base.BasePresenterFragment;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.BasePresenter;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_InquiryHistory;
import com.quarinix.app.inquiry.InquiryHistoryPresenter;
import com.quarinix.app.inquiry.SevereListCallback;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SevereInquiryFragment extends BasePresenterFragment implements SevereListCallback, OnRefreshListener {
    private final String tag = SevereInquiryFragment.class.getSimpleName();

    /**
     * The adapter reads this exact instance, so it is cleared and refilled in place on every
     * result.
     */
    private List<InquirySevere> inquiries = new ArrayList<>();

    private View rootView;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SevereInquiryAdapter adapter;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected InquiryHistoryPresenter newPresenter() {
        return new InquiryHistoryPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_my_severe_inquiry, container, false);

        refreshLayout = rootView.findViewById(R.id.fg_my_severe_inquiry_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.fg_my_severe_inquiry_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getColor(getActivity(), R.color.divider),
                getResources().getDimensionPixelSize(R.dimen.divider_size_xs)));

        // Create adapter
        adapter = new SevereInquiryAdapter(this);
        recyclerView.setAdapter(adapter);

        // Start the first load through the refresh layout
        refreshLayout.autoRefresh();

        return rootView;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((InquiryHistoryPresenter) presenter).refresh();
    }

    @Override
    public void onSevereListResult(int resultCode, String msg, List<InquirySevere> results) {
        // The spinner is stopped first, so it ends on every outcome.
        refreshLayout.finishRefresh();

        inquiries.clear();
        if (results != null && results.size() > 0) {
            inquiries.addAll(results);
            adapter.notifyDataSetChanged();

            // A non-zero code that still carries rows shows msg as a toast and keeps the list
            // visible.
            if (0 != resultCode) {
                ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
            }

            rootView.findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // A zero code with no rows means nothing was found, so the no-data text is shown. Any
            // other code keeps the presenter's msg, and retry is offered in both cases.
            if (0 == resultCode) {
                msg = getString(R.string.no_data);
            }

            FrameLayout tipLayout = rootView.findViewById(R.id.tip_layout_in_ac);
            EmptyViewHelper.show(tipLayout, true, msg);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads without the pull spinner; the result still arrives through onSevereListResult.
     */
    public void refreshData() {
        ((InquiryHistoryPresenter) presenter).refresh();
    }

    /**
     * Each method returns zero or does nothing once the weakly held fragment is gone or detached.
     */
    static final class SevereInquiryAdapter extends RecyclerView.Adapter<SevereInquiryViewHolder> {
        private final WeakReference<SevereInquiryFragment> fragmentRef;

        SevereInquiryAdapter(SevereInquiryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public int getItemCount() {
            SevereInquiryFragment fragment = fragmentRef.get();
            if (null == fragment || fragment.isDetached()) {
                return 0;
            }

            return fragment.inquiries.size();
        }

        @Override
        public SevereInquiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(SevereInquiryViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(SevereInquiryViewHolder holder, int position) {
            SevereInquiryFragment fragment = fragmentRef.get();
            if (null == fragment || fragment.isDetached()) {
                return;
            }

            InquirySevere item = fragment.inquiries.get(position);

            // With no order attached, the name shows the fixed pending label instead.
            holder.nameView.setText(null == item.getOrder() ? "待回复" : item.getOrder().getName());
            // The unread badge is drawn on the name view itself and hidden when the count is zero
            // or below.
            if (item.getUnReadCount() > 0) {
                holder.nameView.setCount(item.getUnReadCount());
                holder.nameView.setShowWhenEmpty(true);
            } else {
                holder.nameView.setCount(0);
                holder.nameView.setShowWhenEmpty(false);
            }

            holder.inquiryTextView.setText(item.getInquiryText());
            holder.lastUpdateView.setText(DateUtils.formatSmartDate(item.getLastupdate()));
            // The listener is replaced on each bind, so a recycled row opens the inquiry it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openSevereInquiryMessage((Ac_InquiryHistory)fragment.getActivity(), item);
                }
            });
        }

        public SevereInquiryViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_severe_inquiry_history_list_item, null);
            // The row is inflated without a parent, so full width and wrapped height are set
            // explicitly.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);

            return new SevereInquiryViewHolder(view);
        }
    }

    static final class SevereInquiryViewHolder extends RecyclerView.ViewHolder {
        BadgeTextView nameView;
        TextView inquiryTextView;
        TextView statusView;
        TextView lastUpdateView;

        public SevereInquiryViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.ad_severe_inquiry_history_list_item_name_tv);
            inquiryTextView = itemView.findViewById(R.id.ad_severe_inquiry_history_list_item_inquiry_text_tv);
            statusView = itemView.findViewById(R.id.ad_severe_inquiry_history_list_item_status_tv);
            lastUpdateView = itemView.findViewById(R.id.ad_severe_inquiry_history_list_item_last_update_tv);
        }
    }
}
