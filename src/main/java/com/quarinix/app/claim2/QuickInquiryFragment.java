/*
 * Lists the user's quick inquiries in a pull-to-refresh list, loading them through a presenter and
 * showing either rows or an empty-state tip. Creating the view starts an automatic refresh, whose
 * listener asks the presenter to load. The presenter answers through onQuickListResult, which
 * refills the inquiries list that the adapter reads through a weak reference. Each row shows the
 * doctor's portrait with an unread badge, a status label, the inquiry text and a relative update
 * time, and tapping a row opens that inquiry's message screen.
 */
package com.quarinix.app.claim2;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.badge.BadgeSimpleDraweeView;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.util.DateUtils;
import com.gardedor.define.base.BasePresenterFragment;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.BasePresenter;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_InquiryHistory;
import com.quarinix.app.inquiry.QuickInquiryPresenter2;
import com.quarinix.app.inquiry.QuickListCallback;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class QuickInquiryFragment extends BasePresenterFragment implements QuickListCallback, OnRefreshListener {
    private final String tag = QuickInquiryFragment.class.getSimpleName();

    /**
     * The adapter reads this exact instance, so it is cleared and refilled in place on every
     * result.
     */
    private List<InquiryQuick> inquiries = new ArrayList<>();

    private View rootView;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private QuickInquiryAdapter adapter;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected QuickInquiryPresenter2 newPresenter() {
        return new QuickInquiryPresenter2(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_my_quick_inquiry, container, false);

        refreshLayout = rootView.findViewById(R.id.fg_my_quick_inquiry_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.fg_my_quick_inquiry_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The divider's colour and thickness come from app resources.
        recyclerView.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getColor(getActivity(), R.color.divider),
                getResources().getDimensionPixelSize(R.dimen.divider_size_xs)));

        // Create adapter
        adapter = new QuickInquiryAdapter(this);
        recyclerView.setAdapter(adapter);

        // Start the first load through the refresh layout
        refreshLayout.autoRefresh();

        return rootView;
    }

    /**
     * Called both for a pull gesture and for the autoRefresh started in onCreateView.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((QuickInquiryPresenter2) presenter).loadQuickInquiries();
    }

    @Override
    public void onQuickListResult(int resultCode, String msg, List<InquiryQuick> inquiryQuickList) {
        // The spinner is stopped first, so it ends on every outcome, whether success, failure or
        // empty.
        refreshLayout.finishRefresh();

        inquiries.clear();
        if (inquiryQuickList != null && inquiryQuickList.size() > 0) {
            inquiries.addAll(inquiryQuickList);
            adapter.notifyDataSetChanged();

            // A non-zero code that still carries rows shows msg as a toast and keeps the rows
            // visible.
            if (0 != resultCode) {
                ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
            }

            rootView.findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // A zero code with no rows means the load succeeded but found nothing, so the no-data
            // text replaces msg. Any other code keeps the presenter's msg. Retry is offered in
            // both cases; for example, (0, "", empty) shows no-data, and (-1, "timeout", null)
            // shows "timeout".
            if (0 == resultCode) {
                msg = getString(R.string.no_data);
            }

            FrameLayout tipLayout = rootView.findViewById(R.id.tip_layout_in_ac);
            EmptyViewHelper.show(tipLayout, true, msg);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads without the pull spinner; the result still arrives through onQuickListResult.
     */
    public void refreshData() {
        ((QuickInquiryPresenter2) presenter).loadQuickInquiries();
    }

    static final class QuickInquiryAdapter extends RecyclerView.Adapter<QuickInquiryViewHolder> {
        private final WeakReference<QuickInquiryFragment> fragmentRef;

        QuickInquiryAdapter(QuickInquiryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public int getItemCount() {
            QuickInquiryFragment fragment = fragmentRef.get();
            if (null == fragment || fragment.isDetached()) {
                return 0;
            }

            return fragment.inquiries.size();
        }

        @Override
        public QuickInquiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(QuickInquiryViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(QuickInquiryViewHolder holder, int position) {
            QuickInquiryFragment fragment = fragmentRef.get();
            if (null == fragment || fragment.isDetached()) {
                return;
            }

            InquiryQuick item = fragment.inquiries.get(position);

            // With no doctor assigned, the portrait is cleared and the name shows the fixed
            // pending label, so a recycled row does not keep a previous doctor.
            if (null != item.getDoctor()) {
                holder.portraitView.setImageURI(!TextUtils.isEmpty(item.getDoctor().getImgurl())
                        ? item.getDoctor().getImgurl()
                        : "");
                holder.doctorNameView.setText(item.getDoctor().getName());
            } else {
                holder.portraitView.setImageURI("");
                holder.doctorNameView.setText("待回复");
            }

            // The unread badge is drawn on the portrait and hidden when the count is zero or
            // below.
            if (item.getUnReadCount() > 0) {
                holder.portraitView.setCount(item.getUnReadCount());
                holder.portraitView.setShowWhenEmpty(true);
            } else {
                holder.portraitView.setCount(0);
                holder.portraitView.setShowWhenEmpty(false);
            }

            // The status stays blank when the item has none; an unknown code gets the fallback
            // label text passed to getLabelByCode.
            String statusLabel = "";
            if (!TextUtils.isEmpty(item.getStatus())) {
                statusLabel = BizEnums.QuestionStatus.getLabelByCode(
                        item.getStatus(), "状态异常");
            }
            holder.statusView.setText(statusLabel);

            holder.inquiryTextView.setText(item.getInquiryText());
            holder.lastUpdateView.setText(DateUtils.formatSmartDate(item.getLastupdate()));
            // The click listener is replaced on each bind, and the captured item opens its own
            // message screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openQuickInquiryMessage((Ac_InquiryHistory)fragment.getActivity(), item);
                }
            });
        }

        public QuickInquiryViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_quick_inquiry_history_list_item, null);
            // The row is inflated without a parent, so full width and wrapped height are set
            // explicitly.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);

            return new QuickInquiryViewHolder(view);
        }
    }

    static final class QuickInquiryViewHolder extends RecyclerView.ViewHolder {
        BadgeSimpleDraweeView portraitView;
        TextView doctorNameView;
        TextView inquiryTextView;
        TextView statusView;
        TextView lastUpdateView;

        public QuickInquiryViewHolder(View itemView) {
            super(itemView);

            portraitView = itemView.findViewById(R.id.ad_quick_inquiry_history_list_item_portrait_iv);
            doctorNameView = itemView.findViewById(R.id.ad_quick_inquiry_history_list_item_doctor_name_tv);
            inquiryTextView = itemView.findViewById(R.id.ad_quick_inquiry_history_list_item_inquiry_text_tv);
            statusView = itemView.findViewById(R.id.ad_quick_inquiry_history_list_item_status_tv);
            lastUpdateView = itemView.findViewById(R.id.ad_quick_inquiry_history_list_item_last_update_tv);
        }
    }
}
