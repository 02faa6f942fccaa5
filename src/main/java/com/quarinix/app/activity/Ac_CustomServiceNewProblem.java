/*
 * Screen for opening a customer-service consultation, where the user picks one of four problem
 * types, writes a description and attaches up to five images in a grid, then submits through a
 * ChatDetailDelegate presenter. The images list holds the picked images followed by the shared
 * ImageGridAdapter.ADD_IMAGE placeholder while fewer than five are picked, and the nested
 * ImageAdapter reads that list and sends add, preview and delete taps back to the activity.
 * Activity results go to the presenter, and picked images arrive in onGroupsLoaded. A submission
 * shows a progress dialog on status 46 and ends in showChat, which dismisses it and either
 * switches to the MineFragment tab with the new chat or shows the message.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.simpleui.UnScrollGridView;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.constant.BizEnums.ProblemType;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.presenter.GroupListView;
import com.quarinix.app.R;
import com.quarinix.app.adapter.ImageGridAdapter;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.chat.ChatDetailDelegate;
import com.quarinix.app.chat.SingleChatView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建咨询问题
 */
public final class Ac_CustomServiceNewProblem extends SwipeBackPresenterActivity implements GroupListView, SingleChatView {
	private final String TAG = Ac_CustomServiceNewProblem.class.getSimpleName();

	private RefreshLayout refreshLayout;
	/**
	 * Caps both the grid and each picker request: onAddClick asks for the remaining slots, so with
	 * 2 picked it asks for 3.
	 */
	private final int maxImageCount = 5;	/* 最多可选择图片的数量 */
	private Button submitButton;	/* 提交按钮 */
	/**
	 * Element order must match the indexes 0 to 3 that onClick passes to selectType.
	 */
	private CheckedTextView[] typeButtons;	/* 所有问题类型按钮 */
	/**
	 * Stays null until a type button is tapped, and submitProblem rejects a null type.
	 */
	private ProblemType selectedType;	/* 选中的问题类型 */
	/* 问题描述编辑框 */
	private EditText descriptionEditText;
	private UnScrollGridView imageGridView;		/* 选中图片显示列表 */
	/**
	 * Picked images in order, plus the trailing ADD_IMAGE placeholder whenever fewer than
	 * maxImageCount are picked; ImageAdapter reads this list directly for count and items.
	 */
	private ArrayList<PickedImage> images;	/* 选中的图片 */
	private ImageAdapter imageAdapter;
	private final PickedImage addImageItem = new PickedImage("0x_ADD_IMAGE_0x");

