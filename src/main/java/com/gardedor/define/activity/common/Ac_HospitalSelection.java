/*
 * Lets the user pick a hospital in one city. The city id comes from the intent's "Id" extra, a
 * refresh asks the presenter for that city's hospitals, and showHospitals copies them into
 * hospitals. The RecyclerView shows matchedHospitals, which is passed to the presenter's
 * filterHospitals together with hospitals and the current search text. The adapter also colors the
 * part of each name that matches. The search bar replaces the title while open and is attached as
 * a TextWatcher only while visible. Tapping a row posts a "HospitalPicked" event and finishes.
 */
package com.gardedor.define.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.gardedor.define.R;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.Hospital;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.hospital.HospitalPresenterImpl;
import com.gardedor.define.hospital.HospitalView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Ac_HospitalSelection extends SwipeBackPresenterActivity implements TextWatcher, HospitalView, OnRefreshListener {

    private final String tag = Ac_HospitalSelection.class.getSimpleName();
    private Button backButton;
    private TextView titleView;
    private ImageButton searchButton;
    private EditText searchEdit;
    private RefreshLayout refreshLayout;
    private RecyclerView hospitalList;
    private HospitalAdapter adapter;
    /**
     * The full list from the last non-empty load. Filtering reads from it; it is never shown
     * directly.
     */
    private List<Hospital> hospitals = new ArrayList<>();
    /**
     * The rows the adapter shows. It is passed to filterHospitals whenever the data or the filter
     * changes and is emptied in finish.
     */
    private List<Hospital> matchedHospitals = new ArrayList<>();
    private int cityId;

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * loadIntentExtras runs last because it may finish the activity or start autoRefresh, and both
     * rely on the views set up above.
     */
    @Override
    protected void initViews() {
        backButton = (Button) findViewById(R.id.ac_back_btn);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.ac_hospital_selection_title_tv);
        titleView.setText(getString(R.string.select) + getString(R.string.hospital));
        searchButton = (ImageButton) findViewById(R.id.ac_hospital_selection_search_btn);
        searchButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.ac_search_bar_search_et);
        searchEdit.setHint("按名称搜索医院");

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_hospital_selection_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        hospitalList = (RecyclerView) findViewById(R.id.ac_hospital_selection_hospital_list_rv);
        hospitalList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        hospitalList.addItemDecoration(new DividerItemDecoration(ContextCompat.getColor(this, R.color.divider), getResources().getDimensionPixelSize(R.dimen.divider_size_xs)));
        adapter = new HospitalAdapter(this);
        hospitalList.setAdapter(adapter);

        loadIntentExtras(getIntent());
    }

    /**
     * The search bar is closed and the search button hidden while loading. showHospitals shows the
     * button again only when there are hospitals.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        hideSearchBar();
        searchButton.setVisibility(View.GONE);
        ((HospitalPresenterImpl) presenter).fetchHospitals(cityId);
    }

    /**
     * While the search bar is open, back only closes it; a second back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchEdit.getVisibility() == View.VISIBLE) {
            hideSearchBar();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Emptying matchedHospitals and notifying the adapter clears the list at once. The adapter
     * also reports zero rows once isFinishing is true.
     */
    @Override
    public void finish() {
        matchedHospitals.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.ac_back_btn == viewId) {
            onBackPressed();
            return;
        }
        if (R.id.ac_hospital_selection_search_btn == viewId) {
            showSearchBar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_hospital_selection);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each change re-filters with the trimmed text and then calls setFilter, which rebuilds the
     * highlight pattern and redraws. This order keeps the redraw after matchedHospitals has been
     * updated.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String filter = s.toString().trim();
        ((HospitalPresenterImpl) presenter).filterHospitals(filter, hospitals, matchedHospitals);
        adapter.setFilter(filter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Without an intent, or with a missing "Id" (read as -1), the screen closes at once instead of
     * loading.
     */
    private void loadIntentExtras(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        cityId = intent.getIntExtra("Id", -1);
        if (cityId == -1) {
            ToastHelper.showToast("warning: city id error!", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        refreshLayout.autoRefresh();
    }

    private void pickHospital(Hospital hospital) {
        EventBus.getInstance().postSingle(new TaggedSingle("HospitalPicked", hospital));
        finish();
    }

    /**
     * The activity is added as a TextWatcher each time the bar opens. hideSearchBar removes all
     * watchers again, so repeated openings do not stack watchers.
     */
    private void showSearchBar() {
        searchEdit.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        searchEdit.addTextChangedListener(this);
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
        AndroidUtils.showSoftKeyboard(this, searchEdit);
    }

    /**
     * The text is cleared before the watchers are removed, so onTextChanged runs once more with an
     * empty filter and resets the matches and the highlight.
     */
    private void hideSearchBar() {
        if (searchEdit.getText().length() > 0)
            searchEdit.setText("");
        searchEdit.clearTextChangedListeners();
        searchEdit.clearFocus();
        AndroidUtils.hideSoftKeyboard(this, searchEdit);
        searchEdit.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * The search bar is closed first, so the filter read below is the cleared text. A non-empty
     * result replaces hospitals, and an empty one with count 0 gets the no-data message. When
     * hospitals stays empty, the tip replaces the list and search stays hidden. Otherwise a
     * nonzero count shows the message as a toast, even if this load was empty and the earlier list
     * is still on screen.
     */
    @Override
    public void showHospitals(int count, String message, List<Hospital> hospitals) {
        refreshLayout.finishRefresh();
        hideSearchBar();
        if (hospitals != null && hospitals.size() > 0) {
            this.hospitals.clear();
            this.hospitals.addAll(hospitals);
            String filter = searchEdit.getText().toString().trim();
            ((HospitalPresenterImpl) presenter).filterHospitals(filter, this.hospitals, matchedHospitals);
            adapter.notifyDataSetChanged();
        } else if (0 == count) {
            message = getString(R.string.no_data);
        }
        if (this.hospitals == null || this.hospitals.size() == 0) {
            EmptyViewHelper.showTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, message);
            hospitalList.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        } else {
            if (0 != count)
                ToastHelper.showToast(message, Toast.LENGTH_SHORT);
            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            hospitalList.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * RecyclerView adapter over the activity's matchedHospitals, reached through a WeakReference.
     * It reports zero rows when the activity is gone or finishing.
     */
    static final class HospitalAdapter extends RecyclerView.Adapter {

        private final int highlightColor;
        private final String unknownGradeText = "未知等级";
        private final WeakReference<Ac_HospitalSelection> activityRef;
        /**
         * Null when the filter is empty, which makes highlightText set plain text.
         */
        private Pattern highlightPattern;

        HospitalAdapter(Ac_HospitalSelection activity) {
            this.activityRef = new WeakReference<>(activity);
            this.highlightColor = ContextCompat.getColor(activity, R.color.bright_red);
        }

        @Override
        public int getItemCount() {
            Ac_HospitalSelection activity = activityRef.get();
            return activity == null || activity.isFinishing() || activity.matchedHospitals == null ? 0 : activity.matchedHospitals.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public HospitalViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflating with no parent drops the root's XML layout params, so full-width,
            // wrap-height params are set here.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_hospital_selection_list_item, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new HospitalViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHospital((HospitalViewHolder) holder, position);
        }

        // Colors the part of the text that matches the current search filter
        private void highlightText(TextView itemView, String text) {
            if (highlightPattern == null || TextUtils.isEmpty(text)) {
                itemView.setText(text);
                return;
            }
            SpannableString spannableString = new SpannableString(text);

            Matcher matcher = highlightPattern.matcher(text);
            // Only the first match is colored, because find runs once. Since setFilter quotes the
            // filter, the pattern has no groups and the whole match is colored. For "City
            // Hospital" with filter "Hosp", characters 5 to 9 get highlightColor.
            if (matcher.find()) {
                int count = matcher.groupCount();
                if (count == 0) {
                    spannableString.setSpan(new ForegroundColorSpan(highlightColor),
                            matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    for (int i = 1; i < count; i++) {
                        spannableString.setSpan(new ForegroundColorSpan(highlightColor),
                                matcher.start(i), matcher.end(i),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            itemView.setText(spannableString);
        }

        void setFilter(String filter) {
            // Pattern.quote makes the search literal, so a filter "a.b" matches only "a.b", not
            // "axb". notifyDataSetChanged rebinds every row to apply the new highlight.
            highlightPattern = TextUtils.isEmpty(filter) ? null : Pattern.compile(Pattern.quote(filter));
            notifyDataSetChanged();
        }

        /**
         * Binding does nothing once the activity is gone or finishing. The click listener is
         * replaced at each bind and captures the hospital at this position, so a recycled holder
         * never picks the hospital it showed before.
         */
        public void bindHospital(HospitalViewHolder holder, int position) {
            final Ac_HospitalSelection activity = this.activityRef.get();
            if (activity == null || activity.isFinishing())
                return;

            final Hospital hospital = activity.matchedHospitals.get(position);
            highlightText(holder.nameView, hospital.getName());
            holder.levelView.setText(BizEnums.InsuranceLevel.getLabelByCode(hospital.getGrade(), unknownGradeText));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.pickHospital(hospital);
                }
            });
        }
    }

    static final class HospitalViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, levelView;

        public HospitalViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.ad_hospital_selection_list_item_name_tv);
            this.levelView = (TextView) itemView.findViewById(R.id.ad_hospital_selection_list_item_level_tv);
        }
    }

    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    /**
     * onRefresh, onTextChanged and showHospitals cast the presenter field to
     * HospitalPresenterImpl, so this must return that type.
     */
    protected HospitalPresenterImpl newPresenter() {
        return new HospitalPresenterImpl(this);
    }

}
