/*
 * Crash handler that closes all activities and kills the process when a crash arrives with a
 * context. It also fills the report info map with app version, app type, device SDK level, crash
 * time and the stored account.
 */
package com.quarinix.app.common;

import android.content.Context;
import android.os.Build;

import com.valsafen.apphelp.crash.BaseCrashHandler;
import com.valsafen.apphelp.prefs.PrefsUtil;
import com.valsafen.apphelp.swipeback.SwipeBackManager;
import com.valsafen.apphelp.util.DateUtils;
import com.quarinix.app.constant.AppConfig;

import java.util.Date;
import java.util.Map;

public final class CrashReporter extends BaseCrashHandler {

	public CrashReporter(Context context, String directory) {
		super(context, directory);
	}

	@Override
	protected void handleCrash(Context context, Thread thread, Throwable throwable, Thread.UncaughtExceptionHandler defaultHandler) {
		// With no context, nothing is closed and the process is not killed.
		if (context == null) {
			return;
		}
		SwipeBackManager.finishAllActivities();
		// Killing its own process ends the app here, without handing the crash to defaultHandler.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void addExtraInfo(Map<String, String> info) {
		// 获取应用信息
		info.put("$APP_VERSION_NAME", "2.3.0");
		info.put("$APP_VERSION_CODE", "35");
		info.put("$APP_TYPE", AppConfig.appType + "");
		// 获取设备信息
		info.put("$DEVICE_SDK_VERSION", Build.VERSION.SDK_INT + "");
		// 时间
		info.put("$CRASH_TIME", DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
		// 用户信息
		info.put("$" + "account".toUpperCase(), PrefsUtil.getPrefs("user").getString("account", "Not Logged In"));
	}

}
