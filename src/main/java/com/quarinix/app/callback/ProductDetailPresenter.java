/*
 * Loads one product's detail through request 15, parses it into a SaleProduct and groups the
 * product's notes into page sections. Both are handed to the DetailCallback listener as a pair.
 * Parsing and grouping run on the io scheduler, and delivery runs on the main thread. The
 * constructor also creates a ProductUpdatePresenter with the second callback. submitUpdate
 * forwards to it, so update results reach that GroupListCallback rather than this listener.
 */
package com.quarinix.app.callback;

import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.NoteItem;
import com.gardedor.define.bean.SaleItem;
import com.gardedor.define.bean.SaleProduct;
import com.gardedor.define.bean.WebConfig;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class ProductDetailPresenter extends BasePresenter<DetailCallback> implements ExtendedListCallback,HandlerCallback{

	private final String tag=ProductDetailPresenter.class.getSimpleName();
	/**
	 * Created in the constructor and used only by submitUpdate.
	 */
	private ProductUpdatePresenter updatePresenter;

	public ProductDetailPresenter(DetailCallback callback,GroupListCallback updateCallback) {
		super(callback);
		updatePresenter=new ProductUpdatePresenter(updateCallback);
	}

	/**
	 * Puts each note into at most one bucket by use type, and the first matching branch wins. A
	 * null product gives an empty list. Otherwise it returns four sections in the order 2, 3, 4,
	 * 5, even when their buckets are empty.
	 */
	private List<Section> buildSections(SaleProduct product){
		List<Section> sections=new ArrayList<>();
		if(product==null)return sections;
		List<NoteItem>
				pdItems=new ArrayList<>(),
				niItems=new ArrayList<>(),
				jtItems=new ArrayList<>(),
				fwItems=new ArrayList<>(),
				cjItems=new ArrayList<>();
		for(NoteItem info:product.getNoteList()){
			// This bucket needs both type 3 and the product-detail use type. A note with that use
			// type but another type is tested against the later branches, and notes that match no
			// branch are dropped.
			if(info.getType()==3 && BizEnums.InfoPageType.INSURANCE_PRODUCT_DETAIL.getCode()==info.getUseType()){
				pdItems.add(info);
			}else if(BizEnums.InfoPageType.INSURE_NOTICE.getCode()==info.getUseType()){
				niItems.add(info);
			}else if(BizEnums.InfoPageType.INSURANCE_CLAUSE.getCode()==info.getUseType()){
				jtItems.add(info);
			}else if(BizEnums.InfoPageType.CLAIM_PROCESS.getCode()==info.getUseType() || BizEnums.InfoPageType.SERVICE_DETAIL.getCode()==info.getUseType()){
				fwItems.add(info);
			}else if(BizEnums.InfoPageType.COMMON_QUESTION.getCode()==info.getUseType()){
				cjItems.add(info);
			}
		}

		//pdItems 保险产品页面
		Section pdSection=new Section();
		pdSection.type=2;
		pdSection.items=pdItems;
		sections.add(pdSection);

		//级联网格 + 产品须知 + 保险条款
		Section gridSection=new Section();
		gridSection.type=3;
		SaleInfo saleInfo=new SaleInfo();
		// saleInfo.type is 0 when there are sale products and -1 otherwise. In the -1 case
		// saleItems stays null, while notices and clauses are still set.
		if(product.getSaleProductObjects()!=null && product.getSaleProductObjects().size()>0){
			saleInfo.type=0;
			saleInfo.saleItems=product.getSaleProductObjects();
		}else{
			saleInfo.type=-1;
		}
		saleInfo.notices=niItems;
		saleInfo.clauses=jtItems;
		// Only the first notice and the first clause supply the URLs, taken from their content. An
		// empty bucket leaves its URL null.
		saleInfo.serviceClauseUrl=niItems.isEmpty()?null:niItems.get(0).getContent();
		saleInfo.specialClauseUrl=jtItems.isEmpty()?null:jtItems.get(0).getContent();
		gridSection.saleInfo=saleInfo;
		sections.add(gridSection);

		//理赔流程 + 服务详情
		Section fwSection=new Section();
		fwSection.type=4;
		fwSection.items=fwItems;
		sections.add(fwSection);

		//常见问题
		Section cjSection=new Section();
		cjSection.type=5;
		cjSection.items=cjItems;
		sections.add(cjSection);

		return sections;
	}

	/**
	 * Needs exactly two keys: the token, then the id as a decimal string, so 105 is sent as "105".
	 */
	private Map<String,String> buildParams(final int request,String token,int id){
		String[] keys= URL.parameterKeys(request);
		if(keys==null || keys.length!=2){
			throw new IllegalArgumentException("Error param keys of request "+request);
		}
		Map<String,String> infos=new HashMap<>();
		infos.put(keys[0], token);
		infos.put(keys[1],id+"");
		return infos;
	}

	public void loadDetail(final int productId){
		final NetworkClient client=NetworkClient.getInstance();
		client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
			@Override
			public Observable<String> call(Boolean yes) {
				if(UserStore.isLoggedIn()){
					return client.postForm(
							URL.httpInterface(15),
							buildParams(15,UserStore.getToken(),productId)
					);
				}else{
					throw new ApiException(
							"token invalid when start a request",
							ErrorCode.TOKEN_DISMISS
					);
				}
			}
		}).flatMap(new Func1<String, Observable<ApiResponse<Pair<SaleProduct,List<Section>>>>>() {
			@Override
			public Observable<ApiResponse<Pair<SaleProduct,List<Section>>>> call(final String response) {
				return Observable.create(new Observable.OnSubscribe<ApiResponse<Pair<SaleProduct,List<Section>>>>() {
					@Override
					public void call(Subscriber<? super ApiResponse<Pair<SaleProduct,List<Section>>>> subscriber) {
						try{
							ApiResponse<SaleProduct> apiResponse=ResponseParser.parseWithData(response,SaleProduct.class);
							// buildSections runs even when the parsed data is null, which gives an
							// empty section list in the pair. Code and message are copied
							// unchanged from the parsed response.
							final Pair<SaleProduct, java.util.List<Section>> pair = new Pair<>(apiResponse.getData(), buildSections(apiResponse.getData()));
							subscriber.onNext(new ApiResponse<Pair<SaleProduct, List<Section>>>(
									apiResponse.getCode(),
									apiResponse.getMessage(),
							pair));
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
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<Pair<SaleProduct,List<Section>>>(15) {
			@Override
			public void onResult(int request,int code, String desc, Pair<SaleProduct,List<Section>> wrappedProduct) {
				if(getListener()!=null) {
					// A null pair is reported as a null product with null sections, not as an
					// empty list.
					if(wrappedProduct==null){
						getListener().onDetailLoaded(code, desc, null, null);
					}else{
						getListener().onDetailLoaded(code, desc, wrappedProduct.getFirst(), wrappedProduct.getSecond());
					}
				}
			}
		});
	}

	/**
	 * remark is passed as ProductUpdatePresenter's string argument, which is sent under keys[2]
	 * only when non-empty.
	 */
	public void submitUpdate(int productId,String remark,List<WebConfig> items){
		if(updatePresenter!=null){
			updatePresenter.submitUpdate(productId, remark, items);
		}
	}

	/**
	 * 页面分组
	 */
	public static final class Section{
		public int type;//2:insurance product detail notes
		//3:sale info with notices and clauses
		//4:claim process and service detail notes
		//5:common questions

		public List<NoteItem> items;

		public SaleInfo saleInfo;
	}

	public static final class SaleInfo{
		//0：有销售产品；-1：无销售产品
		public int type;

		public List<SaleItem> saleItems;
		/**
		 * buildSections never sets this, so it starts at 0.
		 */
		public int selectedIndex;
		public String serviceClauseUrl,specialClauseUrl;

		public List<NoteItem> notices;
		public List<NoteItem> clauses;
	}

}
