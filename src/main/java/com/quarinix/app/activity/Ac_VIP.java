/*
 * Shows a pull-to-refresh list of VIP benefit records and turns taps on them into phone calls or
 * menu pages. initViews wires the views and builds the RecyclerView, then reads the launching
 * intent, which sets the title, may open the purchase screen at once and starts autoRefresh.
 * onRefresh hides the upgrade button and asks the RecordListDelegate presenter to load records,
 * and the result arrives in onRecordsLoaded. The adapter reads the activity's elements list
 * through a weak reference. Each bound row gets a click action chosen from the record's type and
 * ext id: either a confirmed phone call handed to the presenter, or startPage, whose result comes
 * back through onMenuDetailLoaded.
 */
package com.quarinix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.PluginInfo;
import com.gardedor.define.bean.Policy2;
import com.gardedor.define.bean.User;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.presenter.MessageView;
import com.quarinix.app.R;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.presenter.menu.MenuListener;
import com.quarinix.app.order.RecordListDelegate;
import com.quarinix.app.order.RecordListView;
import com.quarinix.app.navigation.IntentNavigator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is passed to RecordListDelegate three times in newPresenter, once for each listener
 * role it plays, so every callback below is how the presenter reports back.
 */
public final class Ac_VIP extends SwipeBackPresenterActivity
        implements MessageView<String>, MenuListener, RecordListView, OnRefreshListener {
    private final String tag = Ac_VIP.class.getSimpleName();

    private Button upgradeButton;
    private RefreshLayout refreshLayout;
    private RecyclerView elementList;
    private ElementAdapter adapter;
    /**
     * Backing list read directly by ElementAdapter; onRecordsLoaded refills it in place with clear
     * and addAll, so the adapter always sees the same list object.
     */
    private List<Policy2> elements = new ArrayList<>();

    /**
     * A null bundle means no special start. getInt returns 0 for a missing key, so only an
     * explicit BundleId of 52 sends the user straight to the purchase screen, while this screen
     * still loads its own list underneath.
     */
    private void handleBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        int order = bundle.getInt("BundleId");
        if (52 == order) {
            IntentNavigator.openVipPurchase(this);
        }
    }

    /**
     * A null intent closes the screen before anything is loaded.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        // A missing Title extra gives null, which the TextView shows as empty text.
        String title = intent.getStringExtra("Title");
        ((TextView) findViewById(R.id.ac_vip_title_tv)).setText(title);

        handleBundle(intent.getBundleExtra("Bundle"));

        // Starts the first load; the refresh layout then calls onRefresh, which is where the
        // presenter request is actually made.
        refreshLayout.autoRefresh();
    }

    /**
     * Vertical list with a thin divider in the divider colour; the adapter gets only a weak
     * reference to this activity.
     */
    private void initList() {
        elementList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        elementList.addItemDecoration(new DividerItemDecoration(ContextCompat.getColor(this, R.color.divider), getResources().getDimensionPixelSize(R.dimen.divider_size_xs)));
        adapter = new ElementAdapter(this);
        elementList.setAdapter(adapter);
    }

    /**
     * Result of a startPage request. The progress dialog opened by onStatus is closed first, then
     * the delegate gets the full result through showPage.
     */
    @Override
    public void onMenuDetailLoaded(int code, String message, MenuItem menuItem, PluginInfo pluginInfo) {
        DialogHelper.dismissProgress();

        ((RecordListDelegate) presenter).showPage(this, code, message, menuItem, pluginInfo, false, null);

        // Only code 0 opens the plugin URL in the web browser screen, using the menu name as title
        // and passing the plugin script list along. Pages may already have been shown by showPage
        // for other codes.
        if (code == 0) {
            IntentNavigator.openWebBrowseDefault(this, pluginInfo.getUrl(), false, menuItem.getName(), pluginInfo.getPluginJSList());
        }
    }

    /**
     * Code 0 counts as success and reveals the upgrade button that onRefresh hid. Any non-empty
     * item list replaces the shown rows whatever the code.
     */
    @Override
    public void onRecordsLoaded(int code, String message, List<Policy2> items) {
        refreshLayout.finishRefresh();

        if (code == 0) {
            upgradeButton.setVisibility(View.VISIBLE);
        }

        if (items != null && items.size() > 0) {
            elements.clear();
            elements.addAll(items);
            adapter.notifyDataSetChanged();
            elementList.setVisibility(View.VISIBLE);
            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
        } else {
            // With no items, a success code swaps the server message for the no-data text.
            // Example: a refresh that returns code 0 and no items while three rows are already
            // shown keeps those three rows and only toasts the no-data text; on a first load it
            // shows the empty view instead.
            if (code == 0) {
                message = getString(R.string.no_data);
            }
            if (elements == null || elements.size() == 0) {
                elementList.setVisibility(View.GONE);
                EmptyViewHelper.showEmptyView((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, message);
            } else {
                ToastHelper.showToast(message, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The upgrade button stays hidden until a later result reports code 0, so a failed load never
     * shows it.
     */
    @Override
    public void onRefresh(RefreshLayout layout) {
        upgradeButton.setVisibility(View.GONE);
        ((RecordListDelegate) presenter).loadRecords();
    }

    /**
     * Shows the text in a dialog with a single acknowledge button whose callback does nothing, so
     * tapping it only closes the dialog.
     */
    @Override
    public void showMessage(CharSequence text) {
        SingleChoiceDialog.showTipPositiveOnly(
                this,
                text,
                getString(R.string.i_know),
                new DialogHelper.ClickCallback() {
                    @Override
                    protected void onButtonClicked() {
                    }
                },
                false,
                false
        );
    }

    /**
     * The value arrives as a phone number and is handed unchanged to the dialer helper.
     */
    @Override
    public void showData(String phone) {
        IntentNavigator.callPhone(this, phone);
    }

    /**
     * Only status 13 shows the loading dialog; every other status is ignored. The dialog is closed
     * again in onMenuDetailLoaded.
     */
    @Override
    public void onStatus(int status) {
        if (13 == status) {
            DialogHelper.showProgress(this, getString(R.string.loading) + getString(R.string.ing), false, false);
        }
    }

    /**
     * Order matters: upgradeButton and refreshLayout are assigned before handleIntent, because the
     * autoRefresh it starts leads into onRefresh, which uses both.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        upgradeButton = (Button) findViewById(R.id.ac_vip_upgrade_btn);
        upgradeButton.setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_vip_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        elementList = (RecyclerView) findViewById(R.id.ac_vip_element_list_rv);
        initList();

        handleIntent(getIntent());
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * Handles the two buttons registered in initViews; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (R.id.ac_back_btn == resId) {
            onBackPressed();
        } else if (R.id.ac_vip_upgrade_btn == resId) {
            IntentNavigator.openVipPurchase(this);
        }
    }

    /**
     * Only the layout is set here; view lookups happen in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_vip);
    }

    /**
     * The default handling runs first, then the delegate receives the permission result together
     * with this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ((RecordListDelegate) presenter).onPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The presenter field is cast to RecordListDelegate throughout this class, so newPresenter
     * must return that type.
     */
    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    protected RecordListDelegate newPresenter() {
        return new RecordListDelegate(this, this, this);
    }

    /**
     * Caches the icon, name, description and arrow views of one row so binding does no lookups.
     */
    final static class ElementHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView description;
        TextView arrow;

        ElementHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.ad_vip_element_list_item_icon_iv);
            name = (TextView) itemView.findViewById(R.id.ad_vip_element_list_item_name_tv);
            description = (TextView) itemView.findViewById(R.id.ad_vip_element_list_item_description_tv);
            arrow = (TextView) itemView.findViewById(R.id.ad_vip_element_list_item_arrow_tv);
        }
    }

    /**
     * Holds the activity weakly so a pending list does not keep a closed screen alive. Once the
     * activity is gone or finishing it reports no rows and binds nothing.
     */
    final static class ElementAdapter extends RecyclerView.Adapter {
        final WeakReference<Ac_VIP> activityRef;

        ElementAdapter(Ac_VIP activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public int getItemCount() {
            int count = 0;

            Ac_VIP activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && activity.elements != null) {
                count = activity.elements.size();
            }

            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindElement((ElementHolder) holder, position);
        }

        /**
         * Rebinds a possibly recycled row from scratch. TXT rows are plain text, the next branch
         * turns the record's uri into a confirmed phone call, and every other row needs a
         * logged-in user and opens the menu entry whose ext id matches the record.
         */
        public void bindElement(final ElementHolder holder, int position) {
            final Ac_VIP activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final Policy2 element = activity.elements.get(position);

            holder.icon.setImageURI(ImageLoadHelper.parseUri(element.getIconURL()));
            holder.name.setText(element.getName());
            holder.description.setText(element.getDescription());

            // Resetting the arrow and the listener first keeps a recycled row from carrying over
            // the click action or hidden arrow of the record it showed before.
            holder.arrow.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(null);

            // Compared case-insensitively, so "txt" also makes the row inert and hides its arrow.
            if ("TXT".equalsIgnoreCase(element.getType())) {
                holder.itemView.setOnClickListener(null);
                holder.arrow.setVisibility(View.INVISIBLE);
            } else if ("".equalsIgnoreCase(element.getType())) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read at tap time from the record captured at bind time.
                        final String phone = element.getUri();

                        // An empty number only toasts a notice; no dialog is opened.
                        if (TextUtils.isEmpty(phone)) {
                            ToastHelper.showToast(activity.getString(R.string.check_phone_number_not_found), Toast.LENGTH_SHORT);
                            return;
                        }

                        DialogHelper.showTipDefaultPositive(
                                activity,
                                phone,
                                activity.getString(R.string.call),
                                new DialogHelper.ClickCallback() {
                                    @Override
                                    protected void onButtonClicked() {
                                        // Checked inside the Call button, after the user has
                                        // confirmed. Without a SIM only a toast appears; otherwise
                                        // the number goes to the delegate's onActivityResult with
                                        // 1 as the request argument.
                                        if (!AndroidUtils.hasSim(activity)) {
                                            ToastHelper.showToast(activity.getString(R.string.check_sim_card_no_exist), Toast.LENGTH_SHORT);
                                            return;
                                        }
                                        ((RecordListDelegate) activity.presenter).onActivityResult(activity, 1, phone);
                                    }
                                },
                                activity.getString(R.string.cancel),
                                new DialogHelper.ClickCallback() {
                                    @Override
                                    protected void onButtonClicked() {
                                    }
                                },
                                true,
                                false
                        );
                    }
                });
            } else {
                // Without a stored user the session is treated as lost: TokenError is posted and
                // the row keeps no click action but still shows its arrow.
                final User accessor = UserStore.getUser();
                if (accessor == null) {
                    EventBus.getInstance().postPair(new TaggedPair("TokenError", true, false));
                    return;
                }
                // The menu list is captured once at bind time, and every tap below searches this
                // list rather than a fresh one.
                final List<MenuItem> menuItems = accessor.getMenuList();

                // Each ext id branch looks up its MenuItem at tap time and opens it through
                // startPage. An ext id that matches none of the branches leaves the row without a
                // click action.
                if ("vipBenefit1".equalsIgnoreCase(element.getExtId())) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuItem menuItem = BizEnums.ExtIdMatcher.findByExtId("vipBenefit1", menuItems);
                            ((RecordListDelegate) activity.presenter).startPage(activity, menuItem, null);
                        }
                    });
                } else if ("vipBenefit2".equalsIgnoreCase(element.getExtId())) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuItem menuItem = BizEnums.ExtIdMatcher.findByExtId("vipBenefit2", menuItems);
                            ((RecordListDelegate) activity.presenter).startPage(activity, menuItem, null);
                        }
                    });
                } else if ("severeService".equalsIgnoreCase(element.getExtId())) {
                    // Unlike the other entries, this one passes the severe inquiry intent to
                    // startPage instead of null.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuItem menuItem = BizEnums.ExtIdMatcher.findByExtId("severeService", menuItems);
                            ((RecordListDelegate) activity.presenter).startPage(activity, menuItem, IntentNavigator.getSevereInquiryIntent(activity));
                        }
                    });
                } else if ("vipBenefit3".equalsIgnoreCase(element.getExtId())) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuItem menuItem = BizEnums.ExtIdMatcher.findByExtId("vipBenefit3", menuItems);
                            ((RecordListDelegate) activity.presenter).startPage(activity, menuItem, null);
                        }
                    });
                } else if ("vipBenefit4".equalsIgnoreCase(element.getExtId())) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuItem menuItem = BizEnums.ExtIdMatcher.findByExtId("vipBenefit4", menuItems);
                            ((RecordListDelegate) activity.presenter).startPage(activity, menuItem, null);
                        }
                    });
                } else if ("vipBenefit5".equalsIgnoreCase(element.getExtId())) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuItem menuItem = BizEnums.ExtIdMatcher.findByExtId("vipBenefit5", menuItems);
                            ((RecordListDelegate) activity.presenter).startPage(activity, menuItem, null);
                        }
                    });
                } else if ("vipBenefit6".equalsIgnoreCase(element.getExtId())) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuItem menuItem = BizEnums.ExtIdMatcher.findByExtId("vipBenefit6", menuItems);
                            ((RecordListDelegate) activity.presenter).startPage(activity, menuItem, null);
                        }
                    });
                }
            }
        }

        /**
         * The row is inflated with no parent, so layout params from the XML root are not applied.
         * Explicit params give each row the full list width and its own content height.
         */
        public ElementHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.ad_vip_element_list_item, null);

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            );
            view.setLayoutParams(layoutParams);

            return new ElementHolder(view);
        }
    }
}
