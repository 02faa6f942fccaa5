/*
 * Converts resource ids and text to uris, sizes views, reads "WIDTHXHEIGHT" strings and builds
 * Fresco controllers. The loadImage overloads form a chain. The bounded and aspect-ratio variants
 * work out a Point, setViewSize applies it to the view, and the int variant turns the url into a
 * uri and loads it with matching resize options. Every other public method forwards unchanged to
 * toUri, setViewSize, parseImageSize or loadImage.
 */
package com.gardedor.define.help;

import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valsafen.apphelp.util.ImageUtils;

import java.io.File;

/**
 * Image loading through Fresco: uris of resources, urls and local files, view sizes, image sizes
 * written as "WIDTHXHEIGHT" (for example 800X600), and loads decoded at a given size.
 */
public final class ImageLoadHelper {

    public static Uri toUri(int resId) {
        // Builds a Fresco resource uri for the id; nothing checks that the id exists.
        return UriUtil.getUriForResourceId(resId);
    }

    public static Uri getResourceUri(int resId) {
        return toUri(resId);
    }

    public static Uri getImageUri(int resId) {
        return toUri(resId);
    }

    public static Uri buildUri(int resId) {
        return toUri(resId);
    }

    /**
     * A url with a scheme as it is, a local path as a file uri; null for an empty text.
     */
    public static Uri toUri(String url) {
        // Both null and "" return null, which makes loadImage clear the view.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() != null ? uri : UriUtil.getUriForFile(new File(url));
    }

    public static Uri parseUri(String url) {
        return toUri(url);
    }

    public static Uri buildImageUrl(String url) {
        return toUri(url);
    }

    public static Uri fromUrl(String url) {
        return toUri(url);
    }

    public static void setViewSize(View view, Point size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet given layout params receives new ones holding the size.
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
        } else {
            params.width = size.x;
            params.height = size.y;
            // Setting the modified params again is what makes the view request a new layout.
            view.setLayoutParams(params);
        }
    }

    public static void resizeView(View view, Point size) {
        setViewSize(view, size);
    }

    public static void applySize(View view, Point size) {
        setViewSize(view, size);
    }

    /**
     * "800X600" as a point, scaled down to maxWidth when wider; a size that cannot be read gives a
     * square of maxWidth.
     */
    public static Point parseImageSize(String size, int maxWidth) {
        // toUpperCase lets "800x600" split like "800X600"; a null size gives an empty array, so
        // reading sides[0] below throws and the method falls back to the square.
        String[] sides = size == null ? new String[0] : size.toUpperCase().split("X");
        try {
            // "abc" throws NumberFormatException and "800" alone throws on sides[1]; both are
            // RuntimeExceptions, caught below.
            Point point = new Point(Integer.parseInt(sides[0].trim()), Integer.parseInt(sides[1].trim()));
            // A side of 0 or less, as in "0X600", skips the scaling and also ends in the square.
            if (point.x > 0 && point.y > 0) {
                // With maxWidth 1000, "300X200" is returned unchanged, while "1600X1200" goes to
                // ImageUtils.computeSizeByWidth.
                return point.x > maxWidth ? ImageUtils.computeSizeByWidth(point, maxWidth) : point;
            }
        } catch (RuntimeException e) {
            // falls through to the square
        }
        // Every failure case ends here; for example, maxWidth 500 gives a 500x500 point.
        return new Point(maxWidth, maxWidth);
    }

    public static Point parseSize(String size, int maxWidth) {
        return parseImageSize(size, maxWidth);
    }

    public static Point getScaledImageSize(String size, int maxWidth) {
        return parseImageSize(size, maxWidth);
    }

    public static Point computeDisplaySize(String size, int maxWidth) {
        return parseImageSize(size, maxWidth);
    }

    /**
     * Loads the image decoded at width x height (0 keeps the image's own size).
     */
    public static void loadImage(SimpleDraweeView view, String url, int width, int height, ControllerListener<? super ImageInfo> listener) {
        Uri uri = toUri(url);
        if (uri == null) {
            // Setting a null controller drops whatever image the view held, so a recycled view
            // does not keep showing an old picture.
            view.setController(null);
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // Resize options are set only when both sides are positive; for example, width 400 with
        // height 0 decodes the image at its full size.
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        // Passing the old controller lets Fresco reuse it for the new request; the listener may be
        // null.
        view.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request.build())
                .setOldController(view.getController()).setControllerListener(listener).build());
    }

    public static void load(SimpleDraweeView view, String url, int width, int height, ControllerListener<? super ImageInfo> listener) {
        loadImage(view, url, width, height, listener);
    }

    public static void loadImage(SimpleDraweeView view, String url, Point size, ControllerListener<? super ImageInfo> listener) {
        loadImage(view, url, size.x, size.y, listener);
    }

    /**
     * Sizes the view to widthPx and the image's aspect ratio (limited to maxAspectRatio), and loads
     * the image at that size.
     */
    public static void loadImage(SimpleDraweeView view, String url, Point imageSize, float maxAspectRatio, int widthPx, ControllerListener<? super ImageInfo> listener) {
        // An imageSize that is missing or has a zero side gives a square widthPx by widthPx view.
        Point size = imageSize != null && imageSize.x > 0 && imageSize.y > 0
                ? ImageUtils.resizeByWidthAndRatio(imageSize, maxAspectRatio, widthPx) : new Point(widthPx, widthPx);
        setViewSize(view, size);
        loadImage(view, url, size, listener);
    }

    /**
     * Sizes the view to displaySize and loads the image decoded within maxResolution pixels and
     * widthBound x heightBound.
     */
    public static void loadImage(SimpleDraweeView view, String url, Point displaySize, int maxResolution, int widthBound, int heightBound) {
        setViewSize(view, displaySize);
        // The view is shown at displaySize while the image is decoded at the bounded size computed
        // from it, with no listener.
        loadImage(view, url, ImageUtils.computeBoundedSize(displaySize, maxResolution, widthBound, heightBound), null);
    }
}
