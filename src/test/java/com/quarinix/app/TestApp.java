/*
 * Before App.onCreate runs, reports external storage as mounted and roots it at one absolute
 * folder under target, so every test's App finds the same storage.
 */
package com.quarinix.app;

import android.os.Environment;

import java.nio.file.Paths;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application Robolectric runs in place of App (it looks for "Test" + the application's name): App on a
 * device whose external storage is mounted, as the app's files expect, and stays the same card from test to
 * test, as the app reads its folder once.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // Both settings must come before super.onCreate, which is where App reads them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The relative path is made absolute against the working directory, so the folder sits
        // under the build's target directory.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external").toAbsolutePath());
        super.onCreate();
    }
}
