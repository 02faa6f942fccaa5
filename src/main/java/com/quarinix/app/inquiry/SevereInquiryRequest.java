/*
 * Uploads a severe inquiry through one reactive chain. After a network check it verifies login,
 * splits picked images into original files and bytes from loadScaledPngBytes, and posts them with
 * form fields from buildSevereParams. The returned JSON is then parsed into an ApiResponse of
 * InquirySevere. The chain subscribes on the io scheduler and observes on the Android main thread.
 * There a BaseCallback passes the start to onStatus and the result to onSevereInquiryResult of the
 * listener given to the constructor.
 */
package com.quarinix.app.inquiry;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.InquirySevere;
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

public final class SevereInquiryRequest extends BasePresenter<SevereInquiryCallback>
        implements SevereInquiryLifecycle {

    /**
     * Log tag used when parsing fails: the simple class name.
     */
    private final String tag= SevereInquiryRequest.class.getSimpleName();


    public SevereInquiryRequest(SevereInquiryCallback listener) {
        super(listener);
    }



    /**
     * Builds the form fields from the ten key names URL.parameterKeys gives for the request type;
     * any other count throws IllegalArgumentException. Keys 0 to 9 hold token, cost type, patient,
     * department, doctor, hospital, disease, symptom, degree and order id. Token, cost type,
     * patient, department, degree and order id are always put; doctor, hospital, disease and
     * symptom are put only when given.
     */
    private Map<String, String> buildSevereParams(int toWhatReq, String storedToken, int costType ,
                                        int patId, int depId,
                                       int docId, int hospitalId, final String disease, final String disSymptom, int degree, String orderId){
        String[] keys = URL.parameterKeys(toWhatReq);
        if(keys ==null  || keys.length != 10)
            throw new IllegalArgumentException("Error param keys of request "+toWhatReq);

        final Map<String,String> parameters = new HashMap<>();
        parameters.put(keys[0],storedToken);
        parameters.put(keys[1],costType+"");
        parameters.put(keys[2],patId+"");
        parameters.put(keys[3],depId+"");
        // A negative id leaves its key out entirely: docId -1 omits keys[4], while docId 0 is sent
        // as "0". hospitalId follows the same rule.
        if(docId >=0){
            parameters.put(keys[4],docId+"");
        }
        if(hospitalId >= 0){
            parameters.put(keys[5],hospitalId+"");
        }
        // TextUtils.isEmpty treats null and "" alike, so either one omits the disease key; the
        // symptom below works the same way.
        if(!TextUtils.isEmpty(disease)){
            parameters.put(keys[6],disease);
        }
        if(!TextUtils.isEmpty(disSymptom)){
            parameters.put(keys[7],disSymptom);
        }

        parameters.put(keys[8],degree+"");
        // orderId goes in without a check, so a null or empty order id is still put under keys[9].
        parameters.put(keys[9],orderId);


        return parameters;
    }

    /**
     *
     * @param patient_id The id who suffer disease.
     * @param department_id choose which department.
     * @param inquirer_id a doctor's id, or a negative value to leave it out.
     * @param hospital_id a hospital's id, or a negative value to leave it out.
     * @param disease what the patient says.
     * @param symptom Describe disease of patient says.
     * @param degree how intolerable the disease is.
     * @param order_id the order id.
     * @param pictures the pictures user picked.
     */
    public void submitSevereInquiry(final int patient_id, final int department_id, final int inquirer_id,
                                    final int hospital_id, final String disease, final String symptom,
                                    final int degree, final String order_id, final List<PickedImage> pictures){
        // Price type 1 is sent as the cost-type field. Request type 21 selects the upload URL and
        // the parameter keys, and is the id given to BaseCallback.
        final int PRICE_TYPE =1;
        final int  send_what =  21;
        final NetworkClient client = NetworkClient.getInstance();

        (client.checkNetworkObservable()).flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean haveNet) {
                // Throwing here ends the chain, and the ApiException with TOKEN_DISMISS reaches
                // the subscriber as an error before any image is read.
                if(!UserStore.isLoggedIn())
                    throw new ApiException("Token was invalid when start a request!", ErrorCode.TOKEN_DISMISS);

                // The token is read once here and passed to buildSevereParams.
                String tokenStored= UserStore.getToken();

                // Originals and scaled copies are collected separately and handed to upload as two
                // lists.
                List<FileUploadPart> originFiles = new ArrayList<>();

                List<FileUploadPart> wantToSendFiles = new ArrayList<>();

                // A null picture list leaves both lists empty, so only the form fields are
                // uploaded.
                if(pictures != null){
                    for(PickedImage pickedImage : pictures){
                        // The isSendOriginImage flag puts each image into exactly one of the two
                        // lists.
                        if(pickedImage.isSendOriginImage()){
                            // upload the original file
                            File file_origin =new File(pickedImage.getPath());
                            originFiles.add(new FileUploadPart("inquiry", file_origin.getName(), file_origin));
                        }else {
                            // upload a scaled-down copy
                            byte[] content = ImageUtils.loadScaledPngBytes(pickedImage.getPath(), 1024 * 768);
                            // A scaled part is named by its full path, while an original part uses
                            // just the file name. The bytes come from loadScaledPngBytes with 1024
                            // * 768 = 786,432 as the size argument.
                            wantToSendFiles.add(new FileUploadPart("inquiry", pickedImage.getPath(), content));
                        }
                    }
                }
                // inquirer_id becomes the doctor id and order_id the last field. An
                // IllegalArgumentException from buildSevereParams, thrown inside this function,
                // ends the chain as an error instead of escaping submitSevereInquiry.
                return client.upload( URL.httpInterface(send_what),
                        buildSevereParams(send_what,tokenStored,PRICE_TYPE,patient_id,department_id,inquirer_id
                                ,hospital_id,disease,symptom,degree,order_id),originFiles, wantToSendFiles);
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<InquirySevere>>>() {
            @Override
            public Observable<ApiResponse<InquirySevere>> call(final String s) {
                // Parsing runs when this Observable is subscribed. It emits one ApiResponse and
                // then completes; on failure it logs, and both catch branches forward the
                // exception through onError in the same way.
                return Observable.create(new Observable.OnSubscribe<ApiResponse<InquirySevere>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<InquirySevere>> subscriber) {
                        try{
                            ApiResponse<InquirySevere> response= ResponseParser.parseWithData(s, InquirySevere.class);
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }catch(JSONException es){
                            Logger.logError(tag,es);
                            subscriber.onError(es);
                        }catch(Exception e){
                            Logger.logError(tag,e);
                            subscriber.onError(e);
                        }

                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<InquirySevere>(send_what) {
                    // Passes the request id to the listener's onStatus; nothing happens when
                    // getListener() returns null.
                    @Override
                    public void onRequestStart(int requestID) {
                        if(getListener() != null) getListener().onStatus(requestID);


                    }

                    // Only returnCode, info and the possibly null InquirySevere reach the
                    // listener; the request id is dropped.
                    @Override
                    public void onResult(int requestID, int returnCode, String info, @Nullable InquirySevere result) {
                        if(getListener() !=null) getListener().onSevereInquiryResult(returnCode,info,result);
                    }

                    // Nothing is reported when the request ends.
                    @Override
                    public void onRequestEnd(int requestID) {

                    }
                });




    }
}
