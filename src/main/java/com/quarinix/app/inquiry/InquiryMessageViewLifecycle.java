/*
 * Adds no members to InquiryMessageLifecycle; MessageInquiryPresenter implements it for release().
 */
package com.quarinix.app.inquiry;

public interface InquiryMessageViewLifecycle extends InquiryMessageLifecycle {
}
