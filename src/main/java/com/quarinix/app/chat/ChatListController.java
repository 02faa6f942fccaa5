/*
 * Loads the user's service chat list, merges the server results into a local SQLite cache and
 * falls back to the cache on errors. loadChatList reads the newest cached timestamp and posts it
 * with the token as request type 43. It parses the reply, then saves operators and chats. It emits
 * either the server list, when the cache was empty, or the list read back by queryChats. saveChat
 * and getUnreadTotal are static helpers that work on the same ServiceChat and Operator tables.
 * Results reach ChatListView on the main thread through BaseCallback.
 */
package com.quarinix.app.chat;

import com.gardedor.define.bean.Operator;
import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ErrorHelper;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.gardedor.define.base2.BasePresenter;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import com.valsafen.apphelp.data.db.sqlite.CursorHandler;
import com.valsafen.apphelp.data.db.sqlite.Database;
import com.valsafen.apphelp.data.db.sqlite.DatabaseTask;
import com.valsafen.apphelp.data.db.sqlite.DbCursor;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;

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

public final class ChatListController extends BasePresenter<ChatListView> implements ChatListPresenter {

    private final String tag = ChatListController.class.getSimpleName();

    public ChatListController(ChatListView listener) {
        super(listener);
    }

    /**
     * Reads every cached chat for one user, joined with its operator's name and image, and returns
     * the list sorted by ServiceChat's natural order. The DatabaseTask's execute returns the
     * result directly to the caller.
     */
    private final List<ServiceChat> queryChats(final int userId) {
        return new DatabaseTask<List<ServiceChat>>() {
            @Override
            protected List<ServiceChat> onExecute(Database database) throws Exception {
                // The columns are aliased with s_ and o_ prefixes so that the ID and other columns
                // of the two tables stay distinct in the cursor.
                String sql = "SELECT " +
                        "   s.ID AS s_ID" +
                        ", s.MESSAGE AS s_MESSAGE" +
                        ", s.TYPE AS s_TYPE" +
                        ", s.UNREADCOUNT AS s_UNREADCOUNT" +
                        ", s.LASTUPDATE AS s_LASTUPDATE" +
                        ", s.OPERATORID AS s_OPERATORID" +
                        ",    o.NAME AS o_NAME" +
                        ", o.IMAGEURL AS o_IMAGEURL " +
                        "FROM SERVICECHAT s " +
                        "LEFT JOIN OPERATOR o ON s.OPERATORID = o.ID " +
                        "WHERE USERID = ?";
                List<ServiceChat> list = database.query(
                        sql,
                        new String[]{"" + userId},
                        new CursorHandler<List<ServiceChat>>() {
                            @Override
                            public List<ServiceChat> handle(DbCursor cursor) {
                                List<ServiceChat> list = new ArrayList<>();
                                // The column indexes are looked up once, before the loop over the
                                // rows.
                                int ID = cursor.getColumnIndex("s_ID");
                                int MESSAGE = cursor.getColumnIndex("s_MESSAGE");
                                int TYPE = cursor.getColumnIndex("s_TYPE");
                                int UNREADCOUNT = cursor.getColumnIndex("s_UNREADCOUNT");
                                int LASTUPDATE = cursor.getColumnIndex("s_LASTUPDATE");
                                int OPERATOR_ID = cursor.getColumnIndex("s_OPERATORID");

                                int NAME = cursor.getColumnIndex("o_NAME");
                                int IMAGEURL = cursor.getColumnIndex("o_IMAGEURL");

                                // Walks from the first row until the cursor passes the last one;
                                // when there are no rows the returned list is empty.
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    ServiceChat qi = new ServiceChat();
                                    qi.setId(cursor.getInt(ID));
                                    qi.setMessage(cursor.getString(MESSAGE));
                                    qi.setType(cursor.getInt(TYPE));
                                    qi.setUnReadCount(cursor.getInt(UNREADCOUNT));
                                    // LASTUPDATE is stored as text in the pattern yyyy-MM-dd
                                    // HH:mm:ss and is parsed back into a Date.
                                    Date lastupdate = DateUtils.parseDate(cursor.getString(LASTUPDATE), "yyyy-MM-dd HH:mm:ss");
                                    qi.setLastupdate(lastupdate);
                                    int operatorId = cursor.getInt(OPERATOR_ID);
                                    qi.setOperatorId(operatorId);
                                    // the operator columns come from a LEFT JOIN and are only set when an operator is assigned
                                    if (operatorId > 0) {
                                        Operator operator = new Operator();
                                        operator.setId(operatorId);
                                        operator.setName(cursor.getString(NAME));
                                        operator.setImageURL(cursor.getString(IMAGEURL));
                                        qi.setOperator(operator);
                                    }
                                    list.add(qi);
                                    cursor.moveToNext();
                                }
                                // The sort uses ServiceChat's own compareTo, so the order is
                                // whatever that type defines.
                                Collections.sort(list);
                                return list;
                            }
                        }
                );
                return list;
            }
        }.execute();
    }

    /**
     * Requires exactly two parameter keys, taking the token and then the last-update string in
     * that order; any other key count throws IllegalArgumentException.
     */
    private Map<String, String> buildParams(int type, String token, String lastUpdate) {
        String[] parameterKeys = URL.parameterKeys(type);
        if (parameterKeys == null || parameterKeys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + type);
        }
        Map<String, String> params = new HashMap<>();
        params.put(parameterKeys[0], token);
        params.put(parameterKeys[1], lastUpdate);
        return params;
    }

    /**
     * Inserts or updates one chat and its operator; a null chat returns at once. For the operator
     * and then for the chat, an ID lookup decides whether the row exists. When no match is found,
     * or the lookup throws, updateType is set to 2 before saveOrUpdate, while a found row keeps
     * its current updateType. The operator's id is copied into operatorId so that the join in
     * queryChats finds it.
     */
    public static final void saveChat(final ServiceChat qi) {
        if (qi == null) {
            return;
        }
        new DatabaseTask<Void>() {
            @Override
            protected Void onExecute(Database database) throws Exception {
                if (qi.getOperator() != null) {
                    int id = qi.getOperator().getId();
                    qi.setOperatorId(id);
                    boolean find = false;
                    try {
                        find = database.query(
                                "SELECT ID FROM " + Operator.class.getSimpleName() + " WHERE ID = ?",
                                new String[]{"" + id},
                                new CursorHandler<Boolean>() {
                                    @Override
                                    public Boolean handle(DbCursor cursor) {
                                        // The handler reads ID without moving the cursor and
                                        // reports true only when that row's id equals the
                                        // requested id.
                                        int ID = cursor.getColumnIndex("ID");
                                        int dbRecordId = cursor.getInt(ID);
                                        return id == dbRecordId;
                                    }
                                }
                        );
                    } catch (Exception e) {
                        // a failed lookup counts as a missing record
                    }
                    if (!find) {
                        qi.getOperator().setUpdateType(2);
                    }
                    database.saveOrUpdate(qi.getOperator(), new String[]{"id"});
                }

                boolean find = false;
                try {
                    find = database.query(
                            "SELECT ID FROM " + ServiceChat.class.getSimpleName() + " WHERE ID = ?",
                            new String[]{"" + qi.getId()},
                            new CursorHandler<Boolean>() {
                                @Override
                                public Boolean handle(DbCursor cursor) {
                                    int ID = cursor.getColumnIndex("ID");
                                    int dbRecordId = cursor.getInt(ID);
                                    return qi.getId() == dbRecordId;
                                }
                            }
                    );
                } catch (Exception e) {
                    // a failed lookup counts as a missing record
                }

                if (!find) {
                    qi.setUpdateType(2);
                }
                // The chat row is matched on both id and userId, whereas the operator above is
                // matched on id alone.
                database.saveOrUpdate(qi, new String[]{"id", "userId"});
                return null;
            }
        }.execute();
    }

    /**
     * Sums UNREADCOUNT over this user's rows whose count is positive; for example, rows with 3 and
     * 2 give 5. When no user is logged in, it posts a TokenError TaggedPair on the EventBus and
     * returns 0 without querying.
     */
    private static int countUnread(Database database, String tableName) {
        if (!UserStore.isLoggedIn()) {
            EventBus.getInstance().postPair(new TaggedPair("TokenError", true, false));
            return 0;
        }
        String sql = "SELECT UNREADCOUNT FROM " + tableName + " WHERE USERID = ? AND UNREADCOUNT > 0";
        int total = database.query(
                sql,
                new String[]{"" + UserStore.getUser().getId()},
                new CursorHandler<Integer>() {
                    @Override
                    public Integer handle(DbCursor cursor) {
                        int index = cursor.getColumnIndex("UNREADCOUNT");
                        cursor.moveToFirst();
                        int total = 0;
                        while (!cursor.isAfterLast()) {
                            total += cursor.getInt(index);
                            cursor.moveToNext();
                        }
                        return total;
                    }
                }
        );
        return total;
    }

    /**
     * Totals the unread counts in the ServiceChat table. Any exception from the task leaves the
     * result at 0.
     */
    public static final int getUnreadTotal() {
        int total = 0;
        try {
            total = new DatabaseTask<Integer>() {
                @Override
                protected Integer onExecute(Database database) throws Exception {
                    String tableName = ServiceChat.class.getSimpleName();
                    return countUnread(database, tableName);
                }
            }.execute();
        } catch (Exception e) {
            // no count available, report zero
        }

        return total;
    }

    /**
     * The first step emits the token paired with lastUpdate. queryLastUpdate adds the conditions
     * UPDATETYPE=1 and USERID, so only rows marked 1, as server rows are marked further down,
     * decide the timestamp sent to the server.
     */
    public void loadChatList() {
        final NetworkClient client = NetworkClient.getInstance();
        Observable.create(new Observable.OnSubscribe<Pair<String, String>>() {
            @Override
            public void call(Subscriber<? super Pair<String, String>> subscriber) {
                // A logged-out user ends the stream with TOKEN_DISMISS before any database or
                // network work starts.
                if (!UserStore.isLoggedIn()) {
                    subscriber.onError(new ApiException("Token was invalid when start a request!", ErrorCode.TOKEN_DISMISS));
                    return;
                }
                String lastUpdate = client.queryLastUpdate(
                        ServiceChat.class.getSimpleName(),
                        new String[]{"AND UPDATETYPE=? AND USERID=?"},
                        new String[]{"1", "" + UserStore.getUser().getId()}
                );
                Pair<String, String> param = new Pair<>(UserStore.getToken(), lastUpdate);
                subscriber.onNext(param);
                subscriber.onCompleted();
            }
        })
                .flatMap(new Func1<Pair<String, String>, Observable<Pair<Boolean, Pair<String, String>>>>() {
                    @Override
                    public Observable<Pair<Boolean, Pair<String, String>>> call(Pair<String, String> param) {
                        // checkNetwork carries the pair along, so the next step reads the token
                        // and the timestamp from getSecond().
                        return client.checkNetwork(param);
                    }
                })
                .flatMap(new Func1<Pair<Boolean, Pair<String, String>>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Pair<Boolean, Pair<String, String>> param) {
                        return client.postForm(URL.httpInterface(43),
                                buildParams(43, param.getSecond().getFirst(), param.getSecond().getSecond()));
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<List<ServiceChat>>>>() {
                    @Override
                    public Observable<ApiResponse<List<ServiceChat>>> call(final String s) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<List<ServiceChat>>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<List<ServiceChat>>> subscriber) {
                                // The login is checked again after the network reply, because the
                                // user id is needed for the cache queries below.
                                if (!UserStore.isLoggedIn()) {
                                    subscriber.onError(new ApiException("token invalid when get quick inquiry history list from cache!", ErrorCode.TOKEN_DISMISS));
                                    return;
                                }
                                try {
                                    final ApiResponse<List<ServiceChat>> response = ResponseParser.parseList(s, ServiceChat.class);
                                    // Counts this user's cached chats; the count decides which
                                    // list is emitted.
                                    boolean isEmpty = new DatabaseTask<Boolean>() {
                                        @Override
                                        protected Boolean onExecute(Database database) throws Exception {
                                            String sql = "SELECT COUNT(*) AS c FROM SERVICECHAT WHERE USERID=?";
                                            boolean isEmpty = database.query(
                                                    sql,
                                                    new String[]{"" + UserStore.getUser().getId()},
                                                    new CursorHandler<Boolean>() {
                                                        @Override
                                                        public Boolean handle(DbCursor cursor) {
                                                            cursor.moveToFirst();
                                                            int c = cursor.getInt(cursor.getColumnIndex("c"));
                                                            return c == 0;
                                                        }
                                                    }
                                            );
                                            return isEmpty;
                                        }
                                    }.execute();

                                    // with an empty cache the server list is delivered directly
                                    if (isEmpty) {
                                        Collections.sort(response.getData());
                                        subscriber.onNext(response);
                                    }
                                    // Each server chat is tagged with the user id and updateType
                                    // 1. Operators are collected into a map keyed by id, so an
                                    // operator shared by several chats is saved once, and the last
                                    // instance seen wins.
                                    if (response.getData() != null && response.getData().size() > 0) {
                                        final HashMap<Integer, Operator> operatorMap = new HashMap<>();
                                        for (ServiceChat chat : response.getData()) {
                                            Operator operator = chat.getOperator();
                                            if (operator != null) {
                                                operator.setUpdateType(1);
                                                operatorMap.put(operator.getId(), operator);
                                                chat.setOperatorId(operator.getId());
                                            }
                                            chat.setUserId(UserStore.getUser().getId());
                                            chat.setUpdateType(1);
                                        }

                                        new DatabaseTask<Boolean>() {
                                            @Override
                                            protected Boolean onExecute(Database database) throws Exception {
                                                List<Operator> operators = new ArrayList<>();
                                                for (Integer key : operatorMap.keySet()) {
                                                    operators.add(operatorMap.get(key));
                                                }
                                                boolean success1 = database.saveOrUpdateAll(operators, new String[]{"id"});
                                                // Operators are saved before chats; because of the
                                                // &&, the chats are not saved when saving the
                                                // operators returns false.
                                                return success1 && database.saveOrUpdateAll(response.getData(), new String[]{"id"});
                                            }
                                        }.execute();
                                    }
                                    // otherwise the merged list is read back from the cache
                                    if (!isEmpty) {
                                        // With a non-empty cache, the emitted list is read back
                                        // after saving, so it holds the newly merged server rows
                                        // together with the older cached ones.
                                        response.setData(queryChats(UserStore.getUser().getId()));
                                        subscriber.onNext(response);
                                    }
                                    // Each successful path emits exactly one onNext before
                                    // completing.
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
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<ServiceChat>>>() {
                    @Override
                    public ApiResponse<List<ServiceChat>> call(Throwable throwable) {
                        // Converts the error into a code and a message. Either token-invalid code
                        // is rethrown as TOKEN_INVALID, and a missing login as TOKEN_DISMISS, and
                        // both reach BaseCallback's onError. Any other error returns the cached
                        // list with the error's code and message. This step follows observeOn, so
                        // queryChats runs on the main thread here.
                        Pair<Integer, String> errorPair = ErrorHelper.fromThrowable(throwable);
                        if (errorPair.getFirst() == ErrorCode.TOKEN_INVALID.getCode() || errorPair.getFirst() == ErrorCode.TOKEN_INVALID2.getCode()) {
                            throw new ApiException("token invalid when get chat list!", ErrorCode.TOKEN_INVALID);
                        }

                        if (!UserStore.isLoggedIn()) {
                            throw new ApiException("token invalid when get quick inquiry history list from cache!", ErrorCode.TOKEN_DISMISS);
                        }
                        // fall back to the cached list on any other error
                        return new ApiResponse<>(errorPair.getFirst(), errorPair.getSecond(), queryChats(UserStore.getUser().getId()));
                    }
                })
                .subscribe(new BaseCallback<List<ServiceChat>>(43) {
                    @Override
                    public void onResult(int requestType, int code, String message, List<ServiceChat> data) {
                        if (getListener() != null) {
                            // Forwards the code, the message and the server or cached list while a
                            // view is attached.
                            getListener().showChats(code, message, data);
                        }
                    }
                });
    }
}
