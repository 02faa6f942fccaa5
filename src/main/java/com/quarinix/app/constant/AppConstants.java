/*
 * Builds a key prefix from fixed text and the environment value's string form.
 */
package com.quarinix.app.constant;

import com.gardedor.define.constant.Constants;

public class AppConstants extends Constants {

	public final static class Keys {
		public static final String keyPrefix = "gardedor_" + AppConfig.environment.toString() + "";
	}
}
