/*
 * Reads image dimensions and EXIF orientation from files, computes target sizes under a
 * pixel-count budget, and produces downscaled, upright bitmaps or PNG bytes. loadScaledBitmap ties
 * these together: it gets the size without decoding pixels through getRawImageSize, turns that
 * size into a uniform scale with computeScaleFactor, decodes and scales the whole image, and then
 * rotates it by the angle that readExifOrientation reports. loadScaledPngBytes and
 * bitmapToPngBytes encode a bitmap as PNG and return null after logging any failure. Every method
 * is static and stateless, and the size helpers are plain arithmetic on Point values.
 */
package com.valsafen.apphelp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.text.TextUtils;

import android.support.v4.math.MathUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Processing operations about image.
 */
public class ImageUtils {

    /**
     * Log tag passed to Logger.logError by the PNG encoders and readExifOrientation.
     */
    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Result holds at most about maxResolution pixels and is upright. A decode failure throws
     * NullPointerException rather than returning null.
     */
    public static final Bitmap loadScaledBitmap(String sourceImagePath, int maxResolution) {
        Point sourceSize = getRawImageSize(sourceImagePath);
        PointF scaleFactor = computeScaleFactor(sourceSize, maxResolution);
        // Decodes at full size, so memory use follows the source resolution, not the target.
        Bitmap rawBitmap = BitmapFactory.decodeFile(sourceImagePath);
        if (null == rawBitmap) {
            throw new NullPointerException("The image which you want to upload was decoded failed!");
        } else {
            int exifOrientation = readExifOrientation(sourceImagePath);
            Matrix orientationResizeMatrix = new Matrix();
            orientationResizeMatrix.setScale(scaleFactor.x, scaleFactor.y);
            // The source is cropped to its full bounds from getRawImageSize and scaled by the same
            // factor on both axes, so the aspect ratio is kept, and filtering is on for smoother
            // downscaling.
            Bitmap weakBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, sourceSize.x, sourceSize.y, orientationResizeMatrix, true);
            if (ExifInterface.ORIENTATION_NORMAL != exifOrientation) {
                Matrix extraOrientationMatrix = new Matrix();
                // Only the three pure rotations add a transform. Any other tag value leaves the
                // matrix as identity, so mirrored orientations are not corrected.
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        extraOrientationMatrix.postRotate((float) 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        extraOrientationMatrix.postRotate((float) 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        extraOrientationMatrix.postRotate((float) 270);
                        break;
                }

                // Rotation runs after scaling, on the smaller bitmap. A 90 or 270 turn swaps the
                // output width and height.
                weakBitmap = Bitmap.createBitmap(weakBitmap, 0, 0, weakBitmap.getWidth(), weakBitmap.getHeight(), extraOrientationMatrix, true);
            }
            return weakBitmap;
        }
    }

    /**
     * Width is fixed and height follows the source aspect ratio, clamped to the range from
     * 1/maxRatio to maxRatio. Example: source 100x400 gives ratio 0.25; with maxRatio 2 it clamps
     * to 0.5, so width 300 gives 300x600.
     */
    public static final Point resizeByWidthAndRatio(Point rawSize, float maxRatio, int widthInPixel) {
        if (widthInPixel <= 0) {
            throw new IllegalArgumentException("newWidth could not be smaller than or equal to zero!");
        }
        if (maxRatio < 1.0F) {
            throw new IllegalArgumentException("The max aspect ratio must larger than or equal to 1.0f");
        }
        float raw = (float) rawSize.x / (float) rawSize.y;
        float ratio = MathUtils.clamp(raw, 1.0F / maxRatio, maxRatio);
        int width = widthInPixel;
        int height = (int) ((float) widthInPixel / ratio);
        return new Point(width, height);
    }

    /**
     * Fits the size to a pixel budget as computeScaleFactor does, then caps each axis at its bound
     * separately. Example: 4000x3000 with budget 3,000,000 gives 2000x1500; with widthBound 1000
     * the result is 1000x1500.
     */
    public static final Point computeBoundedSize(Point originalSize, int maxResolution, int widthBound, int heightBound) {
        if (maxResolution < 1) {
            throw new IllegalArgumentException("Resolution must larger than or equal to 1px");
        }
        if (widthBound < 1) {
            throw new IllegalArgumentException("Max width must larger than or equal to 1px");
        }
        if (heightBound < 1) {
            throw new IllegalArgumentException("Max height must larger than or equal to 1px");
        }
        // Fallback for an unknown or non-positive size: a square whose area is about
        // maxResolution, e.g. 1,000,000 gives 1000x1000.
        int defaultPixel = (int) Math.sqrt((double) maxResolution);
        if (originalSize.x > 0 && originalSize.y > 0) {
            float ratio = (float) originalSize.x / (float) originalSize.y;
            double widthDouble;
            double heightDouble;
            if (originalSize.x * originalSize.y <= maxResolution) {
                widthDouble = (double) originalSize.x;
                heightDouble = (double) originalSize.y;
            } else {
                // Solves w*h = maxResolution with w/h = ratio, so w = sqrt(maxResolution * ratio).
                widthDouble = Math.sqrt((double) maxResolution * (double) ratio);
                heightDouble = widthDouble / (double) ratio;
            }
            if (widthDouble > (double) widthBound) {
                widthDouble = (double) widthBound;
            }
            if (heightDouble > (double) heightBound) {
                heightDouble = (double) heightBound;
            }
            return new Point((int) widthDouble, (int) heightDouble);
        } else {
            return new Point(defaultPixel, defaultPixel);
        }
    }

