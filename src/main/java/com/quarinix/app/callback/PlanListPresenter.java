/*
 * Loads the topic list for a TopicListCallback listener, either from topics stored in UserStore or
 * from request 16. When useCache is set and the stored list is non-empty, the chain emits that
 * list with code -1 and an empty message. On that path any error is turned into a response that
 * still carries the stored list. Otherwise it posts the token form, parses a Topic list on the io
 * scheduler, writes a non-empty result back to UserStore and emits it. Both paths deliver on the
 * main thread to a BaseCallback with request id 16, which forwards code, message and list to
 * onTopicsLoaded.
 */
package com.quarinix.app.callback;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Topic;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ErrorHelper;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.mvp.insurance.TopicListCallback;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class PlanListPresenter extends BasePresenter<TopicListCallback> implements ResultCallback{

	private final String tag=PlanListPresenter.class.getSimpleName();

	public PlanListPresenter(TopicListCallback listener) {
		super(listener);
	}

	/**
	 * Needs exactly one parameter key for the request, and the token is its only value. Any other
	 * key count throws IllegalArgumentException.
	 */
	private Map<String,String> buildParams(final int request,String token){
		String[] keys= URL.parameterKeys(request);
		if(keys==null || keys.length!=1){
			throw new IllegalArgumentException("Error param keys of request "+request);
		}
		Map<String,String> infos=new HashMap<>();
		infos.put(keys[0], token);
		return infos;
	}

	public void loadPlans(boolean useCache){
		// UserStore.loadTopics is only read when useCache is true. With false the store is not
		// touched at all.
		final List<Topic> cachedTopics=useCache?UserStore.loadTopics():null;
		final Observable<ApiResponse<List<Topic>>> backup;
		final BaseCallback<List<Topic>> callback;
		// A null or empty stored list falls through to the network path even when useCache is
		// true.
		if(useCache && cachedTopics!=null && cachedTopics.size()>0){
			//use the cached topics instead of requesting them again
			backup=NetworkClient.getInstance()
					.checkNetworkObservable()
					.flatMap(new Func1<Boolean, Observable<ApiResponse<List<Topic>>>>() {
						@Override
						public Observable<ApiResponse<List<Topic>>> call(Boolean hasValue) {
							return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Topic>>>() {
								@Override
								public void call(Subscriber<? super ApiResponse<List<Topic>>> hSubscriber) {
									// The stored list is emitted with code -1 and an empty
									// message, and no request is posted.
									hSubscriber.onNext(new ApiResponse<List<Topic>>(-1,"",cachedTopics));
									hSubscriber.onCompleted();
								}
							});
						}
					})
					.subscribeOn(Schedulers.immediate())
					.observeOn(AndroidSchedulers.mainThread())
					.onErrorReturn(new Func1<Throwable, ApiResponse<List<Topic>>>() {
						// If the network check fails, ErrorHelper turns the throwable into a code
						// and message pair. The response still carries the stored topics, so the
						// listener gets both the data and the error code.
						@Override
						public ApiResponse<List<Topic>> call(Throwable throwable) {
							Pair<Integer,String> error=ErrorHelper.fromThrowable(throwable);
							return new ApiResponse<List<Topic>>(error.getFirst(),error.getSecond(),cachedTopics);
						}
					});
			callback=new BaseCallback<List<Topic>>(16) {
				@Override
				public void onResult(int request,int code, String desc, List<Topic> topics) {
					if(getListener()!=null){
						getListener().onTopicsLoaded(code,desc,topics);
					}
				}
			};
		}else{
			final NetworkClient client=NetworkClient.getInstance();
			backup=client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
				@Override
				public Observable<String> call(Boolean isNetworkValue) {
					// The network result is not read. When not logged in, ApiException with
					// TOKEN_DISMISS reaches the callback's error path, since this branch has no
					// onErrorReturn.
					if(UserStore.isLoggedIn()){
						return client.postForm(
								URL.httpInterface(16),
								buildParams(16,UserStore.getToken())
						);
					}else{
						throw new ApiException(
								"token invalid when start request",
								ErrorCode.TOKEN_DISMISS
						);
					}
				}
			}).flatMap(new Func1<String, Observable<ApiResponse<List<Topic>>>>() {
				@Override
				public Observable<ApiResponse<List<Topic>>> call(final String response) {
					return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Topic>>>() {
						@Override
						public void call(Subscriber<? super ApiResponse<List<Topic>>> subscriber) {
							try{
								ApiResponse<List<Topic>> apiResponse= ResponseParser.parseList(response, Topic.class);
								// Only a non-null, non-empty result overwrites the store, so an
								// empty reply leaves the earlier stored topics in place.
								if(apiResponse.getData()!=null && apiResponse.getData().size()>0){
									UserStore.saveTopics(apiResponse.getData());
								}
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
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			callback=new BaseCallback<List<Topic>>(16) {
				@Override
				public void onResult(int request,int code, String desc, List<Topic> topics) {
					if(getListener()!=null){
						getListener().onTopicsLoaded(code,desc,topics);
					}
				}
			};
		}
		// Subscribing here starts whichever chain was chosen above, and nothing runs before this
		// call.
		backup.subscribe(callback);
	}
}
