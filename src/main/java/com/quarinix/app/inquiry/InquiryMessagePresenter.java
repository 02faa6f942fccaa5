/*
 * Presents the message list of one inquiry and sends new messages in it, keeping a local database
 * copy in step with the server. fetchMessages asks the server for messages after the last stored
 * update. It saves them with their doctors and partners, then rereads the whole inquiry from the
 * database, on success and on error alike. sendMessage first writes a message built by
 * createMessage to the database by uuid, uploads it, and writes back the send status. Image
 * messages get display sizes from the four constructor values. Both chains run on the io
 * scheduler, deliver on the main thread through BaseCallback, and turn errors into an ApiResponse
 * with onErrorReturn.
 */
package com.quarinix.app.inquiry;

import android.graphics.Point;
import android.text.TextUtils;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Doctor;
import com.gardedor.define.bean.InquiryMessage;
import com.gardedor.define.bean.InquiryQuick;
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
import com.valsafen.apphelp.data.db.sqlite.DbCursor;
import com.valsafen.apphelp.data.db.sqlite.DbSession;
import com.valsafen.apphelp.data.db.sqlite.DbTask;
import com.valsafen.apphelp.data.db.sqlite.RowMapper;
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
 * 问诊消息列表的Presenter
 */
public final class InquiryMessagePresenter extends BasePresenter<InquiryMessageReceiver> implements
        InquiryMessageViewLifecycle {

    /**
     * Passed with each image size string to ImageLoadHelper.parseSize to get the original width
     * and height.
     */
    private final int decodeWidth;
    /**
     * Together with maxHeight and minSize, the bounds handed to ImageUtils.computeBoundedSize to
     * get adjustWidth and adjustHeight.
     */
    private final int maxWidth;
    private final int maxHeight;
    private final int minSize;

    /**
     * Log tag used when a response cannot be parsed or stored.
     */
    private final String tag = InquiryMessagePresenter.class.getSimpleName();

    /**
     * The listener goes to BasePresenter and is read back through getListener() in the result
     * callbacks. The four ints only affect image sizing.
     */
    public InquiryMessagePresenter(InquiryMessageReceiver listener, int decodeSetWidth, int setMaxWidth, int setMaxHeight,
                                   int setMinSize) {
        super(listener);

        decodeWidth = decodeSetWidth;
        maxWidth = setMaxWidth;
        maxHeight = setMaxHeight;
        minSize = setMinSize;
    }

    /**
     * Gives every message the inquiry id, then expands each image message (type 1 or 1001) into
     * one message per comma-separated URL in its msg. All other messages are kept as they are. For
     * example, msg "u1,u2,u3" becomes three messages that share the parent's id, uuid, type,
     * status, dates and doctor. The result is sorted with InquiryMessage's own ordering. A null or
     * empty source is returned unchanged.
     */
    private List<InquiryMessage> splitImageMessages(int inquiryId, List<InquiryMessage> source) {
        if (source == null || source.size() == 0) {
            return source;
        }
        List<InquiryMessage> result = new ArrayList<InquiryMessage>();
        boolean isSinglePicture = false;
        boolean isPictureMerge = false;
        for (InquiryMessage im : source) {
            im.setInquiryId(inquiryId);
            // The flags are reset at the start of each loop, so a previous image message cannot
            // mark the next one.
            isSinglePicture = isPictureMerge = false;
            if (im.getMsgType() == 1 || im.getMsgType() == 1001) {
                isSinglePicture = im.getMsgType() == 1;
                isPictureMerge = im.getMsgType() == 1001;
            } else {
                isSinglePicture = isPictureMerge = false;
            }
            // Text and other non-image types pass through unsplit.
            if (!(isSinglePicture || isPictureMerge)) {
                result.add(im);
                continue;
            }
            // 合并的图片消息超过一条，为消息拆单处理
            // 为每张图片补上与原消息的原ID和时间戳
            String content = im.getMsg();
            String[] urls = null;
            String[] szArrs = null;
            // An image message with empty msg has nothing to split and is kept whole.
            if (!TextUtils.isEmpty(content)) {
                urls = content.split(",");
            } else {
                result.add(im);
                continue;
            }
            if (!TextUtils.isEmpty(im.getImageSize())) {
                szArrs = im.getImageSize().split(",");
            }
            // This is reached for content made only of commas: "," splits into zero elements, so
            // the message is kept whole rather than dropped.
            if (urls == null || urls.length == 0) {
                result.add(im);
            } else {
                // Each piece keeps the parent's server id, so all pieces of one stored message
                // carry the same id and the same update time.
                int parentId = im.getId();
                Date createdate = im.getLastupdate();
                // sizes are only used when every url has one
                boolean hasSizes = szArrs != null && szArrs.length >= urls.length;
                for (int i = 0; i < urls.length; i++) {
                    InquiryMessage mi = new InquiryMessage();
                    mi.setInquiryId(im.getInquiryId());
                    mi.setId(parentId);
                    mi.setUuid(im.getUuid());
                    mi.setMsgType(im.getMsgType());
                    mi.setSendStatus(im.getSendStatus());
                    mi.setLastupdate(createdate);
                    mi.setMsg(urls[i]);
                    mi.setCreatedate(im.getCreatedate());
                    // If imageSize has more entries than there are URLs, the extra ones are
                    // ignored. If it has fewer, no piece gets a size and the display dimensions
                    // are left unset.
                    if (hasSizes) {
                        mi.setImageSize(szArrs[i]);
                        // 1.解析图片原始大小
                        Point fullBox = ImageLoadHelper.parseSize(szArrs[i], decodeWidth);
                        // The original size comes from the size string at the same index as the
                        // URL.
                        mi.originWidth = fullBox.x;
                        mi.originHeight = fullBox.y;
                        // 2.解析显示的宽度与高度
                        Point showBox = ImageUtils.computeBoundedSize(fullBox, maxWidth, maxHeight, minSize);
                        mi.adjustWidth = showBox.x;
                        mi.adjustHeight = showBox.y;
                    }
                    mi.setDoctor(im.getDoctor());
                    mi.setDoctorId(im.getDoctorId());
                    result.add(mi);
                }
            }
        }
        // Collections.sort is stable, so pieces that compare equal stay in URL order.
        Collections.sort(result);
        return result;
    }

    /**
     * Builds form fields for request reqId from the keys that URL.parameterKeys gives, which must
     * be exactly three: token, inquiry id as a decimal string, and id. Any other key count throws
     * IllegalArgumentException. Inside the fetch chain this becomes onError and reaches
     * onErrorReturn.
     */
    private Map<String, String> buildParams(int reqId, String token, int inquiryId, String id) {
        String[] clientKeys = URL.parameterKeys(reqId);
        if (clientKeys == null || clientKeys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + reqId);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(clientKeys[0], token);
        params.put(clientKeys[1], inquiryId + "");
        params.put(clientKeys[2], id);
        return params;
    }

    /**
     * Same three-key check as buildParams, but the third field, the text, is only put for type 0
     * messages. An image message sends just token and inquiry id, and the picture travels as an
     * upload part.
     */
    private Map<String, String> buildMessageParams(int reqId, String token, InquiryMessage msg) {
        String[] clientKeys = URL.parameterKeys(reqId);
        if (clientKeys == null || clientKeys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + reqId);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(clientKeys[0], token);
        params.put(clientKeys[1], msg.getInquiryId() + "");
        if (msg.getMsgType() == 0) {
            params.put(clientKeys[2], msg.getMsg());
        }
        return params;
    }

    /**
     * Reads the inquiry's stored messages with their doctor and that doctor's partner, and returns
     * them after splitImageMessages. The result of execute() is cast to the list.
     */
    private List<InquiryMessage> loadMessagesFromDb(final int inquiryId) {
        return (List) new DbTask() {
            @Override
            protected Object run(DbSession session) throws Exception {
                return queryMessages(session);
            }

            protected List<InquiryMessage> queryMessages(DbSession session) throws Exception {
                // The inner select gives every column a prefixed alias so the outer query can join
                // PARTNER on p_ID. The LEFT JOINs keep messages without a doctor and doctors
                // without a partner. The only parameter is the inquiry id. There is no ORDER BY,
                // so order comes from the sort in splitImageMessages.
                String sql = "SELECT i_INQUIRYID, i_ID, i_UUID, i_MSG, i_MSGTYPE, i_SENDSTATUS, "
                        + "i_IMAGESIZE, i_CREATEDATE, i_LASTUPDATE, d_ID, d_NAME, d_TITLE, d_IMGURL, "
                        + "d_PARTNERDOCTORID, p_ID, "
                        + "p.NAME AS p_NAME, p.PARTNERTYPE AS p_PARTNERTYPE FROM "
                        + "(SELECT i.INQUIRYID AS i_INQUIRYID, i.ID AS i_ID, i.UUID AS i_UUID, "
                        + "i.MSGTYPE AS i_MSGTYPE, i.MSG AS i_MSG, i.SENDSTATUS AS i_SENDSTATUS, "
                        + "i.IMAGESIZE AS i_IMAGESIZE, i.CREATEDATE AS i_CREATEDATE, "
                        + "i.LASTUPDATE AS i_LASTUPDATE, d.ID AS d_ID, d.NAME AS d_NAME, "
                        + "d.TITLE AS d_TITLE, d.IMGURL AS d_IMGURL, "
                        + "d.PARTNERDOCTORID AS d_PARTNERDOCTORID, d.PARTNERID AS p_ID "
                        + "FROM INQUIRYMESSAGE"
                        + " i LEFT JOIN DOCTOR d ON i.DOCTORID=d.ID WHERE i.INQUIRYID=? "
                        + ") ii LEFT JOIN PARTNER p ON ii.p_ID=p.ID ";
                List<InquiryMessage> messages = (List) session.query(sql,
                        new String[] { inquiryId + "" }, new RowMapper() {
                            @Override
                            public Object mapRow(DbCursor cursor) {
                                return readRows(cursor);
                            }

                            // Makes one InquiryMessage per row. Doctors and partners are kept in
                            // maps by id, so all messages from the same doctor share one Doctor
                            // object, and doctors of the same partner share one Partner.
                            public List<InquiryMessage> readRows(DbCursor cursor) {
                                List<InquiryMessage> lm = new ArrayList<InquiryMessage>();
                                Map<Integer, Doctor> doctorMap = new HashMap<Integer, Doctor>();
                                Map<Integer, Partner> partnerMap = new HashMap<Integer, Partner>();
                                int msgId = cursor.getColumnIndex("i_ID");
                                int imUUID = cursor.getColumnIndex("i_UUID");
                                int imMsgCol = cursor.getColumnIndex("i_MSG");
                                int msgTypeCol = cursor.getColumnIndex("i_MSGTYPE");
                                int imgSzCol = cursor.getColumnIndex("i_IMAGESIZE");
                                int sendStatusCol = cursor.getColumnIndex("i_SENDSTATUS");
                                int createCol = cursor.getColumnIndex("i_CREATEDATE");
                                int lastUpCol = cursor.getColumnIndex("i_LASTUPDATE");
                                int doctIdCol = cursor.getColumnIndex("d_ID");
                                int doctNameCol = cursor.getColumnIndex("d_NAME");
                                int doctTitleCol = cursor.getColumnIndex("d_TITLE");
                                int doctImgCol = cursor.getColumnIndex("d_IMGURL");
                                int docDocIdCol = cursor.getColumnIndex("d_PARTNERDOCTORID");
                                int docPartIdCol = cursor.getColumnIndex("p_ID");
                                cursor.moveToFirst();
                                int doctId = 0, partnerId = 0;
                                while (!cursor.isAfterLast()) {
                                    InquiryMessage m = new InquiryMessage();
                                    m.setId(cursor.getInt(msgId));
                                    m.setUuid(cursor.getString(imUUID));
                                    m.setMsg(cursor.getString(imMsgCol));
                                    m.setMsgType(cursor.getInt(msgTypeCol));
                                    m.setImageSize(cursor.getString(imgSzCol));
                                    m.setSendStatus(cursor.getInt(sendStatusCol));
                                    // Both dates are stored as text in the pattern yyyy-MM-dd
                                    // HH:mm:ss and parsed back with the same pattern.
                                    m.setCreatedate(DateUtils.parseDate(cursor.getString(createCol),
                                            "yyyy-MM-dd HH:mm:ss"));
                                    m.setLastupdate(DateUtils.parseDate(cursor.getString(lastUpCol),
                                            "yyyy-MM-dd HH:mm:ss"));
                                    doctId = cursor.getInt(doctIdCol);
                                    m.setDoctorId(doctId);
                                    // A Doctor is built only from the first row with a given
                                    // positive id. Later rows for that doctor reuse it, and an id
                                    // not above 0 creates none.
                                    if (doctId > 0 && doctorMap.get(doctId) == null) {
                                        Doctor d = new Doctor();
                                        d.setId(doctId);
                                        d.setName(cursor.getString(doctNameCol));
                                        d.setTitle(cursor.getString(doctTitleCol));
                                        d.setImgurl(cursor.getString(doctImgCol));
                                        d.setPartnerDoctorId(cursor.getString(docDocIdCol));
                                        // partnerId is read only when a new doctor is built, so a
                                        // partner is created at most once per id, from the first
                                        // doctor row that names it.
                                        partnerId = cursor.getInt(docPartIdCol);
                                        d.setPartnerId(partnerId);
                                        doctorMap.put(doctId, d);
                                        if (partnerId > 0 && partnerMap.get(partnerId) == null) {
                                            Partner p = new Partner();
                                            p.setId(partnerId);
                                            // These two column indexes are looked up for each new
                                            // partner instead of being cached above.
                                            p.setName(cursor.getString(cursor.getColumnIndex("p_NAME")));
                                            p.setPartnerType(cursor.getInt(cursor
                                                    .getColumnIndex("p_PARTNERTYPE")));
                                            partnerMap.put(partnerId, p);
                                        }
                                    }
                                    lm.add(m);
                                    cursor.moveToNext();
                                }
                                // Linking happens after the loop, when every doctor and partner
                                // has been read. A doctor whose partner id has no entry gets a
                                // null partner.
                                for (Doctor item : doctorMap.values()) {
                                    item.setPartner(partnerMap.get(item.getPartnerId()));
                                }
                                // A message whose doctor id was never put in the map, for example
                                // 0, gets a null doctor.
                                for (InquiryMessage m : lm) {
                                    m.setDoctor(doctorMap.get(m.getDoctorId()));
                                }
                                return lm;
                            }
                        });
                // Stored image rows may hold several comma-joined URLs, so they are split here
                // before reaching the view.
                return splitImageMessages(inquiryId, messages);
            }
        }.execute();
    }

    /**
     * Builds an unsaved message with a fresh uuid, id -1 and send status 2. sendMessage later
     * replaces the status with 0 on a successful reply or 1 otherwise, and matches database rows
     * by this uuid. Only type 1 gets imageSize, the send-original flag and sizes. For example,
     * parseSize yields the original box, and computeBoundedSize bounds it by maxWidth, maxHeight
     * and minSize.
     */
    public InquiryMessage createMessage(int inquiryId, int msgType, String msg, String imgSize,
                                        boolean saveOriginImage) {
        Date cur = new Date();
        InquiryMessage im = new InquiryMessage();
        im.setUuid(AndroidUtils.generateUuid());
        im.setInquiryId(inquiryId);
        im.setId(-1);
        im.setMsgType(msgType);
        im.setMsg(msg);
        im.setCreatedate(cur);
        im.setLastupdate(cur);
        if (msgType == 1) {
            im.setImageSize(imgSize);
            im.setSendOriginImage(saveOriginImage);
            Point pt = ImageLoadHelper.parseSize(imgSize, decodeWidth);
            im.originWidth = pt.x;
            im.originHeight = pt.y;
            pt = ImageUtils.computeBoundedSize(pt, maxWidth, maxHeight, minSize);
            im.adjustWidth = pt.x;
            im.adjustHeight = pt.y;
        }
        im.setSendStatus(2);
        return im;
    }

    /**
     * Chain: login check and last update id, network check, form post for request 10, then parse,
     * store and reread. The outcome is reported as a list through onMessageListResult.
     */
    public void fetchMessages(final int inquiryId) {

        final NetworkClient client = NetworkClient.getInstance();

        Observable.create(new Observable.OnSubscribe<Pair<String, String>>() {
            @Override
            public void call(Subscriber<? super Pair<String, String>> subscriber) {
                // Without a login the chain fails with TOKEN_DISMISS. onErrorReturn then still
                // reports the cached list from the database.
                if (!UserStore.isLoggedIn()) {
                    subscriber.onError(new ApiException("Token was invalid when start a request!",
                            ErrorCode.TOKEN_DISMISS));
                    return;
                }
                // Gets the last stored update for messages of this inquiry only. The extra
                // condition and its argument limit the lookup to INQUIRYID. The value becomes the
                // third request field.
                String lastId = client.queryLastUpdate(InquiryMessage.class.getSimpleName(), new String[] {
                        "AND INQUIRYID=?" }, new String[] { inquiryId + "" });
                subscriber.onNext(new Pair<String, String>(UserStore.getToken(), lastId));
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Pair<String, String>, Observable<Pair<Boolean, Pair<String, String>>>>() {
            @Override
            public Observable<Pair<Boolean, Pair<String, String>>> call(Pair<String, String> params) {
                // checkNetwork wraps the params in a pair with a Boolean. The next step reads only
                // the wrapped params.
                return client.checkNetwork(params);
            }
        }).flatMap(new Func1<Pair<Boolean, Pair<String, String>>, Observable<String>>() {
            @Override
            public Observable<String> call(Pair<Boolean, Pair<String, String>> params) {
                // Request id 10 selects both the endpoint and its three parameter keys.
                return client.postForm(URL.httpInterface(10),
                        buildParams(10, params.getSecond().getFirst(),
                                inquiryId, params.getSecond().getSecond()));
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<InquiryMessage>>>>() {
            @Override
            public Observable<ApiResponse<List<InquiryMessage>>> call(final String s) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<InquiryMessage>>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<List<InquiryMessage>>> subscriber) {
                        try {
                            final ApiResponse<List<InquiryMessage>> ar = ResponseParser.parseList(s,
                                    InquiryMessage.class);
                            // On result code 0 the unread count of the InquiryQuick row with this
                            // inquiry's id is cleared, even if no messages came back.
                            if (ar.getCode() == 0) {
                                new DbTask() {
                                    protected Object run(DbSession session) throws Exception {
                                        return updateQuick(session);
                                    };

                                    protected Void updateQuick(DbSession session) throws Exception {
                                        String sql = "UPDATE " + InquiryQuick.class.getSimpleName()
                                                + " SET UNREADCOUNT = 0 WHERE ID = ?";
                                        session.execute(sql, new Integer[] { inquiryId });
                                        return null;
                                    }
                                }.execute();
                            }

                            // Server messages are given the inquiry id and the foreign keys that
                            // the join in loadMessagesFromDb needs. Doctors and partners are
                            // collected by id, so a duplicate id keeps the last object seen.
                            if (ar.getData() != null && ar.getData().size() > 0) {
                                final Map<Integer, Doctor> doctors = new HashMap<Integer, Doctor>();
                                final Map<Integer, Partner> partners = new HashMap<Integer, Partner>();
                                for (InquiryMessage m : ar.getData()) {
                                    m.setInquiryId(inquiryId);
                                    Doctor d = m.getDoctor();
                                    if (d != null) {
                                        doctors.put(d.getId(), d);
                                        m.setDoctorId(d.getId());
                                        if (d.getPartner() != null) {
                                            partners.put(d.getPartner().getId(), d.getPartner());
                                            d.setPartnerId(d.getPartner().getId());
                                        }
                                    }
                                }
                                new DbTask() {
                                    protected Object run(DbSession session) throws Exception {
                                        return saveAll(session);
                                    };

                                    protected Boolean saveAll(DbSession session) throws Exception {
                                        List<Doctor> dl = new ArrayList<Doctor>();
                                        if (doctors.size() > 0) {
                                            for (Integer key : doctors.keySet()) {
                                                dl.add(doctors.get(key));
                                            }
                                        }
                                        List<Partner> pl = new ArrayList<Partner>();
                                        if (partners.size() > 0) {
                                            for (Integer key : partners.keySet()) {
                                                pl.add(partners.get(key));
                                            }
                                        }
                                        // Doctors, partners and messages are saved keyed on "id".
                                        // The && stops at the first save that returns false, so
                                        // later lists are skipped when an earlier one fails.
                                        boolean saveSuc = session.saveAll(dl, new String[] { "id" })
                                                && session.saveAll(pl, new String[] { "id" })
                                                && session.saveAll(ar.getData(), new String[] { "id" });
                                        return saveSuc;
                                    }
                                }.execute();
                            }
                            // The reply's data is replaced by a full reread of the inquiry. The
                            // view therefore gets stored history plus local unsent messages, split
                            // per image, even when the code is not 0.
                            ar.setData(loadMessagesFromDb(inquiryId));
                            subscriber.onNext(ar);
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<InquiryMessage>>>() {
                    @Override
                    public ApiResponse<List<InquiryMessage>> call(Throwable throwable) {
                        // ErrorHelper maps the throwable to a code and hint. The data is the
                        // cached list, so the view can still show stored messages. This operator
                        // follows observeOn, so this database read runs on the main thread.
                        Pair<Integer, String> errorPair = ErrorHelper.fromThrowable(throwable);
                        return new ApiResponse<List<InquiryMessage>>(errorPair.getFirst(),
                                errorPair.getSecond(), loadMessagesFromDb(inquiryId));
                    }
                }).subscribe(new BaseCallback<List<InquiryMessage>>(10) {
                    @Override
                    public void onResult(int requestId, int resultCode, String resultHint,
                                         List<InquiryMessage> result) {
                        // With no listener attached the result is dropped.
                        if (getListener() != null) {
                            getListener().onMessageListResult(resultCode, resultHint, result);
                        }
                    }
                });
    }

    /**
     * Chain: store the message by uuid, network check, login check, upload for request 11, then
     * parse and store the status. The outcome is reported as one message through onMessageResult,
     * on the main thread.
     */
    public void sendMessage(final InquiryMessage msg) {

        final NetworkClient client = NetworkClient.getInstance();

        Observable.create(new Observable.OnSubscribe<InquiryMessage>() {
            @Override
            public void call(Subscriber<? super InquiryMessage> subscriber) {
                // The message is written by uuid before any network work, so its current state,
                // such as status 2 from createMessage, is in the database while the upload runs.
                new DbTask() {
                    protected Object run(DbSession session) throws Exception {
                        return update(session);
                    };

                    protected Integer update(DbSession session) throws Exception {
                        return session.update(msg, new String[] { "uuid" });
                    }
                }.execute();
                subscriber.onNext(msg);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<InquiryMessage, Observable<Pair<Boolean, InquiryMessage>>>() {
            @Override
            public Observable<Pair<Boolean, InquiryMessage>> call(InquiryMessage m) {
                return client.checkNetwork(m);
            }
        }).flatMap(new Func1<Pair<Boolean, InquiryMessage>, Observable<String>>() {
            @Override
            public Observable<String> call(Pair<Boolean, InquiryMessage> pair) {
                // The login check comes after the network check here. The thrown ApiException
                // becomes onError and ends in onErrorReturn, which marks the message failed.
                if (!UserStore.isLoggedIn()) {
                    throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);
                }

                List<FileUploadPart> files = new ArrayList<FileUploadPart>();
                List<FileUploadPart> bufs = new ArrayList<FileUploadPart>();
                // For type 1, msg is a local image path. The original file is sent as a file part,
                // or else loadScaledPngBytes is called with 1024 * 1024 * 3 / 4 = 786432 and its
                // bytes are sent as a buffer part named by the path.
                if (1 == pair.getSecond().getMsgType()) {
                    if (pair.getSecond().isSendOriginImage()) {
                        // 上传文件
                        File picFile = new File(pair.getSecond().getMsg());
                        FileUploadPart fup = new FileUploadPart("inquiry", picFile.getName(), picFile);
                        files.add(fup);
                    } else {
                        // 上传二进制
                        byte[] pictureData = ImageUtils.loadScaledPngBytes(
                                pair.getSecond().getMsg(), 1024 * 1024 * 3 / 4);
                        FileUploadPart fup = new FileUploadPart("inquiry", pair.getSecond().getMsg(),
                                pictureData);
                        bufs.add(fup);
                    }
                }
                // Request id 11 selects the endpoint and keys. Non-image messages go with both
                // part lists empty.
                return client.upload(URL.httpInterface(11),
                        buildMessageParams(11, UserStore.getToken(),
                                pair.getSecond()), files, bufs);
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<InquiryMessage>>>() {
            @Override
            public Observable<ApiResponse<InquiryMessage>> call(final String s) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<InquiryMessage>>() {

                    @Override
                    public void call(Subscriber<? super ApiResponse<InquiryMessage>> subscriber) {
                        try {
                            ApiResponse<InquiryMessage> ar = ResponseParser.parseWithData(s,
                                    InquiryMessage.class);
                            InquiryMessage m = msg;
                            // On code 0 with data, the server's message replaces the local one.
                            // The local uuid is kept so the update below hits the same row, and
                            // the inquiry id and the four computed sizes are copied from the local
                            // message. The status is set to 0.
                            if (ar.getCode() == 0 && ar.getData() != null) {
                                m = ar.getData();
                                m.setUuid(msg.getUuid());
                                m.setInquiryId(msg.getInquiryId());
                                m.setSendStatus(0);
                                m.originWidth = msg.originWidth;
                                m.originHeight = msg.originHeight;
                                m.adjustWidth = msg.adjustWidth;
                                m.adjustHeight = msg.adjustHeight;
                            } else {
                                // A non-zero code or missing data marks the local message with
                                // status 1 instead.
                                m.setSendStatus(1);
                            }
                            final InquiryMessage im = m;
                            // Writes the final state, 0 or 1, to the row with this uuid.
                            new DbTask() {
                                protected Object run(DbSession session) throws Exception {
                                    return update(session);
                                }

                                protected Integer update(DbSession session) throws Exception {
                                    return session.update(im, new String[] { "uuid" });
                                }
                            }.execute();
                            // The view receives the message to show, either the server's version
                            // or the local one marked failed.
                            ar.setData(m);
                            subscriber.onNext(ar);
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<InquiryMessage>>() {
                    @Override
                    public ApiResponse<InquiryMessage> call(Throwable throwable) {
                        Pair<Integer, String> errorPair = ErrorHelper.fromThrowable(throwable);
                        // The status is set on the caller's own message object as well as in the
                        // database, so the instance the view holds shows the failure. The SQL uses
                        // the upper-cased class name as the table and matches on uuid. Like the
                        // fetch fallback, this runs on the main thread.
                        msg.setSendStatus(1);
                        new DbTask() {
                            protected Object run(DbSession session) throws Exception {
                                return execUpdate(session);
                            };

                            protected Void execUpdate(DbSession session) throws Exception {
                                String sql = "UPDATE " + InquiryMessage.class.getSimpleName().toUpperCase()
                                        + " SET SENDSTATUS=? WHERE UUID=?";
                                session.execute(sql, new Object[] { msg.getSendStatus(), msg.getUuid() });
                                return null;
                            }
                        }.execute();
                        return new ApiResponse<InquiryMessage>(errorPair.getFirst(), errorPair.getSecond(),
                                msg);
                    }
                }).subscribe(new BaseCallback<InquiryMessage>(11) {
                    @Override
                    public void onResult(int requestId, int resultCode, String resultHint,
                                         InquiryMessage result) {
                        // With no listener attached the result is dropped. The database already
                        // holds the status.
                        if (getListener() != null) {
                            getListener().onMessageResult(resultCode, resultHint, result);
                        }
                    }
                });
    }
}
