package com.quarinix.app.claim2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base.BasePresenterFragment;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.bean.ImageInfo;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.constant.BizEnums.MaterialType;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.presenter.GroupListView;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_ClaimApply;
import com.quarinix.app.adapter.ClaimImageEditAdapter;
import com.quarinix.app.adapter.ClaimImageEditAdapter.ImageGroup;
import com.quarinix.app.claim3.MenuPresenter;
import com.quarinix.app.claim3.PolicyListCallback;
import com.quarinix.app.claim3.ProductCallback;
import com.quarinix.app.navigation.IntentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ClaimApplyFragment2 extends BasePresenterFragment implements View.OnClickListener, GroupListView, PolicyListCallback, ProductCallback {
	private final String TAG = ClaimApplyFragment2.class.getSimpleName();
	private ExpandableListView imageListView;
	private ClaimImageAdapter imageAdapter;
	private Claim claim;
	private List<ImageGroup> groups = new ArrayList<>();
	
	private final int maxCount = Integer.MAX_VALUE;
	
	private void removeImage(final ImageGroup group, final int idx) {
		if(idx < 0 || idx >= group.getImages().size()) {
			return;
		}
		
		((MenuPresenter)presenter).deleteImage(group.getType().getCode(), group.getImages().get(idx).getId());
	}
	
	private void uploadPickedImages(ImageGroup group, List<PickedImage> images) {
		List<ImageInfo> imageList = new ArrayList<>();
		PickedImage img = null;
		ImageInfo image = null;
		Point size = null;
		for(int i = images.size() - 1; i >= 0; i--) {
			img = images.get(i);
			
			image = new ImageInfo();
			image.setImageType(group.getType().getCode());
			image.setUrl(img.getPath());
			size = img.getSize();
			if(null != size) {
				image.setImageSize(size.x + "" + size.y);
			}
			image.setAddNumber(claim.getAddNumber() + 1);
			
			imageList.add(image);
		}
		
		((MenuPresenter)presenter).uploadImages(claim.getId(), group.getType().getCode(), group.getType().getCode(), imageList);
	}
	
	private ImageGroup findGroup(final String type, final List<ImageGroup> groups) {
		if(TextUtils.isEmpty(type)) {
			return null;
		}
		
		if(null == groups) {
			return null;
		}
		
		for(ImageGroup group : groups) {
			if(type.equals(group.getType().getCode())) {
				return group;
			}
		}
		
		return null;
	}
	
	private void removeImageAt(final ImageGroup group, final int position) {
		group.getImages().remove(position);
		
		/*
		 * Need to add the add image and ensure the add image in the last
		 */
		int size = group.getImages().size();
		if(size < group.getCount() && size > 0 && !ClaimImageEditAdapter.ADD_IMAGE.getUrl().equals(group.getImages().get(size - 1).getUrl())) {
			group.getImages().add(ClaimImageEditAdapter.ADD_IMAGE);
		}
		
		imageAdapter.notifyDataSetChanged();
	}
	
	private void appendImages(ImageGroup groups, List<ImageInfo> images) {
		if(null == groups) return;
		
		if(null == images || images.size() == 0) return;
		
		int addPosition = groups.getImages().size() - 1;
		
		groups.getImages().addAll(addPosition, images);
		
		int size = groups.getImages().size();
		
		if(size > groups.getCount()) {
			int moveCount = size - groups.getCount();
			
			for(int i = 0; i < moveCount; i++) {
				groups.getImages().remove(groups.getCount());
			}
		}
		
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected Releasable createPresenter() {
		return newPresenter();
	}

	@Override
	public void onClaimSubmitted(int status, String msg, Claim claim) {
		SingleChoiceDialog.dismissDialog();
		
		if(status == 0) {
			ToastHelper.showToast(getString(R.string.submit) + getString(R.string.succeed), Toast.LENGTH_SHORT);
			
			if(null != claim) {
				EventBus.getInstance().postSingle(new TaggedSingle("ClaimInfoChanged", claim));
			}
			
			getActivity().finish();
		} else {
			ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onImageDeleted(int status, String msg, String type, int id) {
		SingleChoiceDialog.dismissDialog();
		
		if(status == 0) {
			Iterator<ImageInfo> images = claim.getImageList().iterator();
			while(images.hasNext()) {
				if(images.next().getId() == id) {
					images.remove();
					break;
				}
			}
			
			ImageGroup group = findGroup(type, groups);
			int position = -1;
			for(ImageInfo image : group.getImages()) {
				position++;
				if(id == image.getId()) {
					break;
				}
			}
			
			if(position >= 0 && position < group.getImages().size()) {
				removeImageAt(group, position);
			}
			
			ToastHelper.showToast("", Toast.LENGTH_SHORT);
		} else {
			ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onImageUploaded(int status, String msg, final String type, final List<ImageInfo> images) {
		SingleChoiceDialog.dismissDialog();
		
		if(status == 0) {
			claim.getImageList().addAll(images);
			
			ImageGroup groups = findGroup(type, this.groups);
			
			appendImages(groups, images);
		} else {
			SingleChoiceDialog.showTipDefaultPositive(getActivity(), msg, "", new DialogHelper.ClickCallback() {
				@Override
				protected void onButtonClicked() {
					((MenuPresenter)ClaimApplyFragment2.this.presenter).uploadImages(claim.getId(), type, type, images);
				}
			}, "", new DialogHelper.ClickCallback() {
				@Override
				protected void onButtonClicked() {
					
				}
			}, false, false);
		}
	}

	public void setClaim(Claim claim) {
		this.claim = claim;
		
		groups.clear();
		
		groups.add(new ImageGroup(MaterialType.FEE, maxCount));
		groups.add(new ImageGroup(MaterialType.OTHER, maxCount));
		groups.add(new ImageGroup(MaterialType.INVOICE, maxCount));
		groups.add(new ImageGroup(MaterialType.BILL, maxCount));
		groups.add(new ImageGroup(MaterialType.MEDICAL_INFO, maxCount));
		
		if(null != this.claim.getImageList() && this.claim.getImageList().size() > 0) {
			ImageGroup group = null;
			
			for(ImageInfo image : this.claim.getImageList()) {
				group = findGroup(image.getImageType(), groups);
				if(null == group) continue;
				
				group.getImages().add(image);
			}
		}
		
		for(ImageGroup group : groups) {
			group.getImages().add(ClaimImageEditAdapter.ADD_IMAGE);
		}
		
		Collections.sort(groups);
	}

	@Override
	public void onGroupsLoaded(String type, List<PickedImage> images) {
		ImageGroup group = findGroup(type, groups);
		
		uploadPickedImages(group, images);
	}
	
	protected MenuPresenter newPresenter() {
		return new MenuPresenter((Ac_ClaimApply)getActivity(), this, this, this);
	}
	
	@Override
	public void onStatus(int status) {
		// Status codes reported by the presenter while a request is running
		if(38 == status) {
			SingleChoiceDialog.showProgress(getActivity(), "" + getString(R.string.ing), false, false);
		} else if(39 == status) {
			SingleChoiceDialog.showProgress(getActivity(), "" + getString(R.string.ing), false, false);
		} else if(40 == status) {
			SingleChoiceDialog.showProgress(getActivity(), getString(R.string.submitting) + getString(R.string.ing), false, false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		((MenuPresenter)presenter).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		if(R.id.fg_claim_apply_upload_image_submit_btn == v.getId()) {
			int imageCount = 0;
			
			for(ImageGroup group : groups) {
				if(MaterialType.INVOICE != group.getType()) continue;
				
				for(ImageInfo img : group.getImages()) {
					Logger.log(TAG, "image: " + img.getUrl());
					
					if(ClaimImageEditAdapter.ADD_IMAGE == img) continue;
					
					imageCount++;
				}
			}
			
			if(imageCount == 0) {
				ToastHelper.showToast("", Toast.LENGTH_SHORT);
				return;
			}
			
			((MenuPresenter)presenter).submitClaim(claim.getId());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(null == claim) {
			ToastHelper.showToast("Error: claim info dismiss! ", Toast.LENGTH_SHORT);
			getActivity().finish();
			return null;
		}
		
		View v = inflater.inflate(R.layout.fg_claim_apply_upload_image, container, false);
		
		imageListView = (ExpandableListView)v.findViewById(R.id.fg_claim_apply_upload_image_image_list_lv);
		imageAdapter = new ClaimImageAdapter(this, getActivity(), claim.getAddNumber());
		imageAdapter.setGroups(groups);
		imageListView.setAdapter(imageAdapter);
		
		int groupCount = imageListView.getCount() - imageListView.getHeaderViewsCount() - imageListView.getFooterViewsCount();
		for(int i = 0; i < groupCount; i++) {
			imageListView.expandGroup(i);
		}
		
		imageListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
		v.findViewById(R.id.fg_claim_apply_upload_image_submit_btn).setOnClickListener(this);
		
		return v;
	}
	
	final static class ClaimImageAdapter extends ClaimImageEditAdapter {
		final WeakReference<ClaimApplyFragment2> fragmentRef;

		ClaimImageAdapter(final ClaimApplyFragment2 fragment, final Activity activity, final int addNumber) {
			super(activity, addNumber);
			fragmentRef = new WeakReference<ClaimApplyFragment2>(fragment);
		}
		
		private ArrayList<String> extractUrls(List<ImageInfo> images) {
			ArrayList<String> urls = new ArrayList<String>();
			
			if(null == images || images.size() == 0) {
				return urls;
			}
			
			for(ImageInfo image : images) {
				urls.add(image.getUrl());
			}
			
			return urls;
		}

		@Override
		public void onImageClick(ImageInfo image) {
			final ClaimApplyFragment2 fragment = fragmentRef.get();
			
			if(null == fragment || fragment.isDetached()) return;
			
			IntentNavigator.openImagePreview((Ac_ClaimApply)fragment.getActivity(), extractUrls(fragment.claim.getImageList()), indexOfImage(fragment.claim.getImageList(), image));
		}

		@Override
		public void deleteImage(final ImageGroup group, final int position) {
			final ClaimApplyFragment2 fragment = fragmentRef.get();
			
			if(null == fragment || fragment.isDetached()) return;
			
			fragment.removeImage(group, position);
		}

		@Override
		public void addImage(ImageGroup group, int count, String claimId) {
			final ClaimApplyFragment2 fragment = fragmentRef.get();
			
			if(null == fragment || fragment.isDetached()) return;
			
			if(MaterialType.INVOICE.getCode().equals(group.getType().getCode())) {
				((MenuPresenter)fragment.presenter).selectInvoiceImage(group.getType().getCode(), claimId);
			} else {
				((MenuPresenter)fragment.presenter).selectImages(group.getType().getCode(), 2003, 9, fragment.getString(R.string.send), claimId);
			}
		}
	}
}
