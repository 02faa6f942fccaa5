/*
 * Shows a list of image URLs from the launching intent in a full-screen pager. Depending on a mode
 * number, the user can only view them, pick one, or pick several, and can choose whether to send
 * originals. initViews finds every view and ends by calling handleIntent, which fills items,
 * selectedPositions and the flags that all later methods share. The adapter builds one zoomable
 * view per page and marks each item loaded once an image arrives; selection refuses pages not yet
 * loaded. Selection, original-image and confirm clicks update that shared state, then notifyResult
 * posts it as a tagged triple, and a confirmed result also closes the screen.
 */
package com.gardedor.define.activity.common;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.R;
import com.gardedor.define.help.ImageLoadHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedTriple;
import com.valsafen.apphelp.photo.MultiTouchViewPager;
import com.valsafen.apphelp.photo.OnViewTapListener;
import com.valsafen.apphelp.photo.ZoomableImageView;
import com.valsafen.apphelp.simpleui.ImmersiveToolbarLayout;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 原图预览界面
 * 
 */
public final class Ac_OriginImagePreview extends BaseActivity {

	private final String TAG = Ac_OriginImagePreview.class.getSimpleName();

	/**
	 * Created in initViews and read by notifyResult and onBackPressed, so those must not run
	 * before initViews.
	 */
	private Ac_OriginImagePreview.PreviewPagerAdapter adapter;
	/**输入参数，标志预览Activity的显示模式：只预览(2004)、单选(2002)、多选(2003)*/
	private int mode;
	/**输入参数，确定按钮标题*/
	private String title;
	/**预览页码的标题控件*/
	private TextView titleView;
	/**切换预览模式时区分顶部和底部工具的变量*/
	private boolean toolbarsHidden = false;
	
	/**表头模块*/
	private ImmersiveToolbarLayout topBar;
	/**图片预览控件*/
	private MultiTouchViewPager viewPager;

	/**图片预览结果列表项集合*/
	private ArrayList<Ac_OriginImagePreview.ImagePreviewItem> items = new ArrayList<Ac_OriginImagePreview.ImagePreviewItem>();
	/**输入参数，最多可选择的图片数量*/
	private int maxSelectionCount = 5;
	/**选择的位置的集合*/
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	
	/**底部工具条模块*/
	private RelativeLayout bottomBar;
	/**原图模块*/
	private RadioButton originImageRadio;
	/**输入参数，是否发送原图*/
	private boolean sendOriginImage = false;
	/**确认按钮*/
	private Button confirmButton;
	/**多选预览显示，控制当下预览照片是否被选中的选择框*/
	private CheckBox selectedCheckBox;
	
	/**
	 * 依据显示模式改变确定按钮状态
	 */
	private void updateConfirmButton(int mode) {
		// Preview-only hides the whole bottom bar. In single mode (2002) the selection checkbox is
		// hidden too, so a page is picked through the confirm button instead.
		if(2004 == mode) {
			confirmButton.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		} else if(2002 == mode){
			confirmButton.setText(title);
			confirmButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			if(null != selectedPositions && selectedPositions.size() > 0) {
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setEnabled(false);
			}
			selectedCheckBox.setVisibility(View.GONE);
		} else {
			// At this point in handleIntent, maxSelectionCount may still be the default 5, because
			// it is read after this call. updateConfirmEnabled rewrites the label later with the
			// final count.
			confirmButton.setText(title + "(" + selectedPositions.size() + "/" + maxSelectionCount + ")");
			confirmButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			if(null != selectedPositions && selectedPositions.size() > 0) {
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setEnabled(false);
			}
		}
	}

