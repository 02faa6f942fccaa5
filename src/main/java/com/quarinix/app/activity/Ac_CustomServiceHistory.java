/*
 * Shows the user's service chats in a pull-to-refresh list and opens a chat's conversation on a
 * tap. A pulled refresh, the refresh started in initViews and the "RefreshCustomService" event all
 * ask the ChatListController for the list. The controller answers through showChats, which refills
 * the chats list that ChatAdapter reads. The event listener is registered in onCreate and dropped
 * in onDestroy, because the event bus outlives the activity.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.badge.BadgeSimpleDraweeView;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.DateUtils;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.quarinix.app.R;
import com.quarinix.app.chat.ChatListController;
import com.quarinix.app.chat.ChatListView;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服: the user's service chats (request 43) with their unread counts. A chat opens its
 * conversation, the button a new problem. "Bundle" (BundleId 42, "Info" = the chat's JSON) opens
 * that chat on top.
 */
public final class Ac_CustomServiceHistory extends SwipeBackPresenterActivity<ChatListController>
        implements ChatListView, OnRefreshListener {

    /**
     * Owned by the activity and read by ChatAdapter by position. Only showChats changes it, and it
     * always calls notifyDataSetChanged afterwards, so adapter positions match its contents.
     */
    private final List<ServiceChat> chats = new ArrayList<>();

    private RefreshLayout refreshLayout;
    private RecyclerView listView;
    private FrameLayout tipLayout;
    private ChatAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so an event can arrive while the presenter is still
        // unset, which is why chatListener checks the presenter for null. Field initializers run
        // before onCreate, so chatListener itself is already set here.
        EventBus.getInstance().registerSingle(new SingleSubscription("RefreshCustomService", ServiceChat.class, chatListener));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_custom_service_history);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bus holds the listener, and the anonymous listener holds this activity. Without this
        // call a destroyed activity would stay reachable and keep reloading its list.
        EventBus.getInstance().unregisterSingle(chatListener);
    }

    @Override
    protected ChatListController createPresenter() {
        return new ChatListController(this);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        findViewById(R.id.ac_custom_service_history_new_problem_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.ac_custom_service_history_title_tv))
                .setText(getString(R.string.online) + getString(R.string.s_custom_service));

        tipLayout = (FrameLayout) findViewById(R.id.tip_layout_in_ac);
        refreshLayout = (RefreshLayout) findViewById(R.id.ac_custom_service_history_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        listView = (RecyclerView) findViewById(R.id.ac_custom_service_history_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(ContextCompat.getColor(this, R.color.divider),
                getResources().getDimensionPixelSize(R.dimen.divider_size_xs)));
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);

        // Leads to onRefresh and so to the first load; the list stays empty until showChats
        // answers.
        refreshLayout.autoRefresh();
        // Runs right after the load starts, so a chat named in the launch bundle opens on top
        // while its list fills in behind it.
        openChat(getIntent().getBundleExtra("Bundle"));
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_custom_service_history_new_problem_btn == id) {
            IntentNavigator.openCustomServiceNewProblem(this);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        presenter.loadChatList();
    }

    /**
     * Always ends the refresh spinner first, whatever the code, and treats a null list as empty.
     * With chats, a non-zero code still shows them and toasts the message. With none, the tip
     * shows no_data for code 0 or the message otherwise. Example: code 3 with two chats shows both
     * plus a toast; code 3 with none shows only the message in the tip.
     */
    @Override
    public void showChats(int code, String message, List<ServiceChat> list) {
        refreshLayout.finishRefresh();
        chats.clear();
        if (null != list) {
            chats.addAll(list);
        }
        adapter.notifyDataSetChanged();

        if (chats.size() > 0) {
            if (0 != code) {
                ToastHelper.showToast(message, Toast.LENGTH_SHORT);
            }
            tipLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            EmptyViewHelper.show(tipLayout, true, 0 == code ? getString(R.string.no_data) : message);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns quietly unless the bundle exists, its BundleId is 42 and Info is non-empty;
     * Bundle.getInt gives 0 for a missing key. Info that fails to parse gives a toast instead of a
     * crash, and a null parse result opens nothing.
     */
    private void openChat(Bundle bundle) {
        if (null == bundle || 42 != bundle.getInt("BundleId") || TextUtils.isEmpty(bundle.getString("Info"))) {
            return;
        }
        try {
            ServiceChat chat = JSON.parseObject(bundle.getString("Info"), ServiceChat.class);
            if (null != chat) {
                IntentNavigator.openCustomServiceMessage(this, chat);
            }
        } catch (Exception e) {
            ToastHelper.showToast("Error: chat info error! ", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Ignores the chat the event carries and reloads the whole list, which ends in showChats just
     * like a pulled refresh.
     */
    private SingleListener<ServiceChat> chatListener = new SingleListener<ServiceChat>() {
        @Override
        public void onEvent(ServiceChat chat) {
            if (null != presenter) {
                presenter.loadChatList();
            }
        }
    };

    final class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {

        @Override
        public int getItemCount() {
            return chats.size();
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_custom_service_history_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ChatViewHolder holder, int position) {
            final ServiceChat chat = chats.get(position);
            // A chat without an operator gets a cleared portrait and 待回复 as its name. Both
            // branches set every view because holders are reused and would otherwise keep the
            // previous chat's values.
            if (null != chat.getOperator()) {
                holder.portraitView.setImageURI(TextUtils.isEmpty(chat.getOperator().getImageURL())
                        ? "" : chat.getOperator().getImageURL());
                holder.nameView.setText(chat.getOperator().getName());
            } else {
                holder.portraitView.setImageURI("");
                holder.nameView.setText("待回复");
            }
            // Negative unread counts are clamped to 0, and the badge shows only above 0. Example:
            // -1 gives a hidden 0; 3 gives a visible 3.
            holder.portraitView.setCount(Math.max(chat.getUnReadCount(), 0));
            holder.portraitView.setShowWhenEmpty(chat.getUnReadCount() > 0);
            holder.typeView.setText(BizEnums.ProblemType.getLabelByCode(chat.getType()));
            holder.messageView.setText(chat.getMessage());
            holder.lastUpdateView.setText(DateUtils.formatSmartDate(chat.getLastupdate()));
            // The listener captures this row's chat, and rebinding a reused holder replaces it, so
            // a tap opens the chat the row shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openCustomServiceMessage(Ac_CustomServiceHistory.this, chat);
                }
            });
        }
    }

    /**
     * Static, so it holds no activity reference; the row's views are looked up once here instead
     * of on every bind.
     */
    static final class ChatViewHolder extends RecyclerView.ViewHolder {
        BadgeSimpleDraweeView portraitView;
        TextView nameView;
        TextView typeView;
        TextView messageView;
        TextView lastUpdateView;

        ChatViewHolder(View itemView) {
            super(itemView);
            portraitView = itemView.findViewById(R.id.ad_custom_service_history_list_item_portrait_iv);
            nameView = itemView.findViewById(R.id.ad_custom_service_history_list_item_name_tv);
            typeView = itemView.findViewById(R.id.ad_custom_service_history_list_item_type_tv);
            messageView = itemView.findViewById(R.id.ad_custom_service_history_list_item_message_tv);
            lastUpdateView = itemView.findViewById(R.id.ad_custom_service_history_list_item_last_update_tv);
        }
    }
}
