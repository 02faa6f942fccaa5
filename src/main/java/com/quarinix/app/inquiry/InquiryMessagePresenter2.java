/*
 * Turns an inquiry's chat messages into display-ready lists and sends new ones, using the local
 * SQLite store as a cache and the HTTP API as the source of truth. fetchMessages asks the server
 * for changes since the newest locally stored timestamp, saves what comes back, and always answers
 * the listener with the full list re-read from the database, falling back to that cache on any
 * error. createMessage builds a pending outgoing message that sendMessage saves first, uploads,
 * and then overwrites in place by its UUID with the result. Image messages carry precomputed
 * original and display sizes, derived from the width and bounds fields given to the constructor,
 * and messages whose text holds several comma-separated images are split into one entry per image
 * before display.
 */
package com.quarinix.app.inquiry;

import android.graphics.Point;
import android.text.TextUtils;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Doctor;
import com.gardedor.define.bean.InquiryMessage;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.bean.Partner;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ErrorHelper;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.data.db.sqlite.CursorHandler;
import com.valsafen.apphelp.data.db.sqlite.DbCursor;
import com.valsafen.apphelp.data.db.sqlite.DbSession;
import com.valsafen.apphelp.data.db.sqlite.DbTask;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.ImageUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter
 * Inquiry
 */
public class InquiryMessagePresenter2 extends BasePresenter<InquiryMessageListener> implements InquiryMessageLifecycleAlt {
    private final String TAG = InquiryMessagePresenter2.class.getSimpleName();

    /**
     * Screen width handed to ImageLoadHelper.parseImageSize when an image's original size is
     * worked out.
     */
    private final int screenWidth;
    /**
     * Bounds and mode handed to ImageUtils.computeBoundedSize to fit each image's original size
     * into its on-screen size; they are fixed for the presenter's lifetime.
     */
    private final int targetWidth;
    private final int targetHeight;
    private final int scaleMode;

    public InquiryMessagePresenter2(InquiryMessageListener listener, int screenWidth, int targetWidth, int targetHeight, int scaleMode) {
        super(listener);

        this.screenWidth = screenWidth;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.scaleMode = scaleMode;
    }

    /**
     * Expands each multi-image message into one message per image, keeping all other messages
     * unchanged, and returns the result sorted by InquiryMessage's natural ordering. A null or
     * empty input is returned as the same object, unsorted. Every input message has its inquiry ID
     * overwritten with the given one, including those that are not split.
     */
    private List<InquiryMessage> splitInquiryMessages(int inquiryId, List<InquiryMessage> serverMessages) {
        if (null == serverMessages || serverMessages.size() == 0) return serverMessages;

        List<InquiryMessage> targetArray = new ArrayList<>();
        for (InquiryMessage imessage : serverMessages) {
            imessage.setInquiryId(inquiryId);

            int messageType = imessage.getMsgType();
            String msgText = imessage.getMsg();
            // Only types 1 and 1001 are split. For a message "a.jpg,b.jpg" with two image sizes,
            // two entries are produced, with messages "a.jpg" and "b.jpg", each with the matching
            // size.
            if (messageType == 1 || messageType == 1001) {
                if (!TextUtils.isEmpty(msgText)) {
                    String[] items = msgText.split(",");
                    String[] imageSizes = null;
                    if (!TextUtils.isEmpty(imessage.getImageSize())) imageSizes = imessage.getImageSize().split(",");

                    // split never returns null, but it can return an empty array: a message of
                    // just "," drops its trailing empty strings, gives length 0, and the original
                    // message is kept whole.
                    if (null != items && items.length > 0) {
                        int uid = imessage.getId();
                        Date lastupdate = imessage.getLastupdate();
                        // Sizes are applied only when there is at least one size per image; with
                        // fewer sizes than images, none of the split entries gets a size or
                        // computed dimensions.
                        boolean hidx = (imageSizes != null && imageSizes.length >= items.length);
                        for (int idx = 0; idx < items.length; idx++) {
                            // Each split entry copies only the server ID, UUID, type, send status
                            // and both dates, so all entries of one message share the same ID and
                            // UUID.
                            InquiryMessage item = new InquiryMessage();
                            item.setInquiryId(imessage.getInquiryId());
                            item.setId(uid);
                            item.setUuid(imessage.getUuid());
                            item.setMsgType(messageType);
                            item.setSendStatus(imessage.getSendStatus());
                            item.setLastupdate(lastupdate);
                            item.setMsg(items[idx]);
                            item.setCreatedate(imessage.getCreatedate());

                            if (hidx) {
                                item.setImageSize(imageSizes[idx]);

                                //计算图片的原始尺寸
                                Point originSize = ImageLoadHelper.parseImageSize(imageSizes[idx], screenWidth);
                                item.originWidth = originSize.x;
                                item.originHeight = originSize.y;

                                // The display size is the original size fitted into the target
                                // bounds using the scale mode; both pairs are stored on the
                                // message for the list layout.
                                Point adjustSize = ImageUtils.computeBoundedSize(originSize, targetWidth, targetHeight, scaleMode);
                                item.adjustWidth = adjustSize.x;
                                item.adjustHeight = adjustSize.y;
                            }

                            targetArray.add(item);
                        }
                    } else {
                        targetArray.add(imessage);
                    }
                } else targetArray.add(imessage);
            } else targetArray.add(imessage);
        }

        // The sort runs after splitting because entries produced from one message have to be
        // placed among the others by the same ordering.
        Collections.sort(targetArray);
        return targetArray;
    }

