/*
 * Loads, builds and sends service-chat messages, keeping a local SQLite copy in step with the
 * server and passing results to a ChatMessageView listener. loadHistory asks the server for
 * messages newer than this chat's last stored update and stores them. On both the success and the
 * error path it then answers from the database through loadMessages, which splits multi-image rows
 * into one message per image. sendMessage stores a local message first, uploads it, and rewrites
 * the stored row by uuid with either the server's copy or a failed status. The four constructor
 * values make createLocalMessage and splitMultiImageMessages size image bubbles the same way.
 */
package com.quarinix.app.chat;

import android.graphics.Point;
import android.text.TextUtils;

import com.valsafen.apphelp.data.db.sqlite.CursorMapper;
import com.valsafen.apphelp.data.db.sqlite.DbConnection;
import com.valsafen.apphelp.data.db.sqlite.DbCursor;
import com.valsafen.apphelp.data.db.sqlite.DbTask;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.ImageUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.bean.ServiceChatMessage;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 聊天消息表现
 *
 */

public final class ServiceChatPresenter extends BasePresenter<ChatMessageView>
        implements ChatMessagePresenter {

    private final String tag = ServiceChatPresenter.class.getSimpleName();
    /**
     * maxWidth feeds ImageLoadHelper.getScaledImageSize, and the three bound values feed
     * ImageUtils.computeBoundedSize. They are fixed at construction, so every image this presenter
     * handles is sized against the same limits.
     */
    private final int maxWidth;
    private final int boundWidth;
    private final int boundHeight;
    private final int boundMode;

    public ServiceChatPresenter(ChatMessageView view, int maxWidth, int boundWidth, int boundHeight, int boundMode) {
        super(view);
        this.maxWidth = maxWidth;
        this.boundWidth = boundWidth;
        this.boundHeight = boundHeight;
        this.boundMode = boundMode;
    }

    /**
     * 处理多张图片
     *
     */
    private List<ServiceChatMessage> splitMultiImageMessages(int chatId, List<ServiceChatMessage> messages) {

        // Null or empty input is returned as is: it is not sorted and gets no chat id.
        if (messages == null || messages.size() == 0)
            return messages;

        // Each image message is expanded into one message per comma-separated entry, and all other
        // messages pass through. Example: message "a.jpg,b.jpg" with two size entries becomes two
        // items that share an id and uuid, each with its own size.
        List<ServiceChatMessage> temp = new ArrayList<>();

        for (ServiceChatMessage msg : messages) {

            // The input object is changed in place, so the caller's messages also receive this
            // chat id.
            msg.setServiceChatId(chatId);

            int msgType = msg.getMsgType();

            String message = msg.getMessage();
            // Types 1 and 1001 are both treated as image messages here. An empty message text
            // skips splitting.
            if ((msgType == 1 || msgType == 1001) && !TextUtils.isEmpty(message)) {

                // String.split drops trailing empty entries, so "a,b," yields two images.
                String[] images = message.split(",");
                String[] sizes = null;
                if (!TextUtils.isEmpty(msg.getImageSize())) {
                    sizes = msg.getImageSize().split(",");
                }

                if (images != null && images.length > 0) {
                    int msgId = msg.getId();
                    Date lastupdate = msg.getLastupdate();

                    // Sizes are used only when there are at least as many size entries as images.
                    // With two images and one size, neither item gets a size or computed
                    // dimensions.
                    boolean parseOriginSize = (sizes != null
                            && sizes.length >= images.length);

                    for (int i = 0; i < images.length; i++) {
                        ServiceChatMessage item = new ServiceChatMessage();
                        item.setServiceChatId(msg.getServiceChatId());
                        // Every split item copies the parent's id, type, uuid, dates and send
                        // status, so several list entries can share one uuid.
                        item.setId(msgId);
                        item.setMessage(images[i]);
                        item.setMsgType(msgType);

                        if (parseOriginSize) {
                            item.setImageSize(sizes[i]);

                            // 计算图片原尺寸
                            Point scaledSize = ImageLoadHelper.getScaledImageSize(sizes[i], maxWidth);
                            // The stored size text is scaled against maxWidth and kept as the
                            // origin size. That scaled size is then fitted into the bound box for
                            // display.
                            item.originWidth = scaledSize.x;
                            item.originHeight = scaledSize.y;

                            // 计算图片界限内的尺寸
                            Point size = ImageUtils.computeBoundedSize(scaledSize,
                                    boundWidth, boundHeight, boundMode);

                            // 设置图片宽与高界限
                            item.adjustWidth = size.x;
                            item.adjustHeight = size.y;
                        }

                        item.setCreatedate(msg.getCreatedate());
                        item.setLastupdate(lastupdate);
                        item.setUuid(msg.getUuid());
                        item.setSendStatus(msg.getSendStatus());

                        temp.add(item);
                    }
                } else {
                    temp.add(msg);
                }
            } else {
                // Non-image messages, and image messages with empty text, are kept as they are
                // apart from the chat id set above.
                temp.add(msg);
            }
        }
        // Sorts by ServiceChatMessage's own ordering, so the result does not depend on database
        // order or split order.
        Collections.sort(temp);
        return temp;
    }

    /**
     * 构建请求参数
     *
     */
    private Map<String, String> buildRequestParams(int method, String token, int chatId, String timestamp) {
        // Same three-position layout as the uploader: token, chat id, timestamp. Any other key
        // count throws IllegalArgumentException.
        String[] keys = URL.parameterKeys(method);
        if (keys == null || keys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + method);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        params.put(keys[1], "" + chatId);
        params.put(keys[2], timestamp);
        return params;
    }



    private Map<String, String> buildMessageParams(int method, String token,
                                                   ServiceChatMessage msg) {
        // Three keys are required, but the third (the message text) is filled only for type 0. For
        // image messages only token and chat id are sent as form fields, and the image goes as a
        // file part in sendMessage.
        String[] keys = URL.parameterKeys(method);
        if (keys == null || keys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + method);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        params.put(keys[1], "" + msg.getServiceChatId());
        if (msg.getMsgType() == 0) {
            params.put(keys[2], msg.getMessage());
        }
        return params;
    }

    /**
     * 从缓存存储中加载消息
     *
     */
    private List<ServiceChatMessage> loadMessages(final int chatId) {
        // execute returns run's value, so this method returns the loaded rows directly to the
        // calling thread.
        return new DbTask<List<ServiceChatMessage>>() {
            @Override
            protected List<ServiceChatMessage> run(DbConnection dbConnection) throws Exception {
                return queryMessages(dbConnection);
            }

            protected List<ServiceChatMessage> queryMessages(DbConnection dbConnection) throws Exception {
                // The table is named after the class's simple name, and the chat id is bound as
                // text, e.g. chat 57 binds "57".
                String query = "SELECT * FROM " + ServiceChatMessage.class.getSimpleName()
                        + " WHERE SERVICECHATID = ?";
                return dbConnection.query(query, new String[]{"" + chatId}, new CursorMapper<List<ServiceChatMessage>>() {
                    @Override
                    public List<ServiceChatMessage> map(DbCursor dbCursor) {

                        List<ServiceChatMessage> messages = new ArrayList<>();

                        // Column indexes are looked up once before the loop. These upper-case
                        // names must match the table's columns.
                        int idIndex = dbCursor.getColumnIndex("ID");
                        int messageIndex = dbCursor.getColumnIndex("MESSAGE");
                        int msgTypeIndex = dbCursor.getColumnIndex("MSGTYPE");
                        int imageSizeIndex = dbCursor.getColumnIndex("IMAGESIZE");
                        int createDateIndex = dbCursor.getColumnIndex("CREATEDATE");
                        int lastupdateIndex = dbCursor.getColumnIndex("LASTUPDATE");
                        int sendStatusIndex = dbCursor.getColumnIndex("SENDSTATUS");
                        int uuidIndex = dbCursor.getColumnIndex("UUID");

                        // 移到第一个位置
                        dbCursor.moveToFirst();

                        // Each pass builds one message from the current row and then advances. The
                        // loop ends once isAfterLast reports true.
                        while (!dbCursor.isAfterLast()) {

                            ServiceChatMessage msg = new ServiceChatMessage();
                            msg.setServiceChatId(chatId);
                            msg.setId(dbCursor.getInt(idIndex));
                            msg.setMessage(dbCursor.getString(messageIndex));
                            msg.setMsgType(dbCursor.getInt(msgTypeIndex));
                            msg.setImageSize(dbCursor.getString(imageSizeIndex));
                            // Both dates are stored as text in yyyy-MM-dd HH:mm:ss and parsed back
                            // here. Send status and uuid come from the row, so pending or failed
                            // local sends reload with their state.
                            msg.setCreatedate(DateUtils.parseDate(dbCursor.getString(createDateIndex), "yyyy-MM-dd HH:mm:ss"));
                            msg.setLastupdate(DateUtils.parseDate(dbCursor.getString(lastupdateIndex), "yyyy-MM-dd HH:mm:ss"));
                            msg.setSendStatus(dbCursor.getInt(sendStatusIndex));
                            msg.setUuid(dbCursor.getString(uuidIndex));

                            messages.add(msg);
                            dbCursor.moveToNext();
                        }
                        // Rows are split per image and sorted before being returned.
                        return splitMultiImageMessages(chatId, messages);
                    }
                });
            }
        }.execute();
    }

    /**
     * 创建一条聊天消息
     *
     */
    public ServiceChatMessage createLocalMessage(final int chatId,
                                                 final int msgType,
                                                 final String message,
                                                 final String imageSize,
                                                 final boolean isOriginal) {

        // Builds a message in memory only; nothing is stored until sendMessage. One Date is used
        // for both the created and last-update times, so the two are equal.
        final Date createDate = new Date();
        final ServiceChatMessage msg = new ServiceChatMessage();
        msg.setUuid(AndroidUtils.generateUuid());              // 标识一条消息
        msg.setServiceChatId(chatId);                          // 会话 id
        // sendMessage stores and later replaces this row by uuid, not by this id.
        msg.setId(-1);                                         // 消息id
        msg.setMsgType(msgType);                               // 消息类型
        msg.setMessage(message);                               // 消息内容
        msg.setCreatedate(createDate);                         // 创建日期
        msg.setLastupdate(createDate);                         // 最后更新日期
        // 设置图片尺寸
        if (1 == msgType) {

            // Only type 1 gets sizes here, although splitMultiImageMessages also handles type
            // 1001. For an image, message holds the local file path that sendMessage later
            // uploads.
            msg.setImageSize(imageSize);
            msg.setSendOriginImage(isOriginal);

            // 计算图片原尺寸
            Point scaledSize = ImageLoadHelper.getScaledImageSize(imageSize, maxWidth);
            msg.originWidth = scaledSize.x;
            msg.originHeight = scaledSize.y;

            // 计算图片界限内的尺寸（用于显示）
            Point size = ImageUtils.computeBoundedSize(scaledSize, boundWidth,
                    boundHeight, boundMode);
            msg.adjustWidth = size.x;
            msg.adjustHeight = size.y;
        }
        // A new message starts at send status 2. sendMessage later stores 0 after a successful
        // reply or 1 after a failure.
        msg.setSendStatus(2);    // 发送状态

        return msg;
    }

    /**
     * 从服务器获取历史消息并从本地加载
     *
     */
    public void loadHistory(final int chatId) {

        // The chain first checks login and looks up the last update, then checks the network and
        // posts a form for request 44. It then parses and stores the reply and reloads from the
        // database. Work runs on the io scheduler and delivery happens on the main thread.
        final NetworkClient client = NetworkClient.getInstance();

        rx.Observable
                .create(new rx.Observable.OnSubscribe<Pair<String, String>>() {
                    @Override
                    public void call(Subscriber<? super Pair<String, String>> subscriber) {

                        if (!UserStore.isLoggedIn()) {
                            subscriber.onError(new ApiException("Token was invalid when start a request!",
                                    ErrorCode.TOKEN_DISMISS));
                            return;
                        }

                        String tag = ServiceChatMessage.class.getSimpleName();
                        // queryLastUpdate receives the table name and an extra AND clause with the
                        // chat id, so the timestamp sent to the server is scoped to this chat.
                        String param = client.queryLastUpdate(tag,
                                new String[]{ "AND SERVICECHATID=?" },
                                new String[]{"" + chatId });

                        // The token and timestamp travel together in a Pair, so the post step
                        // builds its parameters from the pair instead of reading UserStore.
                        subscriber.onNext(new Pair<>(UserStore.getToken(), param));
                        subscriber.onCompleted();
                    }
                }).flatMap(new Func1<Pair<String, String>, rx.Observable<Pair<Boolean, Pair<String, String>>>>() {
            @Override
            public rx.Observable<Pair<Boolean, Pair<String, String>>> call(Pair<String, String> params) {
                // The next step reads the token and timestamp back out of the second half of the
                // pair returned here.
                return client.checkNetwork(params);
            }
        }).flatMap(new Func1<Pair<Boolean, Pair<String, String>>, rx.Observable<String>>() {
            @Override
            public rx.Observable<String> call(Pair<Boolean, Pair<String, String>> pair) {

                String url = URL.httpInterface(44);

                Map<String, String> params = buildRequestParams(44,
                        pair.getSecond().getFirst(),
                        chatId,
                        pair.getSecond().getSecond());

                return client.postForm(url, params);
            }
        }).flatMap(new Func1<String, rx.Observable<ApiResponse<List<ServiceChatMessage>>>>() {
            @Override
            public rx.Observable<ApiResponse<List<ServiceChatMessage>>> call(final String response) {
                // Parsing and storage run in a nested Observable, so JSON or database errors
                // surface as onError and reach onErrorReturn.
                return rx.Observable.create(new rx.Observable.OnSubscribe<ApiResponse<List<ServiceChatMessage>>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<List<ServiceChatMessage>>> subscriber) {
                        // Login is checked again after the post, so a logout during the request
                        // yields TOKEN_DISMISS and nothing is written to the database.
                        if (!UserStore.isLoggedIn()) {
                            subscriber.onError(new ApiException("token invalid when get quick inquiry history list from cache!",
                                    ErrorCode.TOKEN_DISMISS));
                            return;
                        }
                        try {
                            final ApiResponse<List<ServiceChatMessage>> result = ResponseParser
                                    .parseList(response, ServiceChatMessage.class);

                            // Code 0 clears this chat's unread count in the ServiceChat table,
                            // even when no new messages arrived.
                            if (result.getCode() == 0) {
                                new DbTask<Void>() {
                                    protected Void markRead(DbConnection dbConnection) throws Exception {
                                        String clause = "UPDATE " + ServiceChat.class.getSimpleName()
                                                + " SET UNREADCOUNT = 0 WHERE ID = ?";
                                        dbConnection.execSQL(clause, new Integer[]{chatId});
                                        return null;
                                    }

                                    @Override
                                    protected Void run(DbConnection dbConnection) throws Exception {
                                        return markRead(dbConnection);
                                    }
                                }.execute();
                            }

                            // Fetched messages are given this chat id, which loadMessages filters
                            // on, and are then written through updateAll keyed on id.
                            if (result.getData() != null && result.getData().size() > 0) {
                                for (ServiceChatMessage message : result.getData())
                                    message.setServiceChatId(chatId);

                                new DbTask<Boolean>() {
                                    protected Boolean saveMessages(DbConnection dbConnection) throws Exception {
                                        return dbConnection.updateAll(result.getData(), new String[]{ "id" });
                                    }

                                    @Override
                                    protected Boolean run(DbConnection dbConnection) throws Exception {
                                        return saveMessages(dbConnection);
                                    }
                                }.execute();
                            }
                            // The server list is replaced by the full local list, so the view
                            // receives every stored message split per image, not just the new
                            // batch. A nonzero code still reaches this line.
                            result.setData(loadMessages(chatId));
                            subscriber.onNext(result);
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
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<ServiceChatMessage>>>() {
                    @Override
                    public ApiResponse<List<ServiceChatMessage>> call(Throwable e) {
                        Pair<Integer, String> result = ErrorHelper.fromThrowable(e);
                        ApiResponse<List<ServiceChatMessage>> response2
                                = new ApiResponse<>(result.getFirst(), result.getSecond(), loadMessages(chatId));
                        return response2;
                    }
                })
                .subscribe(new BaseCallback<List<ServiceChatMessage>>(44) {
                    // Receives both server responses and the error-built responses from
                    // onErrorReturn.
                    @Override
                    public void onResult(int method, int responseCode, String msg, List<ServiceChatMessage> data) {
                        if (getListener() != null) {
                            getListener().showMessages(responseCode, msg, data);
                        }
                    }
                });
    }

    /**
     * 发送聊天消息
     *
     */
    public void sendMessage(final ServiceChatMessage chatMessage) {

        final NetworkClient client = NetworkClient.getInstance();

        // The message is stored by uuid before any network work, so it is on disk with its current
        // status even if the send never completes.
        rx.Observable.create(new rx.Observable.OnSubscribe<ServiceChatMessage>() {
            @Override
            public void call(Subscriber<? super ServiceChatMessage> subscriber) {
                new DbTask<Integer>() {
                    @Override
                    protected Integer run(DbConnection dbConnection) throws Exception {
                        return saveChatMessage(dbConnection);
                    }

                    protected Integer saveChatMessage(DbConnection dbConnection) throws Exception {
                        String[] keys = new String[] { "uuid" };
                        return dbConnection.update(chatMessage, keys);
                    }
                }.execute();
                subscriber.onNext(chatMessage);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<ServiceChatMessage, rx.Observable<Pair<Boolean, ServiceChatMessage>>>() {
            @Override
            public rx.Observable<Pair<Boolean, ServiceChatMessage>> call(ServiceChatMessage msg) {
                // The message is carried through checkNetwork so the next step can read it from
                // the pair.
                return client.checkNetwork(msg);
            }
        }).flatMap(new Func1<Pair<Boolean, ServiceChatMessage>, rx.Observable<String>>() {
            @Override
            public rx.Observable<String> call(Pair<Boolean, ServiceChatMessage> pair) {

                // This exception becomes onError and is handled by onErrorReturn below, which
                // marks the message as failed.
                if (!UserStore.isLoggedIn()) {
                    throw new ApiException("token invalid when start a request",
                            ErrorCode.TOKEN_DISMISS);
                }

                List<FileUploadPart> origin = new ArrayList<>();
                List<FileUploadPart> scaled = new ArrayList<>();

                // Only type 1 attaches a file part. For other types both lists stay empty and the
                // content travels in the form fields.
                if (1 == pair.getSecond().getMsgType()) {
                    
                    if(pair.getSecond().isSendOriginImage()) {
                        File originImage = new File(pair.getSecond().getMessage());
                        origin.add(new FileUploadPart("servicechat", originImage.getName(), originImage));
                    } else {
                        // The message's file path is read as a scaled PNG; 786432 is the same
                        // value the uploader writes as 768 * 1024.
                        byte[] png = ImageUtils.loadScaledPngBytes(pair.getSecond().getMessage(), 786432);
                        scaled.add(new FileUploadPart("servicechat", pair.getSecond().getMessage(), png));
                    }
                }

                String url = URL.httpInterface(45);

                Map<String, String> params = buildMessageParams(45, UserStore.getToken(), pair.getSecond());

                return client.upload(url, params, origin, scaled);
            }
        }).flatMap(new Func1<String, rx.Observable<ApiResponse<ServiceChatMessage>>>() {
            @Override
            public rx.Observable<ApiResponse<ServiceChatMessage>> call(final String response) {
                // As in loadHistory, parsing and storage are wrapped so their exceptions arrive as
                // onError.
                return rx.Observable.create(new rx.Observable.OnSubscribe<ApiResponse<ServiceChatMessage>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<ServiceChatMessage>> subscriber) {
                        try {
                            ServiceChatMessage resolved;
                            final ApiResponse<ServiceChatMessage> response2 = ResponseParser
                                    .parseWithData(response, ServiceChatMessage.class);
                            // On success with data, the server copy replaces the local one. It
                            // keeps the local uuid, chat id and computed display sizes, which the
                            // reply may not carry, and is marked status 0.
                            if (response2.getCode() == 0 && response2.getData() != null) {

                                resolved = response2.getData();
                                resolved.setServiceChatId(chatMessage.getServiceChatId());
                                resolved.setUuid(chatMessage.getUuid());
                                resolved.setSendStatus(0);
                                resolved.originWidth = chatMessage.originWidth;
                                resolved.originHeight = chatMessage.originHeight;
                                resolved.adjustWidth = chatMessage.adjustWidth;
                                resolved.adjustHeight = chatMessage.adjustHeight;
                            } else {
                                // A nonzero code or missing data keeps the local message, marked
                                // with status 1.
                                resolved = chatMessage;
                                resolved.setSendStatus(1);
                            }

                            // Matched on uuid, so this overwrites the row saved at the start of
                            // sendMessage.
                            new DbTask<Integer>() {
                                protected Integer saveMessage(DbConnection dbConnection) throws Exception {
                                    String[] keys = new String[] { "uuid" };
                                    return dbConnection.update(resolved, keys);
                                }

                                @Override
                                protected Integer run(DbConnection dbConnection) throws Exception {
                                    return saveMessage(dbConnection);
                                }
                            }.execute();
                            // The response keeps the server's code and message but carries the
                            // resolved message, so the listener sees the same object that was
                            // stored.
                            response2.setData(resolved);
                            subscriber.onNext(response2);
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
                .onErrorReturn(new Func1<Throwable, ApiResponse<ServiceChatMessage>>() {
                    @Override
                    public ApiResponse<ServiceChatMessage> call(Throwable e) {
                        // Handles network, login, upload and parse errors alike. The in-memory
                        // message is set to status 1, the same status is written with a direct
                        // UPDATE matched on uuid, and the message is returned with ErrorHelper's
                        // code and text.
                        Pair<Integer, String> result = ErrorHelper.fromThrowable(e);
                        chatMessage.setSendStatus(1);
                        new DbTask<Void>() {
                            protected Void markFailed(DbConnection dbConnection) throws Exception {
                                String stmt = "UPDATE " + ServiceChatMessage.class
                                        .getSimpleName().toUpperCase() + " SET SENDSTATUS=? WHERE UUID=?";
                                dbConnection.execSQL(stmt, new Object[] { chatMessage.getSendStatus(), chatMessage.getUuid() });
                                return null;
                            }

                            @Override
                            protected Void run(DbConnection dbConnection) throws Exception {
                                return markFailed(dbConnection);
                            }
                        }.execute();
                        ApiResponse<ServiceChatMessage> value
                                = new ApiResponse<>(result.getFirst(), result.getSecond(), chatMessage);
                        return value;
                    }
                })
                .subscribe(new BaseCallback<ServiceChatMessage>(45) {
                    @Override
                    public void onResult(int method, int responseCode, String msg, ServiceChatMessage data) {
                        // Success, server-side failure and error-built responses all reach
                        // showMessage in the same way.
                        if (getListener() != null) {
                            getListener().showMessage(responseCode, msg, data);
                        }
                    }
                });
    }
}
