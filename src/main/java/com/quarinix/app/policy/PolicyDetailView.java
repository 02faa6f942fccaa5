/*
 * View contract receiving a policy's detail, its plan groups, and the reply code and message.
 */
package com.quarinix.app.policy;

import com.gardedor.define.bean.Policy;
import com.gardedor.define.bean.PolicyGroup;

import java.util.List;

public interface PolicyDetailView {

    void showPolicyDetail(int code, String message, Policy policy, List<PolicyGroup> groups);
}
