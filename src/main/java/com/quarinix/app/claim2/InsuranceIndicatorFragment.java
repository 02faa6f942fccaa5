/*
 * Builds a sectioned list screen under a pull-to-refresh layout. onCreateView starts an automatic
 * refresh, and onRefresh asks the HomePresenter to load home data. onRecordsLoaded then either
 * shows the module list or an empty view carrying the tip. setupModules turns each HomeLayout into
 * one vlayout sub-adapter chosen by its type code: 0 module grid, 1 group header, 2 two-column
 * products, 3 topic rows; other codes are skipped. The four sub-adapters return view types 0 to 3,
 * which match the limits of the shared recycled pool. Each sub-adapter holds the fragment weakly
 * and skips content binding once it is gone or detached. A global layout listener watches the soft
 * keyboard and rebinds every row when it hides.
 */
package com.quarinix.app.claim2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.gardedor.define.adapter.BaseDelegateAdapter;
import com.gardedor.define.base.BasePresenterFragment;
import com.gardedor.define.bean.BannerItem;
import com.gardedor.define.bean.HomeLayout;
import com.gardedor.define.bean.ImageTextItem;
import com.gardedor.define.bean.MenuEntry;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.ModuleItem;
import com.gardedor.define.bean.PluginInfo;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.callback.BeanListCallback;
import com.quarinix.app.callback.HomePresenter;
import com.quarinix.app.presenter.menu.MenuListener;
import com.valsafen.apphelp.util.DensityUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public final class InsuranceIndicatorFragment extends BasePresenterFragment
        implements
        BeanListCallback,
        MenuListener,
        OnRefreshListener {

    private final String tag = InsuranceIndicatorFragment.class.getSimpleName();

    //---------- UI ----------//

    private View rootView;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Replaced on every setupModules call together with the recycled pool and DelegateAdapter, so
     * each load rebuilds the whole list instead of updating the old one.
     */
    private VirtualLayoutManager layoutManager;

    //---------- Data ----------//

    private boolean noData = false;
    /**
     * Last keyboard state seen by the global layout listener; only a change from true to false
     * triggers a full rebind.
     */
    private boolean keyboardVisible = false;

    //************************************************** Class methods **************************************************//

    private void setupModules(List<HomeLayout> modules) {
        // Layout manager
        layoutManager = new VirtualLayoutManager(getActivity());
        // Runs once per loaded module list. It builds a fresh VirtualLayoutManager, pool and
        // DelegateAdapter each time, and the previous ones are dropped together with their views.
        recyclerView.setLayoutManager(layoutManager);
        // Share recycled view pools
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // View types 0 to 3 are the fixed values returned by ModuleAdapter, GroupAdapter,
        // ProductAdapter and TopicAdapter. The limits below therefore keep up to 5 spare module
        // and group holders and up to 20 product and topic holders.
        recyclerView.setRecycledViewPool(recycledViewPool);
        // Cache size per view type
        recycledViewPool.setMaxRecycledViews(0, 5);
        recycledViewPool.setMaxRecycledViews(1, 5);
        recycledViewPool.setMaxRecycledViews(2, 20);
        recycledViewPool.setMaxRecycledViews(3, 20);
        // Delegate adapter
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        List<DelegateAdapter.Adapter> adapters = new LinkedList<>();
        // Each module yields at most one sub-adapter, and the list order becomes the top-to-bottom
        // order of the sections.
        for (HomeLayout module : modules) {
            BaseDelegateAdapter adapter;
            // Module
            if (module.getType() == 0) {
                // The span count equals the number of module items, so all of them share a single
                // row.
                GridLayoutHelper layoutHelper = new GridLayoutHelper(module.getModules().size());
                int hPadding = DensityUtil.dp(getContext(), 10);
                layoutHelper.setPadding(hPadding, 0, hPadding, 0);
                // -1 is the ARGB int 0xFFFFFFFF, opaque white, and every section type uses it as
                // its background.
                layoutHelper.setBgColor(-1);
                // With auto expand off, a row with fewer items than columns keeps the normal
                // column width instead of stretching its items.
                layoutHelper.setAutoExpand(false);
                adapter = new ModuleAdapter(this, layoutHelper, module.getModules());
            }
            // Group
            else if (module.getType() == 1) {
                SingleLayoutHelper layoutHelper = new SingleLayoutHelper();
                // Margin top and padding bottom are taken from the module as raw pixel values,
                // without the dp conversion used by the other sections.
                layoutHelper.setMargin(0, module.getMarginTop(), 0, 0);
                layoutHelper.setPaddingBottom(module.getPaddingBottom());
                layoutHelper.setBgColor(-1);
                adapter = new GroupAdapter(this, layoutHelper, module.getGroups());
            }
            // Product
            else if (module.getType() == 2) {
                // Worked example: if dp(9) gives 18 and dp(6) gives 12, padding is 18 and margin
                // is 30. On a 1080 px screen the canvas is 1080 - 60 - 18 = 1002, each cell is 501
                // wide, and ProductAdapter makes it (int)(501 / 2.24) = 223 tall.
                int padding = DensityUtil.dp(getContext(), 9);
                int margin = DensityUtil.dp(getContext(), 6) + padding;
                GridLayoutHelper layoutHelper = new GridLayoutHelper(2);
                layoutHelper.setPadding(margin, 0, margin, DensityUtil.dp(getContext(), 12));
                // The horizontal gap between the two columns equals padding, so it is subtracted
                // once, next to the side margins on both edges.
                int canvasWidth = DensityUtil.screenWidth(getContext()) - 2 * margin - padding;
                int width = canvasWidth / 2;
                layoutHelper.setBgColor(-1);
                layoutHelper.setVGap(padding);
                layoutHelper.setHGap(padding);
                layoutHelper.setAutoExpand(false);
                // The computed width is passed down so that ProductAdapter can give every cell an
                // explicit pixel size.
                adapter = new ProductAdapter(this, width, layoutHelper, module.getItemImages());
            }
            // Topic
            else if (module.getType() == 3) {
                // A divider height of 0 leaves no gap between topic rows; each row shows or hides
                // its own divider view instead.
                LinearLayoutHelper layoutHelper = new LinearLayoutHelper(0);
                layoutHelper.setPadding(0, 0, 0, DensityUtil.dp(getContext(), 15));
                layoutHelper.setBgColor(-1);
                adapter = new TopicAdapter(this, layoutHelper, module.getItemImageTexts());
            }
            // Others
            else {
                // Unknown type codes add no sub-adapter and so produce no rows.
                continue;
            }
            adapters.add(adapter);
        }
        // All sub-adapters are attached in one call, in module order.
        delegateAdapter.setAdapters(adapters);
        // Check keyboard popup
        listenKeyboard();
    }

    private void listenKeyboard() {
        // On every layout pass, the listener compares the height of the android.R.id.content view
        // with the height of its root view.
        View decorView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = decorView.getRootView().getHeight() - decorView.getHeight();
                        // A difference above 100 pixels counts as the keyboard being shown, and
                        // anything smaller counts as hidden.
                        if (heightDiff > 100) {
                            boolean wasVisible = keyboardVisible;
                            keyboardVisible = true;
                        } else {
                            // Only the shown-to-hidden transition notifies the adapter, so
                            // repeated layout passes while the keyboard stays hidden cause no
                            // rebinds.
                            if (keyboardVisible) {
                                keyboardVisible = false;
                                // Keyboard hidden: refresh all items
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    //************************************************** Override methods **************************************************//

    @Override
    protected Releasable createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onMenuDetailLoaded(int type, String title, MenuItem item, PluginInfo pluginInfo) {
        // Closes the progress dialog that onStatus(13) opened, then passes the result on to the
        // presenter's loadPage. Only type 0 also opens a web page here.
        SingleChoiceDialog.dismissProgress();
        ((HomePresenter) presenter).loadPage((Ac_Main) getActivity(), type, title, item, pluginInfo, false, null);
        // Open the web page
        if (type == 0) {
            // The page URL and its scripts come from pluginInfo, and the title comes from the menu
            // item's name.
            IntentNavigator.openWebBrowseDefault(
                    (Ac_Main) getActivity(),
                    pluginInfo.getUrl(),
                    false,
                    item.getName(),
                    pluginInfo.getPluginJSList()
            );
        }
    }

    @Override
    public void onRecordsLoaded(int code, String tip, List<HomeLayout> modules) {
        // finishRefresh() is called for every result, before the code is checked.
        refreshLayout.finishRefresh();
        // Code 0 sets noData and swaps the tip for the no_data string. A non-null modules list is
        // still shown below regardless of the code.
        if (code == 0) {// No data
            noData = true;
            tip = getString(R.string.no_data);
        }
        // The module list, not the code, chooses what is shown. When it is null, the tip layout
        // shows the tip and the list is hidden; otherwise the list is rebuilt and the tip layout
        // is hidden.
        if (modules != null) {
            setupModules(modules);
            rootView.findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            EmptyViewHelper.showEmpty((FrameLayout) rootView.findViewById(R.id.tip_layout_in_ac), true, tip);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs for every pull and every autoRefresh call; the refresh indicator is stopped again at
     * the start of onRecordsLoaded.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((HomePresenter) presenter).loadHomeData();
    }

    protected HomePresenter buildPresenter() {
        // The fragment is passed as both callback arguments, and the cast means this fragment must
        // be hosted by Ac_Main.
        return new HomePresenter((Ac_Main) getActivity(), this, this);
    }

    @Override
    public void onStatus(int type) {
        // Only status 13 has an effect. It shows a progress dialog whose text joins the loading
        // and ing strings, and onMenuDetailLoaded later dismisses it.
        switch (type) {
            case 13:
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up once and kept in fields. Later callbacks use them without null
        // checks, so those callbacks depend on this method having run first.
        rootView = inflater.inflate(R.layout.fg_insurance, null);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.fg_insurance_indicator_refresh_rl);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fg_insurance_indicator_list_rv);
        // The listener is registered first, so it is in place for whatever autoRefresh() starts.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.autoRefresh();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment is shown again, unless the last load reported no data or isRefreshing()
        // returns true.
        if (!hidden && !noData && !refreshLayout.isRefreshing()) {
            // Reload data
            refreshLayout.autoRefresh();
        }
    }

    //************************************************** Inner classes **************************************************//

    static class ModuleAdapter extends BaseDelegateAdapter {

        /**
         * Held weakly so that the adapter, which the RecyclerView keeps, does not keep the
         * fragment alive; binding checks it before touching any view.
         */
        private WeakReference<Fragment> fragmentRef;
        /**
         * May be null, in which case getItemCount reports an empty section.
         */
        private List<ModuleItem> items;

        public ModuleAdapter(Fragment fragment, GridLayoutHelper layoutHelper, List<ModuleItem> items) {
            super(layoutHelper);
            fragmentRef = new WeakReference<>(fragment);
            this.items = items;
        }

        //--------- Override method ---------//

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Always 0 for this section, which matches the first recycled pool limit set in
            // setupModules.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Binding is split in two: this call only sets layout params, and the row content is
            // bound in onBindViewHolderWithOffset.
            applyLayoutParams((ModuleViewHolder) viewHolder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(
                RecyclerView.ViewHolder viewHolder,
                int position,
                int offsetTotal
        ) {
            bindModuleItem((ModuleViewHolder) viewHolder, position, offsetTotal);
        }

        //--------- Custom method ---------//

        public void applyLayoutParams(
                ModuleViewHolder viewHolder,
                int position
        ) {
            // createHolder inflates with a null parent, so the item view gets no layout params
            // from its XML root. These params give it full width and content height.
            viewHolder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        protected void bindModuleItem(
                ModuleViewHolder viewHolder,
                int position,
                int offsetTotal
        ) {
            // The base class's offset binding runs first, even when the fragment is gone.
            super.onBindViewHolderWithOffset(viewHolder, position, offsetTotal);
            Fragment fragment = fragmentRef.get();
            // When the fragment has been collected or detached, nothing below runs, and a recycled
            // holder keeps the content and listener from its previous binding.
            if (fragment != null && !fragment.isDetached()) {
                final ModuleItem item = items.get(position);
                // Only an item with both a nonzero icon resource and a non-empty title gets the
                // ripple selector; any other item gets a plain white background.
                if (item.getIconResId() != 0 && !TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.selector_n_white_p_ripple);
                } else {
                    viewHolder.itemView.setBackgroundResource(R.color.white);
                }
                viewHolder.imageView.setImageURI(ImageLoadHelper.toUri(item.getIconResId()));
                viewHolder.textView.setText(item.getTitle());
                // Set on every bind, so a recycled holder takes on this item's listener instead of
                // the one from its previous row.
                viewHolder.itemView.setOnClickListener(item.getOnClickListener());
            }
        }

        public ModuleViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new ModuleViewHolder(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.ad_insurance_indicator_module_item, null));
        }

        //--------- Inner classes ---------//

        static final class ModuleViewHolder extends BaseDelegateAdapter.BaseViewHolder {

            SimpleDraweeView imageView;
            TextView textView;

            public ModuleViewHolder(View itemView) {
                super(itemView);
                imageView = (SimpleDraweeView) itemView.findViewById(R.id.ad_insurance_indicator_module_item_image_iv);
                textView = (TextView) itemView.findViewById(R.id.ad_insurance_indicator_module_item_text_tv);
            }
        }
    }

    static final class GroupAdapter extends BaseDelegateAdapter {

        private WeakReference<InsuranceIndicatorFragment> fragmentRef;
        private List<MenuEntry> items;
        //--------- Constructor ---------//

        public GroupAdapter(
                InsuranceIndicatorFragment fragment,
                LayoutHelper layoutHelper,
                List<MenuEntry> items
        ) {
            super(layoutHelper);
            fragmentRef = new WeakReference<>(fragment);
            this.items = items;
        }

        //--------- Override method ---------//

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Always 1 for this section, which matches the second recycled pool limit set in
            // setupModules.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // As in ModuleAdapter, this call only supplies layout params, and the content is bound
            // in the offset variant.
            applyLayoutParams((GroupViewHolder) viewHolder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(
                RecyclerView.ViewHolder viewHolder,
                int position,
                int offsetTotal
        ) {
            bindGroupItem((GroupViewHolder) viewHolder, position, offsetTotal);
        }

        //--------- Custom method ---------//

        public void applyLayoutParams(
                GroupViewHolder viewHolder,
                int position
        ) {
            viewHolder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        protected void bindGroupItem(
                GroupViewHolder viewHolder,
                int position,
                int offsetTotal
        ) {
            super.onBindViewHolderWithOffset(viewHolder, position, offsetTotal);
            InsuranceIndicatorFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDetached()) {
                final MenuEntry item = items.get(position);
                // getRes() is used as a color int for the flag background, not as a resource id.
                viewHolder.flagText.setBackgroundColor(item.getRes());
                viewHolder.titleText.setText(item.getText());
                // Both branches set visibility, clickability and listener, so a recycled holder
                // never keeps the action state of an earlier row.
                if (TextUtils.isEmpty(item.getAction())) {
                    viewHolder.actionText.setVisibility(View.GONE);
                    viewHolder.actionText.setClickable(false);
                    viewHolder.actionText.setOnClickListener(null);
                } else {
                    viewHolder.actionText.setText(item.getAction());
                    // Gives 3 dp of space between the action text and its compound drawable.
                    viewHolder.actionText.setCompoundDrawablePadding(
                            DensityUtil.dp(fragment.getContext(), 3));
                    viewHolder.actionText.setVisibility(View.VISIBLE);
                    viewHolder.actionText.setClickable(true);
                    // Set the click listener
                    viewHolder.actionText.setOnClickListener(item.getOnClickListener());
                }
            }
        }

        public GroupViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.ad_insurance_indicator_group_item, null));
        }

        //--------- Inner classes ---------//

        static final class GroupViewHolder extends BaseDelegateAdapter.BaseViewHolder {

            TextView flagText;
            TextView titleText;
            TextView actionText;

            public GroupViewHolder(View itemView) {
                super(itemView);
                flagText = (TextView) itemView.findViewById(R.id.ad_insurance_indicator_group_item_flag_tv);
                titleText = (TextView) itemView.findViewById(R.id.ad_insurance_indicator_group_item_title_tv);
                actionText = (TextView) itemView.findViewById(R.id.ad_insurance_indicator_group_item_action_tv);
            }
        }
    }

    static final class ProductAdapter extends BaseDelegateAdapter {

        /**
         * Width-to-height ratio of a product cell; for example, a width of 448 gives a height of
         * (int)(448 / 2.24) = 200.
         */
        private final float ratio = 2.24f;
        private final int itemWidth;
        private final int itemHeight;

        private WeakReference<InsuranceIndicatorFragment> fragmentRef;
        private List<BannerItem> items;

        //--------- Constructor ---------//

        public ProductAdapter(
                InsuranceIndicatorFragment fragment,
                int itemWidth,
                LayoutHelper layoutHelper,
                List<BannerItem> items
        ) {
            super(layoutHelper);
            fragmentRef = new WeakReference<>(fragment);
            this.itemWidth = itemWidth;
            // The cast to int truncates, so the height is rounded down: 501 / 2.24 is about
            // 223.66, which becomes 223.
            this.itemHeight = (int) (this.itemWidth / ratio);
            this.items = items;
        }

        //--------- Override method ---------//

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Always 2 for this section, which matches the third recycled pool limit set in
            // setupModules.
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            applyLayoutParams((ProductViewHolder) viewHolder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(
                RecyclerView.ViewHolder viewHolder,
                int position,
                int offsetTotal
        ) {
            bindProductItem((ProductViewHolder) viewHolder, position, offsetTotal);
        }

        //--------- Custom method ---------//

        public void applyLayoutParams(
                ProductViewHolder viewHolder,
                int position
        ) {
            // An exact pixel size, rather than MATCH_PARENT, makes every product cell in both
            // columns the same size.
            viewHolder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(
                    itemWidth,
                    itemHeight));
        }

        protected void bindProductItem(
                ProductViewHolder viewHolder,
                int position,
                int offsetTotal
        ) {
            super.onBindViewHolderWithOffset(viewHolder, position, offsetTotal);
            InsuranceIndicatorFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDetached()) {
                final BannerItem item = items.get(position);
                // The image is loaded from the item's URL string, whereas ModuleAdapter builds its
                // URI from a resource id.
                viewHolder.image.setImageURI(ImageLoadHelper.toUri(item.getUrl()));
                viewHolder.itemView.setOnClickListener(item.getOnClickListener());
            }
        }

        public ProductViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new ProductViewHolder(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.ad_insurance_indicator_product_item, null));
        }

        //--------- Inner classes ---------//

        static final class ProductViewHolder extends BaseDelegateAdapter.BaseViewHolder {

            SimpleDraweeView image;

            public ProductViewHolder(View itemView) {
                super(itemView);
                // The root of the product item layout is the image view itself, so the holder
                // casts itemView instead of looking up a child.
                image = (SimpleDraweeView) itemView;
            }
        }
    }

    static final class TopicAdapter extends BaseDelegateAdapter {

        private final WeakReference<InsuranceIndicatorFragment> fragmentRef;
        private final List<ImageTextItem> items;

        //--------- Constructor ---------//

        public TopicAdapter(
                InsuranceIndicatorFragment fragment,
                LayoutHelper layoutHelper,
                List<ImageTextItem> items
        ) {
            super(layoutHelper);
            this.fragmentRef = new WeakReference<>(fragment);
            this.items = items;
        }

        //--------- Override method ---------//

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Always 3 for this section, which matches the fourth recycled pool limit set in
            // setupModules.
            return 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            applyLayoutParams((TopicViewHolder) viewHolder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(
                RecyclerView.ViewHolder viewHolder,
                int position,
                int offsetTotal
        ) {
            bindTopicItem((TopicViewHolder) viewHolder, position, offsetTotal);
        }

        //--------- Custom method ---------//

        public void applyLayoutParams(
                TopicViewHolder viewHolder,
                int position
        ) {
            viewHolder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        protected void bindTopicItem(
                TopicViewHolder viewHolder,
                int position,
                int offsetTotal
        ) {
            super.onBindViewHolderWithOffset(viewHolder, position, offsetTotal);
            InsuranceIndicatorFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDetached()) {
                final ImageTextItem item = items.get(position);
                viewHolder.image.setImageURI(ImageLoadHelper.toUri(item.getIconUrl()));
                viewHolder.content.setText(item.getText());
                // The last row hides its divider and every other row shows it. Both cases are set
                // because holders are recycled. Example: with 4 topics, positions 0 to 2 show the
                // divider and position 3 hides it.
                viewHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
                viewHolder.itemView.setOnClickListener(item.getOnClickListener());
            }
        }

        public TopicViewHolder createHolder(ViewGroup parent, int viewType) {
            return new TopicViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.ad_insurance_indicator_topic_item, null));
        }

        //--------- Inner classes ---------//

        static final class TopicViewHolder extends BaseDelegateAdapter.BaseViewHolder {
            SimpleDraweeView image;
            TextView content;
            TextView divider;

            public TopicViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView
                        .findViewById(R.id.ad_insurance_indicator_topic_item_image_iv);
                content = (TextView) itemView
                        .findViewById(R.id.ad_insurance_indicator_topic_item_content_tv);
                divider = (TextView) itemView
                        .findViewById(R.id.ad_insurance_indicator_topic_item_divider_tv);
            }
        }
    }

}
