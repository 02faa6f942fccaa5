package com.quarinix.app.inquiry;

import android.support.annotation.Nullable;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.InquiryQuick;

/**
 * Result of one quick inquiry. The inquiry may be null, so check it before use.
 */
public interface QuickInquiryCallback extends StatusListener {
    /**
     *
     * @param returnCode 返回码
     * @param info extra information for result.
     */
    void onQuickInquiryResult(int returnCode, String info,  @Nullable InquiryQuick inquiry);
}