    /**
     * 构造请求参数
     *
     * @param method     请求方法
     * @param token      令牌
     * @param inquiryId  咨询ID
     * @param lastUpdate 更新时间
     * @return 请求参数
     */
    private Map<String, String> buildRequestParams(int method, String token, int inquiryId, String lastUpdate) {
        // The method code selects the parameter names; exactly three are expected, in the order
        // token, inquiry ID, last-update time, and any other count fails fast with
        // IllegalArgumentException.
        String[] keys = URL.parameterKeys(method);
        if (null == keys || keys.length != 3) throw new IllegalArgumentException("Error param keys of request " + method);

        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        params.put(keys[1], inquiryId + "");
        params.put(keys[2], lastUpdate);
        return params;
    }

    /**
     * 构造消息参数
     *
     * @param method  请求方法
     * @param token   令牌
     * @param message 消息
     * @return 消息参数
     */
    private Map<String, String> buildMessageParams(int method, String token, InquiryMessage message) {
        String[] keys = URL.parameterKeys(method);
        // Uses the same three-key layout as buildRequestParams, but the third key carries the text
        // body.
        if (null == keys || keys.length != 3) throw new IllegalArgumentException("Error param keys of request " + method);

        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        params.put(keys[1], message.getInquiryId() + "");
        // The text body is sent only for type 0; image messages go with an empty third field
        // because their content travels as an upload part in sendMessage.
        if (0 == message.getMsgType()) params.put(keys[2], message.getMsg());
        return params;
    }

