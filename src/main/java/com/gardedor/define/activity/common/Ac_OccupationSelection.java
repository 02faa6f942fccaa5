/*
 * Lets the user pick an occupation from a three-level tree that an OccupationPresenter loads and
 * hands back through onItemsLoaded. The "Id" intent extra names a preselected node. findPositions
 * turns it into level-1, level-2 and level-3 indices held in fields, and refreshLevel1 cascades
 * into refreshLevel2 and refreshLevel3 to fill the two buttons and the level-3 list from those
 * indices. The first two levels are picked from popup lists anchored to their buttons, and each
 * pick resets the deeper index and redraws. Tapping a level-3 row posts that node on the EventBus
 * under the tag "OccupationPicked" and closes the screen.
 */
package com.gardedor.define.activity.common;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.AndroidUtils;
import com.gardedor.define.R;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.adapter.BaseListAdapter;
import com.gardedor.define.bean.OccupationNode;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.presenter.DistrictView;
import com.gardedor.define.presenter.OccupationPresenter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 职业选择界面
 */

public final class Ac_OccupationSelection extends SwipeBackPresenterActivity implements DistrictView, OnRefreshListener {

    /**
     * 日志输出标志
     **/
    private final String TAG = Ac_OccupationSelection.class.getSimpleName();

    //刷新布局
    private RefreshLayout refreshLayout;

    //主布局
    private LinearLayout mainLayout;

    //一级选择按钮
    private Button level1Btn;

    //二级选择按钮
    private Button level2Btn;

    //三级列表
    private ListView level3Lv;

    //三级列表适配器
    private OccupationAdapter adapter;

    //弹窗
    private PopupWindow popupWindow;

    //选中的职位ID
    private int selectedId = -1;

    //职位列表
    private List<OccupationNode> occupations = new ArrayList<>();

    //选中的各级职业索引
    private int selectedLevel1Index = -1;
    /**
     * Each index stays -1 until a node at that level is found or picked. The refresh methods treat
     * any value outside the current list as nothing chosen.
     */
    private int selectedLevel2Index = -1;
    private int selectedLevel3Index = -1;

