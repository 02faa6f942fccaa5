/*
 * Loads one page of a table-backed list for a ListView2 through an RxJava chain. It reads the
 * table's last-update flag, passes it to NetworkClient.checkNetwork, posts request 200 with the
 * table name, page and token, and parses the reply into objects of the given class. A row count of
 * the local table decides what the view gets. An empty table yields the parsed server list, and a
 * filled one yields rows read back from local storage after the reply's data is saved. Database
 * and network work runs on the IO scheduler, and view callbacks run on the Android main thread.
 */
package com.gardedor.define.presenter;

import com.valsafen.apphelp.data.db.sqlite.CursorHandler;
import com.valsafen.apphelp.data.db.sqlite.DbAccess;
import com.valsafen.apphelp.data.db.sqlite.DbCursor;
import com.valsafen.apphelp.data.db.sqlite.DbTask;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiSubscriber;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;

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
 * Presenter to query list data. It reads the update flag of the local table and requests the
 * server with it. When the local table is empty it responds the server data directly, otherwise
 * it stores the received data and responds the data kept in local storage to the
 * {@link ListView2}.
 *
 * @see ListView2
 *
 * @param <D> the data type of the list
 */
public final class ListPresenter<D> extends BasePresenter<ListView2<D>> implements ListContract {

    /**
     * Log tag for parse and storage failures in loadListByTable.
     */
    private final String tag = ListPresenter.class.getSimpleName();

    /**
     * Constructor to create the ListPresenter instance with a @param viewer.
     *
     * @param viewer the viewer that the presenter can drive
     */
    public ListPresenter(ListView2<D> viewer) {
        super(viewer);
    }

    /**
     * Reads rows from the table named by the class's upper-cased simple name inside a DbTask. Page
     * 1 selects all rows, and any other page appends "WHERE ID > 0". For a class named Item, page
     * 1 gives "SELECT * FROM ITEM" and page 2 gives "SELECT * FROM ITEM WHERE ID > 0".
     */
    private <D> List<D> queryList(final Class<D> dClazz, final int page) {
        return new DbTask<List<D>>() {

            @Override
            protected List<D> doInTransaction(DbAccess access) throws Exception {
                String sql = "SELECT * FROM " + dClazz.getSimpleName().toUpperCase();
                return access.queryList(1 != page ? (sql + " WHERE ID > 0") : sql, null,
                        dClazz);
            }
        }.execute();
    }

    /**
     * Builds the form body for a request code with exactly three parameter keys, filled in order
     * with the table name, the page as a decimal string and the token. Table "Item", page 3 and
     * token t give {keys[0]: "Item", keys[1]: "3", keys[2]: t}. Any other key count throws
     * IllegalArgumentException. Inside loadListByTable's flatMap, that error ends the chain rather
     * than reaching the caller.
     */
    public static final Map<String, String> buildQueryParams(int requestCode, String table,
                                                             int page, String token) {
        String[] keys = URL.parameterKeys(requestCode);
        if (keys == null || keys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], table);
        params.put(keys[1], page + "");
        params.put(keys[2], token);
        return params;
    }

    /**
     * Retrieve a list of data given a page number.
     *
     * @param page the page number
     * @param dClazz the data type class
     */
    public void loadList(int page, Class<D> dClazz) {
        // The simple name is passed as given; loadListByTable upper-cases it for SQL but sends it
        // unchanged to the server.
        loadListByTable(dClazz.getSimpleName(), page, dClazz);
    }

    /**
     * Retrieve a list of data given a page number.
     *
     * @param table the table name
     * @param page the page number
     * @param dClazz the data type class
     */
    public void loadListByTable(final String table, final int page, final Class<D> dClazz) {
        final NetworkClient client = NetworkClient.getInstance();
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Null condition and arguments read the flag for the whole table, unlike
                // AreaPresenter's per-city lookup.
                String tableUpdatetime = client.queryLastUpdate(table.toUpperCase(),
                        null, null);
                subscriber.onNext(tableUpdatetime);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<String, Observable<Pair<Boolean, String>>>() {

            @Override
            public Observable<Pair<Boolean, String>> call(String localFlag) {
                return client.checkNetwork(localFlag);
            }
        }).flatMap(new Func1<Pair<Boolean, String>, Observable<String>>() {

            @Override
            public Observable<String> call(Pair<Boolean, String> pair) {
                // Code 200 is shared with buildQueryParams and the ApiSubscriber below, so all
                // three must agree.
                return client.postForm(URL.httpInterface(200),
                        buildQueryParams(200, table, page, pair.getSecond()));
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<D>>>>() {

            @Override
            public Observable<ApiResponse<List<D>>> call(final String responseStr) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<D>>>() {

                    @Override
                    public void call(Subscriber<? super ApiResponse<List<D>>> subscriber) {
                        try {
                            final ApiResponse<List<D>> response = ResponseParser.parseList(
                                    responseStr, dClazz);
                            // needUpdate is true when COUNT(*) is 0, meaning the local table has
                            // no rows. It is also true whenever the count query does not return
                            // exactly one row.
                            boolean needUpdate = new DbTask<Boolean>() {

                                @Override
                                protected Boolean doInTransaction(DbAccess access)
                                        throws Exception {
                                    String sql = "SELECT COUNT(*) AS c FROM " + table.toUpperCase
                                            ();
                                    return access.query(sql, null, new CursorHandler<Boolean>() {

                                        @Override
                                        public Boolean handle(DbCursor cursor) {
                                            if (cursor.getCount() == 1) {
                                                cursor.moveToFirst();
                                                return cursor.getInt(cursor.getColumnIndex("c")) == 0;
                                            } else return true;
                                        }
                                    });
                                }
                            }.execute();
                            // With an empty table, the parsed server list goes to the view at
                            // once, before it is saved below.
                            if (needUpdate) subscriber.onNext(response);
                            // Unlike AreaPresenter, saving needs code 0 as well as a non-null
                            // list, so a reply with any other code writes no rows.
                            if (response.getCode() == 0 && response.getData() != null) {
                                new DbTask<Boolean>() {

                                    @Override
                                    protected Boolean doInTransaction(DbAccess access)
                                            throws Exception {
                                        return access.saveAll(response.getData(),
                                                new String[] {"id"});
                                    }
                                }.execute();
                            }
                            // Respond with the data kept in local storage
                            if (!needUpdate) {
                                // With a filled table (c > 0, so needUpdate is false), the view
                                // gets the stored rows instead. They are read after the save, so
                                // they include the new data, and page only picks between the two
                                // queries in queryList.
                                response.setData(queryList(dClazz, page));
                                subscriber.onNext(response);
                            }
                            // Each branch emits exactly one item before completing, so the
                            // subscriber gets one list per reply.
                            subscriber.onCompleted();

                        } catch(JSONException e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        } catch(Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new ApiSubscriber<List<D>>(200) {

              // ListView2 extends StatusListener, so the start of request 200 is reported through
              // onStatus with that request type.
              @Override
              public void onRequestStart(int requestType) {
                  if (ListPresenter.this.getListener() != null)
                      ListPresenter.this.getListener().onStatus(requestType);
              }

              @Override
              public void onResult(int requestType, int code, String msg, List<D> dataList) {
                  // Runs on the main thread and skips delivery when no listener is attached.
                  if (ListPresenter.this.getListener() != null)
                      ListPresenter.this.getListener().onListLoaded(code, msg, dataList);
              }

              @Override
              public void onRequestEnd(int requestType) {
              }

              @Override
              protected void onTokenInvalid() {
              }
          });
    }
}
