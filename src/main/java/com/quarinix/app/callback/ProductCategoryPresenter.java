/*
 * Loads sale categories for a SaleCategoryListCallback listener, either from categories stored in
 * UserStore or from request 14, in the same two-path pattern as the topic list. Before delivery,
 * every path passes the list through withAllCategory. That adds a synthetic category holding the
 * products of all the others and sorts the result. On the cached path, errors still yield the
 * stored categories with the error code. On the network path, a non-empty parsed list is stored
 * first, then wrapped, then emitted. Delivery is on the main thread to a BaseCallback with request
 * id 14, which calls onCategoriesLoaded.
 */
package com.quarinix.app.callback;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.SaleCategory;
import com.gardedor.define.bean.SaleProduct;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ErrorHelper;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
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

public final class ProductCategoryPresenter extends BasePresenter<SaleCategoryListCallback>{

	/**
	 * Log tag for parse failures on the network path.
	 */
	private final String tag=ProductCategoryPresenter.class.getSimpleName();

	public ProductCategoryPresenter(SaleCategoryListCallback callback){
		super(callback);
	}

	/**
	 * Returns a new list. Its first entry is a synthetic category named "全部", whose products are
	 * all input categories' products joined in input order, followed by the input categories, and
	 * the whole list is sorted by SaleCategory's natural order. For example, A with 2 products and
	 * B with 3 give a synthetic entry with 5 products, so three entries are sorted. Null input
	 * yields only the synthetic entry, with an empty product list.
	 */
	private List<SaleCategory> withAllCategory(List<SaleCategory> categorys){
		List<SaleCategory> totals=new ArrayList<>();
		SaleCategory allCategory=new SaleCategory();
		allCategory.setName("全部");
		List<SaleProduct> products=new ArrayList<>();

		if(categorys!=null){
			for(SaleCategory category:categorys){
				products.addAll(category.getSaleProducts());
			}
		}

		allCategory.setSaleProducts(products);
		// sortNumber -1 is set on the synthetic entry before Collections.sort, which relies on
		// SaleCategory's compareTo.
		allCategory.setSortNumber(-1);
		totals.add(allCategory);
		if(categorys!=null){
			totals.addAll(categorys);
		}
		Collections.sort(totals);
		return  totals;
	}

	/**
	 * Needs exactly one parameter key, which carries the token. Any other count throws
	 * IllegalArgumentException.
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

	public void loadCategories(boolean cached){
		final List<SaleCategory> cachedCategorys=cached?UserStore.loadProductTypes():null;

		final Observable<ApiResponse<List<SaleCategory>>> backup;
		final BaseCallback<List<SaleCategory>> callback;
		// A null or empty stored list falls through to the network path even when cached is true.
		if(cached && cachedCategorys!=null && cachedCategorys.size()>0){
			//use the cached categories instead of requesting them again
			backup=NetworkClient.getInstance()
					.checkNetworkObservable()
					.flatMap(new Func1<Boolean, Observable<ApiResponse<List<SaleCategory>>>>() {
						@Override
						public Observable<ApiResponse<List<SaleCategory>>> call(Boolean hasValue) {
							return Observable.create(new Observable.OnSubscribe<ApiResponse<List<SaleCategory>>>() {
								@Override
								public void call(Subscriber<? super ApiResponse<List<SaleCategory>>> hSubscriber) {
									// withAllCategory builds a fresh list on each emission. The
									// stored list is only read, not modified.
									hSubscriber.onNext(new ApiResponse<List<SaleCategory>>(-1, "", withAllCategory(cachedCategorys)));
									hSubscriber.onCompleted();
								}
							});
						}
					})
					.subscribeOn(Schedulers.immediate())
					.observeOn(AndroidSchedulers.mainThread())
					.onErrorReturn(new Func1<Throwable, ApiResponse<List<SaleCategory>>>() {
						// Errors from the network check are converted by ErrorHelper into code and
						// message, and the response still carries the wrapped stored categories.
						@Override
						public ApiResponse<List<SaleCategory>> call(Throwable throwable) {
							Pair<Integer, String> error=ErrorHelper.fromThrowable(throwable);
							return new ApiResponse<List<SaleCategory>>(error.getFirst(),error.getSecond(),withAllCategory(cachedCategorys));
						}
					});
			callback=new BaseCallback<List<SaleCategory>>(14) {
				@Override
				public void onResult(int request,int code, String desc, List<SaleCategory> categorys) {
					if(getListener()!=null){
						getListener().onCategoriesLoaded(code,desc,categorys);
					}
				}
			};
		}else{
			final NetworkClient client=NetworkClient.getInstance();
			backup=client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
				@Override
				public Observable<String> call(Boolean yes) {
					// The network result is not read. When not logged in, ApiException with
					// TOKEN_DISMISS ends the chain in error without posting.
					if(UserStore.isLoggedIn()){
						return client.postForm(
								URL.httpInterface(14),
								buildParams(14,UserStore.getToken())
						);
					}else{
						throw new ApiException(
								"token invalid when start request",
								ErrorCode.TOKEN_DISMISS
						);
					}
				}
			}).flatMap(new Func1<String, Observable<ApiResponse<List<SaleCategory>>>>() {
				@Override
				public Observable<ApiResponse<List<SaleCategory>>> call(final String response) {
					return Observable.create(new Observable.OnSubscribe<ApiResponse<List<SaleCategory>>>() {
						@Override
						public void call(Subscriber<? super ApiResponse<List<SaleCategory>>> subscriber) {
							try{
								ApiResponse<List<SaleCategory>> apiResponse= ResponseParser.parseList(response, SaleCategory.class);
								// The list is stored before the synthetic entry is added. The
								// store therefore never holds that entry, and the cached path adds
								// it again each time.
								if(apiResponse.getData()!=null && apiResponse.getData().size()>0){
									UserStore.saveProductTypes(apiResponse.getData());
								}
								// Even a null or empty parsed list becomes a one-entry list
								// holding only the synthetic category.
								apiResponse.setData(withAllCategory(apiResponse.getData()));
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
			callback=new BaseCallback<List<SaleCategory>>(14) {
				@Override
				public void onResult(int request,int code, String desc, List<SaleCategory> categorys) {
					if(getListener()!=null){
						getListener().onCategoriesLoaded(code,desc,categorys);
					}
				}
			};
		}
		// Subscribing starts whichever chain was chosen, with the matching callback.
		backup.subscribe(callback);
	}
}
