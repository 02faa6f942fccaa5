/*
 * Builds form parameters for two insurance order requests, interface 32 for a quote and interface
 * 33 for an application, posts them through NetworkClient, and parses the reply text into an
 * ApiResponse for the StatusCallback listener. Each public method runs one RxJava chain. The chain
 * does a network check, then a login check that either posts the form or throws ApiException with
 * TOKEN_DISMISS, then parses on the io scheduler and delivers on the Android main thread through a
 * BaseCallback tagged with the same request id. Parse failures are logged under tag and passed on
 * through onError. The listener is fetched with getListener() at delivery time and skipped when
 * null.
 */
package com.quarinix.app.callback;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.OrderSummary;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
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

public final class InsuranceOrderPresenter extends BasePresenter<StatusCallback> implements PlainCallback{

	/**
	 * Log tag used by both parse steps when they report an exception.
	 */
	private final String tag=InsuranceOrderPresenter.class.getSimpleName();

	public InsuranceOrderPresenter(StatusCallback listener) {
		super(listener);
	}

	/**
	 * Maps the eight parameter names from URL.parameterKeys(requestId) to values by position. The
	 * key table must have exactly eight entries, or IllegalArgumentException is thrown before
	 * anything is posted. Int values become decimal strings, so productId 12 is sent as "12".
	 */
	private Map<String,String> buildQuoteParams(int requestId,String token,int productId,int coverId,int bmdId,int period,String apply,int rid){
		String[] keys= URL.parameterKeys(requestId);
		if(keys==null || keys.length!=8){
			throw new IllegalArgumentException("Error param keys of request "+requestId);
		}
		Map<String,String> infos=new HashMap<>();
		infos.put(keys[0], token);
		infos.put(keys[1], productId+"");
		infos.put(keys[2], coverId+"");
		infos.put(keys[3], bmdId+"");
		infos.put(keys[4], period+"");
		infos.put(keys[5], apply);
		infos.put(keys[6], rid+"");
		// The eighth key always carries the constant "1".
		infos.put(keys[7], "1");
		return infos;
	}

	/**
	 * The first eight keys follow the same layout as buildQuoteParams, with paid at index 8 and
	 * remark at index 9. It needs exactly ten keys.
	 */
	private Map<String,String> buildApplyParams(int requestId,String token,int productId,int coverId,int bmdId,int period,String apply,int paid,int rid,String remark){
		String[] keys=URL.parameterKeys(requestId);
		if(keys==null || keys.length!=10){
			throw new IllegalArgumentException("Error param keys of request "+requestId);
		}
		Map<String,String> infos=new HashMap<>();
		infos.put(keys[0], token);
		infos.put(keys[1], productId+"");
		infos.put(keys[2], coverId+"");
		infos.put(keys[3], bmdId+"");
		infos.put(keys[4], period+"");
		infos.put(keys[5], apply);
		infos.put(keys[6], rid+"");
		infos.put(keys[7], "1");
		infos.put(keys[8], paid+"");
		infos.put(keys[9], remark);
		return infos;
	}

	/**
	 * Posts the quote request (interface 32), reports onStatus when the request starts, and
	 * reports the parsed OrderSummary through the listener's onResult.
	 */
	public void loadQuote(final int productId,final int coverageId,final int payTypeId,final int peroidTypeId,final String applyDated,final int relationId){
		final NetworkClient client=NetworkClient.getInstance();
		client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
			@Override
			public Observable<String> call(Boolean isLogin) {
				// The Boolean from the network check is not read, so login state alone decides.
				// Throwing here ends the chain with an error and nothing is posted.
				if(UserStore.isLoggedIn()){
					return client.postForm(
							URL.httpInterface(32),
							buildQuoteParams(32, UserStore.getToken(), productId, coverageId, payTypeId, peroidTypeId, applyDated, relationId)
					);
				}else{
					throw new ApiException(
							"token invalid when start a request",
							ErrorCode.TOKEN_DISMISS
					);
				}
			}
		}).flatMap(new Func1<String, Observable<ApiResponse<OrderSummary>>>() {
			@Override
			public Observable<ApiResponse<OrderSummary>> call(final String response) {
				return Observable.create(new Observable.OnSubscribe<ApiResponse<OrderSummary>>() {
					@Override
					public void call(Subscriber<? super ApiResponse<OrderSummary>> subscriber) {
						try{
							// parseWithData maps the body into OrderSummary. Any exception goes to
							// onError instead of escaping the OnSubscribe.
							ApiResponse<OrderSummary> apiResponse= ResponseParser.parseWithData(response, OrderSummary.class);
							subscriber.onNext(apiResponse);
							subscriber.onCompleted();
						}catch(JSONException err){
							Logger.logError(tag,err);
							subscriber.onError(err);
						}catch(Exception e){
							Logger.logError(tag,e);
							subscriber.onError(e);
						}
					}
				});
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<OrderSummary>(32) {
			// Runs the BaseCallback behaviour first, then forwards the request type to the
			// listener's onStatus.
			@Override
			public void onRequestStart(int requestType) {
				super.onRequestStart(requestType);
				if(getListener()!=null){
					getListener().onStatus(requestType);
				}
			}

			@Override
			public void onResult(int request,int code, String desc, OrderSummary summary) {
				if(getListener()!=null){
					getListener().onResult(code,desc,summary);
				}
			}
		});
	}

	/**
	 * Posts the application (interface 33). By argument order, ownerId fills buildApplyParams'
	 * paid slot (keys[8]) and relationId fills its rid slot (keys[6]).
	 */
	public void submitApplication(final int productId,final int coverageId,final int payTypeId,final int peroidTypeId,final String applyDated,final int ownerId,final int relationId,final String remark){
		final NetworkClient client=NetworkClient.getInstance();
		client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
			@Override
			public Observable<String> call(Boolean isLogin) {
				if(UserStore.isLoggedIn()){
					return client.postForm(
							URL.httpInterface(33),
							buildApplyParams(33, UserStore.getToken(), productId, coverageId, payTypeId, peroidTypeId, applyDated, ownerId, relationId, remark)
					);
				}else{
					throw new ApiException(
							"token invalid when start a request",
							ErrorCode.TOKEN_DISMISS
					);
				}
			}
		}).flatMap(new Func1<String, Observable<ApiResponse<Void>>>() {
			@Override
			public Observable<ApiResponse<Void>> call(final String response) {
				return Observable.create(new Observable.OnSubscribe<ApiResponse<Void>>() {
					@Override
					public void call(Subscriber<? super ApiResponse<Void>> subscriber) {
						try{
							// parseEmpty yields an ApiResponse<Void>, so only the status fields
							// reach the callback.
							subscriber.onNext(ResponseParser.parseEmpty(response));
							subscriber.onCompleted();
						}catch(JSONException err){
							Logger.logError(tag,err);
							subscriber.onError(err);
						}catch(Exception e){
							Logger.logError(tag,e);
							subscriber.onError(e);
						}
					}
				});
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<Void>(33) {
			@Override
			public void onRequestStart(int requestType) {
				super.onRequestStart(requestType);
				if(getListener()!=null){
					getListener().onStatus(requestType);
				}
			}

			// The outcome goes to the listener's onError with code and message, with no branching
			// on the code, and no data is passed.
			@Override
			public void onResult(int request,int code, String message, Void data) {
				if(getListener()!=null){
					getListener().onError(code,message);
				}
			}
		});
	}
}
