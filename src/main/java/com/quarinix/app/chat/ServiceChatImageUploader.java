/*
 * Uploads a batch of picked images to a service chat and passes the server's updated chat to the
 * view. uploadImages builds one RxJava chain that starts with a network check and then runs a
 * login check. Next it sorts the images into original files or scaled PNG bytes, sends a multipart
 * upload for request 46 with parameters from buildRequestParams, and parses the reply into a
 * ServiceChat. Results arrive on the Android main thread at a BaseCallback, which forwards start
 * and result events to the listener when one is present.
 */
package com.quarinix.app.chat;

import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.ImageUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 图片上传类
 *
 */
public final class ServiceChatImageUploader extends BasePresenter<SingleChatView> implements ChatDetailPresenter {

    /**
     * Log tag used by both the parse step and its error logging; it is the class's simple name.
     */
    private final String tag = ServiceChatImageUploader.class.getSimpleName();


    /**
     * The view goes to BasePresenter; this class keeps no other per-instance state besides the
     * tag.
     */
    public ServiceChatImageUploader(SingleChatView view) {
        super(view);
    }

    /**
     * 构建请求参数
     *
     */
    private Map<String, String> buildRequestParams(int method, String token, int chatId, String timestamp) {
        // Values are placed by position (token, chat id, timestamp), so the lookup must return
        // exactly three keys. Any other count throws IllegalArgumentException before a request is
        // built.
        String[] keys = URL.parameterKeys(method);
        if (keys == null || keys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + method);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        // The chat id is sent as decimal text, e.g. 57 becomes "57".
        params.put(keys[1], "" + chatId);
        params.put(keys[2], timestamp);
        return params;
    }

    /**
     * 上传图片
     *
     */
    public void uploadImages(final int chatId, final String lastupdate, final List<PickedImage> images) {

        final NetworkClient client = NetworkClient.getInstance();
        // Nothing runs until subscribe at the end of the chain. subscribeOn below asks for the io
        // scheduler for the work above it.
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, rx.Observable<String>>() {
                    @Override
                    public rx.Observable<String> call(Boolean aBoolean) {

                        // An exception thrown inside an RxJava 1 function is caught by the
                        // operator and sent on as onError. A logged-out user therefore ends the
                        // chain with ErrorCode.TOKEN_DISMISS before any image is read or uploaded.
                        if (!UserStore.isLoggedIn()) {
                            throw new ApiException("Token was invalid when start a request!",
                                    ErrorCode.TOKEN_DISMISS);
                        }

                        // The upload call takes two lists: origin holds File parts sent as they
                        // are, and scaled holds in-memory PNG bytes. A null image list leaves both
                        // lists empty, and the request is still sent.
                        List<FileUploadPart> origin = new ArrayList<>();
                        List<FileUploadPart> scaled = new ArrayList<>();
                        if (images != null) {
                            for (PickedImage image : images) {
                                if (image.isSendOriginImage()) {
                                    File originImage = new File(image.getPath());
                                    // Original images are named by file name only, e.g. a path
                                    // ending in photo.jpg is sent as photo.jpg.
                                    origin.add(new FileUploadPart("servicechat", originImage.getName(), originImage));
                                } else {
                                    // 压缩图片后上传
                                    byte[] png = ImageUtils.loadScaledPngBytes(image.getPath(), 768 * 1024);
                                    // Unlike original parts, scaled parts carry the full source
                                    // path as their name.
                                    scaled.add(new FileUploadPart("servicechat", image.getPath(), png));
                                }
                            }
                        }
                        Logger.log(tag, "原图.count: " + origin.size() + ", 压缩图.count: " + scaled.size());

                        String url = URL.httpInterface(46);

                        // The caller's chat id and lastupdate string fill the second and third
                        // keys. The token is read from UserStore again here rather than carried
                        // over from the login check.
                        Map<String, String> params = buildRequestParams(46, UserStore.getToken(),
                                chatId, lastupdate);

                        return client.upload(url, params, origin, scaled);
                    }
                }).flatMap(new Func1<String, rx.Observable<ApiResponse<ServiceChat>>>() {
            @Override
            public rx.Observable<ApiResponse<ServiceChat>> call(final String response) {
                // Parsing runs inside its own Observable, so a malformed reply becomes onError
                // instead of escaping the chain. On success exactly one value is emitted, then
                // completion.
                return rx.Observable.create(new rx.Observable.OnSubscribe<ApiResponse<ServiceChat>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<ServiceChat>> subscriber) {
                        try {
                            subscriber.onNext(ResponseParser.parseWithData(response, ServiceChat.class));
                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ServiceChat>(46) {

                    // After BaseCallback's own start handling, the listener receives the request
                    // id so it can show a status. A null listener is skipped.
                    @Override
                    public void onRequestStart(int method) {
                        super.onRequestStart(method);
                        if (getListener() != null) {
                            getListener().onStatus(method);
                        }
                    }

                    @Override
                    public void onResult(int method, int responseCode, String msg, ServiceChat data) {
                        if (getListener() != null) {
                            getListener().showChat(responseCode, msg, data);
                        }
                    }
                });
    }
}
