/*
 * Loads the signed-in user's quick-inquiry list for a QuickListCallback listener and keeps a local
 * SQLite copy of it, together with each inquiry's doctor and partner. loadQuickInquiries runs an
 * Rx chain on an IO thread. It reads the last sync time from the cache, posts it with the token to
 * request 5, parses and stores the reply, then emits either the server list or the merged cache
 * list on the main thread. queryQuickInquiries rebuilds objects from the joined tables.
 * saveQuickInquiry and getUnreadCount are static helpers over the same tables. Every database step
 * runs inside a DbTransaction, and every network step first checks UserStore.isLoggedIn.
 */
package com.quarinix.app.inquiry;

import com.gardedor.define.bean.Doctor;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.Partner;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ErrorHelper;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.data.db.sqlite.CursorHandler;
import com.valsafen.apphelp.data.db.sqlite.Database;
import com.valsafen.apphelp.data.db.sqlite.DbCursor;
import com.valsafen.apphelp.data.db.sqlite.DbTransaction;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;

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
 * The listener handed to the constructor is held by BasePresenter and read back through
 * getListener, so it may be null by the time results arrive.
 */
public final class QuickInquiryPresenter2 extends BasePresenter<QuickListCallback> implements QuickListLifecycle {

    /**
     * Used as the log tag when a parse or save error is logged in loadQuickInquiries.
     */
    private final String tag = QuickInquiryPresenter2.class.getSimpleName();

    public QuickInquiryPresenter2(QuickListCallback listener) {
        super(listener);
    }

