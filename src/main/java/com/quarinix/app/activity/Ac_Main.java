package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valsafen.apphelp.badge.BadgeImageView;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.PairListener;
import com.valsafen.apphelp.event.PairSubscription;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.simpleui.CheckableRelativeLayout;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.swipeback.SwipeBackManager;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.activity.DoubleBackActivity;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.bean.SortableItem;
import com.gardedor.define.bean.User;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.quarinix.app.R;
import com.quarinix.app.claim2.HomeFragment;
import com.quarinix.app.claim2.InsuranceIndicatorFragment;
import com.quarinix.app.claim2.MedicalTopicFragment;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.chat.ChatListController;
import com.quarinix.app.inquiry.InquiryHistoryPresenter;
import com.quarinix.app.inquiry.QuickInquiryPresenter2;
import com.quarinix.app.navigation.IntentNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Ac_Main extends DoubleBackActivity {
    private final String TAG = Ac_Main.class.getSimpleName();

    private List<TabItem> tabs = new ArrayList<>();
    private LinearLayout tabContainer;
    private Fragment currentFragment;
    private String currentTabId = null;

    @Override
    protected String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    protected void initViews() {
        tabContainer = (LinearLayout) findViewById(R.id.ac_main_tab_container_layout);
        User user = UserStore.getUser();
        if(user == null) {
            finish();
            return;
        }
        tabs = loadTabs(user);
        Bundle bundle = handleIntent(getIntent());
        renderTabs(tabs);
        updateCounts(bundle);
    }

    private List<TabItem> loadTabs(User user) {
        List<TabItem> list;
        if(user.getAppTabList() == null || user.getAppTabList().size() == 0) {
            list = defaultTabs();
        } else {
            list = createTabs(user.getAppTabList());
        }
        return list;
    }

    private List<TabItem> createTabs(List<SortableItem> tabList) {
        Collections.sort(tabList);
        List<TabItem> list = new ArrayList<>();
        TabItem tab;
        for(SortableItem item : tabList) {
            if("HOME".equalsIgnoreCase(item.getExtId())) {
                tab = new TabItem(HomeFragment.class.getSimpleName(), R.drawable.selector_tab_home, item.getName(), new HomeFragment());
            } else if("TOPIC".equalsIgnoreCase(item.getExtId())) {
                tab = new TabItem(MedicalTopicFragment.class.getSimpleName(), R.drawable.selector_tab_medical_topic, item.getName(), new MedicalTopicFragment());
            } else if("INSURANCE".equalsIgnoreCase(item.getExtId())) {
                tab = new TabItem(InsuranceIndicatorFragment.class.getSimpleName(), R.drawable.selector_tab_insurance, item.getName(), new InsuranceIndicatorFragment());
            } else if("MINE".equalsIgnoreCase(item.getExtId())) {
                tab = new TabItem(MineFragment.class.getSimpleName(), R.drawable.selector_tab_mine, item.getName(), new MineFragment());
            } else {
                continue;
            }
            list.add(tab);
        }
        return list;
    }

    private Bundle handleIntent(Intent intent) {
        if(intent == null) {
            return null;
        }
        currentTabId = intent.getStringExtra("Position");
        Bundle bundle = intent.getBundleExtra("Bundle");
        handleSwitchBundle(bundle);
        return intent.getBundleExtra("SubInfo1");
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getInstance().registerPair(new PairSubscription("TokenError", Boolean.class, Boolean.class, tokenErrorListener));
        EventBus.getInstance().registerPair(new PairSubscription("SwitchMainTab", String.class, Bundle.class, switchTabListener));
        EventBus.getInstance().registerSingle(new SingleSubscription("RefreshSevereInquiry", InquirySevere.class, severeInquiryListener));
        EventBus.getInstance().registerSingle(new SingleSubscription("RefreshQuickInquiry", InquiryQuick.class, quickInquiryListener));
        EventBus.getInstance().registerSingle(new SingleSubscription("RefreshCustomService", ServiceChat.class, serviceChatListener));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        User user = UserStore.getUser();
        if(user == null) {
            finish();
            return;
        }
        // The new tabs come with new fragments: the old ones leave the container
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for(TabItem item : tabs) {
            transaction.remove(item.fragment);
        }
        transaction.commitAllowingStateLoss();
        tabs = loadTabs(user);
        Bundle bundle = handleIntent(intent);
        renderTabs(tabs);
        updateCounts(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregisterPair(tokenErrorListener);
        EventBus.getInstance().unregisterPair(switchTabListener);
        EventBus.getInstance().unregisterSingle(quickInquiryListener);
        EventBus.getInstance().unregisterSingle(severeInquiryListener);
        EventBus.getInstance().unregisterSingle(serviceChatListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera and file chooser of a tab's web page report here
        if(currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void updateCounts(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        int inquiry = bundle.getInt("InquiryCount");
        int chat = bundle.getInt("ServiceCount");
        TabItem tabItem = findTab(MineFragment.class.getSimpleName());
        if(tabItem != null) {
            ((MineFragment)tabItem.fragment).setHistoryBadgeCount(inquiry);
            ((MineFragment)tabItem.fragment).setCustomServiceBadgeCount(chat);
            updateBadge(tabItem, inquiry + chat);
        }
    }

    private void renderTabs(List<TabItem> tabs) {
        currentFragment = null;
        tabContainer.removeAllViews();

        LinearLayout.LayoutParams params;
        for(final TabItem tabItem : tabs) {
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            CheckableRelativeLayout tabView = (CheckableRelativeLayout) LayoutInflater.from(this).inflate(R.layout.ac_main_tab_item, null);
            CheckedTextView textView = (CheckedTextView) tabView.findViewById(R.id.ac_main_tab_item_ctv);
            textView.setText(tabItem.title);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, tabItem.iconRes), null, null);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tabItem);
                }
            });
            tabItem.tabView = tabView;
            tabContainer.addView(tabView, params);
        }
        int size = tabs.size();
        TabItem itemToSelect = null;
        if(size > 0) {
            // Select the requested tab, or the first one when it is not found
            for(int i = 0; i < size; ++i) {
                if(tabs.get(i).tabId.equals(this.currentTabId)) {
                    itemToSelect = tabs.get(i);
                    break;
                }
            }
            if(itemToSelect == null) {
                itemToSelect = tabs.get(0);
            }
            selectTab(itemToSelect);
        }
    }

    private List<TabItem> defaultTabs() {
        List<TabItem> tabs = new ArrayList<>();
        tabs.add(new TabItem(HomeFragment.class.getSimpleName(), R.drawable.selector_tab_home, getString(R.string.app_name), new HomeFragment()));
        tabs.add(new TabItem(MedicalTopicFragment.class.getSimpleName(), R.drawable.selector_tab_medical_topic, getString(R.string.medical_topic), new MedicalTopicFragment()));
        tabs.add(new TabItem(InsuranceIndicatorFragment.class.getSimpleName(), R.drawable.selector_tab_insurance, getString(R.string.insurance), new InsuranceIndicatorFragment()));
        tabs.add(new TabItem(MineFragment.class.getSimpleName(), R.drawable.selector_tab_mine, getString(R.string.mine), new MineFragment()));
        return tabs;
    }

    private void showFragment(Fragment fragment) {
        if(currentFragment == fragment) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if(!fragment.isAdded()){
            transaction.add(R.id.ac_main_fg_container_layout, fragment);
        }
        currentFragment = fragment;
        transaction.show(currentFragment);
        transaction.commitAllowingStateLoss();
    }

    private void selectTab(TabItem selected) {
        showFragment(selected.fragment);
        for(TabItem item : tabs) {
            item.tabView.setChecked(selected.tabView == item.tabView);
        }
    }

    private void updateBadge(TabItem tabItem, int badge) {
        if(tabItem == null) {
            return;
        }
        BadgeImageView imageView = (BadgeImageView) tabItem.tabView.findViewById(R.id.ac_main_tab_item_badge_iv);
        imageView.setShowWhenEmpty(badge > 0);
    }

    private PairListener<Boolean, Boolean> tokenErrorListener = new PairListener<Boolean, Boolean>() {
        @Override
        public void onEvent(Boolean isTokenError, Boolean forceUpdate) {
            DialogHelper.dismissProgress();
            DialogHelper.dismissTip();
            AndroidUtils.cancelAllNotifications(Ac_Main.this);
            if(isTokenError) {
                exitToLogin(forceUpdate, getString(R.string.token_invalid));
            } else {
                SwipeBackManager.finishAllActivities();
            }
        }
    };

    private PairListener<String, Bundle> switchTabListener = new PairListener<String, Bundle>() {
        @Override
        public void onEvent(String tabId, Bundle bundle) {
            switchTab(tabId);
            handleSwitchBundle(bundle);
        }
    };

    private void switchTab(String tabId) {
        if(tabs == null || tabs.size() <= 0) {
            return;
        }
        for(TabItem item : tabs) {
            if(item.tabId.equals(tabId)) {
                selectTab(item);
                currentTabId = tabId;
                return;
            }
        }
    }

    private void exitToLogin(boolean forceUpdate, String tip) {
        // Reopen the main screen on the home tab, then open the init screen with the tip
        IntentNavigator.openMainActivity((BaseActivity) this, HomeFragment.class.getSimpleName(), (Bundle) null, (Bundle) null);
        IntentNavigator.openInitActivity(this, IntentNavigator.makeTipBundle(forceUpdate, tip, null));
        overridePendingTransition(R.anim.hold, R.anim.fade_scale_out);
        finish();
    }

    private void handleSwitchBundle(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        int bundleId = bundle.getInt("BundleId");
        Logger.log(TAG, "bundleId:" + bundleId);
        if(11 == bundleId) {
            int position = bundle.getInt("Position", 0);
            IntentNavigator.openInquiryHistory(this, position, bundle.getBundle("Bundle"));
        } else if(21 == bundleId) {
            String title = bundle.getString("Title");
            IntentNavigator.openOrderList(this, title,  bundle.getBundle("Bundle"));
        } else if(31 == bundleId) {
            IntentNavigator.openInsuranceProductMall(this);
        } else if(41 == bundleId) {
            IntentNavigator.openCustomServiceHistory(this, bundle.getBundle("Bundle"));
        } else if(51 == bundleId) {
            String title = bundle.getString("Title");
            IntentNavigator.openVip(this, title, bundle.getBundle("Bundle"));
        } else if(61 == bundleId) {
            String title = bundle.getString("Title");
            IntentNavigator.openClaimList(this, title, bundle.getBundle("Bundle"));
        }
    }

    private TabItem findTab(String tabId) {
        if (TextUtils.isEmpty(tabId)) {
            return null;
        }
        if (tabs == null || tabs.size() == 0) {
            return null;
        }
        for (TabItem item : tabs) {
            if (tabId.equals(item.tabId)) {
                return item;
            }
        }
        return null;
    }

    private SingleListener<InquiryQuick> quickInquiryListener = new SingleListener<InquiryQuick>() {

        @Override
        public void onEvent(InquiryQuick quick) {
            TabItem tabItem = findTab(MineFragment.class.getSimpleName());
            if (tabItem == null) {
                return;
            }

            int inquiryCount = QuickInquiryPresenter2.getUnreadCount() + InquiryHistoryPresenter.getUnreadCount();
            int chatCount = ChatListController.getUnreadTotal();
            if (((MineFragment) tabItem.fragment).isAdded())
                ((MineFragment) tabItem.fragment).setHistoryBadgeCount(inquiryCount);

            updateBadge(tabItem, inquiryCount + chatCount);
        }
    };

    private SingleListener<InquirySevere> severeInquiryListener = new SingleListener<InquirySevere>() {

        @Override
        public void onEvent(InquirySevere severe) {
            TabItem tabItem = findTab(MineFragment.class.getSimpleName());
            if(tabItem == null) {
                return;
            }

            int inquiryCount = QuickInquiryPresenter2.getUnreadCount() + InquiryHistoryPresenter.getUnreadCount();
            int chatCount = ChatListController.getUnreadTotal();
            ((MineFragment)tabItem.fragment).setHistoryBadgeCount(inquiryCount);

            updateBadge(tabItem, inquiryCount + chatCount);
        }
    };

    private SingleListener<ServiceChat> serviceChatListener = new SingleListener<ServiceChat>() {

        @Override
        public void onEvent(ServiceChat chat) {
            TabItem tabItem = findTab(MineFragment.class.getSimpleName());
            if(tabItem == null) {
                return;
            }

            int inquiryCount = QuickInquiryPresenter2.getUnreadCount() + InquiryHistoryPresenter.getUnreadCount();
            int chatCount = ChatListController.getUnreadTotal();
            ((MineFragment)tabItem.fragment).setCustomServiceBadgeCount(chatCount);

            updateBadge(tabItem, inquiryCount + chatCount);
        }
    };

    static final class TabItem {
        String tabId;
        int iconRes;
        String title;
        Fragment fragment;
        CheckableRelativeLayout tabView;

        TabItem() {
        }

        TabItem(String tabId, int iconRes, String title, Fragment fragment) {
            this.tabId = tabId;
            this.iconRes = iconRes;
            this.title = title;
            this.fragment = fragment;
        }
    }
}
