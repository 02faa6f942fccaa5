/*
 * Extends the claim menu pattern with file transfer: besides the image picker, submit presenter
 * and detail presenter it owns an UploadPresenter built from the activity and a DownloadView, and
 * it implements UploadView itself. Every public method forwards to one helper.
 * handleActivityResult plays the role of MenuPresenter's onActivityResult and must receive the
 * activity's results for picks to reach the picker. uploadImageWithTip opens the pick dialog and
 * uploadImage opens the camera directly. release frees all four helpers.
 */
package com.quarinix.app.claim3;

import android.content.Intent;

import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.ImageInfo;
import com.gardedor.define.presenter.DownloadView;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.ImagePickPresenter;
import com.gardedor.define.presenter.SelectionContract;
import com.quarinix.app.presenter.UploadPresenter;
import com.quarinix.app.presenter.UploadView;

import java.util.List;

public final class MenuWithPayPresenter implements SelectionContract, MenuContract, PayMenuContract, UploadView {

	private ImagePickPresenter imagePickPresenter;
	private ClaimSubmitPresenter claimSubmitPresenter;
	private ClaimDetailPresenter claimDetailPresenter;
	private UploadPresenter uploadPresenter;

	public MenuWithPayPresenter(BaseActivity context, GroupListView view,
								PolicyListCallback policyListCallback, ProductCallback productCallback, DownloadView downloadView) {
		imagePickPresenter = new ImagePickPresenter(context, view);
		claimSubmitPresenter = new ClaimSubmitPresenter(policyListCallback);
		claimDetailPresenter = new ClaimDetailPresenter(productCallback);
		uploadPresenter = new UploadPresenter(context, downloadView);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (imagePickPresenter != null) {
			imagePickPresenter.onActivityResult(requestCode, resultCode, data);
		}
	}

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

	/**
	 * Asks the detail presenter to load the claim detail for the request type; the outcome is left
	 * to the ProductCallback given to the constructor.
	 */
	public void submitClaim(int requestType) {
		if (claimDetailPresenter != null) {
			claimDetailPresenter.loadClaimDetail(requestType);
		}
	}

	public void uploadImageWithTip(String title, int requestCode, int maxCount, String filePath, String cameraFilePath) {
		if (imagePickPresenter != null) {
			imagePickPresenter.showPickDialog(title, requestCode, maxCount, filePath, cameraFilePath);
		}
	}

	public void uploadImage(String title, String cameraFilePath) {
		if (imagePickPresenter != null) {
			imagePickPresenter.openCamera(title, cameraFilePath);
		}
	}

	/**
	 * Hands the type and path to UploadPresenter.upload; that presenter was built with the
	 * DownloadView passed in at construction.
	 */
	public void downloadFile(String type, String path) {
		if (uploadPresenter != null) {
			uploadPresenter.upload(type, path);
		}
	}

	/**
	 * Releases the image picker, the submit presenter, the detail presenter and the upload presenter.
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
		if (uploadPresenter != null) {
			uploadPresenter.release();
		}
	}

}
