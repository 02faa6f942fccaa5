/*
 * Lists the sale products of one product group inside Ac_InsuranceProductMall. The Position
 * argument, read in onCreateView, selects a group from the activity's products list once
 * onActivityCreated runs. The adapter reads the fragment's products field on every count and bind.
 * A tap on a row leads to one of three outcomes, decided by the product's sale type and URL type:
 * opening the product URL, asking the presenter for a URL, or opening the product detail screen.
 * The presenter reports back through onStatus, which shows a progress dialog, and onGroupLoaded,
 * which opens the returned page or shows a toast.
 */
package com.quarinix.app.claim2;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base.BasePresenterFragment;
import com.gardedor.define.bean.SaleProduct;
import com.gardedor.define.bean.WebConfig;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.base2.BasePresenter;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_InsuranceProductMall;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.callback.GroupListCallback;
import com.quarinix.app.callback.ProductUpdatePresenter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.List;

public final class InsuranceProductFragment extends BasePresenterFragment
        implements
        GroupListCallback {

    private final String tag = InsuranceProductFragment.class.getSimpleName();

    //---------- UI ----------//

    private RecyclerView recyclerView;

    //---------- Data ----------//

    private int position = -1;
    /**
     * Assigned only in onActivityCreated, and only for a valid position; the adapter exists only
     * in that case, so it never sees this field unset.
     */
    private List<SaleProduct> products;
    private ProductListAdapter adapter;

    //*********************************************** Inner methods **************************************************//

    private void readPosition(Bundle bundle) {
        // Falls back to -1 when the Position key is absent, and onActivityCreated treats -1 as out
        // of range.
        position = bundle.getInt("Position", -1);
    }

    //*********************************************** Override methods **************************************************//

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onGroupLoaded(int code, String tip, String url, List<WebConfig> pluginJSList) {
        // Closes the dialog from onStatus(18). Here code 0 means success and opens the returned
        // URL titled with the product and detail strings; any other code shows the tip as a short
        // toast.
        SingleChoiceDialog.dismissProgress();
        if (code == 0) {
            IntentNavigator.openWebBrowseDefault(
                    (Ac_InsuranceProductMall) getActivity(),
                    url,
                    false,
                    getString(R.string.product) + getString(R.string.detail),
                    pluginJSList
            );
        } else {
            ToastHelper.showToast(tip, Toast.LENGTH_SHORT);
        }
    }

    protected ProductUpdatePresenter buildPresenter() {
        // The presenter gets this fragment as its callback, and its replies arrive in onStatus and
        // onGroupLoaded.
        return new ProductUpdatePresenter(this);
    }

    @Override
    public void onStatus(int type) {
        switch (type) {
            // Only status 18 shows the progress dialog, which onGroupLoaded later dismisses.
            case 18:
                SingleChoiceDialog.showProgress(
                        getActivity(),
                        getString(R.string.loading) + getString(R.string.ing),
                        false, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView and position are already set. The cast means
        // the fragment must be hosted by Ac_InsuranceProductMall.
        Ac_InsuranceProductMall activity = (Ac_InsuranceProductMall) getActivity();
        // Check data
        if (position >= 0 && position < activity.products.size()) {
            products = activity.products.get(position).getSaleProducts();
            // Recyclerview
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // A transparent divider of size divider_size_xxl only adds vertical space between the
            // product cards.
            recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getColor(getActivity(), R.color.transparent),
                    getResources().getDimensionPixelSize(R.dimen.divider_size_xxl)));
            adapter = new ProductListAdapter(this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fg_insurance_product_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fg_insurance_product_list_rv);
        // Position is read here, before onActivityCreated uses it.
        readPosition(getArguments());
        return view;
    }

    //*********************************************** Inner classes **************************************************//

    static final class ProductListAdapter extends RecyclerView.Adapter<
            ProductListAdapter.ProductItemViewHolder> {

        private final WeakReference<InsuranceProductFragment> fragmentRef;

        ProductListAdapter(InsuranceProductFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public int getItemCount() {
            // Reports zero once the fragment has been collected or detached, so no row is bound
            // against a missing fragment.
            InsuranceProductFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()) {
                return 0;
            } else {
                return fragment.products.size();
            }
        }

        @Override
        public ProductItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(ProductItemViewHolder viewHolder, int position) {
            bindProductItem(viewHolder, position);
        }

        public void bindProductItem(ProductItemViewHolder viewHolder, int position) {
            InsuranceProductFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            // Read from the fragment's products field on each bind rather than from a copy held by
            // the adapter.
            final SaleProduct product = fragment.products.get(position);
            viewHolder.image.setImageURI(product.getImageURL());
            viewHolder.nameText.setText(product.getName());
            // Price
            StringBuilder priceBuilder = new StringBuilder(fragment.getString(R.string.symbol_rmb))
                    .append(product.getPrice())
                    .append(fragment.getString(R.string.rmb_unit));
            // When getUpPrice() is 1, one character is appended and styled. Example: if the
            // symbol, price and unit make 5 characters, the text grows to 6, and both spans cover
            // index 5 to 6, only the appended character, giving it the actionbar_text color at 75
            // percent size.
            if (1 == product.getUpPrice()) {
                Spannable spannable = new SpannableString(priceBuilder + "起");
                spannable.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(
                                fragment.getActivity(),
                                R.color.actionbar_text)),
                        spannable.length() - 1,
                        spannable.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(
                        new RelativeSizeSpan(0.75f),
                        spannable.length() - 1,
                        spannable.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.priceText.setText(spannable);
            } else {
                viewHolder.priceText.setText(priceBuilder);
            }
            viewHolder.descriptionText.setText(product.getShortContent());
            // Item click
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment is fetched again at click time, because the listener can
                    // outlive the bind that created it.
                    InsuranceProductFragment fragment = fragmentRef.get();
                    if (fragment == null || fragment.isDetached()) {
                        return;
                    }
                    Logger.log(fragment.tag, "saleType: " + product.getSaleType()
                            + ", productURLType: " + product.getProductURLType()
                    );
                    // Sale type 2: product opened by URL
                    if (2 == product.getSaleType()) {
                        // URL type 0 opens the product URL directly with its plugin scripts, URL
                        // type 1 goes through the presenter, and any other URL type does nothing.
                        if (product.getProductURLType() == 0) {
                            IntentNavigator.openWebBrowseDefault(
                                    (Ac_InsuranceProductMall) fragment.getActivity(),
                                    product.getProductURL(),
                                    false,
                                    fragment.getString(R.string.product) + fragment.getString(R.string.detail),
                                    product.getPluginJSList()
                            );
                        }
                        // URL type 1: handled by the presenter
                        else if (1 == product.getProductURLType()) {
                            ((ProductUpdatePresenter) fragment.presenter).submitUpdate(product.getId(), null, product.getPluginJSList());
                        }
                    }
                    // Other sale types: product detail screen
                    else {
                        // Every sale type other than 2 opens the detail screen using only the
                        // product id.
                        IntentNavigator.openInsuranceProductDetail(
                                (Ac_InsuranceProductMall) fragment.getActivity(),
                                product.getId()
                        );
                    }
                }
            });
        }

        public ProductItemViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with a null parent, so attributes on the item layout's root are not applied
            // as layout params.
            return new ProductItemViewHolder(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.ad_insurance_product_list_item, null));
        }

        //--------- Inner classes ---------//

        static final class ProductItemViewHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView image;
            TextView nameText;
            TextView priceText;
            TextView descriptionText;

            public ProductItemViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.ad_insurance_product_item_image_iv);
                nameText = (TextView) itemView.findViewById(R.id.ad_insurance_product_item_name_tv);
                priceText = (TextView) itemView.findViewById(R.id.ad_insurance_product_item_price_tv);
                descriptionText = (TextView) itemView.findViewById(R.id.ad_insurance_product_item_description_tv);
            }
        }
    }

}
