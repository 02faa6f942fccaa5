/*
 * Shows one claim, passed as a JSON string in the launching intent: a read-only header of claim
 * fields above an expandable list of images grouped by material type, plus one action button whose
 * label and action depend on the claim status. initViews triggers loadClaimInfo, which parses the
 * claim, configures the button, fills imageGroups and only then builds the header and adapter over
 * those groups. Button clicks and adapter callbacks hand work to the MenuWithPayPresenter, which
 * reports back through the view and callback methods here. Those handlers update claimInfo's image
 * list and the matching group together, post a "ClaimInfoChanged" event and refresh the adapter.
 */
package com.quarinix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.simpleui.DownloadProgressDialog;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.bean.ImageInfo;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.presenter.DownloadView;
import com.gardedor.define.presenter.GroupListView;
import com.quarinix.app.R;
import com.quarinix.app.adapter.ClaimImageEditAdapter;
import com.quarinix.app.adapter.ClaimImageEditAdapter.ImageGroup;
import com.quarinix.app.claim3.MenuWithPayPresenter;
import com.quarinix.app.claim3.PolicyListCallback;
import com.quarinix.app.claim3.ProductCallback;
import com.quarinix.app.navigation.IntentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The presenter built in newPresenter receives this activity for all five of its view and callback
 * arguments, so every presenter result lands in the methods below.
 */
