package com.quarinix.app.claim3;

import com.gardedor.define.bean.ImageInfo;
import com.gardedor.define.base2.StatusListener;

import java.util.List;

/**
 * Results of an image upload (the uploaded image list) and of an image delete (the image id).
 */
public interface PolicyListCallback extends StatusListener {

	void onUploadImagesResult(int requestType, String message, String policyFile, List<ImageInfo> fileList);

	void onDeleteImageResult(int requestType, String message, String policyFile, int postId);

}