    /**
     * Reads every stored message of one inquiry synchronously, since DbTask.execute returns the
     * session result, and then runs it through splitInquiryMessages. The SQL newest-first order is
     * therefore replaced by the natural ordering applied in the split step.
     */
    private List<InquiryMessage> loadMessages(final int inquiryId) {
        return new DbTask<List<InquiryMessage>>() {
            @Override
            protected List<InquiryMessage> doInSession(DbSession dbManagerAlt) throws Exception {
                // The table name is the upper-cased simple class name, matching the UPDATE used in
                // sendMessage's error path.
                String sql = "SELECT * FROM " + InquiryMessage.class.getSimpleName().toUpperCase() + " WHERE INQUIRYID=? ORDER BY LASTUPDATE DESC";
                List<InquiryMessage> lstSearch = dbManagerAlt.query(sql, new String[]{inquiryId + ""}, new CursorHandler<List<InquiryMessage>>() {
                    @Override
                    public List<InquiryMessage> handle(DbCursor cursor) {
                        List<InquiryMessage> lstServer = new ArrayList<InquiryMessage>();
                        Map<Integer, Doctor> mapDoctor = new HashMap<Integer, Doctor>();
                        Map<Integer, Partner> mapPartner = new HashMap<Integer, Partner>();

                        final int cid = cursor.getColumnIndex("ID");
                        final int cuuid = cursor.getColumnIndex("UUID");
                        final int cmsg = cursor.getColumnIndex("MSG");
                        final int cmstype = cursor.getColumnIndex("MSGTYPE");
                        final int cimagesize = cursor.getColumnIndex("IMAGESIZE");
                        final int csndst = cursor.getColumnIndex("SENDSTATUS");
                        final int ccrdt = cursor.getColumnIndex("CREATEDATE");
                        final int clpdt = cursor.getColumnIndex("LASTUPDATE");

                        // With an empty cursor, moveToFirst leaves it after the last row, so the
                        // loop is skipped and an empty list is returned; the split step then
                        // returns it as is.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            InquiryMessage info = new InquiryMessage();
                            info.setId(cursor.getInt(cid));
                            info.setUuid(cursor.getString(cuuid));
                            info.setMsg(cursor.getString(cmsg));
                            info.setMsgType(cursor.getInt(cmstype));
                            info.setImageSize(cursor.getString(cimagesize));
                            info.setSendStatus(cursor.getInt(csndst));
                            // Both dates are stored as "yyyy-MM-dd HH:mm:ss" text and parsed back
                            // with that same pattern.
                            info.setCreatedate(DateUtils.parseDate(cursor.getString(ccrdt), "yyyy-MM-dd HH:mm:ss"));
                            info.setLastupdate(DateUtils.parseDate(cursor.getString(clpdt), "yyyy-MM-dd HH:mm:ss"));
                            lstServer.add(info);

                            cursor.moveToNext();
                        }

                        for (Doctor docAttatchment : mapDoctor.values())
                            docAttatchment.setPartner(mapPartner.get(docAttatchment.getPartnerId()));
                        for (InquiryMessage msgAttatchment : lstServer)
                            msgAttatchment.setDoctor(mapDoctor.get(msgAttatchment.getDoctorId()));
                        return lstServer;
                    }
                });
                return splitInquiryMessages(inquiryId, lstSearch);
            }
        }.execute();
    }

    /**
     * Builds an outgoing message that is not yet persisted. Its ID is -1 because the server
     * assigns the real one, and the freshly generated UUID is the key sendMessage uses to save and
     * later replace the local row.
     */
    public InquiryMessage createMessage(int inquiryId, int msgtype, String msg, String imageSize, boolean originalImage) {
        Date current = new Date();

        InquiryMessage entInquiryReply = new InquiryMessage();
        entInquiryReply.setUuid(AndroidUtils.generateUuid());
        entInquiryReply.setInquiryId(inquiryId);
        entInquiryReply.setId(-1);
        entInquiryReply.setMsgType(msgtype);
        entInquiryReply.setMsg(msg);
        entInquiryReply.setCreatedate(current);
        entInquiryReply.setLastupdate(current);

        // Only type 1 gets image sizes and the send-original flag; other types, 1001 included,
        // keep msg as their content with no computed dimensions.
        if (1 == msgtype) {
            entInquiryReply.setImageSize(imageSize);
            entInquiryReply.setSendOriginImage(originalImage);

            //计算图片的原始尺寸
            Point originSize = ImageLoadHelper.parseImageSize(imageSize, screenWidth);
            entInquiryReply.originWidth = originSize.x;
            entInquiryReply.originHeight = originSize.y;

            Point adjustSize = ImageUtils.computeBoundedSize(originSize, targetWidth, targetHeight, scaleMode);
            entInquiryReply.adjustWidth = adjustSize.x;
            entInquiryReply.adjustHeight = adjustSize.y;
        }
        // Starts at send status 2. sendMessage later sets 0 after the server accepts the message
        // and 1 when it does not or the request fails.
        entInquiryReply.setSendStatus(2);
        return entInquiryReply;
    }

    /**
     * 获取消息列表
     * 优先网络，如果网络加载失败显示本地缓存
     *
     * @param inquiryId 咨询ID
     */
    public void fetchMessages(final int inquiryId) {
        // A chain that runs on the IO scheduler and hands its result to the main thread. Login
        // check, local last-update lookup, network check, POST with request code 10, then parse,
        // persist and re-read. The listener always receives the full local list, either with the
        // server's code or with the error's code.
        final NetworkClient client = NetworkClient.getInstance();
        Observable.create(new Observable.OnSubscribe<Pair<String, String>>() {
            @Override
            public void call(Subscriber<? super Pair<String, String>> subscriber) {
                // Without a logged-in user, the chain fails at once with TOKEN_DISMISS, so it
                // reaches the onErrorReturn fallback and the cached list is still delivered.
                if (!UserStore.isLoggedIn()) {
                    subscriber.onError(new ApiException("Token was invalid when start a request!", ErrorCode.TOKEN_DISMISS));
                    return;
                }

                // The newest stored LASTUPDATE for this inquiry becomes the request's lastUpdate,
                // so the server only needs to return messages changed since the last sync.
                String lastUpdate = client.queryLastUpdate(InquiryMessage.class.getSimpleName(), new String[]{"AND INQUIRYID=?"}, new String[]{inquiryId + ""});
                subscriber.onNext(new Pair<String, String>(UserStore.getToken(), lastUpdate));
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Pair<String, String>, Observable<Pair<Boolean, Pair<String, String>>>>() {
            @Override
            public Observable<Pair<Boolean, Pair<String, String>>> call(Pair<String, String> token) {
                return client.checkNetwork(token);
            }
        }).flatMap(new Func1<Pair<Boolean, Pair<String, String>>, Observable<String>>() {
            @Override
            public Observable<String> call(Pair<Boolean, Pair<String, String>> access) {
                int method = 10;
                // The token and last-update pair passed through checkNetwork is unpacked here into
                // the request parameters.
                return client.postForm(URL.httpInterface(method), buildRequestParams(method, access.getSecond().getFirst(), inquiryId, access.getSecond().getSecond()));
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<InquiryMessage>>>>() {
            @Override
            public Observable<ApiResponse<List<InquiryMessage>>> call(final String response) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<InquiryMessage>>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<List<InquiryMessage>>> subscriber) {
                        try {
                            final ApiResponse<List<InquiryMessage>> apiResponse = ResponseParser.parseList(response, InquiryMessage.class);
                            // A success code resets the inquiry's unread count in the
                            // InquirySevere row whose ID equals this inquiry ID, even when no new
                            // messages arrive.
                            if (0 == apiResponse.getCode()) {
                                new DbTask<Void>() {
                                    @Override
                                    protected Void doInSession(DbSession dbManagerAlt) throws Exception {
                                        String sql = "UPDATE " + InquirySevere.class.getSimpleName() + " SET UNREADCOUNT = 0 WHERE ID = ?";
                                        dbManagerAlt.execSQL(sql, new Integer[]{inquiryId});
                                        return null;
                                    }
                                }.execute();
                            }

                            if (null != apiResponse.getData() && apiResponse.getData().size() > 0) {
                                // Server items are stamped with the inquiry ID before saving, so
                                // loadMessages's INQUIRYID filter finds them.
                                for (InquiryMessage item : apiResponse.getData())
                                    item.setInquiryId(inquiryId);

                                new DbTask<Boolean>() {
                                    @Override
                                    protected Boolean doInSession(DbSession dbManagerAlt) throws Exception {
                                        // Rows are matched on "id", so re-sent server messages
                                        // update their existing rows instead of duplicating them.
                                        return dbManagerAlt.saveOrUpdateAll(apiResponse.getData(), new String[]{"id"});
                                    }
                                }.execute();
                            }
                            // The parsed delta is replaced by the full re-read cache, so the
                            // listener gets the merged, split and sorted list rather than only the
                            // changes.
                            apiResponse.setData(loadMessages(inquiryId));
                            subscriber.onNext(apiResponse);
                            subscriber.onCompleted();
                        } catch (JSONException exception) {
                            Logger.logError(TAG, exception);
                            subscriber.onError(exception);
                        } catch (Exception internet) {
                            Logger.logError(TAG, internet);
                            subscriber.onError(internet);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, ApiResponse<List<InquiryMessage>>>() {
            @Override
            public ApiResponse<List<InquiryMessage>> call(Throwable throwable) {
                Pair<Integer, String> pairError = ErrorHelper.fromThrowable(throwable);
                return new ApiResponse<List<InquiryMessage>>(pairError.getFirst(), pairError.getSecond(), loadMessages(inquiryId));
            }
        }).subscribe(new BaseCallback<List<InquiryMessage>>(10) {
            @Override
            public void onResult(int method, int code, String message, List<InquiryMessage> data) {
                if (null != getListener())
                    getListener().onMessageListResult(code, message, data);
            }
        });
    }

    /**
     * 发送消息
     *
     * @param inquiryMessage 待发送的消息实体
     */
    public void sendMessage(final InquiryMessage inquiryMessage) {
        // Sends one message made by createMessage. It is saved locally first, so it is listed
        // before the network is touched, then uploaded with request code 11, and finally saved
        // again under the same UUID with either the server's copy or a failed status.
        final NetworkClient client = NetworkClient.getInstance();
        Observable.create(new Observable.OnSubscribe<InquiryMessage>() {
            @Override
            public void call(Subscriber<? super InquiryMessage> subscriber) {
                new DbTask<Integer>() {
                    @Override
                    protected Integer doInSession(DbSession dbManagerAlt) throws Exception {
                        // Saving keyed on "uuid" inserts the pending row now; every later save of
                        // this message hits the same row.
                        return dbManagerAlt.saveOrUpdate(inquiryMessage, new String[]{"uuid"});
                    }
                }.execute();

                subscriber.onNext(inquiryMessage);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<InquiryMessage, Observable<Pair<Boolean, InquiryMessage>>>() {
            @Override
            public Observable<Pair<Boolean, InquiryMessage>> call(InquiryMessage info) {
                return client.checkNetwork(info);
            }
        }).flatMap(new Func1<Pair<Boolean, InquiryMessage>, Observable<String>>() {
            @Override
            public Observable<String> call(Pair<Boolean, InquiryMessage> access) {
                // An exception thrown inside flatMap is turned by RxJava into onError, so a
                // logged-out user ends in the fallback, which marks the message failed.
                if (!UserStore.isLoggedIn())
                    throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);

                List<FileUploadPart> files = new ArrayList<>();
                List<FileUploadPart> byteFiles = new ArrayList<>();
                if (1 == access.getSecond().getMsgType()) {
                    // For image messages, msg holds a local file path. An original image is
                    // uploaded as the file itself; otherwise a scaled PNG byte array loaded from
                    // that path is sent, with 786432 passed as the loader's limit.
                    if (access.getSecond().isSendOriginImage()) {
                        File fileData = new File(access.getSecond().getMsg());
                        files.add(new FileUploadPart("inquiry", fileData.getName(), fileData));
                    } else {
                        byte[] dataBytes = ImageUtils.loadScaledPngBytes(access.getSecond().getMsg(), 786432);
                        byteFiles.add(new FileUploadPart("inquiry", access.getSecond().getMsg(), dataBytes));
                    }
                }

                int method = 11;
                return client.upload(URL.httpInterface(method), buildMessageParams(method, UserStore.getToken(), access.getSecond()), files, byteFiles);
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<InquiryMessage>>>() {
            @Override
            public Observable<ApiResponse<InquiryMessage>> call(final String response) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<InquiryMessage>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<InquiryMessage>> subscriber) {
                        try {
                            ApiResponse<InquiryMessage> apiResponse = ResponseParser.parseWithData(response, InquiryMessage.class);
                            InquiryMessage result;
                            // The server copy is used only when the code is 0 and data is present.
                            // It inherits the local UUID and inquiry ID so it overwrites the
                            // pending row, and status 0 marks it sent.
                            if (0 == apiResponse.getCode() && null != apiResponse.getData()) {
                                result = apiResponse.getData();
                                result.setUuid(inquiryMessage.getUuid());
                                result.setInquiryId(inquiryMessage.getInquiryId());
                                result.setSendStatus(0);

                                //沿用本地计算的图片尺寸
                                result.originWidth = inquiryMessage.originWidth;
                                result.originHeight = inquiryMessage.originHeight;

                                result.adjustWidth = inquiryMessage.adjustWidth;
                                result.adjustHeight = inquiryMessage.adjustHeight;
                            } else {
                                // A non-zero code or a missing payload keeps the local message but
                                // marks it failed with status 1. The server's code and message
                                // still reach the listener.
                                result = inquiryMessage;
                                result.setSendStatus(1);
                            }

                            final InquiryMessage savedMessage = result;
                            new DbTask<Integer>() {
                                @Override
                                protected Integer doInSession(DbSession dbManagerAlt) throws Exception {
                                    return dbManagerAlt.saveOrUpdate(savedMessage, new String[]{"uuid"});
                                }
                            }.execute();
                            apiResponse.setData(result);
                            subscriber.onNext(apiResponse);
                            subscriber.onCompleted();
                        } catch (JSONException exception) {
                            Logger.logError(TAG, exception);
                            subscriber.onError(exception);
                        } catch (Exception internet) {
                            Logger.logError(TAG, internet);
                            subscriber.onError(internet);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, ApiResponse<InquiryMessage>>() {
            @Override
            public ApiResponse<InquiryMessage> call(Throwable throwable) {
                Pair<Integer, String> pairError = ErrorHelper.fromThrowable(throwable);
                inquiryMessage.setSendStatus(1);

                new DbTask<Void>() {
                    @Override
                    protected Void doInSession(DbSession dbManagerAlt) throws Exception {
                        dbManagerAlt.execSQL("UPDATE " + InquiryMessage.class.getSimpleName().toUpperCase() + " SET SENDSTATUS=? WHERE UUID=?", new Object[]{inquiryMessage.getSendStatus(), inquiryMessage.getUuid()});
                        return null;
                    }
                }.execute();
                return new ApiResponse<InquiryMessage>(pairError.getFirst(), pairError.getSecond(), inquiryMessage);
            }
        }).subscribe(new BaseCallback<InquiryMessage>(11) {
            @Override
            public void onResult(int method, int code, String message, InquiryMessage data) {
                if (null != getListener())
                    getListener().onMessageResult(code, message, data);
            }
        });
    }
}
