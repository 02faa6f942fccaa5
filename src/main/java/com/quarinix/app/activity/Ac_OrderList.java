/*
 * Shows the user's orders in an expandable list where each order is a group, its items are
 * children, and the last child of each order carries the total, a status-labelled action button
 * and a delete button. A pull-to-refresh, or autoRefresh, asks the presenter to load orders. The
 * presenter answers through onOrdersLoaded, which refills orderList in place and expands every
 * group. The adapter reads that same list through a weak reference to the activity. Deletion runs
 * from a confirm dialog to the presenter and back through onStatus and onOrderDeleted. Two
 * event-bus subscriptions trigger a fresh load after payment or questionnaire submission; they are
 * registered in onCreate and removed in onDestroy.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.DialogHelper.ClickCallback;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.DateUtils;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.OrderItem;
import com.gardedor.define.bean.OrderList;
import com.gardedor.define.constant.BizEnums.PayStatus;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.presenter.order.OrderListListener;
import com.quarinix.app.presenter.order.OrderListPresenterImpl;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the group-click handler, the presenter's callback target and the refresh listener for
 * its own views.
 */
public final class Ac_OrderList
        extends SwipeBackPresenterActivity
        implements ExpandableListView.OnGroupClickListener, OrderListListener, OnRefreshListener {

    private final String className = Ac_OrderList.class.getSimpleName();

    private RefreshLayout refreshLayout;
    private ExpandableListView orderListView;
    private Ac_OrderList.OrderListAdapter orderAdapter;

    private View footerView;

    /**
     * The adapter keeps no copy of this list and reads it through the activity on every call, so
     * it is changed in place (cleared and refilled, or one entry removed) and each change must be
     * followed by notifyDataSetChanged.
     */
    private List<OrderList> orderList = new ArrayList<>();

    //---------------------------------------------------------

    private SingleListener<OrderList> paySucceedCallback = new SingleListener<OrderList>() {
        @Override
        public void onEvent(OrderList order) {
            // A null payload is ignored; any non-null order starts a full reload through
            // autoRefresh, which ends in onRefresh and the presenter's loadOrders.
            if (order == null) return;
            refreshLayout.autoRefresh();
        }
    };

    private SingleListener<Integer> questionnaireCallback = new SingleListener<Integer>() {
        @Override
        public void onEvent(Integer orderId) {
            // Only checked for null; the id itself is not used, because the whole list is
            // reloaded.
            if (orderId == null) return;
            refreshLayout.autoRefresh();
        }
    };

    //----------------------------------------------------------

    @Override
    protected Releasable createPresenter() {
        return createOrderPresenter();
    }

    protected OrderListPresenterImpl createOrderPresenter() {
        // The presenter receives this activity as its listener, so load and delete results come
        // back to onOrdersLoaded, onOrderDeleted and onStatus, which cast presenter back to this
        // type.
        return new OrderListPresenterImpl(this);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return Ac_OrderList.this;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ac_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both listeners are held in fields so that onDestroy can unregister the exact instances
        // registered here; each subscription matches on an event name and a payload type.
        EventBus.getInstance().registerSingle(new SingleSubscription<>("PaySucceed", OrderList.class,
                paySucceedCallback));
        EventBus.getInstance().registerSingle(new SingleSubscription<>("QuestionnaireSubmitted", Integer.class,
                questionnaireCallback));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_order_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous listeners reference this activity, so they are taken off the singleton bus
        // here to stop events from reaching a destroyed screen.
        EventBus.getInstance().unregisterSingle(paySucceedCallback);
        EventBus.getInstance().unregisterSingle(questionnaireCallback);
    }

    @Override
    protected void initViews() {
        // The activity is the click listener, and onClick reacts only to this back button.
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_order_list_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        orderListView = (ExpandableListView) findViewById(R.id.ac_order_list_lv);
        initListView();

        // Runs last because initFromIntent calls autoRefresh on refreshLayout, which needs the
        // listener, list view and adapter already set up.
        initFromIntent(getIntent());
    }

    private void initFromIntent(Intent intent) {
        // Without an intent there is no title or bundle to work from, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }
        String title = intent.getStringExtra("Title");
        ((TextView) findViewById(R.id.ac_order_list_title_tv)).setText(title);

        Bundle bundle = intent.getBundleExtra("Bundle");
        // May open the questionnaire screen before the first load, which still starts on the next
        // line.
        handleBundle(bundle);

        // Triggers the first load; results arrive in onOrdersLoaded.
        refreshLayout.autoRefresh();
    }

    private void initListView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.ad_list_footer_baseline, null);
        // The footer is added before setAdapter and passed false for isSelectable, so it cannot be
        // clicked like a row.
        orderListView.addFooterView(footerView, null, false);
        // Group clicks are consumed in onGroupClick, so groups cannot be collapsed by tapping.
        orderListView.setOnGroupClickListener(this);
        orderAdapter = new Ac_OrderList.OrderListAdapter(this);
        orderListView.setAdapter(orderAdapter);
    }

    private void handleBundle(Bundle bundle) {
        if (bundle == null) return;
        // Only bundle id 22 does anything: it forwards the bundle's Title and Id to the
        // questionnaire screen. A missing BundleId is read by getInt as 0 and falls through.
        int bundleId = bundle.getInt("BundleId");
        switch (bundleId) {
            case 22:
                String title = bundle.getString("Title");
                IntentNavigator.openQuestionnaire(this, title, bundle.getInt("Id"));
                break;
        }
    }

    //---------------------Instance classes--------------------------------------------------

    static final class OrderListAdapter extends BaseExpandableListAdapter {

        /**
         * The adapter is a static nested class and reaches the activity only through this weak
         * reference, so it does not keep the activity alive. Its accessors return null or 0 once
         * the activity is gone or finishing.
         */
        final WeakReference<Ac_OrderList> activityRef;

        OrderListAdapter(Ac_OrderList act) {
            activityRef = new WeakReference<Ac_OrderList>(act);
        }

        public OrderList getOrder(int position) {
            Ac_OrderList activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return null;
            // No bounds check: position must lie within orderList, which the list view ensures by
            // using getGroupCount.
            return activity.orderList.get(position);
        }

        public OrderItem getChildItem(int groupPosition, int childPosition) {
            // A null order or a null item list gives a child count of 0, so this check also keeps
            // the next line from dereferencing a null order.
            if (childPosition >= getChildrenCount(groupPosition)) return null;
            return getOrder(groupPosition).getOrderItem().get(childPosition);
        }

        @Override
        public int getGroupCount() {
            Ac_OrderList activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return 0;
            return activity.orderList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            OrderList o = getOrder(groupPosition);
            if (o == null || o.getOrderItem() == null) return 0;
            return o.getOrderItem().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getOrder(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            OrderList o = getOrder(groupPosition);
            // Ids come from hashCode, so, with hasStableIds true, an id stays the same only while
            // the same object stays in the list. A missing order or item gets id 0.
            return null == o ? 0 : o.hashCode();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            OrderItem item = getChildItem(groupPosition, childPosition);
            return null == item ? 0 : item.hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            Ac_OrderList.GroupViewHolder holder;
            // View-holder pattern: the holder is built once per inflated row and is found again on
            // recycled views through the tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.ad_order_list_group, null);
                holder = new Ac_OrderList.GroupViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            OrderList data = getOrder(groupPosition);
            if (data == null) return view;

            holder.nameText.setText(data.getName());
            // The order's creation date goes through DateUtils.formatSmartDate before display.
            holder.createDateText.setText(DateUtils.formatSmartDate(data.getCreatedate()));

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            Ac_OrderList.OrderItemViewHolder holder;
            if (view == null) {
                LayoutInflater adapterInflater = LayoutInflater.from(parent.getContext());
                view = adapterInflater.inflate(R.layout.ad_order_list_item, null);
                holder = new OrderItemViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (OrderItemViewHolder) view.getTag();
            }

            final Ac_OrderList activity = activityRef.get();
            // Once the activity is gone, the recycled view is returned without rebinding, since
            // string resources and navigation both need the activity.
            if (activity == null || activity.isFinishing()) return view;

            OrderItem item = getChildItem(groupPosition, childPosition);
            if (null == item) return view;

            holder.nameText.setText(item.getItemName());
            // When getPrice is null the price text is cleared; otherwise it shows the currency
            // symbol followed by the item's getTotalPrice.
            if (item.getPrice() == null) {
                holder.priceText.setText("");
            } else {
                holder.priceText.setText(activity.getString(R.string.symbol_rmb) + item.getTotalPrice());
            }

            // the order's summary and actions are shown below its last item only
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                holder.bottomLayout.setVisibility(View.VISIBLE);

                // Cannot be null here: reaching this line needs a non-null child item, which needs
                // a non-null order.
                final OrderList order = getOrder(groupPosition);

                int status = order.getStatus();
                // The button text is the label for the raw status code, whether or not the button
                // is then enabled.
                String payState = PayStatus.getLabelByCode(status);
                holder.operateButton.setText(payState);
                // A null total shows as the symbol followed by 0.0.
                holder.payPriceText.setText("" + activity.getString(R.string.symbol_rmb) + (null==order.getTotalPrice()?"0.0":order.getTotalPrice()));
                // Each branch sets the button's enabled state, its listener and the delete
                // button's visibility and listener, because a recycled row still carries the
                // settings of whichever order it showed before.
                if (PayStatus.WAIT_FOR_PAY.getCode() == status) { //待付款
                    holder.operateButton.setEnabled(true);
                    holder.operateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentNavigator.openPay(activity, order);
                        }
                    });

                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The positive button asks the presenter to delete this order by id,
                            // and the outcome arrives in onOrderDeleted. The cancel callback is
                            // empty, so the dialog simply closes.
                            DialogHelper.showTipDefaultPositive(activity, "", activity.getString(R.string.confirm),
                                    new ClickCallback() {
                                        @Override
                                        protected void onButtonClicked() {
                                            ((OrderListPresenterImpl) activity.presenter).deleteOrder(order.getId());
                                        }
                                    },
                                    activity.getString(R.string.cancel),
                                    new ClickCallback() {
                                        @Override
                                        protected void onButtonClicked() {

                                        }
                                    }, false, false);
                        }
                    });

                } else if (PayStatus.PAY_SUCCEED.getCode() == status) { //支付成功
                    // After payment the button only shows its label; it is disabled with no
                    // listener, and deletion is hidden.
                    holder.operateButton.setEnabled(false);
                    holder.operateButton.setOnClickListener(null);

                    holder.deleteButton.setVisibility(View.GONE);
                    holder.deleteButton.setOnClickListener(null);

                } else if (PayStatus.WAIT_FOR_REFUND_APPROVE.getCode() == status) {
                    // The refund states in this and the next branches are all read-only in the
                    // same way as a paid order.
                    holder.operateButton.setEnabled(false);
                    holder.operateButton.setOnClickListener(null);

                    holder.deleteButton.setVisibility(View.GONE);
                    holder.deleteButton.setOnClickListener(null);

                } else if (PayStatus.REFUND_APPROVE_PASSED.getCode() == status) {

                    holder.operateButton.setEnabled(false);
                    holder.operateButton.setOnClickListener(null);

                    holder.deleteButton.setVisibility(View.GONE);
                    holder.deleteButton.setOnClickListener(null);

                } else if (PayStatus.REFUND_APPROVE_NOT_PASSED.getCode() == status) {

                    holder.operateButton.setEnabled(false);
                    holder.operateButton.setOnClickListener(null);

                    holder.deleteButton.setVisibility(View.GONE);
                    holder.deleteButton.setOnClickListener(null);

                } else if (PayStatus.REFUND_SUCCEED.getCode() == status) {

                    holder.operateButton.setEnabled(false);
                    holder.operateButton.setOnClickListener(null);

                    holder.deleteButton.setVisibility(View.GONE);
                    holder.deleteButton.setOnClickListener(null);

                } else if (PayStatus.REQUIRED_QUESTIONNAIRE.getCode() == status) {

                    // An order that needs a questionnaire opens it for this order id with an empty
                    // title, and deletion stays available as for an unpaid order.
                    holder.operateButton.setEnabled(true);
                    holder.operateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentNavigator.openQuestionnaire(activity, "", order.getId());
                        }
                    });

                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.showTipDefaultPositive(activity, "", activity.getString(R.string.confirm),
                                    new ClickCallback() {
                                        @Override
                                        protected void onButtonClicked() {
                                            ((OrderListPresenterImpl) activity.presenter).deleteOrder(order.getId());
                                        }
                                    },
                                    activity.getString(R.string.cancel),
                                    new ClickCallback() {
                                        @Override
                                        protected void onButtonClicked() {

                                        }
                                    }, false, false);
                        }
                    });

                } else if (PayStatus.PROCESSING.getCode() == status) { //处理中
                    // A processing order is read-only as well.
                    holder.operateButton.setEnabled(false);
                    holder.operateButton.setOnClickListener(null);

                    holder.deleteButton.setVisibility(View.GONE);
                    holder.deleteButton.setOnClickListener(null);

                }

            } else {
                // Rows other than the last one hide the bottom block, which a recycled last row
                // may have shown.
                holder.bottomLayout.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Item rows cannot be selected; only the buttons inside the bottom block react to
            // taps.
            return false;
        }
    }

    /**
     * Caches the group row's two text views so recycled rows skip findViewById.
     */
    final static class GroupViewHolder {
        TextView nameText;
        TextView createDateText;

        GroupViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.ad_order_list_group_name_tv);
            createDateText = (TextView) v.findViewById(R.id.ad_order_list_group_create_date_tv);
        }
    }

    /**
     * Caches the item row's views, including the bottom block shown only on an order's last item.
     */
    public final static class OrderItemViewHolder {
        TextView nameText;
        TextView priceText;
        View bottomLayout;
        Button operateButton;
        TextView payPriceText;
        ImageButton deleteButton;

        OrderItemViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.ad_order_list_item_name_tv);
            priceText = (TextView) v.findViewById(R.id.ad_order_list_item_price_tv);

            bottomLayout = v.findViewById(R.id.ad_order_list_item_bottom_layout);
            operateButton = (Button) v.findViewById(R.id.ad_order_list_item_bottom_operate_btn);
            payPriceText = (TextView) v.findViewById(R.id.ad_order_list_item_bottom_pay_price_tv);
            deleteButton = (ImageButton) v.findViewById(R.id.ad_my_order_list_item_bottom_delete_btn);
        }
    }

    //-------------------------------------------------------------

    // groups stay expanded, so group clicks are consumed
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((OrderListPresenterImpl) presenter).loadOrders();
    }

    @Override
    public void onStatus(int resId) {
        // Only status 23 is handled: it shows a progress dialog whose text joins the delete and
        // "ing" strings, and onOrderDeleted dismisses it.
        switch (resId) {
            case 23:
                DialogHelper.showProgress(this, ""+getString(R.string.delete)+getString(R.string.ing), false, false);
                break;
        }
    }

    @Override
    public void onOrdersLoaded(int status_code, String msg, List<OrderList> list) {
        // Called first so the refresh indicator stops on every outcome, including failures.
        refreshLayout.finishRefresh();
        // Both -1 and 0 count as success. For example, code 500 shows msg as a toast and keeps the
        // current list, while code -1 with a list replaces the list silently.
        if (-1 != status_code && status_code != 0) {
            ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
        }
        if (list != null && (-1 == status_code || status_code == 0)) {
            orderList.clear();
            orderList.addAll(list);
            orderAdapter.notifyDataSetChanged();

            //展开所有项
            int listSize = orderAdapter.getGroupCount();
            // Every group is expanded after each load, because new groups start collapsed and
            // onGroupClick stops the user from opening them.
            for (int i=0; i<listSize; i++) {
                orderListView.expandGroup(i);
            }

        }
    }

    @Override
    public void onOrderDeleted(int resultCode, String msg, int id) {
        // Closes the progress dialog opened in onStatus, whatever the result.
        DialogHelper.dismissProgress();
        ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
        // Only result 0 changes the list: the first order with a matching id is removed locally
        // without a reload, and an unmatched id leaves the list as it was.
        if (resultCode == 0) {
            if (orderList != null && orderList.size() > 0) {
                Iterator<OrderList> iterator = orderList.iterator();
                while (iterator.hasNext()) {
                    OrderList o = iterator.next();
                    if (id == o.getId()) {
                        iterator.remove();
                        break;
                    }
                }
                orderAdapter.notifyDataSetChanged();
            }
        }
    }

}