public final class Ac_ClaimInfo extends SwipeBackPresenterActivity
		implements DownloadView, GroupListView, PolicyListCallback, ProductCallback {

	private final String TAG = Ac_ClaimInfo.class.getSimpleName();

	private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;
	private ExpandableListView claimListView;
	/**
	 * Assigned only in buildHeaderView; the image helpers that call notifyDataSetChanged expect a
	 * claim to have loaded so that it is set.
	 */
	private ClaimImageAdapter adapter;
	private Button operateButton;

	/**
	 * Parsed once from the intent; upload and delete results then edit its image list so it stays
	 * in step with what the presenter reports.
	 */
	private Claim claimInfo;
	/**
	 * Created lazily by showProgress and nulled by dismissLoading, so each download gets a fresh
	 * dialog; onProgressPercent expects onProgress to have created it.
	 */
	private DownloadProgressDialog loadingDialog;
	/**
	 * One group per material type, rebuilt by buildImageGroups and handed to the adapter; the
	 * helpers edit the groups' image lists and then notify the adapter.
	 */
	private List<ImageGroup> imageGroups = new ArrayList<>();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ac_claim_info);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.ac_back_btn).setOnClickListener(this);
		refreshLayout = (com.scwang.smart.refresh.layout.api.RefreshLayout) findViewById(R.id.ac_claim_info_refresh_layout);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableOverScrollDrag(true);

		claimListView = findViewById(R.id.ac_claim_info_list_lv);
		operateButton = findViewById(R.id.ac_claim_info_operate_btn);

		// Must run after the views are looked up, because loadClaimInfo writes to operateButton
		// and claimListView.
		loadClaimInfo(getIntent());
	}

	@Override
	protected SwipeBackActivity getActivity() {
		return this;
	}

	/**
	 * A null intent closes the screen, but empty or unparsable data only shows a toast and
	 * returns, leaving the list without header, groups or adapter.
	 */
	private void loadClaimInfo(Intent intent) {
		if (intent == null) {
			finish();
			return;
		}

		String data = intent.getStringExtra("Info");
		if (TextUtils.isEmpty(data)) {
			ToastHelper.showToast("Error: claim info dismiss! ", Toast.LENGTH_SHORT);
			return;
		}
		claimInfo = com.alibaba.fastjson.JSON.parseObject(data, Claim.class);
		if (claimInfo == null) {
			ToastHelper.showToast("Error: claim info error! ", Toast.LENGTH_SHORT);
			return;
		}

		boolean needAddImage = BizEnums.ClaimStatus.NEED_ADD_IMAGE.getCode() == claimInfo.getStatus();
		// Defined so it is false whenever needAddImage is true, so at most one editing mode
		// reaches buildImageGroups.
		boolean waitForSubmit = !needAddImage
				&& BizEnums.ClaimStatus.WAIT_FOR_SUBMIT.getCode() == claimInfo.getStatus();

		// The two editable statuses get a submit label, finished compensation gets download, the
		// three review statuses get detail, and any other status hides the button and drops its
		// listener; onClick repeats the same status checks to pick the action.
		if (needAddImage || waitForSubmit) {
			operateButton.setText(getString(R.string.submit));
			operateButton.setOnClickListener(this);
			operateButton.setVisibility(View.VISIBLE);

		} else if (BizEnums.ClaimStatus.COMPENSATE_FINISHED.getCode() == claimInfo.getStatus()) {
			operateButton.setText(getString(R.string.download));
			operateButton.setOnClickListener(this);
			operateButton.setVisibility(View.VISIBLE);

		} else if (BizEnums.ClaimStatus.EXAMINE_PASSED.getCode() == claimInfo.getStatus()
				|| BizEnums.ClaimStatus.WAIT_FOR_COMPENSATE.getCode() == claimInfo.getStatus()
				|| BizEnums.ClaimStatus.COMPENSATE_REJECT.getCode() == claimInfo.getStatus()) {
			operateButton.setText(getString(R.string.detail));
			operateButton.setOnClickListener(this);
			operateButton.setVisibility(View.VISIBLE);

		} else {
			operateButton.setOnClickListener(null);
			operateButton.setVisibility(View.GONE);
		}

		// Groups are built before the header because buildHeaderView gives imageGroups to the new
		// adapter.
		buildImageGroups(claimInfo.getImageList(), needAddImage, waitForSubmit);
		buildHeaderView();

	}

	/**
	 * Every row is filled from claimInfo with its layout made non-clickable, so the header is
	 * display only; afterwards the adapter is attached, every group is expanded and group clicks
	 * are swallowed.
	 */
	private void buildHeaderView() {
		View header = LayoutInflater.from(this).inflate(R.layout.ad_claim_info_list_header, null);

		String select = "" + getString(R.string.select);

		TextView typeTV = header.findViewById(R.id.ad_claim_info_list_header_type_tv);
		typeTV.setText(claimInfo.getType() == 1 ? "" : "");

		header.findViewById(R.id.ad_claim_info_list_header_policy_layout).setClickable(false);
		TextView policyTV = header.findViewById(R.id.ad_claim_info_list_header_policy_tv);
		policyTV.setHint(select + getString(R.string.policy));
		showPolicy(policyTV, claimInfo);

		header.findViewById(R.id.ad_claim_info_list_header_claim_type_layout).setClickable(false);
		TextView claimTypeTV = header.findViewById(R.id.ad_claim_info_list_header_claim_type_tv);
		claimTypeTV.setHint(select + "");
		showClaimType(claimTypeTV, claimInfo);

		header.findViewById(R.id.ad_claim_info_list_header_applicant_layout).setClickable(false);
		TextView applicantTV = header.findViewById(R.id.ad_claim_info_list_header_applicant_tv);
		applicantTV.setHint(select + getString(R.string.applicant));
		showApplicant(applicantTV, claimInfo);

		header.findViewById(R.id.ad_claim_info_list_header_patient_layout).setClickable(false);
		TextView patientTV = header.findViewById(R.id.ad_claim_info_list_header_patient_tv);
		patientTV.setHint(select + getString(R.string.patient));
		showPatient(patientTV, claimInfo);

		TextView payTV = header.findViewById(R.id.ad_claim_info_list_header_pay_tv);
		// A null total pay shows as empty text rather than "null".
		payTV.setText(claimInfo.getRealTotalPay() == null ? "" : claimInfo.getRealTotalPay().toString());

		TextView insuranceNumberTV = header.findViewById(R.id.ad_claim_info_list_header_insurer_number_tv);
		insuranceNumberTV.setText(claimInfo.getInsurerNumber());

		header.findViewById(R.id.ad_claim_info_list_header_credit_card_layout).setClickable(false);
		TextView bankTV = header.findViewById(R.id.ad_claim_info_list_header_credit_card_bank_tv);
		TextView bankNumberTV = header.findViewById(R.id.ad_claim_info_list_header_credit_card_number_tv);
		TextView holderTV = header.findViewById(R.id.ad_claim_info_list_header_credit_card_holder_tv);
		showBankCard(bankTV, bankNumberTV, holderTV, claimInfo);

		View troubleLayout = header.findViewById(R.id.ad_claim_info_list_header_trouble_layout);
		// The problem area with the reject text is shown only for these four statuses and hidden
		// for all others.
		if (BizEnums.ClaimStatus.NEED_ADD_IMAGE.getCode() == claimInfo.getStatus()
				|| BizEnums.ClaimStatus.EXAMINE_REJECT.getCode() == claimInfo.getStatus()
				|| BizEnums.ClaimStatus.COMPENSATE_REJECT.getCode() == claimInfo.getStatus()
				|| BizEnums.ClaimStatus.NEED_CUSTOM_SERVICE.getCode() == claimInfo.getStatus()) {
			troubleLayout.setVisibility(View.VISIBLE);
			TextView troubleTV = troubleLayout.findViewById(R.id.ad_claim_info_list_header_trouble_tv);
			troubleTV.setText("");
			TextView rejectTV = troubleLayout.findViewById(R.id.ad_claim_info_list_header_reject_text_tv);
			rejectTV.setText(claimInfo.getRejectText());
		} else {
			troubleLayout.setVisibility(View.GONE);
		}

		// Added with null data and not selectable, and before setAdapter, which older ListView
		// versions require for header views.
		claimListView.addHeaderView(header, null, false);

		adapter = new ClaimImageAdapter(this, this, claimInfo.getAddNumber());
		adapter.setGroups(imageGroups);
		claimListView.setAdapter(adapter);
		// getCount includes header and footer rows; right after setAdapter all groups are
		// collapsed, so one header plus three groups gives a count of 4 and a group count of 3.
		int groupCount = claimListView.getCount() - claimListView.getHeaderViewsCount()
				- claimListView.getFooterViewsCount();
		for (int i = 0; i < groupCount; i++) {
			claimListView.expandGroup(i);
		}

		// Returning true consumes the click, so the expanded groups can never be collapsed.
		claimListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * Like the next three helpers, a missing sub-object shows empty text, and clearing the
	 * compound drawables removes any icon the row layout carries.
	 */
	private void showPolicy(TextView tv, Claim c) {
		String policy = c.getPolicy() == null ? "" : c.getPolicy().getName();
		tv.setText(policy);
		tv.setCompoundDrawables(null, null, null, null);
	}

	private void showClaimType(TextView tv, Claim c) {
		String value = c.getClaimType() == null ? "" : c.getClaimType().getName();
		tv.setText(value);
		tv.setCompoundDrawables(null, null, null, null);
	}

	private void showApplicant(TextView tv, Claim c) {
		String value = c.getUser() == null ? "" : c.getUser().getName();
		tv.setText(value);
		tv.setCompoundDrawables(null, null, null, null);
	}

	private void showPatient(TextView tv, Claim c) {
		String value = c.getPatient() == null ? "" : c.getPatient().getName();
		tv.setText(value);
		tv.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Without a bank record the three views keep their layout text; numbers shorter than 16
	 * characters are shown unmasked and unspaced.
	 */
	private void showBankCard(TextView bankTV, TextView cardNumberTV, TextView userNameTV, Claim c) {

		if (c.getUserBank() != null) {
			StringBuilder numberBuilder = new StringBuilder(c.getUserBank().getBankNumber());
			// Mask all but the first and last block, then split into groups of four
			if (c.getUserBank().getBankNumber().length() >= 16) {
				// The visible tail is length mod 4, or a full block of 4 when that is 0; for 19
				// digits the tail is 3, positions 4 to 15 become '*', giving "1234 **** **** ****
				// 567" after spacing.
				int clearCount = numberBuilder.length() % 4;
				if (clearCount == 0) {
					clearCount = 4;
				}
				int blockCount = numberBuilder.length() / 4;
				for (int i = 0; i < numberBuilder.length() - clearCount; i++) {
					// Positions 0 to 3 (block 0) are never masked, which keeps the first block
					// visible.
					if (i / 4 > 0) {
						numberBuilder.replace(i, i + 1, "*");
					}
				}
				// Spaces are inserted from the highest block boundary downwards so each insert
				// leaves the lower positions unshifted; for 16 digits the first insert lands at
				// the end.
				while (blockCount > 0) {
					numberBuilder.insert(blockCount * 4, ' ');
					blockCount--;
				}
			}

			bankTV.setText(c.getUserBank().getBank() == null ? "" : c.getUserBank().getBank().getName());
			cardNumberTV.setText(numberBuilder);
			userNameTV.setText(c.getUserBank().getUserName());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded to the presenter, which matches requestCode itself.
		super.onActivityResult(requestCode, resultCode, data);
		((MenuWithPayPresenter) presenter).handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (R.id.ac_back_btn == vid) {
			onBackPressed();

		} else if (R.id.ac_claim_info_operate_btn == vid) {
			if (BizEnums.ClaimStatus.WAIT_FOR_SUBMIT.getCode() == claimInfo.getStatus()
					|| BizEnums.ClaimStatus.NEED_ADD_IMAGE.getCode() == claimInfo.getStatus()) {
				((MenuWithPayPresenter) presenter).submitClaim(claimInfo.getId());

			} else if (BizEnums.ClaimStatus.EXAMINE_PASSED.getCode() == claimInfo.getStatus()
					|| BizEnums.ClaimStatus.WAIT_FOR_COMPENSATE.getCode() == claimInfo.getStatus()
					|| BizEnums.ClaimStatus.COMPENSATE_REJECT.getCode() == claimInfo.getStatus()) {
				IntentNavigator.openClaimDetail(this, claimInfo);

			} else if (BizEnums.ClaimStatus.COMPENSATE_FINISHED.getCode() == claimInfo.getStatus()) {
				if (claimInfo.getPartner() == null) {
					return;
				}
				if ("".equals(claimInfo.getPartner().getExtId())) {
					String url = "";
					if (!TextUtils.isEmpty(claimInfo.getFileURL())) {
						// The download name is the text after the last '/', so
						// ".../files/report.pdf" becomes "report.pdf"; a URL ending in '/' yields
						// an empty name and falls through to the toast.
						int index = claimInfo.getFileURL().lastIndexOf("/");
						if (index >= 0 && index < claimInfo.getFileURL().length()) {
							String name = claimInfo.getFileURL().substring(index + 1);
							if (!TextUtils.isEmpty(name)) {
								((MenuWithPayPresenter) presenter).downloadFile(claimInfo.getFileURL(), name);
								return;
							}
						}
					}
					ToastHelper.showToast(url, Toast.LENGTH_SHORT);
				}

			} else if (BizEnums.ClaimStatus.NEED_CUSTOM_SERVICE.getCode() == claimInfo.getStatus()) {

			}
		}
	}

	/**
	 * Picked images for a type are converted and uploaded into the group with that type code.
	 */
	@Override
	public void onGroupsLoaded(String type, List<PickedImage> images) {
		uploadImages(findGroup(type, imageGroups), images);
	}

	/**
	 * Tag 0 means success: the returned claim is broadcast when present and the screen closes; any
	 * other tag shows the message and keeps the screen open.
	 */
	@Override
	public void onSubmitResult(int tag, String msg, Claim claim) {
		SingleChoiceDialog.dismissProgress();
		if (tag == 0) {
			if (claim != null) {
				EventBus.getInstance().postSingle(new TaggedSingle("ClaimInfoChanged", claim));
			}
			ToastHelper.showToast(getString(R.string.submit) + getString(R.string.succeed), Toast.LENGTH_SHORT);
			finish();
		} else {
			ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onDeleteImageResult(int tag, String msg, final String type, int id) {
		SingleChoiceDialog.dismissProgress();
		if (tag == 0) {
			// Only the first image with the matching id is removed from the claim's list.
			for (Iterator<ImageInfo> it = claimInfo.getImageList().iterator(); it.hasNext();) {
				ImageInfo i = it.next();
				if (id == i.getId()) {
					it.remove();
					break;
				}
			}
			EventBus.getInstance().postSingle(new TaggedSingle("ClaimInfoChanged", claimInfo));
			ImageGroup group = findGroup(type, imageGroups);
			// The loop leaves i at the matching image's position; the range check covers an empty
			// group, where i stays -1.
			int i = -1;
			for (ImageInfo ii : group.getImages()) {
				i++;
				if (id == ii.getId()) {
					break;
				}
			}
			if (i >= 0 && i < group.getImages().size()) {
				removeImageAt(group, i);
			}
			ToastHelper.showToast("", Toast.LENGTH_SHORT);

		} else {
			ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * On success the returned images go into both the claim's list and the group; on failure the
	 * dialog's positive button resends the same type and images.
	 */
	@Override
	public void onUploadImagesResult(int tag, String msg, final String type, final List<ImageInfo> images) {
		SingleChoiceDialog.dismissProgress();
		if (tag == 0) {
			claimInfo.getImageList().addAll(images);
			EventBus.getInstance().postSingle(new TaggedSingle("ClaimInfoChanged", claimInfo));
			appendImages(findGroup(type, imageGroups), images);

		} else {
			SingleChoiceDialog
					.showTipDefaultPositive(this, msg, "", new DialogHelper.ClickCallback() {
						@Override
						protected void onButtonClicked() {
							((MenuWithPayPresenter) presenter).uploadImages(claimInfo.getId(), type, type, images);
						}
					}, "", new DialogHelper.ClickCallback() {
						@Override
						protected void onButtonClicked() {

						}
					}, false, false);
		}
	}

	/**
	 * Only codes 38, 39 and 40 open the progress dialog; any other code returns without showing
	 * anything.
	 */
	@Override
	public void onStatus(int status) {
		String text = "";
		if (38 == status) {
			text = "";
		} else if (39 == status) {
			text = "";
		} else if (40 == status) {
			text = getString(R.string.submitting);
		} else {
			return;
		}

		SingleChoiceDialog.showProgress(this, text + getString(R.string.ing), false, false);
	}

	/**
	 * Receives the total file size when a download starts and opens or reuses the progress dialog.
	 */
	@Override
	public void onProgress(long fileSize) {
		showProgress(fileSize);
	}

	/**
	 * Relies on onProgress having created loadingDialog first.
	 */
	@Override
	public void onProgressPercent(long downloadedSize, float percent) {
		loadingDialog.setDownloadedSize(downloadedSize);
	}

	/**
	 * The saved file path is built as saveFolderPath + "/" + fileName and passed with the cache
	 * path to the opener.
	 */
	@Override
	public void onDownloaded(String cachePath, String saveFolderPath, String fileName) {
		dismissLoading();
		IntentNavigator.openFile(this, cachePath, saveFolderPath + "/" + fileName, fileName);
	}

	/**
	 * The retry button reissues downloadFile with the same url and name, which were kept final for
	 * the callback.
	 */
	@Override
	public void onDownloadError(String msg, final String url, String cachePath, String saveFolder, final String name) {
		dismissLoading();
		SingleChoiceDialog.showTipDefaultPositive(this, msg, getString(R.string.retry), new DialogHelper.ClickCallback() {
			@Override
			protected void onButtonClicked() {
				((MenuWithPayPresenter) presenter).downloadFile(url, name);
			}
		}, getString(R.string.cancel), new DialogHelper.ClickCallback() {
			@Override
			protected void onButtonClicked() {

			}
		}, false, false);
	}

	@Override
	protected Releasable createPresenter() {
		return newPresenter();
	}

	protected MenuWithPayPresenter newPresenter() {
		return new MenuWithPayPresenter(this, this, this, this, this);
	}

	/**
	 * The long file size from onProgress arrives widened to double; cancelability is reapplied on
	 * each call, since the dialog may be reused.
	 */
	private void showProgress(double totalSize) {
		if (loadingDialog == null) {
			loadingDialog = new DownloadProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.loading) + getString(R.string.ing));
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		loadingDialog.setTotalSize(totalSize);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Nulling the field makes the next showProgress build a new dialog instead of reusing a
	 * dismissed one.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * Only asks the presenter to delete; the local list changes when onDeleteImageResult reports
	 * success.
	 */
	private void deleteImage(ImageGroup group, int pos) {
		if (pos >= 0 && pos < group.getImages().size()) {
			((MenuWithPayPresenter) presenter).deleteImage(group.getType().getCode(),
					group.getImages().get(pos).getId());
		}
	}

	/**
	 * For the add-image group the placeholder is re-appended when the group is non-empty, under
	 * its count and not already ending with it; groups built here have a count of
	 * Integer.MAX_VALUE, so only the other two tests decide.
	 */
	private void removeImageAt(ImageGroup group, int pos) {
		group.getImages().remove(pos);
		int total = group.getImages().size();

		if (BizEnums.MaterialType.ADD_IMAGE.getCode().equals(group.getType().getCode())) {
			if (total < group.getCount() && total > 0 &&
					!ClaimImageAdapter.ADD_IMAGE.getUrl().equals(group.getImages().get(total - 1).getUrl())) {
				group.getImages().add(ClaimImageAdapter.ADD_IMAGE);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Picked images are walked in reverse, so three picks a, b, c are uploaded as c, b, a; each
	 * gets the group's type, its local path as URL, a size such as "1080X1920" when known, and an
	 * addNumber one above the claim's.
	 */
	private void uploadImages(ImageGroup group, List<PickedImage> images) {
		List<ImageInfo> info = new ArrayList<>();
		int size = images.size();
		for (int i = size - 1; i >= 0; i--) {
			PickedImage p = images.get(i);
			ImageInfo f = new ImageInfo();
			f.setImageType(group.getType().getCode());
			f.setUrl(p.getPath());
			Point pt = p.getSize();
			if (pt != null) {
				f.setImageSize(pt.x + "X" + pt.y);
			}
			f.setAddNumber(claimInfo.getAddNumber() + 1);
			info.add(f);
		}
		((MenuWithPayPresenter) presenter).uploadImages(claimInfo.getId(), group.getType().getCode(),
				group.getType().getCode(), info);
	}

	/**
	 * Inserts before the last element, which is taken to be the placeholder: [a, +] plus [b, c]
	 * becomes [a, b, c, +]; entries beyond the group count are then removed from index count
	 * onward, for example 5 entries with count 3 lose indexes 3 and 4.
	 */
	private void appendImages(ImageGroup group, List<ImageInfo> images) {
		if (group == null) {
			return;
		}
		if (images == null || images.size() == 0) {
			return;
		}
		int pos = group.getImages().size() - 1;
		group.getImages().addAll(pos, images);

		int total = group.getImages().size();
		if (total > group.getCount()) {
			total = total - group.getCount();
			for (int i = 0; i < total; i++) {
				group.getImages().remove(group.getCount());
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * In add-image mode only the add-image group is preset, and in submit mode the six material
	 * groups are preset empty, so they appear even without images; existing images then join the
	 * group of their type code.
	 */
	private void buildImageGroups(List<ImageInfo> images, boolean isNeedAddImage, boolean isWaitForSubmit) {
		imageGroups.clear();
		Map<String, List<ImageInfo>> types = new HashMap<>();

		if (isNeedAddImage) {
			types.put(BizEnums.MaterialType.ADD_IMAGE.getCode(), new ArrayList<ImageInfo>());
		} else if (isWaitForSubmit) {
			if (!types.containsKey(BizEnums.MaterialType.INVOICE.getCode())) {
				types.put(BizEnums.MaterialType.INVOICE.getCode(), new ArrayList<ImageInfo>());
			}
			if (!types.containsKey(BizEnums.MaterialType.APPLY_FORM.getCode())) {
				types.put(BizEnums.MaterialType.APPLY_FORM.getCode(), new ArrayList<ImageInfo>());
			}
			if (!types.containsKey(BizEnums.MaterialType.BILL.getCode())) {
				types.put(BizEnums.MaterialType.BILL.getCode(), new ArrayList<ImageInfo>());
			}
			if (!types.containsKey(BizEnums.MaterialType.FEE.getCode())) {
				types.put(BizEnums.MaterialType.FEE.getCode(), new ArrayList<ImageInfo>());
			}
			if (!types.containsKey(BizEnums.MaterialType.MEDICAL_INFO.getCode())) {
				types.put(BizEnums.MaterialType.MEDICAL_INFO.getCode(), new ArrayList<ImageInfo>());
			}

			if (!types.containsKey(BizEnums.MaterialType.OTHER.getCode())) {
				types.put(BizEnums.MaterialType.OTHER.getCode(), new ArrayList<ImageInfo>());
			}
		}

		if (images != null && images.size() > 0) {
			for (ImageInfo i : images) {
				if (types.get(i.getImageType()) == null) {
					List<ImageInfo> list = new ArrayList<>();
					list.add(i);
					types.put(i.getImageType(), list);
				} else {
					types.get(i.getImageType()).add(i);
				}
			}
		}

		Set<String> keys = types.keySet();
		for (String k : keys) {
			// Type codes that fromCode does not recognise return null and their images get no
			// group.
			BizEnums.MaterialType t = BizEnums.MaterialType.fromCode(k);
			if (t != null) {
				ImageGroup g = new ImageGroup(t, Integer.MAX_VALUE);
				g.setImages(types.get(k));
				boolean selected = false;
				// Groups that receive the add placeholder are the editable ones and are marked
				// selected: only the add-image group in add-image mode, every group in submit
				// mode.
				if ((isNeedAddImage && BizEnums.MaterialType.ADD_IMAGE.getCode().equals(g.getType().getCode())) || isWaitForSubmit) {
					g.getImages().add(ClaimImageEditAdapter.ADD_IMAGE);
					selected = true;
				}
				g.setSelected(selected);
				imageGroups.add(g);
			}
		}

		// HashMap key order is arbitrary, so sorting gives the groups a fixed display order from
		// ImageGroup's ordering.
		Collections.sort(imageGroups);
	}

	/**
	 * Returns null for an empty type, a null list or no matching code; appendImages tolerates
	 * null.
	 */
	private ImageGroup findGroup(String type, List<ImageGroup> groups) {
		if (TextUtils.isEmpty(type)) {
			return null;
		}
		if (groups == null) {
			return null;
		}
		for (ImageGroup g : groups) {
			if (type.equals(g.getType().getCode())) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Holds the activity through a WeakReference, and each callback returns early when it is gone
	 * or finishing.
	 */
	static final class ClaimImageAdapter extends ClaimImageEditAdapter {

		final WeakReference<Ac_ClaimInfo> infoRef;

		ClaimImageAdapter(Ac_ClaimInfo info, Activity a, int addNumber) {
			super(a, addNumber);
			infoRef = new WeakReference<>(info);
		}

		/**
		 * A null or empty list gives an empty, non-null list.
		 */
		private ArrayList<String> extractUrls(List<ImageInfo> images) {
			ArrayList<String> list = new ArrayList<>();
			if (images == null || images.size() == 0) {
				return list;
			}
			for (ImageInfo i : images) {
				list.add(i.getUrl());
			}
			return list;
		}

		/**
		 * Invoice and add-image groups upload the picked image directly; every other group goes
		 * through uploadImageWithTip with the send label.
		 */
		@Override
		public void addImage(ImageGroup group, int position, String url) {
			Ac_ClaimInfo info = infoRef.get();
			if (info == null || info.isFinishing()) {
				return;
			}

			if (BizEnums.MaterialType.INVOICE.getCode().equals(group.getType().getCode()) ||
					BizEnums.MaterialType.ADD_IMAGE.getCode().equals(group.getType().getCode())) {
				((MenuWithPayPresenter) info.presenter).uploadImage(group.getType().getCode(), url);
			} else {
				((MenuWithPayPresenter) info.presenter)
						.uploadImageWithTip(group.getType().getCode(), 2003, 9, info.getString(R.string.send),
								url);
			}
		}

		/**
		 * The preview covers every image of the claim, not just this group, and opens at the
		 * clicked image's index in that full list.
		 */
		@Override
		public void onImageClick(ImageInfo image) {
			Ac_ClaimInfo info = infoRef.get();
			if (info == null || info.isFinishing()) {
				return;
			}
			IntentNavigator.openImagePreview(info, extractUrls(info.claimInfo.getImageList()),
					indexOfImage(info.claimInfo.getImageList(), image));
		}

		/**
		 * Delegates to the activity, which bounds-checks pos before asking the presenter.
		 */
		@Override
		public void deleteImage(ImageGroup group, int pos) {
			Ac_ClaimInfo info = infoRef.get();
			if (info == null || info.isFinishing()) {
				return;
			}
			info.deleteImage(group, pos);
		}

	}

}
