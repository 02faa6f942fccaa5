/*
 * Builds the "me" screen: a header with the user's name and customer, a grid of module shortcuts
 * built from the menu list, and rows for family members, credit cards, online customer service and
 * about. onCreateView binds the views, fills the modules list from UserStore menu entries and
 * refreshes the header. The grid adapter reads that same list through a weak reference to the
 * fragment. Badge counts set before the views or modules exist are kept in fields and applied when
 * these are built. A "PersonInfoChanged" subscription, held from onCreate to onDestroy, refreshes
 * the header.
 */
package com.quarinix.app.claim2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsafen.apphelp.badge.BadgeImageView;
import com.valsafen.apphelp.badge.BadgeSimpleDraweeView;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.event.TripleListener;
import com.valsafen.apphelp.event.TripleSubscription;
import com.valsafen.apphelp.simpleui.UnScrollGridView;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base.BasePresenterFragment;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.ModuleItem;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.PluginInfo;
import com.gardedor.define.bean.User;
import com.gardedor.define.check.Rule;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.App;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.presenter.menu.MenuListener;
import com.quarinix.app.presenter.menu.MenuPresenterImpl;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于"我"界面
 *
 */
public final class MineFragment extends BasePresenterFragment implements
		View.OnClickListener, MenuListener {

	private final String TAG = MineFragment.class.getSimpleName();

	/**
	 * The header background height is screen width divided by this; a 1080 px wide screen gives
	 * 1080 / 2.41 = 448.13, truncated to 448 px.
	 */
	private final float headerRatio = 2.41f;

	private SimpleDraweeView headerBg;
	private SimpleDraweeView portraitView;
	private TextView nameView;
	private TextView customerView;
	private UnScrollGridView moduleGrid;
	private ModuleAdapter moduleAdapter;
	private BadgeImageView familyBadge;
	private BadgeImageView creditCardBadge;
	private BadgeImageView customServiceBadge;
	private BadgeImageView aboutBadge;

	/**
	 * Shared with ModuleAdapter, which reads it directly; rebuilt by buildModuleList and updated
	 * in place by setHistoryBadgeCount.
	 */
	private List<ModuleItem> modules = new ArrayList<>();
	/**
	 * Holds a count that arrived before the inquiry history module existed; buildModuleList
	 * applies it.
	 */
	private int historyBadgeCount = 0;
	/**
	 * Holds a count that arrived before the badge view was bound; bindViews applies it.
	 */
	private int customServiceBadgeCount = 0;

	/**
	 * The event's arguments are ignored; any person info change redraws the whole header.
	 */
	private TripleListener<Integer, String, Patient> personInfoListener =
			new TripleListener<Integer, String, Patient>() {
				@Override
				public void onEvent(Integer action, String userId, Patient person) {
					refreshUserInfo();
				}
			};

	private void bindViews(View rootView) {

		headerBg = rootView.findViewById(R.id.fg_mine_header_bg_iv);
		// -1 is MATCH_PARENT for the width; the height follows headerRatio.
		headerBg.setLayoutParams(
				new FrameLayout.LayoutParams(-1, (int) (App.screenWidth / headerRatio)));

		headerBg.setImageURI(ImageLoadHelper.getImageUri(R.mipmap.bg_mine_header));

		rootView.findViewById(R.id.fg_mine_header_user_layout).setOnClickListener(this);
		portraitView = rootView.findViewById(R.id.fg_mine_header_user_portrait_iv);
		nameView = rootView.findViewById(R.id.fg_mine_header_user_name_tv);
		customerView = rootView.findViewById(R.id.fg_mine_header_user_customer_tv);

		moduleGrid = rootView.findViewById(R.id.fg_mine_modules_gv);
		moduleAdapter = new ModuleAdapter(this);
		moduleGrid.setAdapter(moduleAdapter);

		rootView.findViewById(R.id.fg_mine_family_member_layout).setOnClickListener(this);
		familyBadge = rootView.findViewById(R.id.fg_mine_family_member_iv);
		((TextView) rootView.findViewById(R.id.fg_mine_family_member_tv)).setText(
				getString(R.string.family) + getString(R.string.member));

		rootView.findViewById(R.id.fg_mine_my_credit_card_layout).setOnClickListener(this);
		creditCardBadge = rootView.findViewById(R.id.fg_mine_my_credit_card_iv);
		((TextView) rootView.findViewById(R.id.fg_mine_my_credit_card_tv)).setText(
				getString(R.string.mine) + getString(R.string.credit_card));

		rootView.findViewById(R.id.fg_mine_online_custom_service_layout).setOnClickListener(this);
		customServiceBadge = rootView.findViewById(R.id.fg_mine_online_custom_service_iv);
		// Applies any count stored by an earlier setCustomServiceBadgeCount call.
		setCustomServiceBadgeCount(customServiceBadgeCount);
		((TextView) rootView.findViewById(R.id.fg_mine_online_custom_service_tv)).setText(
				getString(R.string.online) + getString(R.string.s_custom_service));

		rootView.findViewById(R.id.fg_mine_about_layout).setOnClickListener(this);
		aboutBadge = rootView.findViewById(R.id.fg_mine_about_iv);
		((TextView) rootView.findViewById(R.id.fg_mine_about_tv)).setText(
				getString(R.string.about) + getString(R.string.app_name));
	}

	private void loadModules() {
		buildModuleList();
	}

	private void refresh() {
		refreshUserInfo();
		moduleAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		// A missing user, or no patient from findSecondary, posts a "TokenError" pair and leaves
		// the header unchanged.
		User user = UserStore.getUser();
		if (user == null) {
			EventBus.getInstance().postPair(
					new TaggedPair<>("TokenError", true, false));
			return;
		}

		Patient myself = UserStore.findSecondary(UserStore.getPatients());

		if (myself == null) {
			EventBus.getInstance().postPair(
					new TaggedPair<>("TokenError", true, false));
			return;
		}

		nameView.setText(myself.getName());
		// A user without a customer shows an empty string rather than null.
		customerView.setText(user.getCustomer() == null ? "" : user.getCustomer().getName());
	}

	/**
	 * Linear search by extId. Returns null for an empty extId, a null or empty list, or no match;
	 * with duplicates, the first match wins.
	 */
	private ModuleItem findModule(String extId, List<ModuleItem> moduleItems) {
		if (TextUtils.isEmpty(extId)) {
			return null;
		}

		if (moduleItems == null || moduleItems.size() == 0) {
			return null;
		}

		for (ModuleItem moduleItem : moduleItems) {
			if (extId.equals(moduleItem.getExtId())) {
				return moduleItem;
			}
		}

		return null;
	}

	/**
	 * Rebuilds the list in a fixed order of five entries. historyBadgeCount goes to the inquiry
	 * history entry and every other entry gets 0. An entry is added even when its menu item is
	 * missing.
	 */
	private void buildModuleList() {
		modules.clear();

		modules.add(buildModule(R.mipmap.ic_my_order,
				BizEnums.ExtIdMatcher.findByExtId("myOrder", UserStore.getMenuList()), 0));
		modules.add(buildModule(R.mipmap.ic_history_inquiry,
				BizEnums.ExtIdMatcher.findByExtId("inquiryHistory", UserStore.getMenuList()),
				historyBadgeCount));
		modules.add(buildModule(R.mipmap.ic_my_bespeak_register,
				BizEnums.ExtIdMatcher.findByExtId("myBespeakRegister", UserStore.getMenuList()), 0));
		modules.add(buildModule(R.mipmap.ic_my_accurate_bespeak,
				BizEnums.ExtIdMatcher.findByExtId("myAccurateBespeak", UserStore.getMenuList()), 0));
		modules.add(buildModule(R.mipmap.ic_my_referral_bespeak,
				BizEnums.ExtIdMatcher.findByExtId("myReferralBespeak", UserStore.getMenuList()), 0));
	}

	/**
	 * A null menu item gives an entry with empty extId and title and no click listener. The extId
	 * chooses the click action: the order list and the three bespeak entries go through the
	 * presenter, and inquiry history opens directly.
	 */
	private ModuleItem buildModule(int imageId, final MenuItem menuItem, int badgeCount) {
		ModuleItem module = new ModuleItem();
		module.setExtId("".equals(menuItem == null ? "" : menuItem.getExtId())
				? "" : menuItem.getExtId());
		module.setIconResId(imageId);
		module.setTitle("".equals(menuItem == null ? "" : menuItem.getName())
				? "" : menuItem.getName());
		module.setBadgeCount(badgeCount);

		// The activity is captured when the module is built, so the click listeners use the
		// activity current at that time.
		final Ac_Main activity = (Ac_Main) getActivity();

		if ("myOrder".equals(menuItem == null ? "" : menuItem.getExtId())) {
			module.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MenuPresenterImpl) presenter).openMenuItem(activity, menuItem,
							IntentNavigator.getOrderListIntent(activity, null, null));
				}
			});
		}
		else if ("inquiryHistory".equals(menuItem == null ? "" : menuItem.getExtId())) {
			module.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentNavigator.openInquiryHistory(activity, 0, null);
				}
			});
		}
		else if ("myBespeakRegister".equals(menuItem == null ? "" : menuItem.getExtId())) {
			module.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MenuPresenterImpl) presenter).openMenuItem(activity, menuItem, null);
				}
			});
		}
		else if ("myAccurateBespeak".equals(menuItem == null ? "" : menuItem.getExtId())) {
			module.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MenuPresenterImpl) presenter).openMenuItem(activity, menuItem, null);
				}
			});
		}
		else if ("myReferralBespeak".equals(menuItem == null ? "" : menuItem.getExtId())) {
			module.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MenuPresenterImpl) presenter).openMenuItem(activity, menuItem, null);
				}
			});
		}

		return module;
	}

	public void setHistoryBadgeCount(int badgeCount) {
		Logger.log(TAG, "refreshHistoryInquiryBadge. badgeCount: " + badgeCount);

		// If no entry has the "inquiryHistory" extId, including when its menu item was missing and
		// the extId is empty, the count is stored for the next rebuild. Otherwise the entry is
		// updated and the grid redrawn.
		ModuleItem module = findModule("inquiryHistory", modules);
		if (module == null) {
			historyBadgeCount = badgeCount;
			return;
		}

		module.setBadgeCount(badgeCount);

		moduleAdapter.notifyDataSetChanged();
	}

	public void setCustomServiceBadgeCount(int badgeCount) {
		Logger.log(TAG, "refreshCustomServiceBadge. badgeCount: " + badgeCount);

		if (customServiceBadge == null) {
			customServiceBadgeCount = badgeCount;
			return;
		}

		// Only whether the count is positive reaches the badge; the number itself is not shown.
		customServiceBadge.setShowWhenEmpty(badgeCount > 0);
	}

	@Override
	protected Releasable createPresenter() {
		return newPresenter();
	}

	@Override
	public void onMenuDetailLoaded(int status, String message, MenuItem menuItem, PluginInfo pluginInfo) {
		// Dismisses the progress dialog that onStatus opened before the result is handled.
		SingleChoiceDialog.dismissDialog();
		((MenuPresenterImpl) presenter).handleResultCode((Ac_Main) getActivity(), status, message, menuItem,
				pluginInfo, false, null);

		// On status 0 the plugin URL opens in the web browse screen, titled with the menu item
		// name and given the plugin's script list.
		if (status == 0) {
			IntentNavigator.openWebBrowseDefault((Ac_Main) getActivity(),
					pluginInfo.getUrl(), false, menuItem.getName(), pluginInfo.getPluginJSList());
		}
	}

	protected MenuPresenterImpl newPresenter() {
		return new MenuPresenterImpl(this);
	}

	@Override
	public void onStatus(int status) {
		// Status 13 shows the loading dialog; every other status is ignored.
		if (13 == status) {
			SingleChoiceDialog.showProgress(getActivity(),
					getString(R.string.loading) + getString(R.string.ing), false, false);
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked row's id. The header row needs the patient from findSecondary
		// and posts "TokenError" without it.
		int viewId = view.getId();

		if (R.id.fg_mine_header_user_layout == viewId) {
			Patient myself = UserStore.findSecondary(UserStore.getPatients());
			if (myself == null) {
				EventBus.getInstance().postPair(
						new TaggedPair<>("TokenError", true, false));
				return;
			}

			IntentNavigator.openPersonInfo((Ac_Main) getActivity(), 31,
					getString(R.string.basic) + getString(R.string.archive), myself,
					Rule.PERSON_INFO_CHECK_RULE_FOR_SELF_AND_MEMBER);
		}
		else if (R.id.fg_mine_family_member_layout == viewId) {
			IntentNavigator.openPersonList((Ac_Main) getActivity(), 23,
					getString(R.string.family) + getString(R.string.member),
					Rule.PERSON_INFO_CHECK_RULE_FOR_SELF_AND_MEMBER, null, null);
		}
		else if (R.id.fg_mine_my_credit_card_layout == viewId) {
			IntentNavigator.openCreditCardList((Ac_Main) getActivity(), 41,
					getString(R.string.mine) + getString(R.string.credit_card),
					Rule.CREDIT_CARD_INFO_CHECK_RULE);
		}
		else if (R.id.fg_mine_online_custom_service_layout == viewId) {
			IntentNavigator.openCustomServiceHistory((Ac_Main) getActivity(), null);
		}
		else if (R.id.fg_mine_about_layout == viewId) {
			IntentNavigator.openAbout((Ac_Main) getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// bindViews must run first because it creates moduleAdapter, which refresh notifies after
		// loadModules fills the list.
		View rootView = inflater.inflate(R.layout.fg_mine, null);
		bindViews(rootView);
		loadModules();
		refresh();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subscribed for the fragment's whole life, longer than its view; unregistered in
		// onDestroy.
		EventBus.getInstance().registerTriple(
				new TripleSubscription<>("PersonInfoChanged", Integer.class, String.class, Patient.class, personInfoListener));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregisterTriple(personInfoListener);
	}

	/**
	 * Caches the icon and title views of one grid cell, stored as the cell's tag.
	 */
	static final class ModuleViewHolder {
		BadgeSimpleDraweeView image;
		TextView title;

		public ModuleViewHolder(View convertView) {
			image = convertView.findViewById(R.id.ad_insurance_indicator_module_item_image_iv);
			title = convertView.findViewById(R.id.ad_insurance_indicator_module_item_text_tv);
		}
	}

	static final class ModuleAdapter extends BaseAdapter {
		/**
		 * Held weakly so the adapter does not keep the fragment alive.
		 */
		private final WeakReference<MineFragment> fragmentRef;

		ModuleAdapter(MineFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public int getCount() {
			MineFragment fragment = fragmentRef.get();
			// A collected or detached fragment makes the grid empty.
			if (fragment == null || fragment.isDetached())
				return 0;

			return fragment.modules.size();
		}

		@Override
		public Object getItem(int position) {
			return getModule(position);
		}

		@Override
		public long getItemId(int position) {
			ModuleItem module = getModule(position);
			// The module's hash code serves as the row id, and 0 is used when there is no module.
			return module == null ? 0 : module.hashCode();
		}

		public ModuleItem getModule(int i) {
			MineFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.isDetached())
				return null;

			return fragment.modules.get(i);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ModuleViewHolder viewHolder;

			// Inflates a cell only when there is no recycled view; otherwise the holder is read
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ad_insurance_indicator_module_item, null);
				viewHolder = new ModuleViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ModuleViewHolder) convertView.getTag();
			}

			ModuleItem item = getModule(position);
			// When the fragment is gone, the cell is returned unbound.
			if (item == null) {
				return convertView;
			}

			// Set on every bind, even when null, so a recycled cell never keeps another module's
			// listener.
			convertView.setOnClickListener(item.getOnClickListener());

			viewHolder.image.setImageURI(ImageLoadHelper.getImageUri(item.getIconResId()));
			// The badge dot is shown only for a positive count.
			viewHolder.image.setShowWhenEmpty(item.getBadgeCount() > 0);
			viewHolder.title.setText(item.getTitle());

			return convertView;
		}
	}
}
