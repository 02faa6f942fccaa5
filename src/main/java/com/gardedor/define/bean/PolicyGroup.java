/*
 * Named group of PolicyLine entries; the no-argument constructor starts with an empty list.
 */
package com.gardedor.define.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 保单责任分组
 */
public class PolicyGroup {

    private String name;
    private List<PolicyLine> policyLineList = new ArrayList<>();

    public PolicyGroup() {
    }

    public PolicyGroup(String name, List<PolicyLine> policyLineList) {
        this.name = name;
        // Stores the caller's list reference itself, null included, so later changes by either
        // side are shared.
        this.policyLineList = policyLineList;
    }

    public String getName() {
        return name;
    }

    public List<PolicyLine> getPolicyLineList() {
        return policyLineList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPolicyLineList(List<PolicyLine> policyLineList) {
        this.policyLineList = policyLineList;
    }
}
