package com.quarinix.app.inquiry;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.bean.OrderList;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ErrorHelper;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.data.db.sqlite.DbCursor;
import com.valsafen.apphelp.data.db.sqlite.DbSession;
import com.valsafen.apphelp.data.db.sqlite.DbTask;
import com.valsafen.apphelp.data.db.sqlite.RowMapper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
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
 * Presenter for the severe inquiry history list (TYPE 1). It syncs with the server, caches the
 * results in the local database and reports the list to SevereListCallback.
 */
public final class InquiryHistoryPresenter extends BasePresenter<SevereListCallback> implements
        SevereListLifecycle {

    private final String tag = InquiryHistoryPresenter.class.getSimpleName();

    public InquiryHistoryPresenter(SevereListCallback listener) {
        super(listener);
    }

    /**
     * Reads the cached TYPE 1 inquiries for one user, newest first, each with its order attached
     * when it has one. Returns an empty list when nothing is cached.
     */
    private List<InquirySevere> loadSevereInquiries(final int userId) {
        return new DbTask<List<InquirySevere>>() {

            @Override
            protected List<InquirySevere> run(DbSession session) throws Exception {
                return query(session);
            }

            protected List<InquirySevere> query(DbSession session) throws Exception {
                // Both tables have columns such as ID, so every column is aliased with an i_ or o_
                // prefix to keep the names apart in the cursor. The LEFT JOIN keeps inquiries that
                // have no matching order. LASTUPDATE is text in "yyyy-MM-dd HH:mm:ss" form, whose
                // zero-padded fields make text order match time order.
                return session.queryList(new StringBuilder(256)
                                .append("SELECT i.ID AS i_ID, i.INQUIRYTEXT AS i_INQUIRYTEXT, i.LASTUPDATE AS i_LASTUPDATE, i.UNREADCOUNT AS i_UNREADCOUNT, i.DOCTORNAME AS i_DOCTORNAME, ")
                                .append("o.ID AS o_ID, o.NAME AS o_NAME, o.EXTID AS o_EXTID, o.STATUS AS o_STATUS, o.ORDERTYPE AS o_ORDERTYPE, o.QUANTITY AS o_QUANTITY, o.TOTALPRICE AS o_TOTALPRICE, o.CREATEDATE AS o_CREATEDATE FROM ")
                                .append(InquirySevere.class.getSimpleName())
                                .append(" i ")
                                .append("LEFT JOIN ")
                                .append(OrderList.class.getSimpleName())
                                .append(" o ")
                                .append("ON i.ORDERID = o.ID ")
                                .append("WHERE i.USERID=? AND i.TYPE=1 ").append("ORDER BY i.LASTUPDATE DESC").toString(),
                        new String[]{userId + ""},
                        new RowMapper<List<InquirySevere>>() {

                            @Override
                            public List<InquirySevere> convert(DbCursor cursor) {
                                // Column indexes are looked up once per query instead of once per
                                // row. They must use the alias names given in the SELECT.
                                int i_ID = cursor.getColumnIndex("i_ID");
                                int i_INQUIRYTEXT = cursor
                                        .getColumnIndex("i_INQUIRYTEXT");
                                int i_LASTUPDATE = cursor
                                        .getColumnIndex("i_LASTUPDATE");
                                int i_UNREADCOUNT = cursor
                                        .getColumnIndex("i_UNREADCOUNT");
                                int i_DOCTORNAME = cursor
                                        .getColumnIndex("i_DOCTORNAME");
                                int o_ID = cursor.getColumnIndex("o_ID");
                                int o_EXTID = cursor.getColumnIndex("o_EXTID");
                                int o_NAME = cursor.getColumnIndex("o_NAME");
                                int o_STATUS = cursor.getColumnIndex("o_STATUS");
                                int o_ORDERTYPE = cursor
                                        .getColumnIndex("o_ORDERTYPE");
                                int o_QUANTITY = cursor
                                        .getColumnIndex("o_QUANTITY");
                                int o_TOTALPRICE = cursor
                                        .getColumnIndex("o_TOTALPRICE");
                                int o_CREATEDATE = cursor
                                        .getColumnIndex("o_CREATEDATE");
                                List<InquirySevere> sl = new ArrayList<>();
                                InquirySevere s;
                                OrderList o;
                                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                    s = new InquirySevere();
                                    s.setUserId(userId);
                                    s.setId(cursor.getInt(i_ID));
                                    s.setInquiryText(cursor
                                            .getString(i_INQUIRYTEXT));
                                    s.setDoctorName(cursor
                                            .getString(i_DOCTORNAME));
                                    s.setType(1);
                                    s.setUnReadCount(cursor
                                            .getInt(i_UNREADCOUNT));
                                    // This pattern has to match the format LASTUPDATE is stored
                                    // in, or parsing fails.
                                    s.setLastupdate(DateUtils.parseDate(
                                            cursor.getString(i_LASTUPDATE),
                                            "yyyy-MM-dd HH:mm:ss"));
                                    // For an inquiry whose join found no order, all o_ columns are
                                    // null. An order is built only when this id is positive.
                                    int orderId = cursor.getInt(o_ID);
                                    s.setOrderId(orderId);
                                    if (orderId > 0) {
                                        o = new OrderList();
                                        o.setId(orderId);
                                        o.setExtId(cursor.getString(o_EXTID));
                                        o.setName(cursor.getString(o_NAME));
                                        o.setStatus(cursor.getInt(o_STATUS));
                                        o.setOrderType(cursor
                                                .getInt(o_ORDERTYPE));
                                        o.setQuantity(cursor
                                                .getInt(o_QUANTITY));
                                        // The price is read as text so BigDecimal keeps the exact
                                        // decimal value. A null TOTALPRICE on a matched order
                                        // would make this constructor throw.
                                        o.setTotalPrice(new BigDecimal(cursor
                                                .getString(o_TOTALPRICE)));
                                        o.setCreatedate(DateUtils.parseDate(cursor.getString(o_CREATEDATE),
                                                "yyyy-MM-dd HH:mm:ss"));
                                        s.setOrder(o);
                                    }
                                    sl.add(s);
                                }
                                return sl;
                            }
                        });
            }

        }.execute();
    }

    /**
     * Builds the form for the request type. Exactly three keys are required, in this order: token,
     * history type, last update time. Any other count fails fast.
     */
    private Map<String, String> buildRequestParams(int requestType, String token, int histroyType, String updateTime) {
        String[] keys = URL.parameterKeys(requestType);
        if (keys == null || keys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + requestType);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        params.put(keys[1], histroyType + "");
        params.put(keys[2], updateTime);
        return params;
    }

    /**
     * Inserts or updates one inquiry and its order in the local cache. It does nothing for a null
     * inquiry or a user id of 0.
     */
    public static final void saveInquiry(final InquirySevere inquiry) {
        if (inquiry == null) return;
        if (inquiry.getUserId() == 0) return;
        new DbTask<Void>() {

            @Override
            protected Void run(DbSession session) throws Exception {
                return query(session);
            }

            protected Void query(DbSession session) throws Exception {
                // The order is saved first, and the inquiry takes the order's id as its ORDERID so
                // the join in loadSevereInquiries finds it again.
                OrderList order = inquiry.getOrder();
                if (order != null) {
                    order.setUserId(inquiry.getUserId());
                    inquiry.setOrderId(order.getId());
                    int id = order.getId();
                    boolean isNewItem;
                    try {
                        // The order counts as new when no row with its ID exists. If the lookup
                        // throws, for example because it finds no row, the order is also treated
                        // as new.
                        isNewItem = !session.queryValue("SELECT ID FROM " + OrderList.class.getSimpleName() + " WHERE ID = ?",
                                new String[]{"" + id},
                                new RowMapper<Boolean>() {

                                    @Override
                                    public Boolean convert(DbCursor cursor) {
                                        int columnIndex = cursor.getColumnIndex("ID");
                                        int columnValue = cursor.getInt(columnIndex);
                                        return id == columnValue;
                                    }
                                });
                    } catch (Exception e) {
                        isNewItem = true;
                    }
                    // UPDATETYPE 2 marks a row as created locally. Existing rows keep whatever
                    // updateType the object already holds.
                    if (isNewItem) {
                        order.setUpdateType(2);
                    }
                    session.save(order, new String[]{"id", "userId"});
                }
                // The same new-or-existing check as for the order, applied to the inquiry row.
                boolean isNewItem;
                try {
                    isNewItem = !session
                            .queryValue(
                                    "SELECT ID FROM " + InquirySevere.class.getSimpleName() + " WHERE ID = ?",
                                    new String[]{"" + inquiry.getId()},
                                    new RowMapper<Boolean>() {

                                        @Override
                                        public Boolean convert(DbCursor cursor) {
                                            int columnIndex = cursor.getColumnIndex("ID");
                                            int columnValue = cursor.getInt(columnIndex);
                                            return inquiry.getId() == columnValue;
                                        }
                                    });
                } catch (Exception e) {
                    isNewItem = true;
                }
                if (isNewItem) {
                    inquiry.setUpdateType(2);
                }
                session.save(inquiry, new String[]{"id", "userId"});
                return null;
            }

        }.execute();
    }

    /**
     * Sums UNREADCOUNT over all of the current user's rows in tableName. Only rows with a positive
     * count are read, so the sum is 0 when there are none.
     */
    private static final int countUnread(DbSession session, String tableName) {
        // Without a login it posts a "TokenError" event and reports 0 instead of querying.
        if (!UserStore.isLoggedIn()) {
            EventBus.getInstance().postPair(new TaggedPair<>("TokenError", true, false));
            return 0;
        }
        return session.queryValue("SELECT UNREADCOUNT FROM " + tableName + " WHERE USERID = ? AND UNREADCOUNT > 0",
                new String[]{"" + UserStore.getUser().getId()},
                new RowMapper<Integer>() {
                    @Override
                    public Integer convert(DbCursor cursor) {
                        int unreadCountColumnIndex = cursor.getColumnIndex("UNREADCOUNT");
                        int unreadCount = 0;
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            unreadCount += cursor.getInt(unreadCountColumnIndex);
                            cursor.moveToNext();
                        }
                        return unreadCount;
                    }
                });
    }

    /**
     * Total unread count for severe inquiries. Any database or mapping failure is reported as 0.
     */
    public static final int getUnreadCount() {
        try {
            return new DbTask<Integer>() {

                @Override
                protected Integer run(DbSession session) throws Exception {
                    return query(session);
                }

                protected Integer query(DbSession session) throws Exception {
                    return countUnread(session, InquirySevere.class.getSimpleName());
                }

            }.execute();
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Pipeline: read token and last update time, check the network, post request 5, then parse,
     * cache and emit. Work runs on the io scheduler and results arrive on the main thread.
     */
    public void refresh() {
        final NetworkClient client = NetworkClient.getInstance();
        Observable.create(new Observable.OnSubscribe<Pair<String, String>>() {

            @Override
            public void call(Subscriber<? super Pair<String, String>> subscriber) {
                if (!UserStore.isLoggedIn()) {
                    subscriber.onError(new ApiException("Token was invalid when start a request!", ErrorCode.TOKEN_DISMISS));
                    return;
                }
                // The values "1", the user id and "1" fill the placeholders in order. This limits
                // the time to this user's TYPE 1 rows with UPDATETYPE 1, the value given below to
                // rows that came from the server.
                String time = client.queryLastUpdate(InquirySevere.class.getSimpleName(),
                        new String[]{"AND UPDATETYPE=? AND USERID=?", "AND TYPE=?"},
                        new String[]{"1", UserStore.getUser().getId() + "", "1"});
                subscriber.onNext(new Pair<>(UserStore.getToken(), time));
            }
        })
                .flatMap(new Func1<Pair<String, String>, Observable<Pair<Boolean, Pair<String, String>>>>() {
                    @Override
                    public Observable<Pair<Boolean, Pair<String, String>>> call(Pair<String, String> tokenAndTime) {
                        return client.checkNetwork(tokenAndTime);
                    }
                })
                .flatMap(new Func1<Pair<Boolean, Pair<String, String>>, Observable<String>>() {

                    @Override
                    public Observable<String> call(Pair<Boolean, Pair<String, String>> networkResult) {
                        // History type 1 matches the TYPE=1 rows this presenter caches. The token
                        // and time come from the pair built at the start.
                        return client.postForm(URL.httpInterface(5), buildRequestParams(5, networkResult.getSecond().getFirst(), 1, networkResult.getSecond().getSecond()));
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<List<InquirySevere>>>>() {

                    @Override
                    public Observable<ApiResponse<List<InquirySevere>>> call(final String response) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<List<InquirySevere>>>() {

                            @Override
                            public void call(Subscriber<? super ApiResponse<List<InquirySevere>>> subscriber) {
                                // The login is checked again because the token may have been
                                // dismissed while the network request was running.
                                if (!UserStore.isLoggedIn()) {
                                    subscriber.onError(new ApiException("token invalid when get quick inquiry history list from cache!", ErrorCode.TOKEN_DISMISS));
                                    return;
                                }
                                try {
                                    final ApiResponse<List<InquirySevere>> apiResponse = ResponseParser.parseList(response, InquirySevere.class);
                                    // true when nothing is cached yet for this user
                                    boolean isInitial = new DbTask<Boolean>() {
                                        @Override
                                        protected Boolean run(DbSession session) throws Exception {
                                            return query(session);
                                        }

                                        protected Boolean query(DbSession session) throws Exception {
                                            return session.queryValue("SELECT COUNT(*) AS c FROM " + InquirySevere.class.getSimpleName() + " WHERE USERID = ? AND TYPE = ?",
                                                    new String[]{UserStore.getUser().getId() + "", "1"},
                                                    new RowMapper<Boolean>() {

                                                        @Override
                                                        public Boolean convert(DbCursor cursor) {
                                                            // COUNT(*) always yields exactly one row.
                                                            cursor.moveToFirst();
                                                            int count = cursor.getInt(cursor.getColumnIndex("c"));
                                                            return count == 0;
                                                        }
                                                    });
                                        }
                                    }.execute();
                                    // On a first load the server list is sorted with
                                    // InquirySevere's own ordering and shown at once, before it is
                                    // written to the cache.
                                    if (isInitial) {
                                        Collections.sort(apiResponse.getData());
                                        subscriber.onNext(apiResponse);
                                    }
                                    if (apiResponse.getData() != null
                                            && apiResponse.getData().size() > 0) {
                                        // Keyed by order id, so an order shared by several
                                        // inquiries is saved once. The last one seen wins.
                                        final HashMap<Integer, OrderList> orderMap = new HashMap<>();
                                        for (InquirySevere i : apiResponse.getData()) {
                                            // Every returned item must be TYPE 1. Otherwise the
                                            // whole batch goes to onError, and the cached list is
                                            // shown in its place.
                                            if (i.getType() != 1) {
                                                throw new IllegalArgumentException("inquiry type error!");
                                            }
                                            OrderList o = i.getOrder();
                                            if (o != null) {
                                                orderMap.put(o.getId(), o);
                                                i.setOrderId(o.getId());
                                                o.setUserId(UserStore.getUser()
                                                        .getId());
                                                o.setUpdateType(2);
                                            }
                                            i.setUserId(UserStore.getUser().getId());
                                            // UPDATETYPE 1 marks rows that came from the server,
                                            // which is the filter used for the last update time.
                                            i.setUpdateType(1);
                                        }
                                        new DbTask<Boolean>() {

                                            @Override
                                            protected Boolean run(DbSession session) throws Exception {
                                                return query(session);
                                            }

                                            protected Boolean query(DbSession session) throws Exception {
                                                List<OrderList> ol = new ArrayList<>();
                                                if (orderMap.size() > 0) {
                                                    for (Integer orderId : orderMap.keySet()) {
                                                        ol.add(orderMap.get(orderId));
                                                    }
                                                }
                                                // Inquiries are saved only if saving the orders
                                                // returned true. This short-circuit keeps the
                                                // ORDERID references pointing at stored orders.
                                                return session.save(ol, new String[]{"id", "userId"}) &&
                                                        session.save(apiResponse.getData(),
                                                                new String[]{"id", "userId"});
                                            }

                                        }.execute();
                                    }
                                    // When a cache already existed, the server response may hold
                                    // only changes. The full list is therefore reloaded from the
                                    // database after the save above, so the response replaces its
                                    // data with the merged cached list.
                                    if (!isInitial) {
                                        apiResponse.setData(loadSevereInquiries(UserStore.getUser().getId()));
                                        subscriber.onNext(apiResponse);
                                    }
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
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<InquirySevere>>>() {

                    // This runs after observeOn, so the cache read below happens on the main
                    // thread.
                    @Override
                    public ApiResponse<List<InquirySevere>> call(Throwable e) {
                        Pair<Integer, String> error = ErrorHelper.fromThrowable(e);
                        // token过期
                        if (error.getFirst() == ErrorCode.TOKEN_INVALID.getCode() ||
                                error.getFirst() == ErrorCode.TOKEN_INVALID2.getCode()) {
                            // Expired-token errors are rethrown rather than replaced by cached
                            // data, so the callback sees them as errors.
                            throw new ApiException("token invalid when get severe inquiry history list!", ErrorCode.TOKEN_INVALID);
                        }
                        if (!UserStore.isLoggedIn()) {
                            throw new ApiException("token invalid when get severe inquiry history list from cache!", ErrorCode.TOKEN_DISMISS);
                        }
                        // Any other failure still shows the cached list, together with the error
                        // code and message.
                        return new ApiResponse<>(error.getFirst(), error.getSecond(), loadSevereInquiries(UserStore.getUser().getId()));
                    }
                })
                .subscribe(new BaseCallback<List<InquirySevere>>(5) {

                    // Request type 5 here matches the request posted above.
                    @Override
                    public void onResult(int requestType, int resultCode, String message, List<InquirySevere> data) {
                        if (getListener() != null) {
                            getListener().onSevereListResult(resultCode, message, data);
                        }
                    }

                });
    }

}
