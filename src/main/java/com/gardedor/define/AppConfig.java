/*
 * Runs app-wide setup once per process. onCreate calls initConfig, which records the screen size
 * in static fields and starts the network client and the toast helper, both with the subclass's
 * getContext(). The other protected helpers run only when a subclass calls them. They set the
 * crash handler, the Fresco image cache, preferences with the local database, and the list refresh
 * header and footer. A subclass that overrides initConfig and calls super first gets the screen
 * size and network client ready before its own setup runs.
 */
package com.gardedor.define;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.gardedor.define.client.NetworkClient;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.valsafen.apphelp.crash.BaseCrashHandler;
import com.valsafen.apphelp.data.db.sqlite.Database;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.prefs.PrefsUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Application base: screen size, network client and toasts in initConfig; the subclass adds the
 * crash handler, image cache, preferences and database, and refresh header there.
 */
public abstract class AppConfig extends Application {

    /**
     * Static so any code can read them without a Context. In this class they are written only by
     * initConfig, so they stay 0 until onCreate runs. They hold the pixel size at that moment.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Every initializer here passes this Context to its library, so it must be non-null and usable
     * during onCreate.
     */
    protected abstract Context getContext();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so the Application is attached and getResources() works.
        initConfig();
    }

    protected void initConfig() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        NetworkClient.init(getContext());
        ToastHelper.init(getContext());
    }

    protected void registerCrashHandler(BaseCrashHandler handler) {
        // Replaces the process-wide default handler for all threads, and a later call replaces
        // this one.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Starts Fresco with its disk cache in the given folder (pure Java pipeline, no native code).
     */
    protected void setImageCacheDir(String dir) {
        // The path is split because DiskCacheConfig takes the parent directory and the folder name
        // separately. For example, "a/b/img" gives base directory "a/b" and name "img".
        File cacheDir = new File(dir);
        DiskCacheConfig diskCache = DiskCacheConfig.newBuilder(getContext())
                .setBaseDirectoryPath(cacheDir.getParentFile()).setBaseDirectoryName(cacheDir.getName()).build();
        // Fresco is initialized here with BUFFER_MEMORY and the Java transcoder, which pair with
        // native code being disabled. Fresco should be initialized before any SimpleDraweeView is
        // inflated.
        Fresco.initialize(getContext(), ImagePipelineConfig.newBuilder(getContext()).setMainDiskCacheConfig(diskCache)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true).build());
    }

    /**
     * The preferences, and the local database "keyPrefix.db" with the tables of the given models.
     */
    protected void configure(String keyPrefix, int dbVersion, ArrayList<Class> models) {
        // Preferences are set up before the database. The file name comes from keyPrefix, so "app"
        // opens "app.db".
        PrefsUtil.init(getContext());
        Database.init(getContext(), keyPrefix + ".db", dbVersion, models);
    }

    protected void setDefaultRefreshHeader(DefaultRefreshHeaderCreator header, DefaultRefreshFooterCreator footer) {
        // A null creator leaves that default as it was, so the header and footer can be set
        // independently.
        if (header != null) {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(header);
        }
        if (footer != null) {
            SmartRefreshLayout.setDefaultRefreshFooterCreator(footer);
        }
    }
}
