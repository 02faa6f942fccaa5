/*
 * Uploads a quick inquiry as one reactive chain: a network check, then a login check and a
 * multipart upload of form fields plus picked images, then parsing of the returned JSON into an
 * ApiResponse of InquiryQuick. Work runs on the io scheduler and results are observed on the
 * Android main thread. There a BaseCallback passes start and result to the listener given to the
 * constructor, read through getListener(). buildQuickParams supplies the form fields, using the
 * key names URL returns for the request type.
 */
package com.quarinix.app.inquiry;

import android.support.annotation.Nullable;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.ImageUtils;
import com.valsafen.apphelp.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class QuickInquiryRequest extends BasePresenter<QuickInquiryCallback>
        implements QuickInquiryLifecycle {
    /**
     * Log tag used when parsing fails: the simple class name.
     */
    private final String tag= QuickInquiryRequest.class.getSimpleName();


    public QuickInquiryRequest(QuickInquiryCallback listener) {
        super(listener);
    }



    /**
     * Builds the form fields from the three key names URL.parameterKeys gives for the type, in the
     * order token, patient id, content. Any other key count throws IllegalArgumentException before
     * a map is built. If two key names were equal, only the later value would stay.
     */
    private Map<String, String> buildQuickParams(int type, String token
            , int patientId, String content) {
        final String[] keys = URL.parameterKeys(type);
        if (keys == null || keys.length != 3)
            throw new IllegalArgumentException("Error param keys of request " + type);

        Map<String, String> param = new HashMap<>();
        param.put(keys[0], token);
        // Ids travel as decimal strings, so patientId 42 is sent as "42".
        param.put(keys[1], patientId +"");
        param.put(keys[2], content);

        return param;
    }





    /**
     * Send quick inquiry for one time.
     * @param patientId The person's id who will get answer of inquiry.
     * @param content What is problem.
     * @param pictures The images to upload.
     */
    public void submitQuickInquiry(final int patientId, final String content, final List<PickedImage> pictures) {
        final NetworkClient client = NetworkClient.getInstance();
        // The one request type 7 picks the upload URL and the parameter keys, and is the id given
        // to BaseCallback, so all three stay in step.
        final int sendType = 7;


            (client.checkNetworkObservable()).flatMap(new Func1<Boolean, Observable<String>>() {
                @Override
                public Observable<String> call(Boolean networkState) {
                    // Runs when the network check emits. Throwing here ends the chain, and the
                    // ApiException with TOKEN_DISMISS reaches the subscriber as an error before
                    // any image is read.
                    if (!UserStore.isLoggedIn())
                        throw new ApiException("Token was invalid when start a request!",
                                ErrorCode.TOKEN_DISMISS);

                    // Original files and scaled copies are collected separately and passed to
                    // upload as two distinct arguments.
                    List<FileUploadPart> prams = new ArrayList<>();

                    List<FileUploadPart> prams2 = new ArrayList<>();

                    // A null picture list leaves both lists empty, so only the form fields are
                    // uploaded.
                    if (pictures != null) {
                        for (PickedImage pickedImage : pictures) {
                            // The isSendOriginImage flag puts each image into exactly one of the
                            // two lists.
                            if (pickedImage.isSendOriginImage()) {
                                // upload the original file
                                File file_origin = new File(pickedImage.getPath());
                                prams.add(new FileUploadPart("inquiry", file_origin.getName(), file_origin));
                            } else {
                                // upload a scaled-down copy
                                byte[] content = ImageUtils.loadScaledPngBytes(pickedImage.getPath(), 1024 * 768);
                                // A scaled part is named by its full path, while an original part
                                // uses just the file name. Its bytes come from loadScaledPngBytes,
                                // called with 1024 * 768 = 786,432 as the size argument.
                                prams2.add(new FileUploadPart("inquiry", pickedImage.getPath(), content));
                            }
                        }
                    }

                    // The content passed here is the method's String parameter, since the byte[]
                    // of the same name exists only inside the else block above. The token is read
                    // from UserStore at upload time.
                    return client.upload(URL.httpInterface(sendType),
                            buildQuickParams(sendType, UserStore.getToken(), patientId, content)
                            , prams,  prams2);
                }
            }).flatMap(new Func1<String, Observable<ApiResponse<InquiryQuick>>>() {
                @Override
                public Observable<ApiResponse<InquiryQuick>> call(final String json) {
                    // Parsing runs when this Observable is subscribed. It emits one ApiResponse
                    // and then completes; on failure it logs, and both catch branches forward the
                    // exception through onError in the same way.
                    return Observable.create(new Observable.OnSubscribe<ApiResponse<InquiryQuick>>() {
                          @Override
                          public void call(Subscriber<? super ApiResponse<InquiryQuick>> sub) {
                              try {
                                  sub.onNext(ResponseParser
                                          .parseWithData(json, InquiryQuick.class));
                                  sub.onCompleted();
                              } catch (JSONException e) {
                                  Logger.logError(tag, e);
                                  sub.onError(e);
                              } catch (Exception e) {
                                  Logger.logError(tag, e);
                                  sub.onError(e);
                              }
                          }
                      });
                  }
              }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<InquiryQuick>(sendType) {

                    // Passes the request id from BaseCallback to the listener's onStatus; nothing
                    // happens when getListener() returns null.
                    @Override
                    public void onRequestStart(int requestID) {
                        if(getListener() != null)getListener().onStatus(requestID);
                    }

                    // Only returnCode, info and the possibly null InquiryQuick reach the listener;
                    // the request id is dropped.
                    @Override
                    public void onResult(int requestID, int returnCode, String info
                            , @Nullable InquiryQuick inquiry) {
                        if(getListener() != null)getListener().onQuickInquiryResult(returnCode
                                , info, inquiry);
                    }
                    // Nothing is reported when the request ends.
                    @Override
                    public void onRequestEnd(int requestID) {
                    }
                });
    }


}
