/*
 * Static store for the logged-in user and the lists cached alongside them, built on the put, get
 * and clear methods of LocationHelper. The readers derive login state, token, menu and patients
 * from the stored User, and they return null when no user is stored. The patient helpers select
 * patients by their isdefault value and treat 1 and 2 specially.
 */
package com.quarinix.app.common;

import android.text.TextUtils;

import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.Policy;
import com.gardedor.define.bean.SaleCategory;
import com.gardedor.define.bean.Topic;
import com.gardedor.define.bean.User;
import com.gardedor.define.help.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public final class UserStore extends LocationHelper {

	public static final void saveUser(User user) {
		put("User", user);
	}

	/**
	 * Drops the user and the lists cached for them.
	 */
	public static final void clearUser() {
		clear();
	}

	/**
	 * Policies are cached per client, so client 5 goes under key "PolicyList5", and loadPolicies
	 * must use the same id to find them.
	 */
	public static final void savePolicies(int clientId, List<Policy> list) {
		LocationHelper.put("PolicyList" + clientId, list);
	}

	public static final void saveTopics(List<Topic> list) {
		LocationHelper.put("InsuranceTopicList", list);
	}

	public static final void saveProductTypes(List<SaleCategory> list) {
		LocationHelper.put("InsuranceProductTypeList", list);
	}

	public static final User getUser() {
		return (User) get("User", -1);
	}

	public static final List<Policy> loadPolicies(int clientId) {
		// The raw cast assumes that the value under this key came from savePolicies.
		return (List) LocationHelper.get("PolicyList" + clientId, 60000);
	}

	public static final List<Topic> loadTopics() {
		return (List) LocationHelper.get("InsuranceTopicList", 60000);
	}

	public static final List<SaleCategory> loadProductTypes() {
		return (List) LocationHelper.get("InsuranceProductTypeList", 60000);
	}

	public static final boolean isLoggedIn() {
		User user = getUser();
		// Logged in means a stored user with a non-empty token.
		return user != null && !TextUtils.isEmpty(user.getToken());
	}

	public static final String getToken() {
		User user = getUser();
		return user == null ? null : user.getToken();
	}

	public static final List<MenuItem> getMenuList() {
		User user = getUser();
		return user == null ? null : user.getMenuList();
	}

	public static final List<Patient> getPatients() {
		User user = getUser();
		return user == null ? null : user.getPatients();
	}

	/**
	 * Copies the list but leaves out patients whose isdefault is 2; null input gives an empty
	 * list, never null.
	 */
	public static final List<Patient> withoutSecondary(List<Patient> patients) {
		List<Patient> result = new ArrayList<>();
		if (patients == null) {
			return result;
		}
		for (Patient p : patients) {
			if (p.getIsdefault() == 2) {
				continue;
			}
			result.add(p);
		}
		return result;
	}

	public static final Patient findById(int patientId, List<Patient> list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		for (Patient patient : list) {
			if (patientId == patient.getId()) {
				return patient;
			}
		}
		return null;
	}

	/**
	 * Returns the first patient with isdefault 1 at once; failing that, the last one with
	 * isdefault 2, or null. For flags [2a, 0, 2b] it returns b; for [2a, 1c] it returns c.
	 */
	public static final Patient findDefault(List<Patient> list) {
		Patient patient = null;
		if (list == null || list.size() == 0) {
			return null;
		}
		for (Patient p : list) {
			if (1 == p.getIsdefault()) {
				return p;
			}
			if (2 == p.getIsdefault()) {
				patient = p;
			}
		}
		return patient;
	}

	/**
	 * Unlike findDefault, this returns the first patient with isdefault 2, not the last.
	 */
	public static final Patient findSecondary(List<Patient> list) {
		if (list == null) {
			return null;
		}
		for (Patient p : list) {
			if (p.getIsdefault() == 2) {
				return p;
			}
		}
		return null;
	}

}
