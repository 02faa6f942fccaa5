/*
 * Holds the data for a claim home view: a moreButton string, a list of PluginConfig buttons and a
 * list of PolicyInfo entries. The constructor starts both lists empty, while moreButton stays null
 * until set. A setter swaps in the given list, which may be null.
 */
package com.quarinix.app.claim;

import com.gardedor.define.bean.PluginConfig;

import java.util.ArrayList;
import java.util.List;

public class ClaimHome {

    private String            moreButton;

    private List<PluginConfig> buttons;

    private List<PolicyInfo>   policys;

    public ClaimHome() {
        buttons = new ArrayList<PluginConfig>();
        policys = new ArrayList<PolicyInfo>();
    }

    public List<PluginConfig> getButtons() {
        return buttons;
    }

    public String getMoreButton() {
        return moreButton;
    }

    public List<PolicyInfo> getPolicys() {
        return policys;
    }

    public void setButtons(List<PluginConfig> buttons) {
        this.buttons = buttons;
    }

    public void setMoreButton(String moreButton) {
        this.moreButton = moreButton;
    }

    public void setPolicys(List<PolicyInfo> policys) {
        this.policys = policys;
    }
}
