package com.quarinix.app.callback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardedor.define.AppConfig;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.base2.DualListenerPresenter;
import com.gardedor.define.bean.BannerItem;
import com.gardedor.define.bean.HomeLayout;
import com.gardedor.define.bean.ImageTextItem;
import com.gardedor.define.bean.MenuEntry;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.ModuleItem;
import com.gardedor.define.bean.PluginConfig;
import com.gardedor.define.bean.PluginInfo;
import com.gardedor.define.bean.WebConfig;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.net.URL;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.claim.ClaimDetail;
import com.quarinix.app.claim.ClaimProduct;
import com.quarinix.app.claim.PolicyInfo;
import com.quarinix.app.claim.TopicEntry;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.presenter.menu.MenuListener;
import com.quarinix.app.presenter.menu.MenuPresenter;
import com.quarinix.app.presenter.menu.MenuPresenterImpl;
import com.quarinix.app.navigation.IntentNavigator;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Builds the home page sections from the claim-detail response and handles the clicks on them.
 * Listener 1 receives the loaded sections and listener 2 the menu results. The activity is held
 * weakly, and every entry point returns early once it is gone or finishing.
 */
public final class HomePresenter extends DualListenerPresenter<BeanListCallback,MenuListener>
                                implements GroupListCallback,MenuPresenter{

    private final String TAG=HomePresenter.class.getSimpleName();

    private final WeakReference<Ac_Main> activityRef;

    private ProductUpdatePresenter productPresenter;
    private MenuPresenterImpl claimPresenter;

    public HomePresenter(Ac_Main activity,BeanListCallback listCallback,MenuListener menuListener){
        super(listCallback,menuListener);

        activityRef = new WeakReference<>(activity);

        // The product presenter reports back to this object through onStatus and onGroupLoaded.
        productPresenter = new ProductUpdatePresenter(this);
        claimPresenter = new MenuPresenterImpl(menuListener);
    }

    /**
     * res receives the text colour that addButtonSection passes in, not a drawable id.
     */
    private MenuEntry createButtonItem(int res, String text, String content, View.OnClickListener clickListener){
        MenuEntry item = new MenuEntry();
        item.setRes(res);
        item.setText(text);
        item.setAction(content);
        item.setOnClickListener(clickListener);
        return item;
    }

    /**
     * Only the config's name is copied; click handling is attached by the caller.
     */
    private ModuleItem createModuleItem(int iconRes, PluginConfig config){
        ModuleItem item = new ModuleItem();
        item.setIconResId(iconRes);
        item.setTitle(config.getName());
        return item;
    }

    /**
     * Returns an empty list when the activity is gone, so callers get no sections rather than an
     * error. Otherwise the order is fixed: claim button (only when policyButton is non-null),
     * module section (always added, even with no items), products header and banner, then topics
     * header and list. The last two appear only when their lists are non-empty.
     */
    private List<HomeLayout> buildSections(String policyButton, List<PluginConfig> configs, List<PolicyInfo> policyInfo,
                                           List<ClaimProduct> products, List<TopicEntry> topics) {
        List<HomeLayout> sections = new ArrayList<>();
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return sections;
        }
        // 10dp, used as the products header's top margin and bottom padding and the topics
        // header's top margin only.
        final int padding = DensityUtil.dip2px(activityRef.get(), 10);
        if (policyButton != null) {//理赔入口button
            addButtonSection(sections, ContextCompat.getColor(activity, R.color.orange), activity.getString(R.string.insurance) + activity.getString(R.string.service), policyButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing when policyInfo is null or empty, so the button can be shown
                    // with no dialog behind it.
                    showPolicyDialog(activityRef, policyInfo);
                }
            }, 0, 0);
        }
        //我的保单等入口
        addModuleSection(sections, configs);
        if (products != null && products.size() > 0) {//保险产品列表
            addButtonSection(sections, ContextCompat.getColor(activity, R.color.sea_blue), activity.getString(R.string.insurance) + activity.getString(R.string.product), activity.getString(R.string.look_more), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity ac = activityRef.get();
                    if (ac == null || ac.isFinishing()) {
                        return;
                    }
                    //查看更多保险产品
                    IntentNavigator.openInsuranceProductMall(ac);
                }
            }, padding, padding);
            addProductSection(sections, products);
        }
        if (topics != null && topics.size() > 0) {//保险热点列表
            addButtonSection(sections, ContextCompat.getColor(activity, R.color.yellow_orange), activity.getString(R.string.insurance_topic), activity.getString(R.string.look_more), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity ac = activityRef.get();
                    if (ac == null || ac.isFinishing()) {
                        return;
                    }
                    IntentNavigator.openInsuranceTopicList(ac);
                }
            }, padding, 0);
            addTopicSection(sections, topics);
        }
        return sections;
    }

    /**
     * The request type must map to exactly one parameter key, which receives the token. Any other
     * count throws IllegalArgumentException.
     */
    private Map<String,String> buildParams(int type,String token){
        Map<String,String> params = new HashMap<>();
        String[] names = URL.parameterKeys(type);
        if(names == null || names.length != 1){
            throw new IllegalArgumentException("Error param keys of request "+type);
        }
        params.put(names[0],token);
        return params;
    }

    /**
     * Type 1 opens the config's URL in the web view. Type 2 picks a local screen by extId,
     * compared ignoring case. An unknown extId or any other type does nothing.
     */
    private void openItem(PluginConfig item) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (item.getType() == 1) {//跳转到第三方网页
            IntentNavigator.openWebBrowseDefault((BaseActivity)activityRef.get(), item.getUrl(), false, item.getName(), item.getPluginJSList());
        } else if (item.getType() == 2) {//本地模块--我的保单、在线理赔、理赔查询、定点医院
            Intent intent = null;
            if ("mypolicy".equalsIgnoreCase(item.getExtId())) {
                intent = IntentNavigator.getPolicyListIntent((BaseActivity)activityRef.get(), item.getName());
            } else if ("newclaim".equalsIgnoreCase(item.getExtId())) {
                intent = IntentNavigator.getClaimApplyIntent((BaseActivity)activityRef.get(), item.getName(), 61, null);
            } else if ("findclaim".equalsIgnoreCase(item.getExtId())) {
                intent = IntentNavigator.getClaimListIntent((BaseActivity)activityRef.get(), item.getName(), null);
            } else if ("hospital".equalsIgnoreCase(item.getExtId())) {
                intent = IntentNavigator.getHospitalSearchIntent((BaseActivity)activityRef.get(), 72);
            }
            if(intent != null){
                IntentNavigator.openIntent((BaseActivity)activityRef.get(),intent);
            }
        }
    }

    /**
     * 选择保单的对话框
     */
    private void showPolicyDialog(final WeakReference<Ac_Main> activityRef, final List<PolicyInfo> policyInfo) {
        Ac_Main ac = activityRef.get();
        if (ac == null || ac.isFinishing() || policyInfo == null || policyInfo.size() == 0) {
            return;
        }
        final Dialog dialog = new Dialog(ac, R.style.Dialog);
        LayoutInflater inflater = LayoutInflater.from(ac);
        View contentView = inflater.inflate(R.layout.dialog_single_choice, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.dialog_single_choice_title_tv);
        titleView.setText(ac.getString(R.string.please) + ac.getString(R.string.select) + ac.getString(R.string.policy));
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_single_choice_content_lv);
        TextView emptyView = new TextView(ac);
        emptyView.setText(ac.getString(R.string.no_data));
        emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtil.dip2px(ac, 18);
        emptyView.setPadding(padding * 2, padding, padding * 2, padding);
        ((ViewGroup) listView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);

        PolicyListAdapter adapter = new PolicyListAdapter(activityRef, policyInfo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // position indexes policyInfo directly; this is valid because the adapter is
                // backed by the same list.
                showItemDialog(activityRef, policyInfo.get(position).getButtons());
            }
        });

        dialog.setContentView(contentView);
        dialog.show();

        // Registered after show() so the cap applies to the measured dialog height. With a
        // screenHeight of 1920, anything taller than 960 is fixed at 960. Once capped, the height
        // equals maxHeight, so the check stops firing.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTap, int oldRight, int oldBottom) {
                int maxHeight = AppConfig.screenHeight / 2;
                int height = view.getHeight();
                if (height > maxHeight) {
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, maxHeight));
                }
            }
        });
    }

    /**
     * 添加只含一个按钮的区块
     */
    private void addButtonSection(List<HomeLayout> sections,
                                  int textColor,
                                  String buttonText,
                                  String content,
                                  View.OnClickListener clickListener,
                                  int top,int bottom) {
        List<MenuEntry> groups = new ArrayList<>();
        groups.add(createButtonItem(textColor, buttonText, content, clickListener));
        HomeLayout div = new HomeLayout();
        // Section types as set in this class: 0 modules, 1 single button, 2 product banner, 3
        // topic list.
        div.setType(1);
        div.setGroups(groups);
        div.setMarginTop(top);
        div.setPaddingBottom(bottom);
        sections.add(div);
    }

    /**
     * 添加模块入口区块（我的保单、在线理赔、理赔查询、定点医院等）
     */
    private void addModuleSection(List<HomeLayout> sections, List<PluginConfig> configs) {
        List<ModuleItem> items = new ArrayList<>();
        if (configs != null && configs.size() > 0) {
            // Sorts the caller's list in place, so the order of the response data changes too.
            Collections.sort(configs);
            ModuleItem mItem;
            for (PluginConfig config : configs) {
                mItem = null;
                if ("mypolicy".equalsIgnoreCase(config.getExtId())) {//我的保单
                    mItem = createModuleItem(R.mipmap.ic_my_policy, config);
                    // The intent is built now, with the activity that is current while the
                    // sections are built, not at click time.
                    mItem.setOnClickListener(new ModuleClickListener(activityRef, config, IntentNavigator.getPolicyListIntent((BaseActivity)activityRef.get(), config.getName())));
                } else if ("newclaim".equalsIgnoreCase(config.getExtId())) {//在线理赔
                    mItem = createModuleItem(R.mipmap.ic_online_claim, config);
                    mItem.setOnClickListener(new ModuleClickListener(activityRef, config, IntentNavigator.getClaimApplyIntent((BaseActivity)activityRef.get(), config.getName(), 61, null)));
                } else if ("findclaim".equalsIgnoreCase(config.getExtId())) {//理赔查询
                    mItem = createModuleItem(R.mipmap.ic_claim_query, config);
                    mItem.setOnClickListener(new ModuleClickListener(activityRef, config, IntentNavigator.getClaimListIntent((BaseActivity)activityRef.get(), config.getName(), null)));
                } else if ("hospital".equalsIgnoreCase(config.getExtId())) {//指定医院
                    mItem = createModuleItem(R.mipmap.ic_indicated_hospital, config);
                    mItem.setOnClickListener(new ModuleClickListener(activityRef, config, IntentNavigator.getHospitalSearchIntent((BaseActivity)activityRef.get(), 72)));
                } else if ("claim".equalsIgnoreCase(config.getExtId())) {
                    mItem = createModuleItem(R.mipmap.ic_online_claim, config);
                    // No intent here, so a type 2 "claim" module does nothing on click; only type
                    // 1 opens its URL.
                    mItem.setOnClickListener(new ModuleClickListener(activityRef, config, null));
                }
                if (mItem != null) {
                    items.add(mItem);
                }
            }
        }
        HomeLayout div = new HomeLayout();
        div.setType(0);
        div.setModules(items);
        sections.add(div);
    }
    /**
     * Type 1 opens the module's URL whatever its extId. Type 2 opens the prepared intent and is
     * ignored when that intent is null.
     */
    private class ModuleClickListener implements View.OnClickListener{
        private PluginConfig module;
        private WeakReference<Ac_Main> activityRef;
        private Intent intent;

        ModuleClickListener(WeakReference<Ac_Main> activityRef, PluginConfig item, Intent intent) {
            this.activityRef = activityRef;
            this.module=item;
            this.intent = intent;

        }

        @Override
        public void onClick(View v) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            if (module.getType() == 1) {//网页打开
                IntentNavigator.openWebBrowseDefault((BaseActivity) activityRef.get(), module.getUrl(), false, module.getName(), module.getPluginJSList());
            } else if (module.getType() == 2 && intent != null) {//APP本地模块
                IntentNavigator.openIntent((BaseActivity)activityRef.get(), intent);
            }
        }
    }

    /**
     * 选择保单下入口的对话框
     */
    private void showItemDialog(WeakReference<Ac_Main> activityRef, final List<PluginConfig> buttons) {
        final BaseActivity ac = activityRef.get();
        if (ac == null || ac.isFinishing() || buttons == null || buttons.size() == 0) {
            return;
        }
        final Dialog dialog = new Dialog(ac, R.style.Dialog);
        LayoutInflater inflater = LayoutInflater.from(ac);
        View contentView = inflater.inflate(R.layout.dialog_single_choice, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.dialog_single_choice_title_tv);
        titleView.setText(ac.getString(R.string.please) + ac.getString(R.string.select));
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_single_choice_content_lv);
        TextView emptyView = new TextView(ac);
        emptyView.setText(ac.getString(R.string.no_data));
        emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtil.dip2px(ac, 18);
        emptyView.setPadding(padding * 2, padding, padding * 2, padding);
        ((ViewGroup) listView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);

        final ChoiceAdapter adapter = new ChoiceAdapter(activityRef, buttons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // buttons is the adapter's own list, so position maps straight to the tapped
                // config.
                openItem(buttons.get(position));
            }
        });

        dialog.setContentView(contentView);
        dialog.show();

        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTap, int oldRight, int oldBottom) {
                int maxHeight = AppConfig.screenHeight / 2;
                int height = view.getHeight();
                if (height > maxHeight) {
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, maxHeight));
                }
            }
        });
    }

    /**
     * Sale type 2 products go by productURLType. 0 opens the product URL directly. 1 asks the
     * product presenter for a URL, which comes back in onGroupLoaded. Any other value does
     * nothing. All other sale types open the native product detail screen.
     */
    private void addProductSection(List<HomeLayout> sections, final List<ClaimProduct> products) {
        if (products == null || products.size() == 0) {
            return;
        }
        List<BannerItem> items = new ArrayList<>();
        BannerItem item;
        for (final ClaimProduct product : products) {
            item = new BannerItem();
            item.setId(product.getId());
            item.setUrl(product.getUrl());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity ac = activityRef.get();
                    if (ac == null || ac.isFinishing()) {
                        return;
                    }
                    if (2 == product.getSaleType()) {
                            if(0==product.getProductURLType()){
                                IntentNavigator.openWebBrowseDefault(ac,product.getProductURL(),false,ac.getString(R.string.product)+ac.getString(R.string.detail),product.getPluginJSList());
                            }else if(1==product.getProductURLType()){
                                productPresenter.submitUpdate(product.getId(),null,product.getPluginJSList());
                            }
                    } else {
                        IntentNavigator.openInsuranceProductDetail(ac, product.getId());
                    }
                }
            });
            items.add(item);
        }

        HomeLayout div = new HomeLayout();
        div.setType(2);
        div.setItemImages(items);

        sections.add(div);
    }

    /**
     * Each topic opens its URL in the web view with no plugin scripts.
     */
    private void addTopicSection(List<HomeLayout> sections, final List<TopicEntry> topics) {
        if (topics == null || topics.size() == 0) {
            return;
        }
        List<ImageTextItem> items = new ArrayList<>();
        ImageTextItem item;
        for (final TopicEntry topic : topics) {
            item = new ImageTextItem();
            item.setId(topic.getId());
            item.setIconUrl(topic.getIconUrl());
            item.setText(topic.getTitle());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity ac = activityRef.get();
                    if (ac == null || ac.isFinishing()) {
                        return;
                    }
                    IntentNavigator.openWebBrowseDefault(ac, topic.getUrl(), false, ac.getString(R.string.insurance_topic), null);
                }
            });
            items.add(item);
        }
        HomeLayout div = new HomeLayout();
        div.setType(3);
        div.setItemImageTexts(items);
        sections.add(div);
    }

    @Override
    public void onGroupLoaded(int code, String errorMessage, String groupURL, List<WebConfig> configs) {
        // Dismissed before the activity check, so the progress dialog from onStatus is closed even
        // when the result is then dropped.
        SingleChoiceDialog.dismissDialog();
        BaseActivity ac = activityRef.get();
        if (ac == null || ac.isFinishing()) {
            return;
        }

        // Only code 0 opens the returned URL; any other code shows the error message as a toast.
        if (code == 0) {
                IntentNavigator.openWebBrowseDefault(ac, groupURL, false, ac.getString(R.string.product)+ac.getString(R.string.detail), configs);
        } else {
            ToastHelper.showToast(errorMessage, Toast.LENGTH_SHORT);
        }
    }

    public <Ac extends BaseActivity> void loadPage(Ac activity, int type, String menuName, MenuItem item, PluginInfo config, boolean isMenu, FrameLayout containerPlan) {
        claimPresenter.handleResultCode(activity,type,menuName,item,config,isMenu,containerPlan);
    }

    /**
     * The base class is released first, then the sub-presenters this class created.
     */
    @Override
    public void release() {
        super.release();
        if(productPresenter !=null){
            productPresenter.release();
        }
        if(claimPresenter != null){
            claimPresenter.release();
        }
    }

    /**
     * The lock only covers building and subscribing to the chain; each call starts a new request.
     */
    public synchronized void loadHomeData(){
        final NetworkClient client=NetworkClient.getInstance();

        Observable<ApiResponse<List<HomeLayout>>> observable=client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean isNetworkAvailable) {
                        if(UserStore.isLoggedIn()){
                            String token=UserStore.getToken();
                            Map<String,String> params=buildParams(4,token);
                            return client.postForm(URL.httpInterface(4),params);
                        }else{
                            // With no logged-in user, no request is sent and this exception is
                            // thrown inside the chain instead.
                            throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);
                        }

                    }
                }).flatMap(new Func1<String, Observable<ApiResponse<List<HomeLayout>>>>() {
                    @Override
                    public Observable<ApiResponse<List<HomeLayout>>> call(final String responseBody) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<List<HomeLayout>>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<List<HomeLayout>>> subscriber) {
                                try {
                                    ApiResponse<ClaimDetail> response = ResponseParser.parseWithData(responseBody, ClaimDetail.class);
                                    // The response code and message are always passed on. Data is
                                    // set only when the code is 0 and the body has data, so
                                    // failures reach onResult with null data.
                                    ApiResponse<List<HomeLayout>> restBean = new ApiResponse<List<HomeLayout>>(response.getCode(), response.getMessage());
                                    if (response.getCode() == 0 && response.getData() != null) {
                                        // Assumes getClaim() is non-null whenever data is present.
                                        List<HomeLayout> sections = buildSections(response.getData().getClaim().getMoreButton(),//理赔保单button
                                                response.getData().getClaim().getButtons(),//我的保单、在线理赔等入口
                                                response.getData().getClaim().getPolicys(),//保单列表
                                                response.getData().getProducts(),//保险产品列表
                                                response.getData().getTopics());//保险热点列表

                                        // Reached only after a successful load with data.
                                        UserStore.saveProductTypes(null);
                                        UserStore.saveTopics(null);

                                        restBean.setData(sections);
                                    }

                                    // A JSONException is logged and passed to onError like any
                                    // other exception.
                                    subscriber.onNext(restBean);
                                    subscriber.onCompleted();

                                } catch (JSONException ejs) {
                                    Logger.logError(TAG, ejs);
                                    subscriber.onError(ejs);
                                } catch (Exception ex) {
                                    Logger.logError(TAG, ex);
                                    subscriber.onError(ex);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new BaseCallback<List<HomeLayout>>(4) {
            @Override
            public void onRequestStart(int type) {

            }

            @Override
            public void onResult(int type, int errorCode, String message, List<HomeLayout> data) {
                // Results are dropped when no list listener is attached.
                if(getListener1()!=null){
                    getListener1().onRecordsLoaded(errorCode,message,data);
                }
            }
        });
    }

    @Override
    public void onStatus(int status) {
        BaseActivity ac=activityRef.get();
        if(ac==null || ac.isFinishing()){
            return;
        }

        // Only status 18 shows the non-cancelable progress dialog; onGroupLoaded closes it.
        if(18 == status){
            String title=ac.getString(R.string.loading)+ac.getString(R.string.ing);
            SingleChoiceDialog.showProgress(ac,title, false, false);
        }
    }

    static final class PolicyListAdapter extends BaseAdapter{

        final WeakReference<Ac_Main> activityRef;
        final List<PolicyInfo> items;

        PolicyListAdapter(WeakReference<Ac_Main> activityRef,List<PolicyInfo> items){
            this.activityRef=activityRef;
            this.items=items;
        }

        public PolicyInfo getItemAt(int position){
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they change when the list changes.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PolicyItemHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.ad_policy_list_4_insurance_module, null);
                holder = new PolicyItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PolicyItemHolder) convertView.getTag();
            }
            Ac_Main ac = activityRef.get();
            // Once the activity is gone, the row is returned without binding, so a recycled row
            // keeps its old text.
            if(ac==null || ac.isFinishing()){
                return convertView;
            }
            PolicyInfo item = items.get(position);
            holder.nameView.setText(item.getName());
            // Shows the start and end dates as returned, with no formatting.
            holder.periodView.setText("保险期限：" + item.getStartDate() + "至" + item.getEndDate());
            //show start and end
            return convertView;
        }
    }

    static final class PolicyItemHolder{

        TextView nameView;
        TextView periodView;//period
        PolicyItemHolder(View itemView){

            nameView=(TextView)itemView.findViewById(R.id.ad_policy_list_item_name_tv);
            periodView=(TextView)itemView.findViewById(R.id.ad_policy_list_item_period_tv);

        }
    }

    static final class ChoiceAdapter extends BaseAdapter {
        private final WeakReference<Ac_Main> activityRef;
        private List<PluginConfig> items;

        ChoiceAdapter(WeakReference<Ac_Main> activityRef, List<PluginConfig> items) {
            this.activityRef=activityRef;
            this.items = items;
        }

        public PluginConfig getItemAt(int position){
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ChoiceItemHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                convertView = inflater.inflate(R.layout.ad_single_choice_list_item, null);
                holder = new ChoiceItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChoiceItemHolder) convertView.getTag();
            }

            // 填充数据
            PluginConfig item = items.get(i);
            // Choice rows never show an icon.
            holder.icon.setVisibility(View.GONE);
            holder.content.setText(item.getName());
            return convertView;
        }
    }

    static final class ChoiceItemHolder {
        SimpleDraweeView icon;
        TextView content;

        public ChoiceItemHolder(View itemView) {
            icon = (SimpleDraweeView) itemView.findViewById(R.id.ad_single_choice_item_icon_sdv);
            content = (TextView) itemView.findViewById(R.id.ad_single_choice_item_content_tv);
        }
    }
}
