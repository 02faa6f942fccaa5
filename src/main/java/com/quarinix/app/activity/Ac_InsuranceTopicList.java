/*
 * Lists insurance topics in a vertical RecyclerView, and tapping one opens the topic's URL in the
 * app's web view. initViews sets up the list and the refresh layout, then starts a refresh.
 * onRefresh asks the PlanListPresenter to load, and onTopicsLoaded stores the results in the
 * topics list and notifies the adapter. TopicAdapter reads that same list through a weak reference
 * to the activity, so the list is the only data source for rows. The firstLoad flag is kept across
 * refreshes and passed to every load call.
 */
package com.quarinix.app.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.Topic;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.callback.PlanListPresenter;
import com.quarinix.app.mvp.insurance.TopicListCallback;
import com.quarinix.app.navigation.IntentNavigator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class Ac_InsuranceTopicList
        extends SwipeBackPresenterActivity
        implements TopicListCallback, OnRefreshListener {
    /**
     * Caches the image, title and summary views of one row, so binding does not repeat the view
     * lookups.
     */
    static final class TopicViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView shortContent;

        public TopicViewHolder(View itemView) {
            super(itemView);
            image =
                    (SimpleDraweeView) itemView.findViewById(R.id.ad_topic_item_image_iv);
            title =
                    (TextView) itemView.findViewById(R.id.ad_topic_item_title_tv);
            shortContent =
                    (TextView) itemView.findViewById(R.id.ad_topic_item_short_content_tv);
        }
    }

    /**
     * Holds no data of its own. The item count and every bound row come from the activity's topics
     * list, which it reaches through a WeakReference.
     */
    static final class TopicAdapter extends RecyclerView.Adapter {
        private final WeakReference<Ac_InsuranceTopicList> activityRef;

        TopicAdapter(Ac_InsuranceTopicList activity) {
            activityRef = new WeakReference<Ac_InsuranceTopicList>(activity);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((TopicViewHolder) holder, position);
        }

        /**
         * Does nothing once the activity is gone or finishing, so no row is bound against a
         * closing screen. The row's topic is read by position from the activity's list.
         */
        public void bindViewHolder(TopicViewHolder holder, int position) {
            final Ac_InsuranceTopicList activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final Topic topic = activity.topics.get(position);
            holder.image.setImageURI(topic.getImageURL());
            holder.title.setText(topic.getTitle());
            holder.shortContent.setText(topic.getShortContent());

            // The listener captures that row's own topic, so a recycled holder gets a new listener
            // on every bind, pointing at its current topic.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openWebBrowseDefault(activity, topic.getUrl(), false,
                            activity.getString(R.string.insurance_topic), null);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public TopicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View convertView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_topic_list_item, null);
            return new TopicViewHolder(convertView);
        }

        /**
         * Reports zero rows while the activity is gone or finishing. This matches bindViewHolder,
         * which binds nothing in that state.
         */
        @Override
        public int getItemCount() {
            Ac_InsuranceTopicList activity = activityRef.get();
            return activity == null || activity.isFinishing() ? 0 : activity.topics.size();
        }
    }

    private final String tag = Ac_InsuranceTopicList.class.getSimpleName();

    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    private RefreshLayout refreshLayout;

    /**
     * Stays true until a load returns topics or result code 0 or -1. It is then passed as false to
     * later loadPlans calls.
     */
    private boolean firstLoad = true;
    private List<Topic> topics = new ArrayList<Topic>();

    /**
     * Stops the refresh spinner first, whatever the outcome. Only a non-empty result replaces the
     * list and notifies the adapter. Example: code 0 with no topics and an empty list shows the
     * empty view with the no-data string. Code 3 with no topics but earlier topics kept leaves the
     * list visible and shows resultMsg as a toast.
     */
    @Override
    public void onTopicsLoaded(int resultCode, String resultMsg, List<Topic> topicList) {
        refreshLayout.finishRefresh();

        if ((topicList != null && topicList.size() > 0) ||
                -1 == resultCode || 0 == resultCode) {
            firstLoad = false;
        }

        if (topicList != null && topicList.size() > 0) {
            topics.clear();
            topics.addAll(topicList);
            adapter.notifyDataSetChanged();
        } else if (0 == resultCode) {
            resultMsg = getString(R.string.no_data);
        }

        if (topics == null || topics.size() == 0) {
            FrameLayout contentLayout = (FrameLayout) findViewById(R.id.tip_layout_in_ac);
            EmptyViewHelper.showEmptyView(contentLayout, true, resultMsg);

            recyclerView.setVisibility(View.GONE);
        } else {
            // Codes 0 and -1 are quiet. Any other code reports a failed refresh over the data
            // still shown.
            if (0 != resultCode && -1 != resultCode) {
                ToastHelper.showToast(resultMsg, Toast.LENGTH_SHORT);
            }

            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The presenter field always holds the PlanListPresenter returned by newPresenter, so the cast
     * holds. Its result arrives in onTopicsLoaded.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        PlanListPresenter plp = (PlanListPresenter) presenter;
        plp.loadPlans(firstLoad);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_insurance_topic_list_refresh_layout);

        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.ac_insurance_topic_list_lv);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Adds a thin divider between rows, using the divider colour and the extra-small divider
        // size.
        DividerItemDecoration decoration =
                new DividerItemDecoration(ContextCompat.getColor(this, R.color.divider),
                        getResources().getDimensionPixelSize(R.dimen.divider_size_xs));
        recyclerView.addItemDecoration(decoration);

        adapter = new TopicAdapter(this);

        recyclerView.setAdapter(adapter);

        // Runs after the adapter is attached, because the refresh it triggers ends in
        // onTopicsLoaded, which calls adapter.notifyDataSetChanged.
        refreshLayout.autoRefresh();
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    public void onClick(View view) {
        if (R.id.ac_back_btn == view.getId()) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews looks up its views in this layout, so it must be set before they are accessed.
        setContentView(R.layout.ac_insurance_topic_list);
    }

    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    protected PlanListPresenter newPresenter() {
        return new PlanListPresenter(this);
    }
}
