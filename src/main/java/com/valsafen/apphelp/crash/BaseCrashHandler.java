/*
 * Catches uncaught exceptions and builds a text report from device details, subclass-supplied
 * extras and the stack trace. It writes the report to a timestamped file under the given
 * directory, then hands control to the subclass. The handler that was the default when the
 * constructor ran is passed to handleCrash, so a subclass can forward the crash to it.
 */
package com.valsafen.apphelp.crash;

import android.content.Context;

import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.FileUtils;
import com.valsafen.apphelp.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String logTag = BaseCrashHandler.class.getSimpleName();
    /**
     * 系统默认的UncaughtException处理类
     */
    Thread.UncaughtExceptionHandler defaultHandler;
    protected Context context;
    protected String saveDir;

    /**
     * The default handler is read here, so whatever handler is the default at construction time is
     * the one handleCrash later receives; construct this before replacing the default.
     */
    public BaseCrashHandler(Context context, String fileDir) {
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
        this.saveDir = fileDir;
    }

    /**
     * 构建异常报告内容
     */
    private String buildCrashReport(Context context, Throwable thr) {
        // 用来存储设备信息和异常信息
        Map<String, String> infos = new LinkedHashMap<String, String>();
        // 收集设备参数信息
        AndroidUtils.collectDeviceInfo(infos);
        addExtraInfo(infos);
        // 使用StringBuilder来存储错误日志
        StringBuilder builder = new StringBuilder();
        // LinkedHashMap keeps insertion order, so the device lines come first and the extras
        // follow, each as "key = value;" on its own line, and the full stack trace comes after
        // them.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            builder.append(entry.getKey() + " = " + entry.getValue() + ";\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        thr.printStackTrace(printWriter);
        printWriter.close();
        String result = writer.toString();
        builder.append(result);
        return builder.toString();
    }

    /**
     * 保存错误信息到文件中
     */
    private void saveCrashInfo2File(String crashInfo) {
            Logger.log(logTag, "saveCrashInfo2File...");
        try {
            // The file is named like Android-<yyyyMMddHHmmss>-<three random digits>.txt, and the
            // random suffix separates reports made within the same second. Any failure is only
            // logged, so a write error never stops handleCrash from running.
            String fileName = "Android-" + DateUtils.formatDate(new Date(),
                    "yyyyMMddHHmmss") + "-" + AndroidUtils.randomDigits(3)
                    + ".txt";
            String path = saveDir;
            FileUtils.saveToFile(new ByteArrayInputStream(
                    crashInfo.getBytes("UTF-8")), path, fileName);
        } catch (Exception e) {
            Logger.log(logTag,"an error occurred when saveCrashInfo2File.\n" + e.getMessage());
        }
    }

    protected abstract void handleCrash(Context context, Thread thread,
                                        Throwable thr, Thread.UncaughtExceptionHandler defaultHandler);

    /**
     * Lets subclasses add entries after the device info; a key that repeats a device key replaces
     * that value but keeps the earlier position in the report.
     */
    protected abstract void addExtraInfo(Map<String, String> infos);

    @Override
    public void uncaughtException(Thread thread, Throwable thr) {
        // A null throwable writes no report and never reaches handleCrash; otherwise the report is
        // on disk before handleCrash is called.
        if (thr != null) {//仍有异常未处理
            String crashReport = buildCrashReport(context, thr);
            saveCrashInfo2File(crashReport);
            handleCrash(context, thread, thr, defaultHandler);
        }
    }
}
