/*
 * Sends request 154 through RemoteListPresenter and request 155 through NetworkClient,
 * ResponseParser and an ApiSubscriber, with the server routes set in setUp. Results from either
 * path are added as strings to one list. The test idles the main looper until they arrive, because
 * the work runs on an io thread and returns on the main one.
 */
package com.gardedor.define.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.gardedor.define.bean.ItemBean;
import com.gardedor.define.net.URL;
import com.gardedor.define.presenter.list.ListListener;
import com.gardedor.define.presenter.list.RemoteListPresenter;
import com.quarinix.app.AppTestCase;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.PairListener;
import com.valsafen.apphelp.event.PairSubscription;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import stubserver.StubServer;

/**
 * Requests through NetworkClient to the stand-in server, answers through ResponseParser and
 * ApiSubscriber, as the presenters join them.
 */
public class ResponseDispatchTest extends AppTestCase {

    /**
     * Each loadList sets this before its request; the route for 154 reads it at call time.
     */
    private static StubServer.Handler answer;

    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        server.on(154, call -> answer.handle(call));
        // Echoes the first two posted values joined by "|".
        server.on(155, call -> call.get(0) + "|" + call.get(1));
    }

    private void awaitResults(int count) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. On timeout it returns quietly and the
        // assertion then shows what is missing.
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The cards list of request 154, as the bank card screen loads it. */
    private void loadList(StubServer.Handler handler) throws InterruptedException {
        answer = handler;
        ListListener listener = (code, error, list) -> {
            List<String> names = new ArrayList<>();
            // A null list prints as null but iterates as empty.
            for (ItemBean item : list == null ? new ArrayList<ItemBean>() : list) {
                names.add(item.getId() + " " + item.getName() + " " + item.getPhone());
            }
            results.add(code + " " + error + " " + (list == null ? null : names));
        };
        new RemoteListPresenter(listener).loadList();
        // Waits for one more result than is already present, so several loads in one test each
        // wait for their own answer.
        awaitResults(results.size() + 1);
    }

    @Test
    public void envelopeDataReachesOnResult() throws Exception {
        loadList(call -> JSON.parseArray("[{\"id\":3,\"name\":\"招商银行\",\"phone\":\"95555\"}]"));
        // The empty message between the code and the list gives the two spaces.
        assertEquals("[0  [3 招商银行 95555]]", results.toString());
    }

    @Test
    public void listWithoutErrorMessageIsRead() throws Exception {
        loadList(call -> "{\"errorCode\":0,\"data\":[{\"id\":3,\"name\":\"招商银行\",\"phone\":\"95555\"}]}".getBytes(StandardCharsets.UTF_8));
        // A body with no errorMessage gives a null message rather than an empty one.
        assertEquals("[0 null [3 招商银行 95555]]", results.toString());
    }

    @Test
    public void nullFormValueIsSentEmpty() throws Exception {
        Map<String, String> form = new HashMap<>();
        // The null value is posted as empty text, so the echo reads "|a".
        form.put("k0", null);
        form.put("k1", "a");
        NetworkClient.getInstance().postForm(URL.httpInterface(155), form)
                .flatMap(json -> {
                    try {
                        return Observable.just(ResponseParser.parseString(json));
                    } catch (JSONException e) {
                        return Observable.error(e);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<String>(155) {
                    @Override protected void onTokenInvalid() { }
                    @Override public void onRequestStart(int requestType) { }
                    @Override public void onRequestEnd(int requestType) { }
                    @Override public void onResult(int requestType, int code, String message, String data) {
                        results.add(requestType + " " + code + " " + data);
                    }
                });
        awaitResults(1);
        assertEquals("[155 0 |a]", results.toString());
    }

    @Test
    public void tokenCodesPostTokenErrorAndBadJsonGivesParseFailure() throws Exception {
        PairListener<Boolean, Boolean> tokenListener = (first, second) -> results.add("TokenError " + first + " " + second);
        EventBus.getInstance().registerPair(new PairSubscription<>("TokenError", Boolean.class, Boolean.class, tokenListener));

        // Codes 880 and 11000 both post TokenError with true, true and add no list result.
        loadList(call -> { throw new StubServer.Failure(880, "登录超时"); });
        loadList(call -> { throw new StubServer.Failure(11000, "登录超时"); });
        // A body that is not JSON gives code -4 and a null list.
        loadList(call -> "not json".getBytes(StandardCharsets.UTF_8));

        assertEquals("[TokenError true true, TokenError true true, -4 数据解析失败 null]", results.toString());
        // The bus is shared, so the listener is removed to keep it out of other tests.
        EventBus.getInstance().unregisterPair(tokenListener);
    }
}
