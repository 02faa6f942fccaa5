/*
 * Lists the VIP products that can be bought and starts an order for the chosen one. initViews
 * builds the list and bottom bar, then autoRefresh leads to onRefresh, which disables the purchase
 * button and asks OrderListPresenter for products. onItemsLoaded fills the list and shows and
 * enables the bottom bar whenever products are held. A row tap stores its product in selected. The
 * purchase button then needs that selection and a patient from UserStore before it asks the
 * presenter for an order, and onOrderListLoaded opens payment with the returned order.
 */
package com.quarinix.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.simpleui.ListView;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.OrderList;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.VipProduct;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.order.OrderListPresenter;
import com.quarinix.app.order.OrderListView;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class Ac_VIPPurchase extends SwipeBackPresenterActivity
        implements AdapterView.OnItemClickListener, OrderListView, OnRefreshListener {
    private final String tag = Ac_VIPPurchase.class.getSimpleName();

    private RefreshLayout refreshLayout;
    private ListView productList;
    private ProductAdapter adapter;
    /**
     * Read directly by ProductAdapter through its weak reference; refilled in place on each
     * successful load.
     */
    private List<VipProduct> products = new ArrayList<>();
    /**
     * Set only by onItemClick and not reset by a refresh; while null the purchase button only
     * prompts the user to choose.
     */
    private VipProduct selected;
    private View bottomLayout;
    private Button purchaseButton;

    /**
     * Single choice mode keeps the tapped row checked while selected holds its product.
     */
    private void initList() {
        productList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ProductAdapter(this);
        productList.setAdapter(adapter);
        productList.setOnItemClickListener(this);
    }

    /**
     * Closes the progress dialog opened by onStatus. Code 0 with an order opens payment; code 0
     * without one only toasts an error and stays here; any other code toasts the server message.
     */
    @Override
    public void onOrderListLoaded(int code, String message, OrderList order) {
        DialogHelper.dismissProgress();

        if (code == 0) {
            if (order == null) {
                ToastHelper.showToast("Error: order info dismiss! ", Toast.LENGTH_SHORT);
                return;
            }
            IntentNavigator.openPay(this, order);
        } else {
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same refill rules as the record list: any non-empty result replaces the rows, and an empty
     * success shows the no-data text as an empty view on first load or as a toast when rows are
     * already shown.
     */
    @Override
    public void onItemsLoaded(int code, String message, List<VipProduct> items) {
        refreshLayout.finishRefresh();

        if (items != null && items.size() > 0) {
            products.clear();
            products.addAll(items);
            adapter.notifyDataSetChanged();
            productList.setVisibility(View.VISIBLE);
            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
        } else {
            if (code == 0) {
                message = getString(R.string.no_data);
            }
            if (products == null || products.size() == 0) {
                productList.setVisibility(View.GONE);
                EmptyViewHelper.showEmptyView((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, message);
            } else {
                ToastHelper.showToast(message, Toast.LENGTH_SHORT);
            }
        }

        // The bottom bar follows the products held, not this response. Example: a failed refresh
        // after a load of two products keeps both rows and re-enables the visible purchase button.
        if (products != null && products.size() != 0) {
            purchaseButton.setEnabled(true);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            purchaseButton.setEnabled(false);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The purchase button is disabled until onItemsLoaded decides again from the products held.
     */
    @Override
    public void onRefresh(RefreshLayout layout) {
        purchaseButton.setEnabled(false);
        ((OrderListPresenter) presenter).fetchOrderItems();
    }

    /**
     * Only status 29 shows the ordering progress dialog; other statuses are ignored.
     */
    @Override
    public void onStatus(int status) {
        if (29 == status) {
            DialogHelper.showProgress(this, "" + getString(R.string.order) + getString(R.string.ing), false, false);
        }
    }

    /**
     * autoRefresh comes last because the onRefresh it leads to uses purchaseButton, which must
     * already be assigned.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.ac_vip_purchase_title_tv)).setText(getString(R.string.purchase) + getString(R.string.vip));

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_vip_purchase_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        productList = (ListView) findViewById(R.id.ac_vip_purchase_product_list_lv);
        initList();

        bottomLayout = findViewById(R.id.ac_vip_purchase_bottom_layout);
        purchaseButton = (Button) findViewById(R.id.ac_vip_purchase_bottom_purchase_btn);
        purchaseButton.setText(getString(R.string.immediately) + getString(R.string.purchase));
        purchaseButton.setOnClickListener(this);

        refreshLayout.autoRefresh();
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (R.id.ac_back_btn == resId) {
            onBackPressed();
        } else if (R.id.ac_vip_purchase_bottom_purchase_btn == resId) {
            // No order request is made until a row has been tapped.
            if (selected == null) {
                ToastHelper.showToast(getString(R.string.please) + getString(R.string.select) + getString(R.string.vip), Toast.LENGTH_SHORT);
                return;
            }
            // A null patient is treated as a lost session: TokenError is posted and no order is
            // requested. Otherwise the patient id and the selected product id go to fetchOrders.
            final Patient patient = UserStore.findSecondary(UserStore.getPatients());
            if (patient == null) {
                EventBus.getInstance().postPair(new TaggedPair("TokenError", true, false));
                return;
            }
            ((OrderListPresenter) presenter).fetchOrders(patient.getId(), selected.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_vip_purchase);
    }

    /**
     * The position indexes products directly, which matches the adapter's order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected = products.get(position);
    }

    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    /**
     * The presenter field is cast to OrderListPresenter elsewhere in this class, so this must
     * return that type.
     */
    protected OrderListPresenter newPresenter() {
        return new OrderListPresenter(this);
    }

    /**
     * Kept in the row view's tag so a recycled row skips view lookups.
     */
    final static class ProductHolder {
        TextView nameText;
        TextView priceText;
        TextView contentText;

        ProductHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.ad_vip_product_list_item_name_tv);
            priceText = (TextView) view.findViewById(R.id.ad_vip_product_list_item_price_tv);
            contentText = (TextView) view.findViewById(R.id.ad_vip_product_list_item_content_tv);
        }
    }

    /**
     * Holds the activity weakly and reads its products list; it reports zero rows once the
     * activity is gone or finishing.
     */
    final static class ProductAdapter extends BaseAdapter {
        final WeakReference<Ac_VIPPurchase> activityRef;

        ProductAdapter(Ac_VIPPurchase activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Returns null instead of reading the list when the activity is gone or finishing.
         */
        public VipProduct getProduct(int position) {
            Ac_VIPPurchase activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            return activity.products.get(position);
        }

        @Override
        public int getCount() {
            int count = 0;

            Ac_VIPPurchase activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && activity.products != null) {
                count = activity.products.size();
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return getProduct(position);
        }

        /**
         * Uses the product's hash code as the row id, or 0 when no product can be read.
         */
        @Override
        public long getItemId(int position) {
            VipProduct product = getProduct(position);
            return product == null ? 0 : product.hashCode();
        }

        /**
         * A new row is inflated and given a holder in its tag; a recycled row reuses the holder
         * from the tag. Fields are filled only while the activity is alive.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductHolder holder = null;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.ad_vip_product_list_item, null);
                holder = new ProductHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProductHolder) convertView.getTag();
            }

            Ac_VIPPurchase activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                final VipProduct product = getProduct(position);
                holder.nameText.setText(product.getName());
                // The concatenation turns the sale price into text, so setText always gets a
                // string rather than a raw number.
                holder.priceText.setText("" + product.getSalePrice() + "");
                holder.contentText.setText(product.getShortContent());
            }

            return convertView;
        }
    }
}
