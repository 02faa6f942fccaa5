/*
 * Adds no members to InquiryMessageLifecycle; everything comes through it.
 */
package com.quarinix.app.inquiry;

public interface InquiryMessageLifecycleAlt extends InquiryMessageLifecycle {
}
