/*
 * Result callbacks for inquiry messages, added to StatusListener: one delivers a message list and
 * one a single message, and either payload may be null.
 */
package com.quarinix.app.inquiry;

import android.support.annotation.Nullable;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.InquiryMessage;

import java.util.List;

public interface InquiryMessageCallback extends StatusListener {
    void onMessageListResult(int returnCode, String info, @Nullable List<InquiryMessage> messageList);

    void onMessageResult(int returnCode, String info, @Nullable InquiryMessage message);
}