	/**
	 * 切换顶部和底部预览工具条的显示状态
	 * @param animation 是否使用动画
	 */
	private void toggleToolbars(boolean animation) {
		// toolbarsHidden starts false, and handleIntent calls this once without animation. That
		// first call takes the show branch and sets the flag to true, so the next tap on an image
		// hides the bars with the slide-out animations.
		final boolean toggledToolbarsHidden = !toolbarsHidden;
		// The bottom bar is only shown or hidden in the two selection modes; in preview-only mode
		// updateConfirmButton has already hidden it.
		final boolean isMultiSelectionMode = (2003 == mode || 2002 == mode);
		if (toggledToolbarsHidden) {
			// 向上动画，显示顶部和底部工具条
			topBar.setVisibility(View.VISIBLE);
			if (isMultiSelectionMode) {
				bottomBar.setVisibility(View.VISIBLE);
			}
			if (animation) {
				Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
				topBar.startAnimation(a);
				if (isMultiSelectionMode) {
					Animation a2 = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
					bottomBar.startAnimation(a2);
				}
			}
		} else if (animation) {
			// 向下动画，隐藏顶部和底部工具条
			Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
			// Visibility is set to GONE only when the slide-out ends, so the bar stays drawn while
			// it animates away.
			a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					topBar.setVisibility(View.GONE);
				}
			});
			topBar.startAnimation(a);
			if (isMultiSelectionMode) {
				Animation a2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
				a2.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						bottomBar.setVisibility(View.GONE);
					}
				});
				bottomBar.startAnimation(a2);
			}
		} else {
			// 隐藏顶部和底部工具条
			topBar.setVisibility(View.GONE);
			if (isMultiSelectionMode) {
				bottomBar.setVisibility(View.GONE);
			}
		}
		toolbarsHidden = toggledToolbarsHidden;
	}
	
	/**
	 * 激活预览界面滑到的页面位置，显示的页面信息
	 */
	private void updatePageTitle(final int position) {
		// Converts the zero-based page to one-based, e.g. position 0 of 5 items gives "1/5".
		titleView.setText((position+1) + "/" + items.size());
	}
	
	/**
	 * 结果返回
	 * @param resultConfirmed 是否确认并关闭预览
	 */
	private void notifyResult(boolean resultConfirmed) {
		// Posts the flag, the live selectedPositions list and the original-image flag under the
		// tag "ImageSelectionPreview". Unconfirmed posts let a listener follow each change while
		// the preview stays open.
		EventBus.getInstance().postTriple(new TaggedTriple<Boolean, List<Integer>, Boolean>("ImageSelectionPreview", resultConfirmed, selectedPositions, sendOriginImage));
		if (resultConfirmed) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_scale_out);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 选中当前预览框、未选中当前预览框 
	 */
	private void updateSelectionCheckBox(int position) {
		
		// The checkbox state comes from the item's selected flag, not from selectedPositions.
		// Out-of-range positions are ignored, and so is preview-only mode.
		if(2004 == mode) {
			return;
		} else if(position < 0 || position >= items.size()) {
			return;
		} else if(items.get(position).isSelected()) {
			selectedCheckBox.setChecked(true);
			selectedCheckBox.setText(getString(R.string.cancel));
		} else {
			selectedCheckBox.setChecked(false);
			selectedCheckBox.setText(getString(R.string.check));
		}
	}
	
	/**
	 * 根据是否发送原图更新原图选择按钮
	 */
	private void updateOriginCheckBox() {
		originImageRadio.setChecked(sendOriginImage?true:false);
	}
	
	/**
	 * 选中当前预览项
	 */
	private void selectCurrentItem() {
		// In multi mode a full selection, e.g. 5 of 5, is refused. The checkbox, which Android
		// already toggled to checked before onClick, is reset to unchecked.
		if(2003 == mode && (selectedPositions.size() == maxSelectionCount)) {
			ToastHelper.showToast("您最多只能添加" + maxSelectionCount + "张图片", android.widget.Toast.LENGTH_SHORT);
			selectedCheckBox.setChecked(false);
		} else {
			final int currentPosition = viewPager.getCurrentItem();
			// loaded is set only by the image callbacks in bindImage, so a page whose image is
			// still loading or failed cannot be selected.
			if(!items.get(currentPosition).isLoaded()) {
				ToastHelper.showToast("请在图片加载完毕后进行发送！", android.widget.Toast.LENGTH_SHORT);
				return;
			}
			
			items.get(currentPosition).setSelected(true);
			selectedPositions.add(currentPosition);
			updateSelectionCheckBox(currentPosition);
		}
	}
	
	/**
	 * 取消选中当前预览项
	 */
	private void deselectCurrentItem() {
		final int currentPosition = viewPager.getCurrentItem();
		
		items.get(currentPosition).setSelected(false);
		// Integer.valueOf makes this remove the stored value rather than the element at index
		// currentPosition. Removing by index would drop the wrong entry or go out of range.
		selectedPositions.remove(Integer.valueOf(currentPosition));
		updateSelectionCheckBox(currentPosition);
	}
	
	/**
	 * 依据已选择的数量更新确认按钮
	 */
	private void updateConfirmEnabled() {
		// Single mode leaves the button always enabled, because pressing it selects the current
		// page. Multi mode shows "title(count/max)", e.g. 2 of 5 gives "title(2/5)" and enables
		// it, while 0 disables it.
		if(2004 == mode) {
			confirmButton.setVisibility(View.GONE);
		} else if(2002 == mode) {
			confirmButton.setText(title);
			confirmButton.setEnabled(true);
		} else {
			if(0 == selectedPositions.size()) {
				confirmButton.setText(title+"(" + selectedPositions.size() + "/" + maxSelectionCount + ")");
				confirmButton.setEnabled(false);
			} else if(selectedPositions.size() > maxSelectionCount) {
				confirmButton.setText(title+"(" + selectedPositions.size() + "/" + maxSelectionCount + ")");
				confirmButton.setEnabled(false);
			} else {
				confirmButton.setText(title+"(" + selectedPositions.size() + "/" + maxSelectionCount + ")");
				confirmButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_origin_image_preview);
	}

	/**
	 * Nothing is shown when there is no intent or no URL list, since an empty pager has no page to
	 * show. Every view it touches must already be found, so it runs at the end of initViews.
	 */
	protected void handleIntent(Intent jumpIntent) {
		if(null == jumpIntent) {
			finish();
		} else {
			title = jumpIntent.getStringExtra("Info");
			// The mode defaults to preview-only (2004) when the extra is missing.
			mode = jumpIntent.getIntExtra("Mode", 2004);
			updateConfirmButton(mode);
			final ArrayList<String> previewImages = jumpIntent.getStringArrayListExtra("Urls");
			if(null == previewImages || previewImages.size() == 0) {
				finish();
			} else {
				for(final String previewImage : previewImages) {
					final Ac_OriginImagePreview.ImagePreviewItem item = new Ac_OriginImagePreview.ImagePreviewItem(false, previewImage, false);
					items.add(item);
				}
				// A missing Position becomes -1 and is clamped later to the first page.
				int startPosition = jumpIntent.getIntExtra("Position", -1);
				sendOriginImage = jumpIntent.getBooleanExtra("SendOriginImage", false);
				selectedCheckBox.setText(getString(R.string.check));
				// This local shadows the field. When non-empty it replaces the field's list, and
				// each index in it marks the matching item as selected.
				final ArrayList<Integer> selectedPositions = jumpIntent.getIntegerArrayListExtra("Positions");
				if(2003 == mode) {
					// Multi mode takes its limit from the intent, with 5 as the default. Single
					// mode is fixed at 1, and preview-only keeps the field's default.
					maxSelectionCount = jumpIntent.getIntExtra("MaxSelectionCount", 5);
				} else if(2002 == mode){
					maxSelectionCount = 1;
				}
				if(null != selectedPositions && selectedPositions.size() > 0) {
					this.selectedPositions = selectedPositions;
					for(final int position : this.selectedPositions) {
						items.get(position).setSelected(true);
					}
					updateSelectionCheckBox(0);
				}
				
				if(2004 != mode) {
					updateOriginCheckBox();
				}
				
				// The adapter's count comes from items, so the pager must be told the list was
				// filled before setCurrentItem.
				adapter.notifyDataSetChanged();
				// Clamps the start page into range: with 3 URLs, Position 9 becomes 2 and -1
				// becomes 0.
				if(startPosition < 0) {
					startPosition = 0;
				}
				if(startPosition >= items.size()) {
					startPosition = items.size()-1;
				}
				viewPager.setCurrentItem(startPosition);
				toggleToolbars(false);
				updatePageTitle(startPosition);
				updateConfirmEnabled();
			}
		}
	}

	@Override
	protected boolean isImmersiveMode() {
		return true;
	}

	@Override
	protected boolean isFullScreenMode() {
		return false;
	}

	@Override
	protected void initViews() {
		// bringToFront keeps the top bar drawn above the pager, which fills the same layout.
		topBar = (ImmersiveToolbarLayout) findViewById(R.id.ac_origin_image_preview_itl);
		topBar.bringToFront();
		findViewById(R.id.ac_back_btn).setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.ac_origin_image_preview_confirm_btn);
		confirmButton.setOnClickListener(this);
		viewPager = (MultiTouchViewPager) findViewById(R.id.ac_origin_image_preview_vp);
		adapter = new Ac_OriginImagePreview.PreviewPagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int restPosition, float offset, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Each swipe refreshes the page counter and the checkbox so they match the newly
				// shown item.
				updatePageTitle(position);
				updateSelectionCheckBox(position);
			}
		});
		bottomBar = (RelativeLayout) findViewById(R.id.ac_origin_image_preview_bottom_rl);
		originImageRadio = (RadioButton) findViewById(R.id.ac_origin_image_preview_bottom_origin_image_rb);
		originImageRadio.setOnClickListener(this);
		selectedCheckBox = (CheckBox) findViewById(R.id.ac_origin_image_preview_bottom_selected_cb);
		selectedCheckBox.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.ac_origin_image_preview_title_tv);
		handleIntent(getIntent());
	}

	@Override
	protected SwipeBackActivity getActivity() {
		return this;
	}

	@Override
	protected boolean canSwipeBack() {
		return false;
	}
	

	@Override
	public void onBackPressed() {
		// Clearing items makes getCount return 0 after notifyDataSetChanged, so the pager drops
		// its pages before the activity closes.
		if(null != items) {
			items.clear();
		}
		adapter.notifyDataSetChanged();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(R.id.ac_back_btn == id) {
			onBackPressed();
		} else if (R.id.ac_origin_image_preview_confirm_btn == id){
			// Single mode selects the page on screen and confirms at once.
			if(2002 == mode) {
				selectCurrentItem();
				// A page still loading was not selected: the preview stays open.
				if(!items.get(viewPager.getCurrentItem()).isLoaded()) return;
				notifyResult(true);
			} else if(2003 == mode) {
				// Multi mode with nothing chosen only warns and disables the button.
				if(0 == selectedPositions.size()) {
					ToastHelper.showToast("请先选择图片！", android.widget.Toast.LENGTH_SHORT);
					confirmButton.setEnabled(false);
				} else {
					notifyResult(true);
				}
			} else {
				confirmButton.setVisibility(View.GONE);
			}
		} else if(R.id.ac_origin_image_preview_bottom_origin_image_rb == id) {
			// The original-image radio is only expected outside preview-only mode, where the
			// bottom bar is hidden.
			if(2004 == mode) {
				throw new IllegalStateException("mPreview mode was PREVIEW_ONLY!");
			}
			// Each click flips the flag, syncs the radio and posts the new value without closing.
			sendOriginImage = !sendOriginImage;
			updateOriginCheckBox();
			notifyResult(false);
		} else if(R.id.ac_origin_image_preview_bottom_selected_cb == id) {
			if(2003 != mode) {
				throw new IllegalStateException("preview mode was not MULTI_CHOICE!");
			}
			// Android toggles the CheckBox before calling onClick, so isChecked already holds the
			// user's new choice.
			if(selectedCheckBox.isChecked()) {
				selectCurrentItem();
			} else {
				deselectCurrentItem();
			}
			updateConfirmEnabled();
			notifyResult(false);
		}
	}
	
	@Override
	protected boolean isTranslucentEnabled() {
		return false;
	}

	@Override
	protected int getEdgeSize() {
		return 0;
	}
	
	/**
	 * 图片预览结果列表项
	 * 
	 */
	static final class ImagePreviewItem {

		/**图片是否加载完成*/
		private boolean loaded;
		/**图片网络地址*/
		private String url;
		/**是否选中这张图片*/
		private boolean selected;

		public ImagePreviewItem(boolean loaded, String url, boolean selected) {
			super();
			this.loaded = loaded;
			this.url = url;
			this.selected = selected;
		}

		public void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}

		public boolean isLoaded() {
			return loaded;
		}
		public String getUrl() {
			return url;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() {
			return selected;
		}

	}
	
	/**
	 * 图片预览Adapter
	 * 
	 */
	static final class PreviewPagerAdapter extends PagerAdapter {

		/**
		 * A weak reference lets getCount and instantiateItem find the activity without the adapter
		 * keeping it alive. Both treat a cleared or finishing activity as having no pages.
		 */
		private final WeakReference<Ac_OriginImagePreview> activityRef;
		private final Drawable placeholderDrawable;
		private final Drawable failureDrawable;
		private final Drawable loadingDrawable;

		public PreviewPagerAdapter(Ac_OriginImagePreview activity) {
			activityRef = new WeakReference<Ac_OriginImagePreview>(activity);
			// The three drawables are loaded once here and passed to the hierarchy of every page.
			placeholderDrawable = ContextCompat.getDrawable(activity,R.drawable.img_place_holder_default);
			failureDrawable = ContextCompat.getDrawable(activity,R.drawable.img_load_failed_default);
			loadingDrawable = ContextCompat.getDrawable(activity,R.drawable.img_loading_default);
		}

		/**
		 * Builds a separate hierarchy for each page: the image fits centered, and the placeholder,
		 * failure image and spinning loading drawable are centered without enlarging. The loading
		 * drawable rotates with a 1000 ms period.
		 */
		private com.facebook.drawee.generic.GenericDraweeHierarchy buildHierarchy(Ac_OriginImagePreview ac_ImagePreview,Drawable placeHolder, Drawable failure,Drawable loading) {
			return new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(ac_ImagePreview.getResources())
					.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
					.setPlaceholderImage(placeHolder)
					.setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
					.setFailureImage(failure)
					.setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
					.setProgressBarImage(new com.facebook.drawee.drawable.AutoRotateDrawable(loading, 1000))
					.setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE).build();
		}

		/**
		 * setOldController hands the view's previous controller to the builder so it can be
		 * reused.
		 */
		private void bindImage(final ZoomableImageView view, final Ac_OriginImagePreview.ImagePreviewItem item) {
			view.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setCallerContext(view.getContext())
					.setUri(ImageLoadHelper.fromUrl(item.getUrl())).setOldController(view.getController())
					.setControllerListener(new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
				@Override
				public void onIntermediateImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo) {
					super.onIntermediateImageSet(id, imageInfo);
					// A low-resolution intermediate image already counts as loaded, so selection
					// is allowed before the final image arrives.
					item.setLoaded(true);
					if(null != imageInfo) {
						adjustScaleType(view, imageInfo);
						view.updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
					}
				}

				@Override
				public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
					super.onFinalImageSet(id, imageInfo, anim);
					item.setLoaded(true);
					if(null != imageInfo) {
						adjustScaleType(view, imageInfo);
						view.updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
					}
				}

				// Failures leave loaded false, which keeps that page from being selected.
				@Override
				public void onFailure(String s, Throwable throwable) {
					super.onFailure(s, throwable);
				}

				@Override
				public void onIntermediateImageFailed(String id,Throwable throwable) {
					super.onIntermediateImageFailed(id, throwable);
				}
			}).build());
		}
		
		/**
		 * 根据图片面积与控件面积的比例选择图片的缩放类型
		 */
		private void adjustScaleType(final ZoomableImageView view,
				final com.facebook.imagepipeline.image.ImageInfo imageInfo) {
			// Compares the image area with a quarter of the view area. On a 1080x1920 view the
			// limit is 518400, so a 600x800 image (480000) is centered without enlarging, while an
			// 800x800 image (640000) is fitted to the view.
			if (imageInfo.getWidth() * imageInfo.getHeight() < (view.getWidth()
					* view.getHeight() / 4)) {
				view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
			} else {
				view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Ac_OriginImagePreview activity = activityRef.get();
			// Returning null here pairs with getCount returning 0 for the same condition.
			if (null == activity || activity.isFinishing()) {
				return null;
			} else {
				ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
				ZoomableImageView imageView = new ZoomableImageView(activity);
				imageView.setHierarchy(buildHierarchy(activity,placeholderDrawable, failureDrawable,loadingDrawable));
				// Each page reads its item from the activity's items by position, so items must
				// already be filled before the pager asks for pages.
				bindImage(imageView, activity.items.get(position));
				imageView.setOnViewTapListener(new OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						activity.toggleToolbars(true);
					}
				});
				container.addView(imageView, layoutParams);
				return imageView;
			}
		}
		
		
		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the image view itself as the page key, so identity
			// comparison is enough.
			return view == o;
		}

		@Override
		public int getCount() {
			final Ac_OriginImagePreview activity = activityRef.get();
			if (null == activity || activity.isFinishing()) {
				return 0;
			} else {
				return activity.items.size();
			}
		}
	}
}
