/*
 * Reports a quick-inquiry list with its return code and info.
 */
package com.quarinix.app.inquiry;

import com.gardedor.define.bean.InquiryQuick;

import java.util.List;

public interface QuickListCallback {
    void onQuickListResult(int returnCode, String info, List<InquiryQuick> quickList);
}
