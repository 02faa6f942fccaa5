/*
 * View contract: showPolicyList serves a single client's list, showPolicyLists the split valid and
 * invalid lists.
 */
package com.quarinix.app.policy;

import com.gardedor.define.bean.Policy;

import java.util.List;

public interface PolicyListView {

    void showPolicyList(int code, String message, List<Policy> policies);

    void showPolicyLists(int code, String message, List<Policy> valid, List<Policy> invalid);
}
