/*
 * Fills the home screen's nine menu cells from the logged-in user's menu list and sends taps to a
 * MenuPresenterImpl. Each cell is looked up by its ext id string and bound to a local icon, a name
 * and, for the first three cells, a short description. The presenter reports back through the two
 * MenuListener callbacks: onStatus shows a progress dialog, and onMenuDetailLoaded dismisses it
 * and, on success, opens the plugin's web page. Click handlers cast the inherited presenter to
 * MenuPresenterImpl, which is what newPresenter builds, and cast the host activity to Ac_Main, so
 * the fragment needs an Ac_Main host.
 */
package com.quarinix.app.claim2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.gardedor.define.base.BasePresenterFragment;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.PluginInfo;
import com.gardedor.define.bean.User;
import com.gardedor.define.constant.BizEnums.ExtIdMatcher;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.ImageLoadHelper;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.presenter.menu.MenuListener;
import com.quarinix.app.presenter.menu.MenuPresenterImpl;
import com.quarinix.app.navigation.IntentNavigator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public final class HomeFragment extends BasePresenterFragment implements MenuListener {


	private final String tag = HomeFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_home, null);
		// If no user is stored, bindMenuItems returns early, so the inflated view is returned with
		// blank labels and no click listeners.
		bindMenuItems(view);
		return view;
	}

	private void bindMenuItems(View view) {
		final User user = UserStore.getUser();
		// With no user there is no menu list to bind, so a "TokenError" pair is posted on the
		// event bus and binding stops here.
		if( user == null ) {
			EventBus.getInstance().postPair(new TaggedPair("TokenError", true, false));
			return;
		}
		List<MenuItem> menuItems = user.getMenuList();

		// findByExtId can return null when the user's menu lacks this id; the bind helpers then
		// show an empty name, but the click listener is still attached and passes that null item
		// to openMenuItem.
		final MenuItem quickInquiry = ExtIdMatcher.findByExtId("quickInquiry", menuItems);
		// The quick inquiry, accurate bespeak and bespeak register cells also carry a description
		// view, so they use the description variant; the other six use bindMenuItem.
		bindMenuItemWithDesc(view, R.id.fg_home_quick_inquiry_layout,
				R.id.fg_home_quick_inquiry_icon_iv, R.mipmap.ic_quick_inquiry,
				R.id.fg_home_quick_inquiry_name_tv, R.id.fg_home_quick_inquiry_description_tv, quickInquiry,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((MenuPresenterImpl)presenter).openMenuItem((Ac_Main)getActivity(), quickInquiry, IntentNavigator.getQuickInquiryIntent((Ac_Main)getActivity(), null));
					}
				});
		final MenuItem accurateBespeak = ExtIdMatcher.findByExtId("accurateBespeak", menuItems);
		bindMenuItemWithDesc(view, R.id.fg_home_accurate_bespeak_layout,
				R.id.fg_home_accurate_bespeak_icon_iv, R.mipmap.ic_accurate_bespeak,
				R.id.fg_home_accurate_bespeak_name_tv, R.id.fg_home_accurate_bespeak_description_tv, accurateBespeak,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((MenuPresenterImpl)presenter).openMenuItem((Ac_Main)getActivity(), accurateBespeak, null);
					}
				});
		final MenuItem bespeakRegister = ExtIdMatcher.findByExtId("bespeakRegister", menuItems);
		bindMenuItemWithDesc(view, R.id.fg_home_bespeak_register_layout,
				R.id.fg_home_bespeak_register_icon_iv, R.mipmap.ic_bespeak_register,
				R.id.fg_home_bespeak_register_name_tv, R.id.fg_home_bespeak_register_description_tv, bespeakRegister,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((MenuPresenterImpl)presenter).openMenuItem((Ac_Main)getActivity(), bespeakRegister, null);
					}
				});
		final MenuItem expertInquiry = ExtIdMatcher.findByExtId("expertInquiry", menuItems);
		bindMenuItem(view, R.id.fg_home_expert_inquiry_layout,
				R.id.fg_home_expert_inquiry_icon_iv, R.mipmap.ic_expert_inquiry,
				R.id.fg_home_expert_inquiry_name_tv, expertInquiry,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((MenuPresenterImpl)presenter).openMenuItem((Ac_Main)getActivity(), expertInquiry, null);
					}
				});
		final MenuItem drugPurchase = ExtIdMatcher.findByExtId("drugPurchase", menuItems);
		bindMenuItem(view, R.id.fg_home_drug_purchase_layout,
				R.id.fg_home_drug_purchase_icon_iv, R.mipmap.ic_drug_purchase,
				R.id.fg_home_drug_purchase_name_tv, drugPurchase,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((MenuPresenterImpl)presenter).openMenuItem((Ac_Main)getActivity(), drugPurchase, null);
					}
				});
		final MenuItem hospital = ExtIdMatcher.findByExtId("hospital", menuItems);
		bindMenuItem(view, R.id.fg_home_hospital_layout,
				R.id.fg_home_hospital_icon_iv, R.mipmap.ic_hospital,
				R.id.fg_home_hospital_name_tv, hospital,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((MenuPresenterImpl)presenter).openMenuItem((Ac_Main)getActivity(), hospital, IntentNavigator.getHospitalSearchIntent((Ac_Main)getActivity(), 71));
					}
				});
		final MenuItem severeService = ExtIdMatcher.findByExtId("severeService", menuItems);
		bindMenuItem(view, R.id.fg_home_severe_service_layout,
				R.id.fg_home_severe_service_icon_iv, R.mipmap.ic_severe_service,
				R.id.fg_home_severe_service_name_tv, severeService,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((MenuPresenterImpl)presenter).openMenuItem((Ac_Main)getActivity(), severeService, IntentNavigator.getSevereInquiryIntent((Ac_Main)getActivity()));
					}
				});

		final MenuItem nearbyPharmacy = ExtIdMatcher.findByExtId("nearbyPharmacy", menuItems);
		bindMenuItem(view, R.id.fg_home_nearby_pharmacy_layout,
				R.id.fg_home_nearby_pharmacy_icon_iv, R.mipmap.ic_nearby_pharmacy,
				R.id.fg_home_nearby_pharmacy_name_tv, nearbyPharmacy,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((MenuPresenterImpl)presenter).openMenuItem((Ac_Main)getActivity(), nearbyPharmacy, IntentNavigator.getNearbyPharmacyIntent((Ac_Main)getActivity(), null));
					}
				});

		final MenuItem vip = ExtIdMatcher.findByExtId("vip", menuItems);
		bindMenuItem(view, R.id.fg_home_vip_layout,
				R.id.fg_home_vip_icon_iv, R.mipmap.ic_vip,
				R.id.fg_home_vip_name_tv, vip,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((MenuPresenterImpl)presenter).openMenuItem((Ac_Main)getActivity(), vip, IntentNavigator.getVipIntent((Ac_Main)getActivity(), null, null));
					}
				});
	}

	/**
	 * The listener goes on the whole layout, so a tap anywhere in the cell opens the item, not
	 * just on the icon or text.
	 */
	private void bindMenuItemWithDesc(View view, int layoutId, int iconId, int icon, int nameId, int descriptionId, MenuItem menuItem,
									  View.OnClickListener clickListener) {
		view.findViewById(layoutId).setOnClickListener(clickListener);
		// The icon comes from the local mipmap resource passed in, so it is shown even when
		// menuItem is null.
		bindIconAndText((SimpleDraweeView)view.findViewById(iconId), icon, (TextView)view.findViewById(nameId),
				(TextView)view.findViewById(descriptionId), menuItem);
	}
	/**
	 * Same as bindMenuItemWithDesc, but for cells that have no description view.
	 */
	private void bindMenuItem(View view, int layoutId, int iconId, int icon, int nameId, MenuItem menuItem, View.OnClickListener clickListener) {
		view.findViewById(layoutId).setOnClickListener(clickListener);
		bindIconAndName((SimpleDraweeView)view.findViewById(iconId), icon, (TextView)view.findViewById(nameId),											 menuItem);
	}

	/**
	 * A null menuItem sets empty strings rather than leaving the layout's placeholder text in
	 * place.
	 */
	private void bindIconAndText(SimpleDraweeView iconIv, int icon, TextView nameTv, TextView descriptionTv, MenuItem menuItem) {
		// The mipmap id is turned into a URI because SimpleDraweeView loads images by URI.
		iconIv.setImageURI(ImageLoadHelper.getImageUri(icon));
		nameTv.setText(menuItem == null ? "" : menuItem.getName());
		descriptionTv.setText(menuItem == null ? "" : menuItem.getShortContent());
	}
	private void bindIconAndName(SimpleDraweeView iconIv, int icon, TextView nameTv, MenuItem menuItem) {
		iconIv.setImageURI(ImageLoadHelper.getImageUri(icon));
		nameTv.setText(menuItem == null ? "" : menuItem.getName());
	}

	@Override
	protected Releasable createPresenter() {
		return newPresenter();
	}

	@Override
	public void onMenuDetailLoaded(int resultCode, String resultMsg, MenuItem menuItem, PluginInfo pluginInfo) {
		// The dialog is dismissed before the result is handled, closing the progress dialog that
		// onStatus shows for status 13.
		SingleChoiceDialog.dismissProgress();
		MenuPresenterImpl presenter1 = ((MenuPresenterImpl)presenter);
		// handleResultCode runs for every result code, success or not, before the success check
		// below.
		presenter1.handleResultCode((Ac_Main)getActivity(), resultCode, resultMsg, menuItem, pluginInfo, false, null);
		// The plugin page is opened only for result code 0
		if( resultCode != 0 ) return;
		// pluginInfo and menuItem are dereferenced only on the success path, so both must be
		// non-null whenever resultCode is 0.
		IntentNavigator.openWebBrowseDefault((Ac_Main)getActivity(), pluginInfo.getUrl(), false,
				menuItem.getName(), pluginInfo.getPluginJSList());
	}

	/**
	 * The fragment is handed to the presenter; it implements MenuListener, whose callbacks
	 * onStatus and onMenuDetailLoaded are defined in this class.
	 */
	protected MenuPresenterImpl newPresenter() {
		return new MenuPresenterImpl(this);
	}

	@Override
	public void onStatus(int status) {
		// Every status other than 13 is ignored.
		switch (status) {
			// Status 13 shows the loading dialog
			case 13 : {
				// The dialog text joins two string resources, and the dialog stays up until
				// onMenuDetailLoaded dismisses it.
				SingleChoiceDialog.showProgress(getActivity(), getString(R.string.loading)
						+ getString(R.string.ing), false, false);
			}
		}
	}



}
