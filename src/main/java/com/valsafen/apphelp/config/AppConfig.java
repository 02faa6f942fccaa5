/*
 * Holds app-wide constants fixed once when the class loads: the storage path from FileUtils and
 * the immersive flag copied from ImmersiveToolbarLayout.
 */
package com.valsafen.apphelp.config;

import com.valsafen.apphelp.simpleui.ImmersiveToolbarLayout;
import com.valsafen.apphelp.util.FileUtils;

public class AppConfig {
	public static final String storagePath = FileUtils.getStoragePath();
    /**
     * 是否启用沉浸效果
     */
    public static final boolean immersiveEnabled = ImmersiveToolbarLayout.immersiveSupported;
}
