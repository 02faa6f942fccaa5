/*
 * install writes real PNG files under the card's DCIM/Camera folder, records them in a static list
 * and registers this provider for the "media" authority. query then answers the external images
 * URI with one row per recorded file. Each install replaces the previous set, so a test sees only
 * the pictures it asked for.
 */
package com.gardedor.define.activity.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The device's media store as Robolectric lets a test give one: a content provider under the "media"
 * authority, listing pictures kept on the external card, newest first.
 */
public class DeviceImages extends ContentProvider {

    /**
     * Static because Robolectric creates the provider instance itself; install fills the list and
     * query reads it.
     */
    private static final List<File> images = new ArrayList<>();

    /** Puts pictures of the given sizes ("WxH") on the card, newest first, and serves them as the media store. */
    public static List<String> install(String... sizes) throws IOException {
        images.clear();
        List<String> paths = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 0; i < sizes.length; i++) {
            // "40x30" gives a width of 40 and a height of 30; a size without an "x" fails on
            // size[1].
            String[] size = sizes[i].split("x");
            File file = new File(dir, "IMG_" + i + ".png");
            // Real PNG data, so code that decodes the pictures gets the given dimensions.
            ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB), "png", file);
            images.add(file);
            paths.add(file.getAbsolutePath());
        }
        Robolectric.setupContentProvider(DeviceImages.class, "media");
        return paths;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI other than the external images one gets no cursor.
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return null;
        // Columns follow the caller's projection in its order, one row per file.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < images.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // Ids follow list order starting at 1. Every picture sits in one bucket, id 1,
                // named "Camera". Columns not handled here stay null.
                if (MediaStore.Images.Media._ID.equals(projection[c])) row[c] = i + 1;
                else if (MediaStore.Images.Media.DATA.equals(projection[c])) row[c] = images.get(i).getAbsolutePath();
                else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[c])) row[c] = "Camera";
                else if (MediaStore.Images.Media.BUCKET_ID.equals(projection[c])) row[c] = 1;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
