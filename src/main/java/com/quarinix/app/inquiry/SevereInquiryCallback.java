/*
 * Adds to StatusListener one result callback for a severe inquiry, whose payload may be null.
 */
package com.quarinix.app.inquiry;

import android.support.annotation.Nullable;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.InquirySevere;

public interface SevereInquiryCallback extends StatusListener {

    void onSevereInquiryResult(int returnCode, String info, @Nullable InquirySevere inquirySever);
}