    /**
     * Returns the cached quick inquiries of type 0 for the user, newest LASTUPDATE first, each
     * with its doctor and that doctor's partner attached when present. Runs synchronously inside
     * its own DbTransaction, so callers must be off the main thread.
     */
    private List<InquiryQuick> queryQuickInquiries(final int userId) {
        return new DbTransaction<List<InquiryQuick>>() {

            @Override
            protected List<InquiryQuick> execute(Database database) throws Exception {
                // The inner query aliases every inquiry and doctor column with an i_ or d_ prefix
                // and exposes the doctor's PARTNERID as p_ID. The outer LEFT JOIN on PARTNER then
                // fills the p_ columns. Both joins are LEFT, so an inquiry with no doctor, or a
                // doctor with no partner, still yields a row.
                return database.queryAll("SELECT i_ID, i_INQUIRYTEXT, i_LASTUPDATE, i_STATUS, i_UNREADCOUNT, "
                                + "d_ID, d_NAME, d_TITLE, d_IMGURL, d_PARTNERDOCTORID, "
                                + "p.ID as p_ID, p.PARTNERTYPE as p_PARTNERTYPE, p.EXTID as p_EXTID, p.NAME as p_NAME "
                                + "FROM (SELECT i.ID AS i_ID, i.INQUIRYTEXT AS i_INQUIRYTEXT, "
                                + "i.LASTUPDATE AS i_LASTUPDATE, i.USERID AS i_USERID, "
                                + "i.TYPE AS i_TYPE, i.STATUS AS i_STATUS, i.UNREADCOUNT AS i_UNREADCOUNT, "
                                + "d.ID AS d_ID, d.NAME AS d_NAME, d.TITLE AS d_TITLE, "
                                + "d.IMGURL AS d_IMGURL, d.PARTNERDOCTORID AS d_PARTNERDOCTORID, d.PARTNERID AS p_ID "
                                + "FROM INQUIRYQUICK i LEFT JOIN DOCTOR d ON i.DOCTORID=d.ID WHERE i.USERID=? AND i.TYPE=0 ) ii "
                                + "LEFT JOIN PARTNER p ON ii.p_ID=p.ID "
                                + "ORDER BY ii.i_LASTUPDATE DESC ",
                        new String[]{"" + userId},
                        new CursorHandler<List<InquiryQuick>>() {

                            @Override
                            public List<InquiryQuick> read(DbCursor cursor) {
                                List<InquiryQuick> list = new ArrayList<>();
                                // Column indexes are looked up once by their aliased names before
                                // the loop; they must match the AS names in the SQL above.
                                int i_id = cursor.getColumnIndex("i_ID");
                                int i_inquirytext = cursor.getColumnIndex("i_INQUIRYTEXT");
                                int i_status = cursor.getColumnIndex("i_STATUS");
                                int i_unreadcount = cursor.getColumnIndex("i_UNREADCOUNT");
                                int i_lastupdate = cursor.getColumnIndex("i_LASTUPDATE");
                                int d_id = cursor.getColumnIndex("d_ID");
                                int d_name = cursor.getColumnIndex("d_NAME");
                                int d_title = cursor.getColumnIndex("d_TITLE");
                                int d_imgurl = cursor.getColumnIndex("d_IMGURL");
                                int d_partnerdoctorid = cursor.getColumnIndex("d_PARTNERDOCTORID");
                                int p_id = cursor.getColumnIndex("p_ID");
                                int p_partnertype = cursor.getColumnIndex("p_PARTNERTYPE");
                                int p_extid = cursor.getColumnIndex("p_EXTID");
                                int p_name = cursor.getColumnIndex("p_NAME");
                                // Walks every row from first to past-last; for an empty result the
                                // list comes back empty rather than null.
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    InquiryQuick inquiryQuick = new InquiryQuick();
                                    inquiryQuick.setUserId(userId);
                                    inquiryQuick.setId(cursor.getInt(i_id));
                                    inquiryQuick.setInquiryText(cursor.getString(i_inquirytext));
                                    // TYPE is not read from the cursor; the WHERE clause already
                                    // limits rows to type 0.
                                    inquiryQuick.setType(0);
                                    inquiryQuick.setUnReadCount(cursor.getInt(i_unreadcount));
                                    inquiryQuick.setStatus(cursor.getString(i_status));
                                    // LASTUPDATE is stored as text and parsed with the pattern
                                    // yyyy-MM-dd HH:mm:ss, so rows written in another format will
                                    // not parse the same way.
                                    inquiryQuick.setLastupdate(DateUtils.parseDate(cursor.getString(i_lastupdate), "yyyy-MM-dd HH:mm:ss"));
                                    int _d_id = cursor.getInt(d_id);
                                    // Only a positive doctor id builds a Doctor; otherwise the
                                    // inquiry is returned with no doctor set.
                                    if (_d_id > 0) {
                                        Doctor doctor = new Doctor();
                                        doctor.setId(_d_id);
                                        doctor.setName(cursor.getString(d_name));
                                        doctor.setTitle(cursor.getString(d_title));
                                        doctor.setImgurl(cursor.getString(d_imgurl));
                                        doctor.setPartnerDoctorId(cursor.getString(d_partnerdoctorid));
                                        // The partner id comes from the doctor's PARTNERID column
                                        // via the p_ID alias. A Partner object is built only when
                                        // that id is positive.
                                        int _p_id = cursor.getInt(p_id);
                                        if (_p_id > 0) {
                                            Partner partner = new Partner();
                                            partner.setId(_p_id);
                                            partner.setPartnerType(cursor.getInt(p_partnertype));
                                            partner.setExtId(cursor.getString(p_extid));
                                            partner.setName(cursor.getString(p_name));
                                            doctor.setPartner(partner);
                                        }
                                        // partnerId is copied onto the doctor even when no Partner
                                        // was built, so it may hold a non-positive value.
                                        doctor.setPartnerId(_p_id);
                                        inquiryQuick.setDoctor(doctor);
                                    }
                                    list.add(inquiryQuick);
                                    cursor.moveToNext();
                                }
                                return list;
                            }
                        });
            }
        }.run();
    }

    /**
     * Builds the form fields for a request type from the three keys that URL.parameterKeys gives
     * for it, in the order token, user id, extra text. For example, userid 0 is sent as the string
     * "0".
     */
    private Map<String, String> buildRequestParams(int type, String token, int userid, String altext) {
        String[] keys = URL.parameterKeys(type);
        // Any key set other than exactly three entries is rejected before a request is made, since
        // the three puts below index keys 0 to 2.
        if (keys == null || keys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + type);
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(keys[0], token);
        paramsMap.put(keys[1], userid + "");
        paramsMap.put(keys[2], altext);
        return paramsMap;
    }

    /**
     * Writes one inquiry, plus its doctor and the doctor's partner, into the cache in a single
     * transaction. A null inquiry is ignored. Each record missing from its table is marked with
     * update type 2 before saving.
     */
    public static void saveQuickInquiry(final InquiryQuick inquiry) {
        if (inquiry == null) return;
        new DbTransaction<Void>() {
            @Override
            protected Void execute(Database database) throws Exception {
                // Foreign keys are copied from the nested objects first, so the stored DOCTORID
                // and PARTNERID match the objects saved below.
                Doctor d = inquiry.getDoctor();
                Partner p = null;
                if (d != null) {
                    inquiry.setDoctorId(d.getId());
                    p = d.getPartner();
                    if (p != null) {
                        d.setPartnerId(p.getId());
                    }
                }
                if (d != null) {
                    final int id = d.getId();
                    boolean exist;
                    try {
                        // Existence is decided by the cursor handler comparing the stored ID with
                        // the doctor's id. Any exception from the query is treated as "not
                        // present".
                        exist = database.query("SELECT ID FROM " + Doctor.class.getSimpleName() + " WHERE ID = ?", new String[]{id + ""},
                                new CursorHandler<Boolean>() {
                                    @Override
                                    public Boolean read(DbCursor cursor) {
                                        int idIndex = cursor.getColumnIndex("ID");
                                        int _id = cursor.getInt(idIndex);
                                        return id == _id;
                                    }
                                });
                    } catch (Exception _e) {
                        exist = false;
                    }
                    if (!exist) {
                        // Update type 2 marks a record that was not already in the table. Records
                        // already present keep whatever update type they carry.
                        d.setUpdateType(2);
                    }
                    // Saved with "id" as the key column, after the existence check, so the marker
                    // set above is part of what is written.
                    database.save(d, new String[]{"id"});
                }
                // The partner is handled the same way as the doctor. It is only reached when the
                // doctor and its partner are both non-null.
                if (p != null) {
                    final int id = p.getId();
                    boolean exist;
                    try {
                        exist = database.query("SELECT ID FROM " + Partner.class.getSimpleName() + " WHERE ID = ?", new String[]{id + ""},
                                new CursorHandler<Boolean>() {
                                    @Override
                                    public Boolean read(DbCursor cursor) {
                                        int idIndex = cursor.getColumnIndex("ID");
                                        int _id = cursor.getInt(idIndex);
                                        return id == _id;
                                    }
                                });
                    } catch (Exception _e) {
                        exist = false;
                    }
                    if (!exist) {
                        p.setUpdateType(2);
                    }
                    database.save(p, new String[]{"id"});
                }
                boolean exist;
                try {
                    // The inquiry itself is checked last, after its doctor and partner are
                    // written.
                    exist = database.query("SELECT ID FROM " + InquiryQuick.class.getSimpleName() + " WHERE ID = ?", new String[]{inquiry.getId() + ""},
                            new CursorHandler<Boolean>() {
                                @Override
                                public Boolean read(DbCursor cursor) {
                                    int idIndex = cursor.getColumnIndex("ID");
                                    int id = cursor.getInt(idIndex);
                                    return inquiry.getId() == id;
                                }
                            });
                } catch (Exception _e) {
                    exist = false;
                }
                if (!exist) {
                    inquiry.setUpdateType(2);
                }
                // The inquiry is keyed on both id and userId, unlike doctor and partner which use
                // id alone.
                database.save(inquiry, new String[]{"id", "userId"});
                return null;
            }
        }.run();
    }

    // Sums the unread counts of the current user; posts a token error and returns 0 when nobody is logged in.
    private static int countUnread(Database database, String table) {
        if (!UserStore.isLoggedIn()) {
            EventBus.getInstance().postPair(new TaggedPair("TokenError", true, false));
            return 0;
        }
        return database.query("SELECT UNREADCOUNT FROM " + table + " WHERE USERID = ? AND UNREADCOUNT > 0",
                new String[]{UserStore.getUser().getId() + ""},
                new CursorHandler<Integer>() {
                    @Override
                    public Integer read(DbCursor cursor) {
                        int unreadIndex = cursor.getColumnIndex("UNREADCOUNT");
                        int count = 0;
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            count += cursor.getInt(unreadIndex);
                            cursor.moveToNext();
                        }
                        return count;
                    }
                });
    }

    /**
     * Returns the total unread count of the current user's quick inquiries from the cache. It
     * yields 0 when nobody is logged in, when nothing is unread, or when the transaction throws.
     */
    public static int getUnreadCount() {
        try {
            return new DbTransaction<Integer>() {
                @Override
                protected Integer execute(Database database) throws Exception {
                    return countUnread(database, InquiryQuick.class.getSimpleName());
                }
            }.run();
        } catch (Exception e) {
            // any failure counts as no unread messages
        }
        return 0;
    }

    /**
     * Results reach the listener through onQuickListResult with the response code, message and
     * list. On failures other than token errors, the list falls back to the cache.
     */
    public void loadQuickInquiries() {
        final NetworkClient client = NetworkClient.getInstance();
        Observable.create(new Observable.OnSubscribe<Pair<String, String>>() {
            @Override
            public void call(Subscriber<? super Pair<String, String>> subscriber) {
                // A missing login ends the chain with TOKEN_DISMISS before any database or network
                // work.
                if (!UserStore.isLoggedIn()) {
                    subscriber.onError(new ApiException("Token was invalid when start a request!", ErrorCode.TOKEN_DISMISS));
                    return;
                }
                // The last-update time is taken only from rows with UPDATETYPE 1, the
                // server-synced marker set below, for this user and type 0.
                String updateTime = client.queryLastUpdate(
                        InquiryQuick.class.getSimpleName(),
                        new String[]{"AND UPDATETYPE=?", "AND USERID=?", "AND TYPE=?"},
                        new String[]{"1", "" + UserStore.getUser().getId(), "0"});
                // The token and the update time travel together as one Pair through the following
                // steps.
                subscriber.onNext(new Pair<String, String>(UserStore.getToken(), updateTime));
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Pair<String, String>, Observable<Pair<Boolean, Pair<String, String>>>>() {
            @Override
            public Observable<Pair<Boolean, Pair<String, String>>> call(Pair<String, String> infoPair) {
                // checkNetwork wraps the pair with a Boolean; only the inner pair is used by the
                // next step.
                return client.checkNetwork(infoPair);
            }
        }).flatMap(new Func1<Pair<Boolean, Pair<String, String>>, Observable<String>>() {
            @Override
            public Observable<String> call(Pair<Boolean, Pair<String, String>> booleanPairPair) {
                // Request 5 is sent with the token, a user id of 0 and the last-update time as its
                // three fields.
                Map<String, String> params = buildRequestParams(5,
                        booleanPairPair.getSecond().getFirst(),
                        0,
                        booleanPairPair.getSecond().getSecond());
                return client.postForm(URL.httpInterface(5), params);
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<InquiryQuick>>>>() {
            @Override
            public Observable<ApiResponse<List<InquiryQuick>>> call(final String json) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<InquiryQuick>>>() {

                    @Override
                    public void call(Subscriber<? super ApiResponse<List<InquiryQuick>>> subscriber) {
                        // Login is checked again because the user may have signed out while the
                        // request was in flight.
                        if (!UserStore.isLoggedIn()) {
                            subscriber.onError(new ApiException("token invalid when get quick inquiry history list from cache!",
                                    ErrorCode.TOKEN_DISMISS));
                            return;
                        }
                        Exception error = null;
                        try {
                            // Parsing errors are caught below, logged with the tag and passed on
                            // as onError.
                            final ApiResponse<List<InquiryQuick>> response = ResponseParser.parseList(json, InquiryQuick.class);
                            // true when nothing is cached yet for this user, so the server list is emitted directly
                            boolean okToCache = new DbTransaction<Boolean>() {
                                @Override
                                protected Boolean execute(Database database) throws Exception {
                                    return database.query("SELECT COUNT(*) AS c FROM " + InquiryQuick.class.getSimpleName()
                                                    + " WHERE USERID = ? AND TYPE = ?",
                                            new String[]{UserStore.getUser().getId() + "", "0"},
                                            new CursorHandler<Boolean>() {
                                                @Override
                                                public Boolean read(DbCursor cursor) {
                                                    cursor.moveToFirst();
                                                    return cursor.getInt(cursor.getColumnIndex("c")) == 0;
                                                }
                                            });
                                }
                            }.run();
                            // On a first load the server list is sorted by InquiryQuick's own
                            // ordering and emitted before it is written to disk.
                            if (okToCache) {
                                if (response.getData() != null) Collections.sort(response.getData());
                                subscriber.onNext(response);
                            }
                            // An empty or null data list skips all writes, but the response is
                            // still emitted by one of the two branches.
                            if (response.getData() != null && response.getData().size() > 0) {
                                // Doctors and partners are collected in maps keyed by id, so
                                // shared records are saved once. For example, two inquiries with
                                // doctor 7 store one doctor, and the later entry replaces the
                                // earlier.
                                final Map<Integer, Doctor> doctors = new HashMap<>();
                                final Map<Integer, Partner> partners = new HashMap<>();
                                for (InquiryQuick i : response.getData()) {
                                    // Any inquiry not of type 0 aborts the whole batch before
                                    // anything is saved, and the chain ends with onError.
                                    if (i.getType() != 0) {
                                        throw new IllegalArgumentException("inquiry type error!");
                                    }
                                    Doctor doctor = i.getDoctor();
                                    if (doctor != null) {
                                        doctors.put(doctor.getId(), doctor);
                                        i.setDoctorId(doctor.getId());
                                        if (doctor.getPartner() != null) {
                                            partners.put(doctor.getPartner().getId(), doctor.getPartner());
                                            // Update type 1 marks records as synced from the
                                            // server; the last-update query above reads only
                                            // these.
                                            doctor.getPartner().setUpdateType(1);
                                            doctor.setPartnerId(doctor.getPartner().getId());
                                        }
                                        doctor.setUpdateType(1);
                                    }
                                    // The server reply is not relied on for the owner; each
                                    // inquiry is stamped with the current user's id so the cache
                                    // query can find it.
                                    i.setUserId(UserStore.getUser().getId());
                                    i.setUpdateType(1);
                                }
                                // Doctors and partners are written before the inquiries that refer
                                // to them, all in one transaction.
                                new DbTransaction<Boolean>() {
                                    @Override
                                    protected Boolean execute(Database database) throws Exception {
                                        List<Doctor> ds = new ArrayList<>();
                                        if (doctors.size() > 0) {
                                            for (Integer i : doctors.keySet()) {
                                                ds.add(doctors.get(i));
                                            }
                                        }
                                        List<Partner> ps = new ArrayList<>();
                                        if (partners.size() > 0) {
                                            for (Integer i : partners.keySet()) {
                                                ps.add(partners.get(i));
                                            }
                                        }
                                        // The && chain stops at the first saveAll that returns
                                        // false, and the returned Boolean is not checked.
                                        return database.saveAll(ds, new String[]{"id"}) && database.saveAll(ps, new String[]{"id"})
                                                && database.saveAll(response.getData(), new String[]{"id", "userId"});
                                    }
                                }.run();
                            }
                            // When a cache already existed, the emitted list is re-read from the
                            // database. It then includes the rows just saved merged with older
                            // ones, instead of the server page alone.
                            if (!okToCache) {
                                response.setData(queryQuickInquiries(UserStore.getUser().getId()));
                                subscriber.onNext(response);
                            }
                            // Exactly one onNext is sent per successful run, from either the
                            // first-load branch or the cache branch.
                            subscriber.onCompleted();
                            return;
                        } catch (JSONException e) {
                            error = e;
                        } catch (Exception e) {
                            error = e;
                        }
                        Logger.logError(tag, error);
                        subscriber.onError(error);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<InquiryQuick>>>() {
                    @Override
                    public ApiResponse<List<InquiryQuick>> call(Throwable throwable) {
                        // The throwable is turned into an error code and message pair by
                        // ErrorHelper.
                        Pair<Integer, String> i = ErrorHelper.fromThrowable(throwable);
                        // Both token-invalid codes are rethrown as TOKEN_INVALID, so they reach
                        // the subscriber as an error instead of being replaced by cached data.
                        if (i.getFirst() == ErrorCode.TOKEN_INVALID.getCode() || i.getFirst() == ErrorCode.TOKEN_INVALID2.getCode()) {
                            throw new ApiException("", ErrorCode.TOKEN_INVALID);
                        } else if (!UserStore.isLoggedIn()) {
                            throw new ApiException("token invalid when get quick inquiry history list from cache!",
                                    ErrorCode.TOKEN_DISMISS);
                        } else {
                            // Any other failure still yields a response: the error code and
                            // message are kept and the data is the cached list, so the listener
                            // can show stale entries.
                            return new ApiResponse<>(i.getFirst(), i.getSecond(), queryQuickInquiries(UserStore.getUser().getId()));
                        }
                    }
                }).subscribe(
                new BaseCallback<List<InquiryQuick>>(5) {

                    @Override
                    public void onResult(int reqId, int code, String msg, List<InquiryQuick> data) {
                        // The listener may have been cleared while the request ran, so results are
                        // dropped when it is null.
                        if (getListener() != null) {
                            getListener().onQuickListResult(code, msg, data);
                        }
                    }
                }
        );
    }

}
