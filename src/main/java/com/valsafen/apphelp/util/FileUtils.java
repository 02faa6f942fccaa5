/*
 * File-system helpers over string paths: existence checks, creating and listing directories,
 * reading a text file, deleting files under a directory tree, copying a stream into a file, and
 * finding a writable storage root. getStoragePath prefers primary external storage and otherwise
 * falls back to mount points that listMountedStorages parses from vold.fstab through
 * readFileToString. Empty paths are rejected early with false or null, and I/O errors are
 * swallowed or passed to Logger rather than thrown.
 */
package com.valsafen.apphelp.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns true for any non-empty path even if mkdirs fails, so the result does not confirm
     * that the directory exists.
     */
    public static boolean ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return true;
    }

    /**
     * Returns null for an empty path, a missing path or a regular file. Otherwise it returns
     * File.listFiles, which can itself be null on an I/O error.
     */
    public static File[] listFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        if (file.isFile()) {
            return null;
        }

        return file.listFiles();
    }

    /**
     * Returns null when the path is not a regular file. Lines are joined without their
     * terminators, so "a\nb" reads as "ab", and an I/O error mid-read returns what was read up to
     * that point. The method is synchronized on the class, so concurrent reads run one at a time.
     */
    public static final synchronized String readFileToString(String filePath) {
        StringBuilder resultBuilder = new StringBuilder();
        File targetFile = new File(filePath);
        if (!targetFile.isFile()) {
            return null;
        }
        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            in = new InputStreamReader(new FileInputStream(targetFile));
            reader = new BufferedReader(in);
            String line = null;
            while ((line = reader.readLine()) != null) {
                resultBuilder.append(line);
            }
        } catch (IOException e) {
            // ignored
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return resultBuilder.toString();
    }

    /**
     * Walks the tree under a directory and deletes each regular file, leaving the directories
     * themselves, filePath included, in place. A missing path or a non-directory does nothing.
     */
    public static final void deleteRecursively(String filePath) {
        if (!fileExists(filePath)) {
            return;
        }
        File targetFile = new File(filePath);
        if (!targetFile.isDirectory()) {
            return;
        }
        File[] files = listFiles(filePath);
        for (File f : files) {
            if (f.isDirectory()) {
                deleteRecursively(f.getPath());
            } else {
                f.delete();
            }
        }
    }

    /**
     * Copies the stream into dirPath/cFileName in 1 KB chunks, creating the directory first, and
     * closes the passed stream in every case past the argument check. The Pair holds success and
     * an optional message. Invalid arguments give (false, ""), while a directory that cannot be
     * created sets the message but the write is still attempted. The resulting IOException then
     * turns success to false and keeps that message.
     */
    public static Pair<Boolean, String> saveToFile(InputStream inputStream, String dirPath,
            String cFileName) {
        if (inputStream == null || TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(cFileName)) {
            return new Pair<>(false, "");
        }
        String message = null;
        boolean success = true;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream outputStream = null;
        try {
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!file.exists()) {
                message = "文件保存失败，请检查是否授予读写权限";
                Logger.log(TAG, "saveFile, You have not granted the permission of WRITE_EXTERNAL_STORAGE");
            }
            Logger.log(TAG, dirPath);
            Logger.log(TAG, cFileName);
            outputStream = new FileOutputStream(dirPath + "/" + cFileName);
            bufferedInputStream = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int c = 0;
            while ((c = bufferedInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, c);
                outputStream.flush();
            }
        } catch (IOException e) {
            success = false;
            Logger.log(TAG, e.getMessage());
        } catch (Throwable t) {
            success = false;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable t) {
                // a failed close does not change the result
            }
        }
        return new Pair<>(success, message);
    }

    public static String getStoragePath() {
        // When primary external storage is mounted, its path is returned directly.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        ArrayList<String> mountedStorages = listMountedStorages();
        // the result follows the last writable mount point: its path if a test directory
        // could be created there, otherwise null
        String path = null;
        for (String mountPoint : mountedStorages) {
            File storage = new File(mountPoint);
            if (storage.isDirectory() && storage.canWrite()) {
                path = storage.getAbsolutePath();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                File testWriteDirectory = new File(path, "_"
                        + simpleDateFormat.format(new Date()));
                // Creating and then deleting a directory named with a timestamp checks that
                // writing there actually succeeds.
                if (testWriteDirectory.mkdirs()) {
                    testWriteDirectory.delete();
                } else {
                    path = null;
                }
            }
        }
        return path;
    }

    /**
     * Splits the fstab text on single spaces and takes the token two places after each token
     * containing "dev_mount" as a mount point, keeping it only if that path exists. An unreadable
     * file gives an empty list.
     */
    private static ArrayList<String> listMountedStorages() {
        ArrayList<String> mountedStorages = new ArrayList<String>();
        String vold = FileUtils.readFileToString("/etc/vold.fstab");
        if (vold == null) {
            return mountedStorages;
        }
        String[] lines = vold.split(" ");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("dev_mount")) {
                String storagePath = lines[i + 2];
                if (new File(storagePath).exists()) {
                    mountedStorages.add(lines[i + 2]);
                }
            }
        }
        return mountedStorages;
    }
}
