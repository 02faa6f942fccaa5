package com.quarinix.app.claim3;

import com.gardedor.define.bean.ImageInfo;
import com.gardedor.define.base2.StatusListener;

import java.util.List;

/**
 * The two overloads differ only in their last argument: an image list or a post id.
 */
public interface PolicyListCallback extends StatusListener {

	void onResult(int requestType, String message, String policyFile, List<ImageInfo> fileList);

	void onResult(int requestType, String message, String policyFile, int postId);

}