    /**
     * Size as the image is displayed: for JPEG paths whose EXIF orientation is a 90 or 270 turn,
     * width and height are swapped. Returns null for an empty path.
     */
    public static final Point getImageSize(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        } else {
            Point rawImageSize = getRawImageSize(imagePath);
            boolean isJpeg = imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg");
            if (!isJpeg) {
                return rawImageSize;
            } else {
                int exifOrientation = readExifOrientation(imagePath);
                boolean userOrientation = exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270;
                return userOrientation ? new Point(rawImageSize.y, rawImageSize.x) : rawImageSize;
            }
        }
    }

    /**
     * Uniform factor that brings the pixel count down to about maxResolution and never enlarges.
     * Example: 4000x3000 with 3,000,000 gives sqrt(3,000,000 * 1.333) / 4000 = 2000 / 4000 = 0.5.
     * A non-positive dimension yields 0.
     */
    public static final PointF computeScaleFactor(Point originalSize, int maxResolution) {
        if (maxResolution < 1) {
            throw new IllegalArgumentException("Resolution must larger than or equal to 1px");
        } else {
            if (originalSize.x > 0 && originalSize.y > 0) {
                float ratio = (float) originalSize.x / (float) originalSize.y;
                if (originalSize.x * originalSize.y <= maxResolution) {
                    return new PointF(1.0F, 1.0F);
                } else {
                    float newWidth = (float) (Math.sqrt((double) maxResolution * (double) ratio) / (double) originalSize.x);
                    return new PointF(newWidth, newWidth);
                }
            } else {
                return new PointF(0.0F, 0.0F);
            }
        }
    }

    /**
     * Encodes losslessly, and the quality value 100 has no effect for PNG. Returns null if
     * encoding throws. Closing a ByteArrayOutputStream does nothing, so the empty catch loses
     * nothing.
     */
    public static final byte[] bitmapToPngBytes(Bitmap target) {
        byte[] pngBytes = null;
        ByteArrayOutputStream byteStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            target.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            pngBytes = byteStream.toByteArray();
        } catch (Exception e) {
            Logger.logError(TAG, e);
        } finally {
            if (null != byteStream) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                }
            }
        }
        return pngBytes;
    }

    public static final Point computeSizeByWidth(Point originalSize, int widthInPixel) {
        if (widthInPixel <= 0) {
            throw new IllegalArgumentException("newWidth could not be smaller than or equal to zero!");
        }
        float ratio = (float) originalSize.x / (float) originalSize.y;
        return new Point(widthInPixel, (int) ((float) widthInPixel / ratio));
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. If the file
     * cannot be decoded, BitmapFactory leaves them at -1. Returns null for an empty path.
     */
    public static final Point getRawImageSize(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        return new Point(opts.outWidth, opts.outHeight);
    }

    /**
     * Combines loadScaledBitmap with PNG encoding. A decode failure arrives here as an exception,
     * so it is logged and the method returns null.
     */
    public static final byte[] loadScaledPngBytes(String sourceImagePath, int maxResolution) {
        byte[] pngBytes = null;
        ByteArrayOutputStream byteStream = null;
        try {
            Bitmap target = loadScaledBitmap(sourceImagePath, maxResolution);
            byteStream = new ByteArrayOutputStream();
            target.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            pngBytes = byteStream.toByteArray();
        } catch (Exception e) {
            Logger.logError(TAG, e);
        } finally {
            if (null != byteStream) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                }
            }
        }

        return pngBytes;
    }

    /**
     * 获取照相时的照片方向
     *
     * @param path 图片文件路径
     * @return 图片的EXIF方向值，默认为ExifInterface.ORIENTATION_NORMAL
     */
    public static final int readExifOrientation(String path) {
        if (TextUtils.isEmpty(path)) {
            return ExifInterface.ORIENTATION_NORMAL;
        }

        // Unlike getImageSize, this suffix test has no leading dot.
        boolean isJpeg = path.endsWith("jpg") || path.endsWith("jpeg");
        if (!isJpeg) {
            return ExifInterface.ORIENTATION_NORMAL;
        }

        int degree = ExifInterface.ORIENTATION_NORMAL;

        try {
            ExifInterface exif = new ExifInterface(path);
            // Returns the raw EXIF tag value, for example ORIENTATION_ROTATE_90, not a number of
            // degrees. If the tag is absent or the file cannot be read, the result is
            // ORIENTATION_NORMAL.
            degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Logger.logError(TAG, e);
        }

        return degree;

    }
}
