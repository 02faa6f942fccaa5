package com.gardedor.define.activity.common;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.event.TripleListener;
import com.valsafen.apphelp.event.TripleSubscription;
import com.valsafen.apphelp.simpleui.CheckableLinearLayout;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.AppConfig;
import com.gardedor.define.R;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.presenter.CityListView;
import com.gardedor.define.presenter.LocalImagePresenter;
import com.gardedor.define.navigation.IntentHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class Ac_ImageSelection extends SwipeBackPresenterActivity implements CityListView, OnRefreshListener {

    private final String tag = Ac_ImageSelection.class.getSimpleName();

    private final int minSelectionsOneTime = 0;

    private final int maxSelectionsOneTime = 16;

    private final int spanCount = 3;

    private List<PickedImage> images = new ArrayList<>();

    private Button confirmButton;

    private RecyclerView imageListView;

    private RefreshLayout refreshLayout;

    private View mainLayout;

    private RecyclerView.Adapter adapter;

    /* The mode image selection performed in.*/
    private int mode = -1;

    private int layoutMode = 1;

    /* Info shown on the confirm button.*/
    private String info;

    private CheckableLinearLayout gridModeView;

    private CheckableLinearLayout staggeredModeView;

    private int firstVisiblePosition = 0;

    /* The max selection made count.*/
    private int maxSelectionCount = maxSelectionsOneTime;

    private List<PickedImage> selectedImages = new ArrayList<>();

    private boolean sendOriginImage = false;

    private void finishWithResult(boolean sendOriginImage) {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (PickedImage pickedImage : selectedImages) {
                pickedImage.setSendOriginImage(sendOriginImage);
            }
        }
        EventBus.getInstance().postSingle(new TaggedSingle("LocalImagePicked", selectedImages));
        finish();
    }

    private void updateConfirmButton(int mode) {
        if (2003 == mode) {
            confirmButton.setText(info + "(" + selectedImages.size() + "/" + maxSelectionCount + ")");
            confirmButton.setEnabled(false);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("Mode", -1);
        if (-1 == mode) {
            throw new IllegalArgumentException("Image selection mode must be single choice for 'SINGLE_CHOICE' or multi choice for 'MULTI_CHOICE' ! ");
        } else {
            if (2003 == mode) {
                maxSelectionCount = intent.getIntExtra("MaxSelectionCount", 5);
                if (maxSelectionCount < minSelectionsOneTime || maxSelectionCount > maxSelectionsOneTime) {
                    throw new IllegalArgumentException("The max image selections for multi choice must be clamp between 'MAX_SELECTIONS_ONE_TIME_MIN' AND 'MAX_SELECTIONS_ONE_TIME_MAX' ! ");
                }
            } else {
                maxSelectionCount = 1;
            }
        }
        info = intent.getStringExtra("Info");
    }

    /* Switches between grid and staggered layout, keeping the first visible position.*/
    private void toggleLayoutMode() {
        int tryMode = layoutMode == 0 ? 1 : 0;
        if (imageListView.getLayoutManager() != null) {
            if (1 == tryMode) {
                firstVisiblePosition = ((GridLayoutManager) imageListView.getLayoutManager()).findFirstVisibleItemPosition();
            } else {
                int[] positions = ((StaggeredGridLayoutManager) imageListView.getLayoutManager()).findFirstVisibleItemPositions((int[]) null);
                if (positions != null && positions.length > 0) {
                    firstVisiblePosition = positions[0];
                } else {
                    firstVisiblePosition = 0;
                }
            }
        }
        if (0 == tryMode) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
            imageListView.setLayoutManager(layoutManager);
            adapter = new GridImageAdapter(this, spanCount);
            gridModeView.setChecked(true);
            staggeredModeView.setChecked(false);
        } else {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            imageListView.setLayoutManager(layoutManager);
            adapter = new StaggeredImageAdapter(this, spanCount);
            gridModeView.setChecked(false);
            staggeredModeView.setChecked(true);
        }
        imageListView.setAdapter(adapter);
        if (firstVisiblePosition > 0) {
            imageListView.scrollToPosition(firstVisiblePosition);
        }
        layoutMode = tryMode;
    }

    private void updateConfirmState() {
        if (selectedImages.size() > maxSelectionCount) {
            throw new IllegalArgumentException("The count of selected images was out of range!");
        }
        //We need check if the selected images was performed in MULTI_CHOICE mode.
        if (2003 == mode) {
            confirmButton.setText(this.info + "(" + selectedImages.size() + "/" + maxSelectionCount + ")");
        }
        confirmButton.setEnabled(selectedImages.size() == 0 ? false : true);
    }

    @Override
    protected void initViews() {
        readIntentExtras();

        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.ac_select_image_confirm_btn);
        confirmButton.setOnClickListener(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.ac_select_image_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        mainLayout = findViewById(R.id.ac_select_image_main_layout);
        imageListView = (RecyclerView) findViewById(R.id.ac_select_image_image_list_rv);
        imageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
                } else {
                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
                }
            }
        });
        gridModeView = (CheckableLinearLayout) findViewById(R.id.ac_select_image_layout_mode_grid_cll);
        gridModeView.setOnClickListener(this);
        staggeredModeView = (CheckableLinearLayout) findViewById(R.id.ac_select_image_layout_mode_staggered_cll);
        staggeredModeView.setOnClickListener(this);

        updateConfirmButton(mode);
        toggleLayoutMode();

        refreshLayout.autoRefresh();
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        ((LocalImagePresenter) presenter).loadLocalImages(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_select_image_confirm_btn == id) {
            if (selectedImages.size() == 0) {
                updateConfirmState();
            } else {
                finishWithResult(sendOriginImage);
            }
        } else if (R.id.ac_select_image_layout_mode_grid_cll == id || R.id.ac_select_image_layout_mode_staggered_cll == id) {
            toggleLayoutMode();
        }
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    public void onCitiesLoaded(boolean succeed, List<PickedImage> images) {
        refreshLayout.finishRefresh();
        if (succeed) {
            if (null != images && images.size() > 0) {
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableOverScrollDrag(true);
                this.images.clear();
                this.images.addAll(images);
                adapter.notifyDataSetChanged();

                mainLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            } else {
                mainLayout.setVisibility(View.GONE);
                EmptyViewHelper.showTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, "");
            }
        } else {
            mainLayout.setVisibility(View.GONE);
            EmptyViewHelper.showTip((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, "");
        }
    }

    @Override
    protected Releasable createPresenter() {
        return createPresenter4();
    }

    protected LocalImagePresenter createPresenter4() {
        return new LocalImagePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getInstance().registerTriple(new TripleSubscription("ImageSelectionPreview", Boolean.class, List.class, Boolean.class, previewListener));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_selection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregisterTriple(previewListener);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
    }

    private final TripleListener previewListener = new TripleListener<Boolean, List<Integer>, Boolean>() {
        @Override
        public void onEvent(Boolean emitMode, List<Integer> positions, Boolean sendOriginImage) {
            Ac_ImageSelection.this.sendOriginImage = sendOriginImage;
            if (positions != null && positions.size() != 0) {
                selectedImages.clear();
                boolean changeImageState = 2003 == mode ? true : false;
                if (changeImageState) {
                    for (PickedImage pickedImage : images) {
                        pickedImage.setSelected(false);
                    }
                }
                for (Integer position : positions) {
                    if (position >= 0 && position < images.size()) {
                        selectedImages.add(images.get(position));
                        if (changeImageState) {
                            images.get(position).setSelected(true);
                        }
                    }
                }

                if (2002 == mode && selectedImages.size() == 1) {
                    finishWithResult(sendOriginImage);
                    return;
                }

                if (emitMode) {
                    finishWithResult(Ac_ImageSelection.this.sendOriginImage);
                } else {
                    adapter.notifyDataSetChanged();
                    updateConfirmState();
                }
            }
        }
    };

    static abstract class BaseImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        final WeakReference<Ac_ImageSelection> activityRef;

        public BaseImageAdapter(Ac_ImageSelection activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public int getItemCount() {
            Ac_ImageSelection activity = activityRef.get();
            if (activity != null && !activity.isFinishing())
                return activity.images.size();
            else
                return 0;
        }

        void bindCheckBox(final Ac_ImageSelection activity, final CheckBox selectCheckBox, final PickedImage image) {
            selectCheckBox.setChecked(image.isSelected());
            selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (2003 == activity.mode) {
                        int currentSelectedCount = activity.selectedImages.size();
                        image.setSelected(!image.isSelected());
                        if (image.isSelected()) {
                            if (currentSelectedCount == activity.maxSelectionCount) {
                                ToastHelper.showToast("您最多只能添加" + activity.maxSelectionCount + "", Toast.LENGTH_SHORT);
                                image.setSelected(false);
                                selectCheckBox.setChecked(false);
                            } else {
                                activity.selectedImages.add(image);
                            }
                        } else {
                            activity.selectedImages.remove(image);
                        }
                        activity.updateConfirmState();
                    } else {
                        activity.selectedImages.clear();
                        activity.selectedImages.add(image);
                        activity.finishWithResult(activity.sendOriginImage);
                    }
                }
            });
        }

        void openPreview(int clickImagePosition) {
            Ac_ImageSelection activity = activityRef.get();
            if (null != activity && !activity.isFinishing()) {
                boolean showSelectButton = 2003 == activity.mode ? true : false;
                ArrayList<Integer> selectedPositions = new ArrayList<>();
                int index = 0;
                ArrayList<String> paths = new ArrayList<>();
                for (PickedImage image : activity.images) {
                    paths.add(image.getPath());
                    if (showSelectButton) {
                        if (image.isSelected()) {
                            selectedPositions.add(index);
                        }
                    }
                    index++;
                }
                IntentHelper.openOriginImagePreview(activity, activity.mode, paths, clickImagePosition, activity.sendOriginImage, selectedPositions, activity.maxSelectionCount, activity.info);
            }
        }
    }

    final static class GridImageAdapter extends BaseImageAdapter {

        private final int itemSize;

        private final int itemHeight;

        public GridImageAdapter(Ac_ImageSelection activity, int spanCount) {
            super(activity);
            if (spanCount <= 0) {
                throw new IllegalArgumentException("The column of RecyclerView's LayoutManager could not be <= 0");
            }
            int itemWidth = (AppConfig.screenWidth - DensityUtil.dpToPx(activity, 10)) / spanCount;
            itemHeight = itemWidth;
            itemSize = (AppConfig.screenWidth - DensityUtil.dpToPx(activity, 40)) / spanCount;
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, final int position) {
            final Ac_ImageSelection activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                final PickedImage image = activity.images.get(position);
                ImageLoadHelper.loadImage(holder.thumbnail, image.getPath(), new Point(itemSize, itemSize), new com.facebook.drawee.controller.ControllerListener() {
                    @Override
                    public void onRelease(String id) {
                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object extra) {
                        image.setLoadSucceed(true);
                    }

                    @Override
                    public void onFinalImageSet(String id, Object extra, Animatable animatable) {
                        image.setLoadSucceed(true);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        Logger.log(activity.tag, "onFailure, position:" + position);
                    }

                    @Override
                    public void onSubmit(String id, Object extra) {
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                    }
                });
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(position);
                    }
                });
                bindCheckBox(activity, holder.selectCheckBox, image);
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Ac_ImageSelection activity = activityRef.get();
            if (null != activity && !activity.isFinishing()) {
                View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_select_image_grid_item, null);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight);
                convertView.setLayoutParams(layoutParams);
                ImageViewHolder viewHolder = new ImageViewHolder(convertView);
                return viewHolder;
            } else {
                return null;
            }
        }
    }

    static final class StaggeredImageAdapter extends BaseImageAdapter {

        private final int itemSize;

        private final float aspectRatio = 2;

        public StaggeredImageAdapter(Ac_ImageSelection activity, int spanCount) {
            super(activity);
            if (spanCount <= 0) {
                throw new IllegalArgumentException("The column of RecyclerView's LayoutManager could not be <= 0");
            }
            itemSize = (AppConfig.screenWidth - DensityUtil.dpToPx(activity, 40)) / spanCount;
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, final int position) {
            final Ac_ImageSelection activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                final PickedImage image = activity.images.get(position);
                ImageLoadHelper.loadImage(holder.thumbnail, image.getPath(), image.getSize(), aspectRatio, itemSize, new com.facebook.drawee.controller.ControllerListener() {
                    @Override
                    public void onRelease(String id) {
                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object extra) {
                    }

                    @Override
                    public void onFinalImageSet(String id, Object extra, Animatable animatable) {
                        image.setLoadSucceed(true);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        Logger.log(activity.tag, "onFailure, position:" + position);
                    }

                    @Override
                    public void onSubmit(String id, Object extra) {
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                    }
                });
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(position);
                    }
                });
                bindCheckBox(activity, holder.selectCheckBox, image);
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Ac_ImageSelection activity = activityRef.get();
            if (null != activity && !activity.isFinishing()) {
                View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_select_image_grid_item, null);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(layoutParams);
                ImageViewHolder viewHolder = new ImageViewHolder(convertView);
                return viewHolder;
            } else {
                return null;
            }
        }

    }

    final static class ImageViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView thumbnail;

        public CheckBox selectCheckBox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.ad_select_image_thumbnail_sdv);
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.ad_select_image_selected_cb);
        }

    }

}
