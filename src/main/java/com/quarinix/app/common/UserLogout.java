/*
 * Logs the user out by dropping the cached user and blanking the saved password.
 */
package com.quarinix.app.common;

import com.valsafen.apphelp.prefs.PrefsUtil;

public final class UserLogout {

	public static final void clearPassword() {
		UserStore.clearUser();
		// 清空密码
		PrefsUtil.getPrefs("user").edit()
				.putString("password", "").commit();
	}

}
