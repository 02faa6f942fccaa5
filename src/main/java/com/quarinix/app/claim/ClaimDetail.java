/*
 * Groups the data behind a claim detail view: one ClaimHome, one PluginConfig and lists of
 * ClaimProduct and TopicEntry entries. Both lists start empty, so their getters return non-null
 * lists until a setter replaces them. The getters return the stored lists themselves, so changes a
 * caller makes to them change this object.
 */
package com.quarinix.app.claim;

import com.gardedor.define.bean.PluginConfig;

import java.util.ArrayList;
import java.util.List;

public class ClaimDetail {

	private ClaimHome          claim;

	private PluginConfig       claimSystem;

	private List<ClaimProduct> products;

	private List<TopicEntry>   topics;

	public ClaimDetail() {
		products = new ArrayList<ClaimProduct>();
		topics = new ArrayList<TopicEntry>();
	}

	public ClaimHome getClaim() {
		return claim;
	}

	public PluginConfig getClaimSystem() {
		return claimSystem;
	}

	public List<ClaimProduct> getProducts() {
		return products;
	}

	public List<TopicEntry> getTopics() {
		return topics;
	}

	public void setClaim(ClaimHome claim) {
		this.claim = claim;
	}

	public void setClaimSystem(PluginConfig claimSystem) {
		this.claimSystem = claimSystem;
	}

	public void setProducts(List<ClaimProduct> products) {
		this.products = products;
	}

	public void setTopics(List<TopicEntry> topics) {
		this.topics = topics;
	}
	
}
