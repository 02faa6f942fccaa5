/*
 * Lists three build environments, each with a numeric code (0, 1, 2 in declaration order) and a
 * display label.
 */
package com.valsafen.apphelp.config;

public enum BuildEnv {
	DEVELOP(0, "开发环境"), // 开发环境
	TEST(1, "测试环境"), // 测试环境
	RELEASE(2, "正式环境");// 正式环境

	private int code;
	private String label;

	private BuildEnv(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}
