/*
 * Posts a product update through request 18, sending the token, the product id and an optional
 * string, and parses the reply as an ApiResponse<String>. The request runs on the io scheduler,
 * and results come back on the main thread to the GroupListCallback listener, which receives
 * onStatus when the request starts and onGroupLoaded with the result. The settings list is not
 * sent in the request. It is captured and handed back unchanged alongside the reply.
 */
package com.quarinix.app.callback;

import android.text.TextUtils;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.WebConfig;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class ProductUpdatePresenter extends BasePresenter<GroupListCallback> implements HandlerCallback{

	private final String tag=ProductUpdatePresenter.class.getSimpleName();

	public ProductUpdatePresenter(GroupListCallback callback) {
		super(callback);
	}

	/**
	 * Needs exactly three keys. keys[2] is filled only when ui is non-empty, so ui "" or null
	 * gives a two-entry map.
	 */
	private Map<String,String> buildParams(final int request,String token,int id,String ui){
		Map<String,String> infos=new HashMap<>();
		String[] keys=URL.parameterKeys(request);
		if(keys==null || keys.length!=3){
			throw new IllegalArgumentException("Error param keys of request "+request);
		}
		infos.put(keys[0], token);
		infos.put(keys[1], id+"");
		if(!TextUtils.isEmpty(ui))
			infos.put(keys[2], ui);
		return infos;
	}

	public void submitUpdate(final int productId,final String userId,final List<WebConfig> settings){
		final NetworkClient client=NetworkClient.getInstance();
		client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
			@Override
			public Observable<String> call(Boolean yes) {
				// The network result is not read. When not logged in, ApiException with
				// TOKEN_DISMISS ends the chain in error and nothing is posted.
				if(UserStore.isLoggedIn()){
					return client.postForm(
							URL.httpInterface(18),
							buildParams(18, UserStore.getToken(), productId, userId)
					);
				}else{
					throw new ApiException(
							"token invalid when start a request.",
							ErrorCode.TOKEN_DISMISS
					);
				}
			}
		}).flatMap(new Func1<String, Observable<ApiResponse<String>>>() {
			@Override
			public Observable<ApiResponse<String>> call(final String response) {
				return Observable.create(new Observable.OnSubscribe<ApiResponse<String>>() {
					@Override
					public void call(Subscriber<? super ApiResponse<String>> subscriber) {
						try {
							// parseString yields the response's data as a String. Any exception is
							// logged under tag and passed to onError.
							ApiResponse<String> apiResponse = ResponseParser.parseString(response);
							subscriber.onNext(apiResponse);
							subscriber.onCompleted();
						} catch (JSONException err) {
							Logger.logError(tag, err);
							subscriber.onError(err);
						} catch (Exception e) {
							Logger.logError(tag, e);
							subscriber.onError(e);
						}
					}
				});
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<String>(18) {
			@Override
			public void onRequestStart(int requestType) {
				super.onRequestStart(requestType);
				if(getListener()!=null){
					getListener().onStatus(requestType);
				}
			}

			@Override
			public void onResult(int request,int code, String message, String data) {
				if(getListener()!=null){
					getListener().onGroupLoaded(code,message,data,settings);
				}
			}
		});
	}
}
