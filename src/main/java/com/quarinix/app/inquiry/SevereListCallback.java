/*
 * Reports a list of severe inquiries with its return code and info; the list may be null.
 */
package com.quarinix.app.inquiry;

import android.support.annotation.Nullable;

import com.gardedor.define.bean.InquirySevere;

import java.util.List;

public interface SevereListCallback {

    void onSevereListResult(int returnCode, String info, @Nullable List<InquirySevere> inquirySevereList);
}
