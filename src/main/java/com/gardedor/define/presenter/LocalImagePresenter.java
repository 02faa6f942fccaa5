/*
 * Reads image entries from the external media store, keeps the .jpg and .png files that still
 * exist, newest modified first, and hands the list to the view listener. loadLocalImages wraps the
 * blocking queryLocalImages in an Observable run on the IO scheduler. onStart reports status -1
 * before the query. onNext delivers the list with true, and any exception is reported as false
 * with a null list.
 */
package com.gardedor.define.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valsafen.apphelp.util.FileUtils;
import com.valsafen.apphelp.util.ImageUtils;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.base2.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class LocalImagePresenter extends BasePresenter<CityListView> {
    public LocalImagePresenter(CityListView view) {
        super(view);
    }

    /**
     * 查询所有本地图片资源
     */
    private List<PickedImage> queryLocalImages(Context context) {
        final ContentResolver mContentResolver = context.getContentResolver();
        final List<PickedImage> localImages = new ArrayList<>();

        final String columnId = MediaStore.Images.Media._ID;
        final String columnPath = MediaStore.Images.Media.DATA;
        final String groupName = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        final String groupId = MediaStore.Images.Media.BUCKET_ID;

        String[] projection = new String[]{columnId, columnPath, groupName, groupId};
        Cursor cursor = null;
        try {
            // Sorting by DATE_MODIFIED descending puts the most recently modified images first.
            cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED +
                    " desc");

            // An empty result skips the loop and returns an empty list, which is still delivered
            // as a success.
            if (cursor.getCount() > 0) {
                final int columnIndexValue = cursor.getColumnIndexOrThrow(columnId);
                final int columnIndexPath = cursor.getColumnIndexOrThrow(columnPath);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(columnIndexValue);
                    String path = cursor.getString(columnIndexPath);
                    // 只保留存在的jpg和png格式图片
                    boolean noError = !TextUtils.isEmpty(path) && (path.endsWith(".jpg") || path.endsWith(".png"));
                    if (noError && FileUtils.fileExists(path)) {
                        PickedImage local = new PickedImage();
                        local.setId(id);
                        local.setPath(path);
                        // Each entry starts with loadSucceed false and its size taken from the
                        // file through ImageUtils.getImageSize.
                        local.setLoadSucceed(false);
                        local.setSize(ImageUtils.getImageSize(path));
                        localImages.add(local);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            // Closing in finally releases the cursor even when the query or a file check throws.
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return localImages;
    }

    /**
     * 加载本地图片资源，在子线程中查询
     */
    public void loadLocalImages(final Context context) {
        Observable.create(new Observable.OnSubscribe<List<PickedImage>>() {
            @Override
            public void call(Subscriber<? super List<PickedImage>> subscriber) {
                try {
                    // Running the query inside the subscription makes it execute on the scheduler
                    // chosen by subscribeOn; an exception becomes onError.
                    subscriber.onNext(queryLocalImages(context));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<List<PickedImage>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(List<PickedImage> s) {
                if (null != getListener()) {
                    getListener().onCitiesLoaded(true, s);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != getListener()) {
                    // On failure the listener gets false and a null list, so the view must not
                    // assume a list is present.
                    getListener().onCitiesLoaded(false, null);
                }
            }

            @Override
            public void onStart() {
                if (null != getListener()) {
                    getListener().onStatus(-1);
                }
            }
        });
    }
}
