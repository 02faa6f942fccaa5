/*
 * Extends SortableItem with a start date, an end date and a list of PluginConfig buttons for one
 * policy. The dates are kept as plain strings and are never parsed or checked. The button list
 * starts empty, and a setter can replace it with any list, including null.
 */
package com.quarinix.app.claim;

import com.gardedor.define.bean.PluginConfig;
import com.gardedor.define.bean.SortableItem;

import java.util.ArrayList;
import java.util.List;

public class PolicyInfo extends SortableItem {
	
	private String              endDate;
	
	private String              startDate;
	
	private List<PluginConfig>  buttons;

	public PolicyInfo() {
		buttons = new ArrayList<PluginConfig>();
	}

	public List<PluginConfig> getButtons() {
		return buttons;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setButtons(List<PluginConfig> buttons) {
		this.buttons = buttons;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
}
