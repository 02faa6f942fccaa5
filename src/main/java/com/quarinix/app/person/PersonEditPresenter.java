/*
 * Sends add and edit requests for a person to the server and keeps the cached patient list in step
 * with the reply. addPerson and editPerson run the same RxJava chain: check the network, fail when
 * the user is not logged in, build form parameters with buildEditParams plus any ID-card image
 * parts, upload, then parse the reply into a Patient and write it into UserStore through
 * cacheUpdatedPerson. Subscription happens on the io scheduler and results are observed on the
 * main thread. There the outcome is posted on the event bus under "PersonInfoChanged" rather than
 * handed to the view. Request key 9 is used for adding and 8 for editing.
 */
package com.quarinix.app.person;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedTriple;
import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.ImageUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.SortableItem;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Its view only hears onStatus when a request starts; results leave through EventBus instead.
 */
public final class PersonEditPresenter extends BasePresenter<PersonEditView> implements PersonEditActions {
    /**
     * Log tag used for every Logger call in this class.
     */
    private final String tag = PersonEditPresenter.class.getSimpleName();

    /**
     * Places the person fields at fixed positions in the eleven parameter names that
     * URL.parameterKeys returns for reqKey: 0 session, 1 id, 2 name, 3 idcard, 4 gender, 5
     * birthday, 6 phone, 7 married, 8 occupation, 9 relationship, 10 medical insurance. It throws
     * IllegalArgumentException when that key list is null or not exactly eleven long, so a new
     * request key needs matching key definitions.
     */
    private Map<String, String> buildEditParams(int reqKey, String session, int id, String name,
         String idcard, int gender, String birthday, String phone, int married,
         SortableItem occupation, SortableItem relationship, int medicalInsurance) {
        String[] keys = URL.parameterKeys(reqKey);
        if (null == keys || 11 != keys.length) {
            throw new IllegalArgumentException("Error param keys of request " + reqKey);
        }

        Map<String, String> params = new HashMap<>();
        params.put(keys[0], session);
        // only the edit request carries the person id
        if (8 == reqKey) {
            // For key 9 the slot keys[1] is left out entirely, so no id goes to the server even
            // when the Patient has one.
            params.put(keys[1], id + "");
        }
        params.put(keys[2], name);
        params.put(keys[3], idcard);
        params.put(keys[4], gender + "");
        params.put(keys[5], birthday);
        params.put(keys[6], phone);
        params.put(keys[7], married + "");
        // Occupation and relationship are optional: when null, their keys are omitted rather than
        // sent empty; otherwise only the item's id is sent, as text.
        if (null != occupation) {
            params.put(keys[8], occupation.getId() + "");
        }
        if (null != relationship) {
            params.put(keys[9], relationship.getId() + "");
        }
        params.put(keys[10], medicalInsurance + "");

        return params;
    }

    /**
     * Writes the server's copy of a person back into UserStore's list at the position the old copy
     * held. Example: cached ids [3, 5, 7] and person id 5 removes index 1 and inserts at 1, giving
     * [3, 5', 7]. Person id 9 runs the loop to the end with index 3, and add(3) appends it. A null
     * or empty cached list is left untouched, so nothing is stored in that case.
     */
    private void cacheUpdatedPerson(Patient person) {
        List<Patient> list = UserStore.getPatients();
        if (null != list && list.size() > 0) {
            // replace the cached entry in place, or append it when not cached yet
            int index = 0;
            Iterator<Patient> it = list.iterator();
            while (it.hasNext()) {
                // index counts the entries passed before the match, so after the remove it is
                // exactly the slot the old entry occupied.
                if (it.next().getId() == person.getId()) {
                    it.remove();
                    break;
                }
                index++;
            }
            list.add(index, person);
        }
    }

    /**
     * Creates a new person on the server with request key 9. ID-card images are attached only when
     * the Patient holds a non-empty path for that side. The delete list is passed as null, so no
     * delete markers are sent.
     */
    public void addPerson(final Patient person) {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean flag) {
                // An exception thrown inside flatMap reaches the subscriber as onError, so a
                // logged-out user gets TOKEN_DISMISS before any upload starts.
                if (false == UserStore.isLoggedIn()) {
                    throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);
                }

                List<FileUploadPart<String, String, File>> partList = new LinkedList<>();
                if (TextUtils.isEmpty(person.getIdcardUrlF())) {
                    Logger.log(tag, "正面照， 不传值");
                } else {
                    Logger.log(tag, "正面照， 新的不空，传新值");
                    // The stored value is used as a local file path; the part goes out under
                    // "idcardf", named after the file itself.
                    File file = new File(person.getIdcardUrlF());
                    partList.add(new FileUploadPart<String, String, File>("idcardf", file.getName(), file));
                }

