/*
 * Lets a BaseActivity subclass get images either from a gallery selection screen or from the
 * camera, and hands the result to the view listener as a list tagged with the caller's
 * callbackTag. Gallery results arrive through an EventBus single subscription registered in the
 * constructor. Camera results arrive through onActivityResult, which the hosting activity must
 * forward. showPickDialog lets the user choose between openPicker and openCamera, and both of
 * those store callbackTag so the later callback carries it. release must be called to remove the
 * subscription.
 */
package com.gardedor.define.presenter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.FileUtils;
import com.valsafen.apphelp.util.ImageUtils;
import com.gardedor.define.R;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.adapter.AnswerType;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.navigation.IntentHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责和用户选择界面交互的实现类
 *
 * @param <A> BaseActivity的子类
 */
public final class ImagePickPresenter<A extends BaseActivity> extends BasePresenter<GroupListView>
        implements SelectionContract {
    private final String tag = ImagePickPresenter.class.getSimpleName();
    /**
     * Held weakly so the presenter does not keep the activity alive; the open and dialog methods
     * check get() for null and isFinishing before using it.
     */
    private final WeakReference<A> activityRef;
    /**
     * Set by the latest openPicker or openCamera call and echoed in onGroupsLoaded for whichever
     * result arrives next, so opening again before a result returns replaces the tag.
     */
    private String callbackTag;
    /**
     * Target file of the pending camera capture; set by openCamera and cleared after a successful
     * result, so only one capture is tracked at a time.
     */
    private String photoPath = null;

    /**
     * Forwards the list posted under "LocalImagePicked" unchanged, paired with the current
     * callbackTag.
     */
    private final SingleListener imageListener = new SingleListener<List<PickedImage>>() {
        @Override
        public void onEvent(List<PickedImage> images) {
            if (null != getListener()) {
                getListener().onGroupsLoaded(callbackTag, images);
            }
        }
    };

    public ImagePickPresenter(A activity, GroupListView view) {
        super(view);
        this.activityRef = new WeakReference<>(activity);

        // 用于选择器在加载图片后回调
        EventBus.getInstance().registerSingle(new SingleSubscription("LocalImagePicked", List.class, imageListener));
    }

    /**
     * Acts only on the camera return: RESULT_OK, request code 2001 and a non-empty photoPath.
     * Cancelled or other results leave photoPath as it was.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001: 拍照的请求码
        if (Activity.RESULT_OK == resultCode && requestCode == 2001 && !TextUtils.isEmpty(photoPath)) {
            if (null != getListener()) {
                // The photo is wrapped in a one-element list with its size from
                // ImageUtils.getImageSize, matching the list shape of gallery results.
                PickedImage image = new PickedImage();
                image.setSize(ImageUtils.getImageSize(photoPath));
                image.setPath(photoPath);
                List<PickedImage> cameraPhotos = new ArrayList<>();
                cameraPhotos.add(image);
                getListener().onGroupsLoaded(callbackTag, cameraPhotos);
            }

            // The new file is handed to the media scanner even when no listener is attached;
            // photoPath is then cleared so a repeated result is ignored.
            MediaScannerConnection.scanFile(activityRef.get(), new String[]{photoPath}, null, null);
            photoPath = null;
        }
    }

    /**
     * 打开其他程序选择图片
     *
     * @param callbackTag           回调界面时使用的参数
     * @param resultSelectImageCode 打开相册的请求码
     * @param maxCount              从相册最多选择多少张图片
     */
    public void openPicker(String callbackTag, int resultSelectImageCode, int maxCount, String reserveOldImage) {
        BaseActivity activity = activityRef.get();

        if (null != activity && !activity.isFinishing()) {
            this.callbackTag = callbackTag;
            // Code 2002 opens the single-selection screen and 2003 the multi-selection screen
            // limited to maxCount; any other code opens nothing, though callbackTag has already
            // been replaced.
            if (resultSelectImageCode == 2002) {
                // 打开单选界面
                IntentHelper.openSingleImageSelection(activity, reserveOldImage);
            } else {
                // 打开多选界面
                if (resultSelectImageCode == 2003) {
                    IntentHelper.openImageSelection(activity, resultSelectImageCode, maxCount, reserveOldImage);
                }
            }
        }
    }

    /**
     * 展示图片来源选择对话框，提供两种方案：拍照、相册
     *
     * @param callbackTag                  回调界面时使用的参数
     * @param resultSelectImageCode        打开相册的请求码
     * @param maxCount                     每次最多选择多少张图片
     * @param cameraTargetTemporaryFileDir 拍照时存放照片的目录
     */
    public void showPickDialog(String callbackTag, int resultSelectImageCode, int maxCount, String resultSelectImageMaxReasonDir, String cameraTargetTemporaryFileDir) {
        final BaseActivity activity = activityRef.get();

        if (null != activity && !activity.isFinishing()) {
            // Items are AnswerType.ChoiceItem entries; the click handler casts them and dispatches
            // on their code, 2000 for the gallery and 2001 for the camera, ignoring any other
            // code.
            final List items = AnswerType.getImageSourceItems(activity);

            String title = activity.getString(R.string.please)
                    + activity.getString(R.string.select)
                    + activity.getString(R.string.image);
            SingleChoiceDialog.showSingleChoiceDialog(activity, title, items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AnswerType.ChoiceItem choiceItem = (AnswerType.ChoiceItem) items.get(position);

                    if (2000 == choiceItem.getCode()) {
                        // The dialog's resultSelectImageMaxReasonDir argument is passed through as
                        // openPicker's reserveOldImage.
                        openPicker(callbackTag, resultSelectImageCode, maxCount, resultSelectImageMaxReasonDir);
                    } else if (2001 == choiceItem.getCode()) {
                        openCamera(callbackTag, cameraTargetTemporaryFileDir);
                    }
                }
            });
        }
    }

    public void openCamera(String callbackTag, String targetTemporaryFileDir) {
        BaseActivity activity = activityRef.get();
        if (null != activity && !activity.isFinishing()) {
            // If the directory cannot be ensured, a toast is shown and neither callbackTag nor
            // photoPath changes.
            if (!FileUtils.ensureDirectory(targetTemporaryFileDir)) {
                ToastHelper.showToast(activity.getString(R.string.camera_open_failed), Toast.LENGTH_SHORT);
            } else {
                this.callbackTag = callbackTag;
                // A UUID file name gives each capture its own file, such as dir/<uuid>.jpg;
                // onActivityResult reads this path back.
                photoPath = targetTemporaryFileDir + "/" + AndroidUtils.generateUuid() + ".jpg";
                IntentHelper.openCamera(activity, photoPath);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Undoes the constructor's registration so later "LocalImagePicked" events no longer reach
        // this presenter.
        EventBus.getInstance().unregisterSingle(imageListener);
    }
}
