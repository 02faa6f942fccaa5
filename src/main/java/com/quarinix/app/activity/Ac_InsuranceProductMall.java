/*
 * Shows insurance sale categories as swipeable tabs, with one product page per category, and
 * reloads them on pull-to-refresh. initViews wires the tab strip, pager and refresh layout, then
 * starts a refresh. onRefresh asks the ProductCategoryPresenter for categories, and the result
 * comes back through onCategoriesLoaded. That callback refills the shared products list, rebuilds
 * the pager through setupPager, and switches between the tabbed content and the empty-tip layout.
 * The firstLoad flag carries state between refreshes and is passed to each load request.
 */
package com.quarinix.app.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.simpleui.PagerSlidingTabStrip;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.SaleCategory;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.claim2.InsuranceProductFragment;
import com.quarinix.app.callback.SaleCategoryListCallback;
import com.quarinix.app.callback.ProductCategoryPresenter;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class Ac_InsuranceProductMall extends SwipeBackPresenterActivity
        implements ViewPager.OnPageChangeListener, SaleCategoryListCallback, OnRefreshListener {
    /**
     * Supplies one page per category title. It holds the activity only through a WeakReference, so
     * the adapter does not keep a finished activity alive.
     */
    static final class MallPagerAdapter extends FragmentStatePagerAdapter {
        private final WeakReference<Ac_InsuranceProductMall> activityRef;
        private final CharSequence[] titles;

        public MallPagerAdapter(FragmentManager fm,
                                Ac_InsuranceProductMall activity,
                                CharSequence[] titles) {
            super(fm);
            activityRef =
                    new WeakReference<Ac_InsuranceProductMall>(activity);
            this.titles = titles;
        }

        /**
         * Called through getItem whenever the pager needs a page. The page position goes into the
         * fragment's arguments, so each fragment can tell which category it shows. Returns null
         * once the activity has been collected.
         */
        public InsuranceProductFragment createFragment(int position) {
            Ac_InsuranceProductMall activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            InsuranceProductFragment fragment = new InsuranceProductFragment();
            fragment.setArguments(IntentNavigator.makePositionBundle(position));
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private final String tag = Ac_InsuranceProductMall.class.getSimpleName();

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Holds the categories from the last successful load. setupPager builds the tab titles from it
     * in list order, so title index i matches pager position i.
     */
    public List<SaleCategory> products = new ArrayList<SaleCategory>();
    private MallPagerAdapter pagerAdapter;

    private RefreshLayout refreshLayout;
    /**
     * Sent to the presenter on every load. It stays true until a load returns a non-empty list or
     * result code 0 or -1, so failed loads keep asking as a first load.
     */
    private boolean firstLoad = true;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Runs for both the pull gesture and the autoRefresh call at the end of initViews. The
     * presenter field comes from createPresenter, which always builds a ProductCategoryPresenter,
     * so the cast holds.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ProductCategoryPresenter pcp = (ProductCategoryPresenter) presenter;
        pcp.loadCategories(firstLoad);
    }

    /**
     * finishRefresh comes first so the refresh spinner stops on every outcome. Existing data is
     * replaced only by a non-empty list. Example: code 0 with an empty list and nothing loaded
     * before swaps the message for the no-data string and shows the empty view. Code 5 with an
     * empty list and earlier categories present keeps the old tabs and shows resultMsg as a toast.
     */
    @Override
    public void onCategoriesLoaded(int resultCode, String resultMsg, List<SaleCategory> categoryList) {
        refreshLayout.finishRefresh();

        if ((categoryList != null && categoryList.size() > 0) ||
                -1 == resultCode || 0 == resultCode) {
            firstLoad = false;
        }

        if (categoryList != null && categoryList.size() > 0) {
            products.clear();
            products.addAll(categoryList);
            setupPager();
        } else if (0 == resultCode) {
            resultMsg = getString(R.string.no_data);
        }

        if (products == null || products.size() == 0) {
            FrameLayout contentLayout = (FrameLayout) findViewById(R.id.tip_layout_in_ac);
            EmptyViewHelper.showEmptyView(contentLayout, true, resultMsg);

            tabStrip.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {
            // Codes 0 and -1 produce no toast. Any other code means this load failed while older
            // data is still on screen.
            if (0 != resultCode && -1 != resultCode) {
                ToastHelper.showToast(resultMsg, Toast.LENGTH_SHORT);
            }

            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            tabStrip.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.ac_insurance_product_mall_title_tv);
        titleTv.setText(getString(R.string.product) + getString(R.string.mall));

        tabStrip =
                (PagerSlidingTabStrip) findViewById(R.id.ac_insurance_product_type_psts);

        int textBlack = ContextCompat.getColor(this, R.color.actionbar_text);
        int selectedColor = ContextCompat.getColor(this, R.color.green);
        // The first matching state wins. Pressed tabs use the normal text colour, selected tabs
        // use green, and the empty state set gives the normal colour to every other tab.
        ColorStateList sl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[0]
                },
                new int[]{textBlack, selectedColor, textBlack});
        tabStrip.setIndicatorColor(selectedColor);
        tabStrip.setTextColor(sl);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_insurance_product_mall_refresh_layout);

        refreshLayout.setOnRefreshListener(this);

        viewPager =
                (ViewPager) findViewById(R.id.ac_insurance_product_mall_type_vp);

        // Comes last because the resulting onRefresh and onCategoriesLoaded calls use tabStrip,
        // viewPager and refreshLayout. These must already be assigned by then.
        refreshLayout.autoRefresh();
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * Builds a new adapter on each successful load instead of updating the old one. The tab strip
     * is rebound to the pager, and selection returns to the first tab.
     */
    private void setupPager() {
        CharSequence[] titles = new CharSequence[products.size()];
        int position = 0;

        for (SaleCategory product : products) {
            titles[position++] = product.getName();
        }

        pagerAdapter = new MallPagerAdapter(getSupportFragmentManager(), this, titles);
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        if (R.id.ac_back_btn == view.getId()) {
            onBackPressed();
        }
    }

    /**
     * The layout is set here so that the findViewById calls in initViews can find their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_insurance_product_mall);
    }

    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    protected ProductCategoryPresenter newPresenter() {
        return new ProductCategoryPresenter(this);
    }
}
