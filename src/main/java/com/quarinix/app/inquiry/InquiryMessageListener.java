/*
 * Adds no members to InquiryMessageCallback; it has the same callbacks.
 */
package com.quarinix.app.inquiry;

public interface InquiryMessageListener extends InquiryMessageCallback {
}
