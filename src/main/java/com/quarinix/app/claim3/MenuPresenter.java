/*
 * Serves a claim menu screen by composing an image picker, a claim submit presenter and a claim
 * detail presenter, all created in the constructor from the callback each needs. Image picking
 * takes two calls: selectImages or selectInvoiceImage starts the picker, and the hosting activity
 * is expected to pass its activity results to onActivityResult, which hands them to the picker.
 * The other methods forward straight to the submit or detail presenter. release frees all three
 * helpers.
 */
package com.quarinix.app.claim3;

import android.content.Intent;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.ImageInfo;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.ImagePickPresenter;
import com.gardedor.define.presenter.SelectionContract;

import java.util.List;

public final class MenuPresenter implements SelectionContract, MenuContract, PayMenuContract {

	private ImagePickPresenter imagePickPresenter;
	private ClaimSubmitPresenter claimSubmitPresenter;
	private ClaimDetailPresenter claimDetailPresenter;

	public MenuPresenter(BaseActivity context, GroupListView view, PolicyListCallback policyListCallback, ProductCallback productCallback) {
		imagePickPresenter = new ImagePickPresenter(context, view);
		claimSubmitPresenter = new ClaimSubmitPresenter(policyListCallback);
		claimDetailPresenter = new ClaimDetailPresenter(productCallback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (imagePickPresenter != null) {
			imagePickPresenter.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends the card front and back path strings together with the picked image list through the
	 * submit presenter's submitWithFiles.
	 */
	public void uploadImages(int requestType, String cardfrontupl, String cardbackupl, List<ImageInfo> imageList) {
		if (claimSubmitPresenter != null) {
			claimSubmitPresenter.submitWithFiles(requestType, cardfrontupl, cardbackupl, imageList);
		}
	}

	public void deleteImage(String reason, int policyId) {
		if (claimSubmitPresenter != null) {
			claimSubmitPresenter.postVoidRequest(reason, policyId);
		}
	}

	public void submitClaim(int requestType) {
		if (claimDetailPresenter != null) {
			claimDetailPresenter.loadClaimDetail(requestType);
		}
	}

	public void selectImages(String title, int requestCode, int maxCount, String filePath, String cameraFilePath) {
		if (imagePickPresenter != null) {
			imagePickPresenter.showPickDialog(title, requestCode, maxCount, filePath, cameraFilePath);
		}
	}

	/**
	 * Opens the camera directly instead of the pick dialog, taking only a title and the path for
	 * the camera file.
	 */
	public void selectInvoiceImage(String title, String cameraFilePath) {
		if (imagePickPresenter != null) {
			imagePickPresenter.openCamera(title, cameraFilePath);
		}
	}

	/**
	 * Releases the picker, the submit presenter and the detail presenter in that order.
	 */
	@Override
	public void release() {
		if (imagePickPresenter != null) {
			imagePickPresenter.release();
		}
		if (claimSubmitPresenter != null) {
			claimSubmitPresenter.release();
		}
		if (claimDetailPresenter != null) {
			claimDetailPresenter.release();
		}
	}

}
