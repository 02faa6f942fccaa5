/*
 * Shows a two-level department picker for one hospital. The hospital id and an optional
 * preselected department id come from the launching intent, and a pull-to-refresh calls the
 * presenter's fetchDepartments. The presenter is built with this activity as its DepartmentView.
 * showDepartments stores the top-level departments, checks the preselected pair found by
 * findSelectedPosition, and points level2Items at the chosen parent's children. Both list adapters
 * read level1Items and level2Items directly from the activity, so each change to those fields must
 * be followed by notifyDataSetChanged. Tapping a second-level row posts a "DepartmentPicked" event
 * and closes the screen.
 */
package com.gardedor.define.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.simpleui.ListView;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.R;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.Department;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.department.DepartmentPresenterImpl;
import com.gardedor.define.department.DepartmentView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class Ac_DepartmentSelection extends SwipeBackPresenterActivity implements AdapterView.OnItemClickListener, DepartmentView, OnRefreshListener {

    private final String tag = Ac_DepartmentSelection.class.getSimpleName();
    private RefreshLayout refreshLayout;
    private View contentLayout;
    private ListView level1List, level2List;
    private Level1Adapter level1Adapter;
    private Level2Adapter level2Adapter;
    /**
     * Top-level departments, cleared and refilled in place so Level1Adapter, which reads this
     * field, always sees the current list.
     */
    private List<Department> level1Items = new ArrayList<>();
    /**
     * The child list of the currently shown top-level department, as returned by
     * getDownDepartmentList. It is null until the first load and may be null for a parent without
     * children, which Level2Adapter treats as an empty list.
     */
    private List<Department> level2Items = null;
    /**
     * The department passed in the intent as (top-level index, child index), recomputed on each
     * load. It is null when no id was given or no child matched.
     */
    private Pair<Integer, Integer> selectedPosition;
    /**
     * Both default to -1 when the intent lacks them; departmentId -1 means nothing is preselected.
     */
    private int hospitalId, departmentId;

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * The lists and refreshLayout are set up before loadIntentExtras, because that method calls
     * refreshLayout.autoRefresh.
     */
    @Override
    protected void initViews() {
        View backButton = findViewById(R.id.ac_back_btn);
        backButton.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.ac_department_selection_title_tv);
        titleView.setText(getString(R.string.select) + getString(R.string.department));

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_department_selection_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        contentLayout = findViewById(R.id.ac_department_selection_content_layout);
        level1List = (ListView) findViewById(R.id.ac_department_selection_level_1_lv);
        level2List = (ListView) findViewById(R.id.ac_department_selection_level_2_lv);
        setupLists();

        loadIntentExtras(getIntent());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.ac_back_btn == viewId) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_department_selection);
    }

    /**
     * A missing or -1 "Id" shows a toast and skips autoRefresh, so nothing is fetched and the
     * screen stays empty. "Info" holds the department to preselect.
     */
    private void loadIntentExtras(Intent intent) {
        if (intent == null) return;
        hospitalId = intent.getIntExtra("Id", -1);
        if (hospitalId == -1) {
            ToastHelper.showToast("hospital id error!", Toast.LENGTH_SHORT);
            return;
        }
        departmentId = intent.getIntExtra("Info", -1);
        refreshLayout.autoRefresh();
    }

    /**
     * Single-choice mode lets each ListView keep one checked row. The activity listens to clicks
     * on both lists, and onItemClick tells them apart by view id.
     */
    private void setupLists() {
        level1List.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        level1Adapter = new Level1Adapter(this);
        level1List.setAdapter(level1Adapter);
        level1List.setOnItemClickListener(this);

        level2List.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        level2Adapter = new Level2Adapter(this);
        level2List.setAdapter(level2Adapter);
        level2List.setOnItemClickListener(this);
    }

    // Finds the pre-selected department as (level-1 index, level-2 index)
    private Pair<Integer, Integer> findSelectedPosition() {
        // Only second-level ids are compared, so a top-level id never matches. Example: with [A
        // with children x, y; B with child z] and departmentId equal to z's id, this returns (1,
        // 0). Parents with null or empty child lists are skipped but still advance the top-level
        // index.
        if (departmentId == -1) return null;
        if (level1Items == null) return null;
        int level1Position = 0, level2Position;
        for (Department level1 : level1Items) {
            if (level1.getDownDepartmentList() != null && level1.getDownDepartmentList().size() > 0) {
                level2Position = 0;
                for (Department level2 : level1.getDownDepartmentList()) {
                    if (level2.getId() == departmentId)
                        return new Pair<>(level1Position, level2Position);
                    level2Position++;
                }
            }
            level1Position++;
        }
        return null;
    }

    /**
     * A count of -1 or 0 disables pull-to-refresh and replaces the message with the no-data text.
     * A non-empty list replaces level1Items. When no preselection is found, row 0 is checked and
     * its children are shown with no child checked, because level2Position stays -1. An empty or
     * null list leaves any earlier items in place, so the tip appears only when nothing has loaded
     * yet.
     */
    @Override
    public void showDepartments(int count, String message, List<Department> departments) {
        refreshLayout.finishRefresh();
        if (-1 == count || 0 == count) {
            refreshLayout.setEnableRefresh(false);
            message = getString(R.string.no_data);
        }
        if (departments != null && departments.size() > 0) {
            level1Items.clear();
            level1Items.addAll(departments);
            level1Adapter.notifyDataSetChanged();

            selectedPosition = findSelectedPosition();
            int level1Position = 0, level2Position = -1;
            if (selectedPosition != null) {
                level1Position = selectedPosition.getFirst();
                level2Position = selectedPosition.getSecond();
            }

            // Scroll so that a few rows above the checked item stay visible
            level1List.setItemChecked(level1Position, true);
            // Example: for selection (5, 2), setSelection(2) puts row 2 at the top, with the
            // checked row 5 three rows below it.
            level1List.setSelection(level1Position - 3);
            // The child list is taken from the checked parent so the right-hand list matches the
            // highlighted left-hand row.
            level2Items = level1Items.get(level1Position).getDownDepartmentList();
            level2Adapter.notifyDataSetChanged();
            // The bounds check keeps setItemChecked off positions outside the child list,
            // including -1 when nothing was preselected.
            if (level2Items != null && level2Position >= 0 && level2Position < level2Items.size()) {
                level2List.setItemChecked(level2Position, true);
                level2List.setSelection(level2Position - 3);
            }
        }
        if (level1Items == null || level1Items.size() == 0) {
            EmptyViewHelper.showTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, message);
            contentLayout.setVisibility(View.GONE);
            return;
        }
        // Only a count other than -1 and 0 shows the message as a toast.
        if (-1 != count && 0 != count) {
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
        }
        findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches again for the same hospitalId. The cast relies on createPresenter having returned a
     * DepartmentPresenterImpl through newPresenter.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((DepartmentPresenterImpl) presenter).fetchDepartments(hospitalId);
    }

    /**
     * ListView keeps checked state by position, not by item. After the child list is switched,
     * checks left from the previous parent would mark unrelated rows, so the loops clear them.
     * Returning to the preselected parent instead re-checks its preselected child and scrolls to
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (R.id.ac_department_selection_level_1_lv == parent.getId()) {
            level2Items = level1Items.get(position).getDownDepartmentList();
            level2Adapter.notifyDataSetChanged();
            if (selectedPosition == null) {
                if (level2Items != null) {
                    int index = 0;
                    for (Department item : level2Items) {
                        level2List.setItemChecked(index, false);
                        index++;
                    }
                }
                return;
            }
            if (position == selectedPosition.getFirst()) {
                level2List.setItemChecked(selectedPosition.getSecond(), true);
                level2List.setSelection(selectedPosition.getSecond() - 3);
            } else if (level2Items != null) {
                int index = 0;
                for (Department item : level2Items) {
                    level2List.setItemChecked(index, false);
                    index++;
                }
            }
            return;
        }
        // level2Items is the list currently shown, so position indexes the tapped child directly.
        if (R.id.ac_department_selection_level_2_lv == parent.getId()) {
            pickDepartment(level2Items.get(position));
        }
    }

    /**
     * The department reaches listeners as a TaggedSingle tagged "DepartmentPicked", and the
     * activity finishes right after posting.
     */
    private void pickDepartment(Department department) {
        EventBus.getInstance().postSingle(new TaggedSingle("DepartmentPicked", department));
        finish();
    }

    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    /**
     * onRefresh casts the presenter field to DepartmentPresenterImpl, so whatever is returned here
     * must be of that type.
     */
    protected DepartmentPresenterImpl newPresenter() {
        return new DepartmentPresenterImpl(this, this);
    }

    /**
     * Left-hand adapter over the activity's level1Items. It holds the activity through a
     * WeakReference so the adapter does not keep it alive, and once the activity is gone or
     * finishing it reports no rows.
     */
    static final class Level1Adapter extends BaseAdapter {
        final WeakReference<Ac_DepartmentSelection> activityRef;

        Level1Adapter(Ac_DepartmentSelection activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public Department getDepartment(int position) {
            Ac_DepartmentSelection activity = activityRef.get();
            return activity == null || activity.isFinishing() ? null : activity.level1Items.get(position);
        }

        @Override
        public int getCount() {
            Ac_DepartmentSelection activity = activityRef.get();
            return activity == null || activity.isFinishing() ? 0 : activity.level1Items.size();
        }

        @Override
        public Object getItem(int position) {
            return getDepartment(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the department's hashCode, or 0 when the activity is gone.
            Department department = getDepartment(position);
            return department == null ? 0 : department.hashCode();
        }

        @Override
        public View getView(int position, View convertItem, ViewGroup parent) {
            Level1ViewHolder holder;
            if (convertItem == null) {
                // Inflating with a null parent drops the root's XML layout params, so list-item
                // params are set by hand. The holder is stored in the tag so recycled rows skip
                // findViewById.
                convertItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_department_level_1_list_item, null);
                convertItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new Level1ViewHolder(convertItem);
                convertItem.setTag(holder);
            } else {
                holder = (Level1ViewHolder) convertItem.getTag();
            }
            Department department = getDepartment(position);
            // A recycled row is returned unchanged if the activity has gone away in the meantime.
            if (department == null) return convertItem;
            holder.titleView.setText(department.getName());
            return convertItem;
        }
    }

    static final class Level1ViewHolder {
        TextView titleView;

        Level1ViewHolder(View convertView) {
            this.titleView = (TextView) convertView.findViewById(R.id.ad_department_level_1_list_item_department_tv);
        }
    }

    /**
     * Works like Level1Adapter but over level2Items, which may be null. Null counts as zero rows,
     * so a parent without children shows an empty right-hand list.
     */
    static final class Level2Adapter extends BaseAdapter {
        final WeakReference<Ac_DepartmentSelection> activityRef;

        Level2Adapter(Ac_DepartmentSelection activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public Department getDepartment(int position) {
            Ac_DepartmentSelection activity = activityRef.get();
            return activity == null || activity.isFinishing() || activity.level2Items == null ? null : activity.level2Items.get(position);
        }

        @Override
        public int getCount() {
            Ac_DepartmentSelection activity = activityRef.get();
            return activity == null || activity.isFinishing() || activity.level2Items == null ? 0 : activity.level2Items.size();
        }

        @Override
        public Object getItem(int position) {
            return getDepartment(position);
        }

        @Override
        public long getItemId(int position) {
            Department department = getDepartment(position);
            return department == null ? 0 : department.hashCode();
        }

        @Override
        public View getView(int position, View convertItem, ViewGroup parent) {
            Level2ViewHolder holder;
            if (convertItem == null) {
                convertItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_department_level_2_list_item, null);
                convertItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new Level2ViewHolder(convertItem);
                convertItem.setTag(holder);
            } else {
                holder = (Level2ViewHolder) convertItem.getTag();
            }
            Department department = getDepartment(position);
            if (department == null) return convertItem;
            holder.titleView.setText(department.getName());
            return convertItem;
        }
    }

    static final class Level2ViewHolder {
        TextView titleView;

        Level2ViewHolder(View convertView) {
            this.titleView = (TextView) convertView.findViewById(R.id.ad_department_level_2_list_item_department_tv);
        }
    }
}
