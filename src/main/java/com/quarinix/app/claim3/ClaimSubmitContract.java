/*
 * Declares two calls: submitWithFiles sends a claim id, type, remark and image list;
 * postVoidRequest sends a type and one image id.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.ImageInfo;

import java.util.List;

/**
 * Uploads the images of a claim (request 38) and deletes one of them (request 39).
 */
public interface ClaimSubmitContract extends Releasable {

	void submitWithFiles(int claimId, String type, String remark, List<ImageInfo> files);

	void postVoidRequest(String type, int imageId);

}
