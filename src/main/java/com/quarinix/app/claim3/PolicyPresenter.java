/*
 * Runs one claim search request as an RxJava chain and reports it to a ProductDetailCallback held
 * by BasePresenter. The chain checks the network, refuses to post when no user token is stored,
 * builds form parameters from eight search arguments, posts them, and parses the body into an
 * ApiResponse of Claim. Start and result events are delivered on the Android main thread. Request
 * type 37 is used for the URL, the parameter keys and the subscriber alike, so those three must
 * stay in step.
 */
package com.quarinix.app.claim3;

import com.gardedor.define.bean.Claim;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.gardedor.define.base2.BasePresenter;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PolicyPresenter extends BasePresenter<ProductDetailCallback> implements PolicyContract {

	private final String tag = PolicyPresenter.class.getSimpleName();

	public PolicyPresenter(ProductDetailCallback listener) {
		super(listener);
	}

	/**
	 * Everything upstream of observeOn runs on the io scheduler, so the network work and parsing
	 * stay off the main thread; subscribing at the end is what starts the request.
	 */
	public void requestPolicies(final int searchType, final int pageNo, final int category, final int medical, final int year, final int month, final String keyword, final int sortType) {
		final NetworkClient client = NetworkClient.getInstance();
		client.checkNetworkObservable()
				.flatMap(new Func1<Boolean, Observable<String>>() {
					@Override
					public Observable<String> call(Boolean aBoolean) {
						// checks the token
						if (!UserStore.isLoggedIn()) {
							// RxJava catches this throw inside flatMap and passes it to the
							// subscriber as an error, so no post is made without a token.
							throw new ApiException("token invalid when start a request", ErrorCode.TOKEN_DISMISS);
						}
						String url = URL.httpInterface(37);
						Map<String, String> params = buildParams(37, UserStore.getToken(), searchType, pageNo, category, medical, year, month, keyword, sortType);
						return client.postForm(url, params);
					}
				})
				.flatMap(new Func1<String, Observable<ApiResponse<Claim>>>() {
					@Override
					public Observable<ApiResponse<Claim>> call(final String response) {
						return Observable.create(new Observable.OnSubscribe<ApiResponse<Claim>>() {
							@Override
							public void call(Subscriber<? super ApiResponse<Claim>> subscriber) {
								try {
									// Wrapping the parse in Observable.create emits exactly one
									// response followed by completion, or an error if parsing
									// throws.
									ApiResponse<Claim> apiResponse = ResponseParser.parseWithData(response, Claim.class);
									subscriber.onNext(apiResponse);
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
				.subscribe(new BaseCallback<Claim>(37) {

					// Runs the base start hook, then reports the request type to the listener as a
					// status change; the null check covers a missing listener.
					@Override
					public void onRequestStart(int requestType) {
						super.onRequestStart(requestType);
						if (getListener() != null) {
							getListener().onStatus(requestType);
						}
					}

					// Passes the result code, message and parsed claim straight to onDetailLoaded.
					@Override
					public void onResult(int requestType, int resultCode, String message, Claim claim) {
						if (getListener() != null) {
							getListener().onDetailLoaded(resultCode, message, claim);
						}
					}
				});
	}

	/**
	 * Needs exactly eight parameter keys for the request type, else throws
	 * IllegalArgumentException; values become strings by concatenating with an empty string.
	 */
	private Map<String, String> buildParams(int requestType, String token, int searchType, int pageNo, int category, int medical, int year, int month, String keyword, int sortType) {
		String[] keys = URL.parameterKeys(requestType);
		if (keys == null || keys.length != 8) {
			throw new IllegalArgumentException("Error param keys of request " + requestType);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(keys[0], token);
		params.put(keys[1], pageNo + "");
		// the third key is only sent for search type 62
		if (62 == searchType) {
			params.put(keys[2], category + "");
		}
		// With searchType 62 the map holds eight entries; with any other type keys[2] is skipped
		// and it holds seven, provided the keys are distinct.
		params.put(keys[3], medical + "");
		params.put(keys[4], year + "");
		params.put(keys[5], month + "");
		// A null keyword becomes the text "null" through this concatenation.
		params.put(keys[6], keyword + "");
		params.put(keys[7], sortType + "");
		return params;
	}
}
