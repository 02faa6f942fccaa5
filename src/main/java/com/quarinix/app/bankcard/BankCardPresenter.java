/*
 * Sends a bank card create or update to the server as a multipart upload and reports the parsed
 * answer to a BankCardView on the main thread. Both public methods build the same RxJava chain. It
 * checks the network and refuses when no user is logged in. It then chooses which image parts to
 * send, calls upload with form fields from buildParams, and parses the reply into an ApiResponse
 * of BankAccount. Finally it hands that to a BaseCallback whose start and result hooks notify the
 * view. The two methods differ only in the card id they pass and in how they pick the image parts.
 */
package com.quarinix.app.bankcard;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.ImageUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class BankCardPresenter extends BasePresenter<BankCardView> implements BankCardActionView {

    private final String tag = BankCardPresenter.class.getSimpleName();

    public BankCardPresenter(BankCardView listener) {
        super(listener);
    }

    /**
     * Maps the six parameter keys that URL gives for request iid, in fixed order, to token, card
     * id, holder name, card number, branch and bank id. Callers pass the login token in the userId
     * slot. The card id is added only when positive, so addBankCard's -1 sends no id field at all,
     * while updateBankCard sends the card's own id.
     */
    private Map<String, String> buildParams(int iid, String userId, int cardId, String userName, String cardNumber, String cardBranch, int bankId) {
        String[] keys = URL.parameterKeys(iid);

        if (keys != null && keys.length == 6) {
            Map<String, String> paramsMap = new HashMap<>();

            paramsMap.put(keys[0], userId);

            if (cardId > 0) {
                paramsMap.put(keys[1], cardId + "");
            }

            paramsMap.put(keys[2], userName);
            paramsMap.put(keys[3], cardNumber);
            paramsMap.put(keys[4], cardBranch);
            paramsMap.put(keys[5], bankId + "");

            return paramsMap;
        }

        // A null key array or any count other than six throws here. Inside the Rx chains below,
        // this exception reaches the subscriber as onError.
        throw new IllegalArgumentException("Error param keys of request " + iid);
    }

    // card image may need upload file
    public void addBankCard(final BankAccount account) {

        // Request 31 serves both create and update. Only the card id field and the image parts
        // tell the two apart.
        final int iid = 31;
        final NetworkClient client = NetworkClient.getInstance();

        // Nothing runs until subscribe at the end of the chain, and the subscription happens on
        // the io scheduler.
        client.checkNetworkObservable()

                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        // The login check sits inside the chain, so a logged-out user gets the
                        // failure through the callback. The thrown ApiException with TOKEN_DISMISS
                        // turns into onError.
                        if (!UserStore.isLoggedIn()) {
                            throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);
                        }

                        // if no image update, just submit
                        List<FileUploadPart<String, String, File>> uploadParts = new LinkedList<>();

                        // A null or empty path means no picture, and the upload goes out with an
                        // empty part list. Otherwise the path is read as a local file and sent
                        // under the field name bankcardf with the file's own name.
                        if (TextUtils.isEmpty(account.getUrl())) {
                            // { no image data, create id directly }
                            Logger.log(tag, "添加银行卡照片， 不传值");

                        } else {
                            // { create new bankcard image }
                            Logger.log(tag, "添加银行卡照片， 新的不空，传新值");

                            File file = new File(account.getUrl());
                            uploadParts.add(new FileUploadPart<>("bankcardf", file.getName(), file));
                        }

                        // Precondition: account.getBank() must not be null; otherwise the
                        // NullPointerException ends the chain in onError. A create sends no
                        // byte-array parts, so that last slot is null.
                        return client.upload(URL.httpInterface(iid),
                                buildParams(iid, UserStore.getToken(), -1,
                                        account.getUserName(), account.getBankNumber(), account.getOutlets(), account.getBank().getId()),
                                uploadParts,
                                null);
                    }
                })

                // background parse
                .flatMap(new Func1<String, Observable<ApiResponse<BankAccount>>>() {
                    @Override
                    public Observable<ApiResponse<BankAccount>> call(final String json) {
                        // Parsing is wrapped in its own Observable so that a parse failure is
                        // logged under tag before it reaches the subscriber as onError.
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<BankAccount>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<BankAccount>> subscriber) {
                                try {

                                    subscriber.onNext(ResponseParser.parseWithData(json, BankAccount.class));
                                    subscriber.onCompleted();

                                } catch (JSONException je) {
                                    // catch parse error
                                    Logger.logError(tag, je);
                                    subscriber.onError(je);
                                } catch (Exception e) {
                                    // catch parse error
                                    Logger.logError(tag, e);
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<BankAccount>(iid) {

                    @Override
                    public void onRequestStart(int iid) {
                        super.onRequestStart(iid);

                        // Tells the view that the request has started, passing the request number;
                        // this is skipped when no listener is set.
                        if (getListener() != null) {
                            getListener().onStatus(iid);
                        }

                    }

                    @Override
                    public void onResult(int iid, int status, String errMsg, BankAccount result) {

                        // Every result, success or failure, goes to onBankCardResult with its
                        // status and message; the result object is passed as received.
                        if (getListener() != null) {
                            getListener().onBankCardResult(status, errMsg, result);
                        }
                    }
                });
    }

    // card image may need upload file
    public void updateBankCard(final BankAccount account, final String oldUrl) {

        // Same request number as addBankCard. Here buildParams gets account.getId(), so the id
        // field is included whenever that id is positive.
        final int iid = 31;
        final NetworkClient client = NetworkClient.getInstance();

        client.checkNetworkObservable()

                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        if (!UserStore.isLoggedIn()) {
                            throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);
                        }


                        // if no image update, just submit
                        List<FileUploadPart<String, String, File>> uploadParts = new LinkedList<>();

                        // Byte-array parts carry in-memory data and are used only for the removal
                        // part below. File parts carry images read from disk.
                        List<FileUploadPart<String, String, byte[]>> updateParts = new LinkedList<>();

                        // has original data, check if current data empty
                        if (!TextUtils.isEmpty(oldUrl) && TextUtils.isEmpty(account.getUrl())) {
                            // { no image data, update id directly }
                            Logger.log(tag, "修改银行卡照片， 旧的不空，新的空，传空值");
                            // Old picture present and new path empty. A 1x1 RGB_565 bitmap is
                            // encoded to PNG and sent as bankcardf with the file name DEL, so the
                            // request still carries a part in place of an image.
                            Bitmap empty = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                            updateParts.add(new FileUploadPart<>("bankcardf", "DEL", ImageUtils.bitmapToPngBytes(empty)));

                        } else if (TextUtils.isEmpty(oldUrl) && !TextUtils.isEmpty(account.getUrl())) {
                            // { create new bankcard image }
                            Logger.log(tag, "修改银行卡照片， 旧的空，新的不空，传新值");
                            // create / update, same
                            File file = new File(account.getUrl());
                            // No old picture but a new path: the new file is uploaded exactly as
                            // in addBankCard.
                            uploadParts.add(new FileUploadPart<>("bankcardf", file.getName(), file));

                        } else if (!TextUtils.isEmpty(oldUrl) && !TextUtils.isEmpty(account.getUrl()) && !oldUrl.equals(account.getUrl())) {
                            // { update bankcard image }
                            Logger.log(tag, "修改银行卡照片， 旧的不空，新的不空，且新旧不同，传新值");
                            // Both paths are set and differ. For example, with old a.jpg and new
                            // b.jpg, b.jpg is uploaded. Equal paths fall through to the last
                            // branch and send no image.
                            File file = new File(account.getUrl());
                            uploadParts.add(new FileUploadPart<>("bankcardf", file.getName(), file));

                        } else {
                            // Reached when both paths are empty or both are equal. Both part lists
                            // stay empty, and only the text fields are sent.
                            Logger.log(tag, "修改银行卡照片， 不传值");
                        }

                        // oldUrl & newUrl both empty will lead to uploadParts empty, void data
                        return client.upload(URL.httpInterface(iid),
                                buildParams(iid, UserStore.getToken(), account.getId(), account.getUserName(), account.getBankNumber(), account.getOutlets(), account.getBank().getId()),
                                uploadParts,
                                updateParts);
                    }
                })

                // background parse
                .flatMap(new Func1<String, Observable<ApiResponse<BankAccount>>>() {
                    @Override
                    public Observable<ApiResponse<BankAccount>> call(final String json) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<BankAccount>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<BankAccount>> subscriber) {
                                try {

                                    subscriber.onNext(ResponseParser.parseWithData(json, BankAccount.class));
                                    subscriber.onCompleted();

                                } catch (JSONException je) {
                                    // catch parse error
                                    Logger.logError(tag, je);
                                    subscriber.onError(je);
                                } catch (Exception e) {
                                    // catch parse error
                                    Logger.logError(tag, e);
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<BankAccount>(iid) {

                    @Override
                    public void onRequestStart(int iid) {
                        super.onRequestStart(iid);

                        // Same start notification as in addBankCard, skipped without a listener.
                        if (getListener() != null) {
                            getListener().onStatus(iid);
                        }

                    }

                    @Override
                    public void onResult(int iid, int status, String errMsg, BankAccount result) {

                        // Create and update report through the same view method, so the view
                        // cannot tell them apart from the callback alone.
                        if (getListener() != null) {
                            getListener().onBankCardResult(status, errMsg, result);
                        }
                    }
                });
    }
}
