/*
 * Adds no members to InquiryMessageCallback; MessageInquiryPresenter's constructor takes this
 * type.
 */
package com.quarinix.app.inquiry;

public interface InquiryMessageReceiver extends InquiryMessageCallback {
}