	@Override
	protected void initViews() {
		findViewById(R.id.ac_back_btn).setOnClickListener(this);

		this.submitButton = (Button) findViewById(R.id.ac_custom_service_new_problem_submit_btn);
		this.submitButton.setOnClickListener(this);

		this.refreshLayout = (RefreshLayout) findViewById(R.id.ac_custom_service_new_problem_refresh_layout);
		// Pull-to-refresh is off; over-scroll drag is kept only for the bounce.
		this.refreshLayout.setEnableRefresh(false);
		this.refreshLayout.setEnableOverScrollDrag(true);

		/* 问题类型按钮 */
		final CheckedTextView app = (CheckedTextView) findViewById(R.id.ac_custom_service_new_problem_type_app_btn);
		bindTypeButton(app, ProblemType.APP);
		final CheckedTextView medical = (CheckedTextView) findViewById(R.id.ac_custom_service_new_problem_type_medical_btn);
		bindTypeButton(medical, ProblemType.MEDICAL);
		final CheckedTextView insurance = (CheckedTextView) findViewById(R.id.ac_custom_service_new_problem_type_insurance_btn);
		bindTypeButton(insurance, ProblemType.INSURANCE);
		final CheckedTextView claim = (CheckedTextView) findViewById(R.id.ac_custom_service_new_problem_type_claim_btn);
		bindTypeButton(claim, ProblemType.CLAIM);

		this.typeButtons = new CheckedTextView[] { app, medical, insurance, claim };

		this.descriptionEditText = (EditText) findViewById(R.id.ac_custom_service_new_problem_description_et);
		// Trimming means whitespace-only text such as "   " keeps the submit button disabled.
		this.descriptionEditText.addTextChangedListener(new com.valsafen.apphelp.simpleui.EditText.EmptyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				/* 描述为空时禁用提交按钮 */
				Ac_CustomServiceNewProblem.this.submitButton.setEnabled(s.toString().trim().length() > 0);
			}
		});

		this.imageGridView = (UnScrollGridView) findViewById(R.id.ac_custom_service_new_problem_add_image_gv);
		// Must run after imageGridView is assigned, because setupImageAdapter sets the adapter on
		// it.
		this.setupImageAdapter();
	}

	private void bindTypeButton(CheckedTextView type, ProblemType t) {
		type.setText(t.getLabel());
		type.setOnClickListener(this);
	}

	@Override
	protected SwipeBackActivity getActivity() {
		return this;
	}

	@Override
	public void onStatus(int status) {
		// Only status 46 is handled; the progress dialog it shows is dismissed in showChat.
		switch (status) {
		case 46:
			DialogHelper.showProgress(
					this,
					getString(R.string.submitting) + getString(R.string.ing),
					false, false);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((ChatDetailDelegate) this.presenter).handleResult(requestCode, resultCode, data);
	}

	@Override
	public void onGroupsLoaded(String title, List<PickedImage> groups) {
		// Picked images from the presenter go through the same count and limit checks as any other
		// addition.
		addImages(groups);
	}

	@Override
	public void showChat(int code, String msg, ServiceChat chat) {
		// Dismissed in both outcomes, so a failed submission does not leave the dialog up.
		DialogHelper.dismissProgress();
		if (code == 0 && chat != null) {
			// On success the main screen is opened, then a "SwitchMainTab" pair naming
			// MineFragment is posted, carrying a nested bundle built from the new chat.
			IntentNavigator.openMainActivity((BaseActivity) this, MineFragment.class.getSimpleName(),
					null, null);
			EventBus.getInstance().postPair(new TaggedPair("SwitchMainTab", MineFragment.class.getSimpleName(),
					IntentNavigator.makeNestedBundle(IntentNavigator.makeServiceChatBundle(chat))));
		} else {
			ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		final int vid = v.getId();
		if (R.id.ac_back_btn == vid) {
			onBackPressed();
		} else if (R.id.ac_custom_service_new_problem_type_app_btn == vid) {
			this.selectedType = ProblemType.APP;
			selectType(0);
		} else if (R.id.ac_custom_service_new_problem_type_medical_btn == vid) {
			this.selectedType = ProblemType.MEDICAL;
			selectType(1);
		} else if (R.id.ac_custom_service_new_problem_type_insurance_btn == vid) {
			this.selectedType = ProblemType.INSURANCE;
			selectType(2);
		} else if (R.id.ac_custom_service_new_problem_type_claim_btn == vid) {
			this.selectedType = ProblemType.CLAIM;
			selectType(3);
		} else if (R.id.ac_custom_service_new_problem_submit_btn == vid) {
			/* submit button */
			final String desc = this.descriptionEditText.getText().toString().trim();
			submitProblem(this.selectedType, desc, getPickedImages());
		}
	}

	/**
	 * Checks only the tapped button and unchecks the rest, so at most one type shows as selected.
	 */
	private void selectType(int checkedIndex) {
		for (int i = 0; i < this.typeButtons.length; i++) {
			if (checkedIndex != i) {
				this.typeButtons[i].setChecked(false);
			} else {
				this.typeButtons[i].setChecked(true);
			}
		}
	}

	/**
	 * Checks the type first, then the description, then the images. With no images it hides the
	 * keyboard and asks for confirmation: the positive button submits anyway with the empty list,
	 * and the negative one only closes the dialog. A valid request goes to updateList with the
	 * type code, the description and the images.
	 */
	private void submitProblem(ProblemType type, String desc, List<PickedImage> list) {
		if (type == null) {
			ToastHelper.showToast(getString(R.string.please) + getString(R.string.select) + "问题类型", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(desc)) {
			ToastHelper.showToast(getString(R.string.please) + getString(R.string.input) + getString(R.string.problem_description), Toast.LENGTH_SHORT);
		} else if (list == null || list.size() == 0) {
			AndroidUtils.hideSoftKeyboard(this, this.descriptionEditText);
			DialogHelper.showTipSingle(this, getString(R.string.tip_add_problem_image), "不添加并继续提交",
					ContextCompat.getColor(this, R.color.dialog_positive_btn), new DialogHelper.ClickCallback() {
						@Override
						protected void onButtonClicked() {
							((ChatDetailDelegate) Ac_CustomServiceNewProblem.this.presenter).updateList(type.getCode(), desc, list);
						};
					}, "我要添加",
					ContextCompat.getColor(this, R.color.dialog_negative_btn), new DialogHelper.ClickCallback() {
						@Override
						protected void onButtonClicked() {
							/* dialog on cancel button */
						};
					}, false, false);
		} else {
			((ChatDetailDelegate) this.presenter).updateList(type.getCode(), desc, list);
		}
	}

	/**
	 * An empty or null batch only shows a toast. A batch that would exceed the cap is rejected
	 * whole, for example 3 existing plus 3 new gives 6, which is more than 5, so none are added.
	 */
	private void addImages(List<PickedImage> images) {
		if (images == null || images.size() == 0) {
			ToastHelper.showToast("未选择图片", Toast.LENGTH_SHORT);
		} else {
			int existed = countPickedImages();
			if (existed + images.size() > this.maxImageCount) {
				ToastHelper.showToast("最多只能选择" + this.maxImageCount + "张图片", Toast.LENGTH_SHORT);
			} else {
				// Removes the trailing placeholder. It is present here because an accepted
				// non-empty batch means at most 4 were already picked, and the placeholder is kept
				// last while fewer than five are picked.
				this.images.remove(this.images.size() - 1);
				for (PickedImage pi : images) {
					this.images.add(pi);
				}
				// The placeholder comes back only while there is room, so exactly five picks show
				// no add cell.
				if (this.images.size() < this.maxImageCount) {
					this.images.add(ImageGridAdapter.ADD_IMAGE);
				}
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Linear search by path equality that returns the first match, or -1 for a null path or a null
	 * or empty list.
	 */
	private int indexOfPath(List<String> paths, String imagePath) {
		if (imagePath == null || paths == null || paths.size() == 0) {
			return -1;
		} else {
			for (int i = 0, n = paths.size(); i < n; i++) {
				if (imagePath.equals(paths.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_custom_service_new_problem);
	}

	/**
	 * An out-of-range position is ignored, but the placeholder check still runs. Deleting one of
	 * five images leaves four, and the loop appends the placeholder again.
	 */
	private void removeImage(int clickPosition) {
		if (clickPosition >= 0 && clickPosition < this.images.size())
			this.images.remove(clickPosition);
		while ((!this.images.contains(ImageGridAdapter.ADD_IMAGE)) && this.images.size() < this.maxImageCount) {
			this.images.add(ImageGridAdapter.ADD_IMAGE);
		}
		this.imageAdapter.notifyDataSetChanged();
	}

	private void setupImageAdapter() {
		// Starts with only the placeholder, so the grid first shows a single add cell.
		this.images = new ArrayList<PickedImage>();
		this.images.add(ImageGridAdapter.ADD_IMAGE);
		this.imageAdapter = new ImageAdapter(this);
		this.imageGridView.setAdapter(this.imageAdapter);
	}

	/**
	 * Compares by reference, so only the shared ADD_IMAGE instance is excluded from the count.
	 */
	private int countPickedImages() {
		int count = 0;
		for (PickedImage pi : this.images) {
			if (ImageGridAdapter.ADD_IMAGE != pi) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns a new list without the placeholder, in grid order; this is what gets submitted.
	 */
	private ArrayList<PickedImage> getPickedImages() {
		ArrayList<PickedImage> result = new ArrayList<PickedImage>();
		for (PickedImage pi : this.images) {
			if (ImageGridAdapter.ADD_IMAGE != pi) {
				result.add(pi);
			}
		}
		return result;
	}

	/**
	 * Paths follow the same order as getPickedImages, so the index from indexOfPath is the image's
	 * position in the preview.
	 */
	private ArrayList<String> getPickedImagePaths() {
		ArrayList<String> result = new ArrayList<String>();
		for (PickedImage pi : this.images) {
			if (ImageGridAdapter.ADD_IMAGE != pi) {
				result.add(pi.getPath());
			}
		}
		return result;
	}

	@Override
	protected Releasable createPresenter() {
		return newChatPresenter();
	}

	protected ChatDetailDelegate newChatPresenter() {
		return new ChatDetailDelegate(this, this, this);
	}

	/* adapter */
	final static class ImageAdapter extends ImageGridAdapter {
		/**
		 * A weak reference keeps the adapter from holding the activity. Every callback returns
		 * null, 0 or nothing once the activity is gone or finishing.
		 */
		private final WeakReference<Ac_CustomServiceNewProblem> problemRef;

		public ImageAdapter(Ac_CustomServiceNewProblem problem) {
			super(problem);
			this.problemRef = new WeakReference<Ac_CustomServiceNewProblem>(problem);
		}

		@Override
		public PickedImage getImage(int pos) {
			Ac_CustomServiceNewProblem problem = this.problemRef.get();
			if (problem == null || problem.isFinishing())
				return null;
			else
				return problem.images.get(pos);
		}

		/**
		 * Asks the presenter to pick at most the remaining number of images, with request code
		 * 2003 and a storage directory under AppConfig.storagePath.
		 */
		@Override
		protected void onAddClick() {
			Ac_CustomServiceNewProblem problem = this.problemRef.get();
			if (problem == null || problem.isFinishing()) {
				return;
			}
			((ChatDetailDelegate) problem.presenter).sendImage(null, 2003,
					problem.maxImageCount - problem.countPickedImages(),
					problem.getString(R.string.confirm), AppConfig.storagePath + "/gardedor/app/image");
		}

		@Override
		protected void onImageClick(PickedImage image) {
			Ac_CustomServiceNewProblem problem = this.problemRef.get();
			if (problem == null || problem.isFinishing()) {
				return;
			}
			// Preview opens at the tapped image's index in the path list; this is -1 if its path
			// is not found.
			ArrayList<String> paths = problem.getPickedImagePaths();
			IntentNavigator.openImagePreview(problem, paths,
					problem.indexOfPath(paths, image.getPath()));
		}

		@Override
		protected void onDeleteClick(int clickPosition) {
			Ac_CustomServiceNewProblem problem = this.problemRef.get();
			if (problem == null || problem.isFinishing()) {
				return;
			}
			problem.removeImage(clickPosition);
		}

		@Override
		public int getCount() {
			Ac_CustomServiceNewProblem problem = this.problemRef.get();
			if (problem == null || problem.isFinishing())
				return 0;
			else
				return problem.images.size();
		}

		@Override
		public Object getItem(int position) {
			return getImage(position);
		}

		@Override
		public long getItemId(int position) {
			PickedImage item = getImage(position);
			// Uses the item's hashCode as its id, and 0 when the item cannot be read.
			return item == null ? 0L : item.hashCode();
		}
	}

}