                if (TextUtils.isEmpty(person.getIdcardUrlB())) {
                    Logger.log(tag, "背面照， 不传值");
                } else {
                    Logger.log(tag, "背面照， 新的不空，传新值");
                    File file = new File(person.getIdcardUrlB());
                    partList.add(new FileUploadPart<String, String, File>("idcardb", file.getName(), file));
                }
                // The session comes from UserStore.getToken(), and the social security flag fills
                // the medical insurance slot.
                String path = URL.httpInterface(9);
                Map<String, String> params = buildEditParams(9, UserStore.getToken(), person.getId(), person.getName(),
                        person.getIdcard(), person.getGender(), person.getBirthday(), person.getPhone(),
                        person.getMarried(), person.getOccupation(), person.getRelationship(), person.getSocialSecurityFlag());
                return client.upload(path, params, partList, null);
            }
        }).flatMap(  new Func1<String, Observable<ApiResponse<Patient>>>() {
            @Override
            public Observable<ApiResponse<Patient>> call(final String s) {
                // Parsing runs inside a fresh Observable so that any parse exception is logged and
                // turned into onError instead of escaping the chain.
                return Observable.create(new Observable.OnSubscribe<ApiResponse<Patient>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<Patient>> subscriber) {
                        try {
                            ApiResponse<Patient> response = ResponseParser.parseWithData(s, Patient.class);
                            // A reply that carries no data is treated as a failure with
                            // DATA_PARSE_FAILED even if the request itself succeeded, so the cache
                            // is only ever updated with a real Patient.
                            if (null == response.getData()) {
                                subscriber.onError(new ApiException("request succeed, but parse person info failed", ErrorCode.DATA_PARSE_FAILED));
                                return;
                            }

                            // The cache is updated before onNext, so anything reacting to the
                            // posted event already finds the new copy in UserStore.
                            cacheUpdatedPerson(response.getData());

                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<Patient>(9) {
            @Override
            public void onRequestStart(int reqKey) {
                if (null != PersonEditPresenter.this.getListener()) {
                    PersonEditPresenter.this.getListener().onStatus(reqKey);
                }
            }

            @Override
            public void onResult(int reqKey, int code, String msg, Patient data) {
                // The event is posted only while a view is attached, even though the view itself
                // is not called here.
                if (null != PersonEditPresenter.this.getListener()) {
                    EventBus.getInstance().postTriple(
                     new TaggedTriple("PersonInfoChanged", code, msg, data));
                }
            }
        });
    }

    /**
     * Updates an existing person with request key 8, comparing each ID-card side with the cached
     * copy of the same id. For each side, a path that was cleared gives a delete part, a changed
     * or newly set path gives a file part, and anything else sends nothing. Example: cached front
     * "a.png" with an empty new front gives a delete part "idcardf"; an empty cached back with a
     * new back path gives a file part "idcardb".
     */
    public void editPerson(final Patient person) {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean flag) {
                if (false == UserStore.isLoggedIn()) {
                    throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);
                }

                List<FileUploadPart<String, String, File>> partList = new LinkedList<>();
                List<FileUploadPart<String, String, byte[]>> delList = new LinkedList<>();
                Patient cached = null;
                // When the person is not in the cache, no image parts are built, a toast is shown,
                // and the text fields are still sent.
                if (null != (cached = UserStore.findById(person.getId(), UserStore.getPatients()))) {
                    if (!TextUtils.isEmpty(cached.getIdcardUrlF()) && TextUtils.isEmpty(person.getIdcardUrlF())) {
                        // 正面照，旧的不为空，新值为空，删除图片
                        Logger.log(tag, "正面照， 旧的不空，新的空，传空值");
                        // A deletion is signalled by a 1x1 RGB_565 bitmap encoded as PNG, sent
                        // under the side's part name with the file name "DEL" in the separate
                        // delete list.
                        byte[] dataDel = ImageUtils.bitmapToPngBytes(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
                        delList.add(new FileUploadPart<String, String, byte[]>("idcardf", "DEL", dataDel));
                    } else if (!TextUtils.isEmpty(cached.getIdcardUrlF()) &&
                            !TextUtils.isEmpty(person.getIdcardUrlF()) && !cached.getIdcardUrlF().equals(person.getIdcardUrlF())) {
                        // 正面照，旧的不为空，新值不为空，且新旧不同，传新值
                        Logger.log(tag, "正面照， 旧的不空，新的不空，且新旧不同，传新值");
                        File file = new File(person.getIdcardUrlF());
                        partList.add(new FileUploadPart<String, String, File>("idcardf", file.getName(), file));
                    } else if (TextUtils.isEmpty(cached.getIdcardUrlF()) && !TextUtils.isEmpty(person.getIdcardUrlF())) {
                        // 正面照， 旧的为空，新值不为空，传新值
                        Logger.log(tag, "正面照， 旧的空，新的不空，传新值");
                        File file = new File(person.getIdcardUrlF());
                        partList.add(new FileUploadPart<String, String, File>("idcardf", file.getName(), file));
                    } else {
                        // 正面照，都为空或其他条件，不传值
                        Logger.log(tag, "正面照， 不传值");
                    }

                    if (!TextUtils.isEmpty(cached.getIdcardUrlB()) && TextUtils.isEmpty(person.getIdcardUrlB())) {
                        // 背面照，旧的不为空，新值为空，删除图片
                        Logger.log(tag, "背面照， 旧的不空，新的空，传空值");
                        // Same delete marker as for the front image, but under "idcardb".
                        byte[] dataDel = ImageUtils.bitmapToPngBytes(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
                        delList.add(new FileUploadPart<String, String, byte[]>("idcardb", "DEL", dataDel));
                    } else if (!TextUtils.isEmpty(cached.getIdcardUrlB()) &&
                            !TextUtils.isEmpty(person.getIdcardUrlB()) && !cached.getIdcardUrlB().equals(person.getIdcardUrlB())){
                        // 背面照，旧的不为空，新值不为空，且新旧不同，传新值
                        Logger.log(tag, "背面照， 旧的不空，新的不空，且新旧不同，传新值");
                        File file = new File(person.getIdcardUrlB());
                        partList.add(new FileUploadPart<String, String, File>("idcardb", file.getName(), file));
                    } else if (TextUtils.isEmpty(cached.getIdcardUrlB()) && !TextUtils.isEmpty(person.getIdcardUrlB())) {
                        // 背面照， 旧的为空，新值不为空，传新值
                        Logger.log(tag, "背面照， 旧的空，新的不空，传新值");
                        File file = new File(person.getIdcardUrlB());
                        partList.add(new FileUploadPart<String, String, File>("idcardb", file.getName(), file));
                    } else {
                        // 背面照，都为空或其他条件，不传值
                        Logger.log(tag, "背面照， 不传值");
                    }
                } else {
                    ToastHelper.showToast("缓存中未找到对应人员数据", Toast.LENGTH_SHORT);
                }
                // Because the key is 8, buildEditParams includes the person id, which lets the
                // server know which record to change.
                Map<String, String> params = buildEditParams(8, UserStore.getToken(), person.getId(), person.getName(),
                        person.getIdcard(), person.getGender(), person.getBirthday(), person.getPhone(),
                        person.getMarried(), person.getOccupation(), person.getRelationship(), person.getSocialSecurityFlag());
                String path = URL.httpInterface(8);
                // Both the new-file parts and the delete markers go to upload, and either list may
                // be empty.
                return client.upload(path, params, partList, delList);
            }
        }).flatMap(  new Func1<String, Observable<ApiResponse<Patient>>>() {
            @Override
            public Observable<ApiResponse<Patient>> call(final String s) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<Patient>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<Patient>> subscriber) {
                        try {
                            ApiResponse<Patient> response = ResponseParser.parseWithData(s, Patient.class);
                            if (null == response.getData()) {
                                subscriber.onError(new ApiException("request succeed, but parse person info failed", ErrorCode.DATA_PARSE_FAILED));
                                return;
                            }

                            // Same parse-and-cache step as in addPerson; an id already in the
                            // cache is replaced in place.
                            cacheUpdatedPerson(response.getData());

                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<Patient>(8) {
            @Override
            public void onRequestStart(int reqKey) {
                if (null != PersonEditPresenter.this.getListener()) {
                    PersonEditPresenter.this.getListener().onStatus(reqKey);
                }
            }

            @Override
            public void onResult(int reqKey, int code, String msg, Patient data) {
                if (null != PersonEditPresenter.this.getListener()) {
                    EventBus.getInstance().postTriple(
                            new TaggedTriple("PersonInfoChanged", code, msg, data));
                }
            }
        });
    }

    /**
     * The view is kept by BasePresenter and read back through getListener() inside the callbacks,
     * which check it for null first.
     */
    public PersonEditPresenter(PersonEditView listener) {
        super(listener);
    }
}
