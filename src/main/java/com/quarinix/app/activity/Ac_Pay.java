package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.simpleui.UnScrollListView;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.OrderList;
import com.gardedor.define.bean.OrderItem;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.help.ImageLoadHelper;
import com.quarinix.app.R;
import com.quarinix.app.common.pay.PayResult;
import com.quarinix.app.pay.alipay.PayStatus;
import com.quarinix.app.presenter.order.OrderActionListener;
import com.quarinix.app.presenter.order.OrderActionPresenterImpl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public final class Ac_Pay extends SwipeBackPresenterActivity implements AdapterView.OnItemClickListener, OrderActionListener {
    
    private final String tag = Ac_Pay.class.getSimpleName();
    
    private Handler handler = new Handler(new PayHandlerCallback(this));
    private Message message;
    private OrderList orderList;
    
    private SmartRefreshLayout refreshLayout;
    private TextView orderNameTv;
    private UnScrollListView orderLineList;
    private BizEnums.PayChannel[] partners;
    private UnScrollListView partnerList;
    private TextView payPriceTv;
    
    private BizEnums.PayChannel selectedPartner;
    
    static final class PayHandlerCallback implements Handler.Callback {
        
        private final WeakReference<Ac_Pay> activityRef;
        
        PayHandlerCallback(Ac_Pay activity) {
            activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public boolean handleMessage(Message msg) {
            final Ac_Pay activity = activityRef.get();
    
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case 101:
                        final PayResult pay;
                        String errorMsg = "";
                
                        pay = new PayResult((Map<String, String>)msg.obj);
                        final String code = pay.getResultStatus();
                
                        if (TextUtils.equals(String.valueOf(PayStatus.PAY_SUCCEED.getCode()), code)) {
                    
                            final Bundle bundle = msg.getData();
                    
                            if (bundle != null) {
                                final String orderId = bundle.getString("");
                        
                                if (!TextUtils.isEmpty(orderId)) {
                                    ((OrderActionPresenterImpl)activity.presenter).cancelOrder(orderId);
                                }
                            }
                        } else {
                    
                            PayStatus result;
                    
                            if (TextUtils.equals(String.valueOf(PayStatus.ORDER_PROCESSING.getCode()), code)) {
                                result = PayStatus.ORDER_PROCESSING;
                                errorMsg = result.getMessage();
                            } else if (TextUtils.equals(String.valueOf(PayStatus.PAY_FAILED.getCode()), code)) {
                                result = PayStatus.PAY_FAILED;
                                errorMsg = result.getMessage();
                            } else if (TextUtils.equals(String.valueOf(PayStatus.USER_CANCEL.getCode()), code)) {
                                result = PayStatus.USER_CANCEL;
                                errorMsg = result.getMessage();
                            } else {
                                errorMsg = pay.getMemo();
                        
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = "";
                                }
                            }
                    
                            ToastHelper.showToast(errorMsg, Toast.LENGTH_SHORT);
                        }
                        break;
                }
            }
            
            return false;
        }
    }
    
    static final class OrderLineAdapter extends BaseAdapter {
        
        private final WeakReference<Ac_Pay> activityRef;
        private final List<OrderItem> orders;
        
        OrderLineAdapter(Ac_Pay activity, List<OrderItem> orders) {
            this.activityRef = new WeakReference<>(activity);
            this.orders = orders;
        }
        
        public OrderItem getOrder(int index) {
            return orders.get(index);
        }
        
        @Override
        public int getCount() {
            return orders == null ? 0 : orders.size();
        }
        
        @Override
        public Object getItem(int position) {
            return getOrder(position);
        }
        
        @Override
        public long getItemId(int position) {
            final OrderItem order = getOrder(position);
            return order == null ? 0 : order.hashCode();
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Ac_OrderList.AdOrderListItemViewHolder holder;
    
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_order_list_item, null);
                convertView.setTag(holder = new Ac_OrderList.AdOrderListItemViewHolder(convertView));
            } else {
                holder = (Ac_OrderList.AdOrderListItemViewHolder)convertView.getTag();
            }
            
            final Ac_Pay activity = activityRef.get();
    
            if (activity != null && !activity.isFinishing()) {
    
                final OrderItem order = getOrder(position);
    
                holder.nameText.setText(order.getItemName());
    
                if (order.getPrice() == null) {
                    holder.priceText.setText("");
                } else {
                    holder.priceText.setText(activity.getString(R.string.symbol_rmb) + order.getTotalPrice());
                }
    
                holder.bottomLayout.setVisibility(View.GONE);
            }
    
            return convertView;
        }
    }
    
    static final class PartnerAdapter extends BaseAdapter {
        private final BizEnums.PayChannel[] partners;
        
        PartnerAdapter(BizEnums.PayChannel[] partners) {
            this.partners = partners;
        }
        
        public BizEnums.PayChannel getPartner(int index) {
            return partners[index];
        }
        
        @Override
        public int getCount() {
            return partners.length;
        }
        
        @Override
        public Object getItem(int position) {
            return getPartner(position);
        }
        
        @Override
        public long getItemId(int position) {
            return partners[position].hashCode();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            
            
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_pay_partner_list_item, null);
            
            final SimpleDraweeView iconIv = (SimpleDraweeView)view.findViewById(R.id.ad_pay_partner_list_item_icon_iv);
            final TextView nameTv = (TextView)view.findViewById(R.id.ad_pay_partner_list_item_name_tv);
            final TextView descriptionTv = (TextView)view.findViewById(R.id.ad_pay_partner_list_item_description_tv);
            
            final BizEnums.PayChannel partner = getPartner(position);
            iconIv.setImageURI(ImageLoadHelper.buildUri(partner.getIconRes()));
            nameTv.setText(partner.getLabel());
            descriptionTv.setText(partner.getDescription());
            
            
            return view;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pay);
    }
    
    private void startAlipay(final String orderId, final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            
            @Override
            public void run() {
                PayTask alipay = new PayTask(Ac_Pay.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Logger.log(tag, result.toString());
                
                message = new Message();
                message.what = 101;
                message.obj = result;
                final Bundle bundle = new Bundle();
                bundle.putString("", orderId);
                message.setData(bundle);
    
                AndroidUtils.postMessage(handler, message);
            }
        };
        
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    private void loadOrderInfo(Intent it) {
        
        if (it == null) {
            finish();
            return;
        }
        
        final String orderJson = it.getStringExtra("Info");
        
        if (TextUtils.isEmpty(orderJson)) {
            ToastHelper.showToast("Error: Order info dismiss! ", Toast.LENGTH_SHORT);
        } else {
            orderList = JSON.parseObject(orderJson, OrderList.class);
            if (orderList == null) {
                ToastHelper.showToast("Error: Order info json error! ", Toast.LENGTH_SHORT);
                finish();
            } else if (orderList.getTotalPrice() == null) {
                ToastHelper.showToast("Error: Order price dismiss! ", Toast.LENGTH_SHORT);
                finish();
            } else {
                orderNameTv.setText(orderList.getName());
                payPriceTv.setText(getString(R.string.symbol_rmb) + orderList.getTotalPrice());
    
                setupLists();
            }
        }
    }
    
    private void setupLists() {
        orderLineList.setAdapter(new OrderLineAdapter(this, orderList.getOrderItem()));
        partners = BizEnums.PayChannel.values();
        partnerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        partnerList.setAdapter(new PartnerAdapter(partners));
        partnerList.setOnItemClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (message != null) {
            if (handler != null) {
                handler.removeMessages(message.what);
                handler = null;
            }
            message = null;
        }
    }
    
    
    @Override
    protected Releasable createPresenter() {
        return createOrderActionPresenter();
    }
    
    protected OrderActionPresenterImpl createOrderActionPresenter() {
        return new OrderActionPresenterImpl(this);
    }
    
    @Override
    public void onStatus(int status) {
        switch (status) {
            case 24:
                DialogHelper.showProgress(this, "" + getString(R.string.ing), false, false);
                break;
            case 25:
                DialogHelper.showProgress(this, "" + getString(R.string.ing), false, false);
                break;
        }
    }
    
    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
    
        final TextView titleTv = (TextView)findViewById(R.id.ac_pay_title_tv);
        titleTv.setText(getString(R.string.pay) + getString(R.string.order));
        
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.ac_pay_refresh_layout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);
        
        orderNameTv = (TextView)findViewById(R.id.ac_pay_order_name_tv);
        orderLineList = (UnScrollListView)findViewById(R.id.ac_pay_order_line_lv);
        partnerList = (UnScrollListView)findViewById(R.id.ac_pay_partner_list_lv);
        payPriceTv = (TextView)findViewById(R.id.ac_pay_bottom_pay_price_tv);
        final Button payBtn = (Button)findViewById(R.id.ac_pay_bottom_pay_btn);
        payBtn.setText(getString(R.string.immediately) + getString(R.string.pay));
        payBtn.setOnClickListener(this);
        
        loadOrderInfo(getIntent());
    }
    
    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }
    
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_pay_bottom_pay_btn == id) {
            if (orderList == null) {
                ToastHelper.showToast("Warning: order info dismiss while pay!", Toast.LENGTH_SHORT);
            } else  if (selectedPartner == null) {
                ToastHelper.showToast(getString(R.string.please) + getString(R.string.select) + "", Toast.LENGTH_SHORT);
            } else {
                ((OrderActionPresenterImpl)presenter).updateOrderStatus(orderList.getExtId(), selectedPartner.getCode());
            }
        }
    }
    
    @Override
    public void onOrderActionResult(int status, String msg, String orderId, String payChannel, String info) {
        DialogHelper.dismissProgress();
        if (status != 0) {
            ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(info)) {
            ToastHelper.showToast("订单数据异常，无法完成支付", Toast.LENGTH_SHORT);
        } else {
            
            if (BizEnums.PayChannel.ALIPAY.getCode().equals(payChannel)) {
                Logger.log(tag, info);
                startAlipay(orderId, info);
            }
        }
    }
    
    @Override
    public void onOrderStatusChanged(boolean success, String msg) {
        DialogHelper.dismissProgress();
        if (success) {
            int orderType;
    
            msg = PayStatus.PAY_SUCCEED.getMessage();
            
            ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
    
            orderType = orderList.getOrderType();
    
            if (BizEnums.OrderType.BUY_VIP.getCode() == orderType || BizEnums.OrderType.CHANGE_VIP.getCode() == orderType) {
                EventBus.getInstance().postPair(new TaggedPair("TokenError", true, false));
            } else {
                EventBus.getInstance().postSingle(new TaggedSingle("PaySucceed", orderList));
                finish();
            }
        } else {
            ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPartner = partners[position];
    }
            
}