    /**
     * Receives the presenter's result, where flag 0 means success. The refresh animation is
     * finished first in every case.
     */
    @Override
    public void onItemsLoaded(int flag, String msg, List<OccupationNode> occupationNodes) {
        refreshLayout.finishRefresh();
        if (flag == 0) {
            if (occupationNodes != null && occupationNodes.size() > 0) {
                this.occupations.clear();
                this.occupations.addAll(occupationNodes);

                // The indices must be found before drawing, because refreshLevel1 reads them. An
                // id that matches no node leaves them untouched.
                findPositions(selectedId);
                refreshLevel1(selectedLevel1Index);

                mainLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            } else {
                mainLayout.setVisibility(View.GONE);
                EmptyViewHelper.showTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, getString(R.string.no_data));
            }
            // After any successful load, even an empty one, pull-to-refresh is switched off and
            // only overscroll drag remains. After a failure it stays on, so the user can pull to
            // retry.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableOverScrollDrag(true);
        } else {
            // A null or empty message falls back to a load-failed text built from two strings.
            msg = TextUtils.isEmpty(msg) ? getString(R.string.load) + getString(R.string.failed) : msg;
            EmptyViewHelper.showTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, msg);
        }
    }

    @Override
    protected Releasable createPresenter() {
        return createOccupationPresenter();
    }

    /**
     * This is protected so a subclass can supply its own presenter. onRefresh casts the presenter
     * back to OccupationPresenter, so any replacement must still be one.
     */
    protected OccupationPresenter createOccupationPresenter() {
        return new OccupationPresenter(this);
    }

    /**
     * Called by the refresh layout, including through the autoRefresh in readIntent. The presenter
     * answers through onItemsLoaded.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        ((OccupationPresenter) presenter).loadOccupations(this);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.ac_occupation_selection_title_tv)).setText(getString(R.string.select) + getString(R.string.occupation));

        // The refresh layout must be bound before readIntent runs at the end of this method, since
        // that call starts autoRefresh on it.
        refreshLayout = (RefreshLayout) findViewById(R.id.ac_occupation_selection_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        mainLayout = (LinearLayout) findViewById(R.id.ac_occupation_selection_main_layout);

        String hint = getString(R.string.please) + getString(R.string.select) + getString(R.string.occupation);
        level1Btn = (Button) findViewById(R.id.ac_occupation_selection_level_1_btn);
        level1Btn.setHint(hint);
        level1Btn.setOnClickListener(this);

        level2Btn = (Button) findViewById(R.id.ac_occupation_selection_level_2_btn);
        level2Btn.setHint(hint);
        level2Btn.setOnClickListener(this);
        // Level 2 stays hidden until refreshLevel1 finds a valid level-1 index.
        level2Btn.setVisibility(View.GONE);

        level3Lv = (ListView) findViewById(R.id.ac_occupation_selection_level_3_lv);

        readIntent(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_occupation_selection);
    }

    //根据职业ID查找其在各级列表中的位置
    private void findPositions(int selectedId) {
        if (occupations == null || occupations.size() == 0) {
            return;
        }
        // Walks the tree depth-first and stops at the first node whose id matches, at any level. A
        // level-1 match sets one index, a level-2 match sets two, and a level-3 match sets all
        // three. For example, the second child of the first child of the third root gives indices
        // 2, 0 and 1. With no match, nothing is written.
        boolean found = false;
        int level1Index = 0;
        for (OccupationNode t : occupations) {
            if (t.getId() == selectedId) {
                selectedLevel1Index = level1Index;
                break;
            }
            List<OccupationNode> occupationNodes = t.getDownLevelOccupations();
            // Null or empty child lists are skipped, so leaf nodes cost nothing.
            if (occupationNodes != null && occupationNodes.size() > 0) {
                int level2Index = 0;
                for (OccupationNode k : occupationNodes) {
                    if (k.getId() == selectedId) {
                        selectedLevel1Index = level1Index;
                        selectedLevel2Index = level2Index;
                        found = true;
                        break;
                    }
                    List<OccupationNode> kkOccupationNode = k.getDownLevelOccupations();
                    if (kkOccupationNode != null && kkOccupationNode.size() > 0) {
                        int level3Index = 0;
                        for (OccupationNode kk : kkOccupationNode) {
                            if (kk.getId() == selectedId) {
                                selectedLevel1Index = level1Index;
                                selectedLevel2Index = level2Index;
                                selectedLevel3Index = level3Index;
                                found = true;
                                break;
                            }
                            level3Index++;
                        }
                        // The found flag carries a match out of each enclosing loop, because break
                        // only leaves the innermost one.
                        if (found) {
                            break;
                        }
                    }
                    level2Index++;
                }
                if (found) {
                    break;
                }
            }
            level1Index++;
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // With a null intent or no extra, selectedId keeps -1.
            selectedId = intent.getIntExtra("Id", -1);
        }
        refreshLayout.autoRefresh();
    }

    /**
     * A level-1 index is valid only inside the loaded list, so -1 and stale indices after a
     * shorter reload both fail.
     */
    private boolean isValidLevel1(int level1Index) {
        return level1Index >= 0 && level1Index < occupations.size();
    }

    /**
     * This also requires a valid level-1 index. Callers must make sure that node's child list is
     * not null, because its size is read directly; refreshLevel2 checks this before reaching here.
     */
    private boolean isValidLevel2(int level2Index) {
        return isValidLevel1(selectedLevel1Index) && level2Index >= 0 && level2Index < occupations.get(selectedLevel1Index).getDownLevelOccupations().size()
                ;
    }

    /**
     * The argument only decides validity, while the button text is read from selectedLevel1Index.
     * Callers therefore set that field to the same value first, as onItemsLoaded and the level-1
     * popup do.
     */
    private void refreshLevel1(int level1Index) {
        if (occupations == null || occupations.size() == 0) {
            return;
        }
        if (isValidLevel1(level1Index)) {
            level1Btn.setText(occupations.get(selectedLevel1Index).getName());
            level2Btn.setVisibility(View.VISIBLE);
        } else {
            level1Btn.setText("");
            level2Btn.setVisibility(View.GONE);
        }
        // Always continues to level 2 with the stored level-2 index, so a single call redraws all
        // three levels.
        refreshLevel2(selectedLevel2Index);
    }

    private void refreshLevel2(int level2Index) {
        if (!isValidLevel1(selectedLevel1Index)) {
            level2Btn.setVisibility(View.GONE);
            return;
        }
        List<OccupationNode> occupationNodes = occupations.get(selectedLevel1Index).getDownLevelOccupations();
        // When the chosen level-1 node has no children, the level-2 text and the level-3 list are
        // cleared, so nothing from an earlier branch can be picked.
        if (occupationNodes == null || occupationNodes.size() == 0) {
            level2Btn.setText("");
            adapter = new OccupationAdapter(this, null);
            level3Lv.setAdapter(adapter);
            level3Lv.setOnItemClickListener(null);
            return;
        }
        // An invalid level-2 index, such as the -1 set by a fresh level-1 pick, leaves the button
        // blank. refreshLevel3 then gets no items.
        if (isValidLevel2(level2Index)) {
            level2Btn.setText(occupationNodes.get(level2Index).getName());
        } else {
            level2Btn.setText("");
        }
        refreshLevel3(selectedLevel3Index);
    }

    private void refreshLevel3(int selectedLevel3Index) {
        // Items are the children of the chosen level-2 node, or null when no level-2 node is
        // valid.
        final List<OccupationNode> items = !isValidLevel2(selectedLevel2Index) ? null : occupations.get(selectedLevel1Index).getDownLevelOccupations().
                get(selectedLevel2Index).getDownLevelOccupations();
        adapter = new OccupationAdapter(this, items);
        level3Lv.setAdapter(adapter);
        if (items != null) {
            // Highlights the stored level-3 row and asks the list to place it about three rows
            // below the top. For index 5, row 2 is requested as the first row.
            adapter.setSelectedPosition(selectedLevel3Index);
            level3Lv.setSelection(selectedLevel3Index - 3);
        }
        // The listener indexes into the same items list the adapter shows, so positions line up.
        // With no items, the listener is cleared.
        level3Lv.setOnItemClickListener(items == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Receivers find the pick by the tag "OccupationPicked". The screen closes right
                // after posting and sets no result intent.
                EventBus.getInstance().postSingle(new TaggedSingle("OccupationPicked", items.get(position)));
                finish();
            }
        });
    }

    private void showLevel1Popup() {
        // Any earlier popup is closed first, so only one is open at a time.
        dismissPopup();
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopup();
                // The field is set before refreshLevel1 because the text is read from it. Clearing
                // the level-2 index blanks level 2 and leaves level 3 without items.
                selectedLevel1Index = position;
                selectedLevel2Index = -1;
                refreshLevel1(position);
            }
        };
        showPopup(level1Btn, occupations, listener, selectedLevel1Index);
    }

    private void showLevel2Popup() {
        dismissPopup();
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopup();
                // Clearing the level-3 index makes the new level-3 list show with no highlighted
                // row.
                selectedLevel2Index = position;
                selectedLevel3Index = -1;
                refreshLevel2(position);
            }
        };
        // onClick only calls this after checking that the level-1 index is valid and its child
        // list is not null.
        showPopup(level2Btn, occupations.get(selectedLevel1Index).getDownLevelOccupations(), listener, selectedLevel2Index);
    }

    private void showPopup(View anchor, List<OccupationNode> items, AdapterView.OnItemClickListener listener, int selectedPosition) {
        LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
        View contentView = inflater.inflate(R.layout.option_picker_popup_window, null);
        // With up to 8 items the popup wraps its content. From 9 items on, it gets a fixed height,
        // dpToPx of 320 plus seven times the divider size, and the list scrolls inside it.
        popupWindow = items.size() < 9 ? new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) :
                new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 320 + getResources()
                        .getDimensionPixelSize(R.dimen.divider_size_xs) * 7), true);
        //透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        // With a background set, outside touch and focus let a tap outside the popup or the back
        // key close it. The three-argument constructor is not focusable on its own, so
        // setFocusable covers both cases.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchor);
        ListView listView = (ListView) contentView.findViewById(R.id.option_picker_popup_window_data_lv);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                .WRAP_CONTENT));
        OccupationAdapter adapter = new OccupationAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        // Highlights the current pick and scrolls it about three rows down, as in refreshLevel3. A
        // position of -1 highlights nothing.
        adapter.setSelectedPosition(selectedPosition);
        listView.setSelection(selectedPosition - 3);
        AndroidUtils.setPopupDimAmount(this, popupWindow, 0.5f);
    }

    /**
     * The reference is dropped after closing, so a repeated dismiss does nothing and the next
     * popup is built fresh.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (R.id.ac_back_btn == viewId) {
            onBackPressed();
            return;
        }
        if (R.id.ac_occupation_selection_level_1_btn == viewId) {
            if (occupations == null || occupations.size() == 0) {
                ToastHelper.showToast(getString(R.string.no_data), Toast.LENGTH_SHORT);
                return;
            }
            showLevel1Popup();
            return;
        }
        if (R.id.ac_occupation_selection_level_2_btn == viewId) {
            // Without a valid level-1 pick, the level-2 button is hidden instead of opening a
            // popup.
            if (!isValidLevel1(selectedLevel1Index)) {
                level2Btn.setVisibility(View.GONE);
                return;
            }
            //一级职业没有下级时不弹出
            if (occupations.get(selectedLevel1Index).getDownLevelOccupations() == null) {
                return;
            }
            showLevel2Popup();
            return;
        }
    }

    /**
     * Shared by the level-3 list and both popups, and a new one is created on each redraw. Rows
     * have a fixed 48 dp height. The row at selectedPosition gets a solid ripple_default color,
     * and the others get the ripple selector.
     */
    final static class OccupationAdapter extends BaseListAdapter<OccupationNode> {

        //列表项高
        private final int itemHeight;

        //选中位置
        private int selectedPosition = -1;

        //持有界面的弱引用
        private final WeakReference<Ac_OccupationSelection> selectionRef;

        public OccupationAdapter(Ac_OccupationSelection activity, List<OccupationNode> item) {
            super(item);
            itemHeight = DensityUtil.dpToPx(activity, 48);
            // Held weakly so an adapter that outlives the screen does not keep it alive. bindItem
            // skips binding once the activity is gone or finishing.
            selectionRef = new WeakReference<>(activity);
        }

        @Override
        protected AbsListView.LayoutParams createItemLayoutParams() {
            return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
        }

        /**
         * 设置选中位置
         *
         * @param position 现有的选中的位置索引
         */
        void setSelectedPosition(int position) {
            // Nothing is redrawn here. Callers set the position right after setAdapter, so rows
            // pick it up when they are bound.
            selectedPosition = position;
        }

        @Override
        protected void bindItem(int position, BaseListAdapter.ViewHolder viewHolder, OccupationNode item) {
            Ac_OccupationSelection activity = selectionRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Each row clears its padding and hides the icon, showing only the label.
            viewHolder.container.setPadding(0, 0, 0, 0);
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.label.setVisibility(View.VISIBLE);
            viewHolder.label.setText(item.getName());
            View view = viewHolder.container;
            // Only an exact match with selectedPosition gets the solid color, so -1 or an
            // out-of-range value leaves every row on the selector.
            Drawable drawable = selectedPosition == position ? new ColorDrawable(ContextCompat.getColor(activity,
                    R.color.ripple_default)) : ContextCompat.getDrawable(activity, R.drawable.selector_n_transparent_p_ripple);
            AndroidUtils.setViewBackground(view, drawable);
        }
    }
}
