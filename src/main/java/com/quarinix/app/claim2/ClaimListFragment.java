/*
 * Shows one page of claims in a vertical RecyclerView, with a tip layout in place of the list when
 * it is empty. The fragment needs a "Type" argument; it passes that type to the host's
 * StringCallback once its view exists, and the host supplies rows through setData. The nested
 * adapter reads the fragment's claims list directly through a weak reference, so setData and
 * release only change that list and refresh.
 */
package com.quarinix.app.claim2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.simpleui.NoHandleTouchSimpleDraweeView;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.DensityUtil;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.help.ColorDividerDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_ClaimList;
import com.quarinix.app.common.StringCallback;
import com.quarinix.app.navigation.IntentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ClaimListFragment extends Fragment {
	private final String TAG = ClaimListFragment.class.getSimpleName();
	/**
	 * Read from the "Type" argument and handed to the host callback in onViewCreated.
	 */
	private String type;
	private View rootView;
	private RecyclerView recyclerView;
	private ClaimListAdapter adapter;
	/**
	 * Shared with ClaimListAdapter, which reads it in place rather than holding its own copy.
	 */
	private List<Claim> claims = new ArrayList<>();
	/**
	 * Must be set before the view is created, or onViewCreated has no host to notify.
	 */
	private StringCallback callback;
	
	static final class ClaimItemHolder extends RecyclerView.ViewHolder {
		TextView numberTv, patientTv, applyTimeTv, statusTv;
		NoHandleTouchSimpleDraweeView statusIv;

		public ClaimItemHolder(View itemView) {
			super(itemView);
			
			numberTv = (TextView)itemView.findViewById(R.id.ad_claim_list_item_number_tv);
			patientTv = (TextView)itemView.findViewById(R.id.ad_claim_list_item_patient_tv);
			applyTimeTv = (TextView)itemView.findViewById(R.id.ad_claim_list_item_apply_time_tv);
			statusIv = (NoHandleTouchSimpleDraweeView)itemView.findViewById(R.id.ad_claim_list_item_status_iv);
			statusTv = (TextView)itemView.findViewById(R.id.ad_claim_list_item_status_tv);
		}
	}
	
	/**
	 * Reports zero rows once the fragment is collected or detached, so a stale adapter draws
	 * nothing.
	 */
	static final class ClaimListAdapter extends RecyclerView.Adapter {
		private final WeakReference<ClaimListFragment> fragmentRef;

		ClaimListAdapter(final ClaimListFragment fragment) {
			this.fragmentRef = new WeakReference<ClaimListFragment>(fragment);
		}
		
		@Override
		public int getItemCount() {
			final ClaimListFragment fragment = fragmentRef.get();
			
			if(null == fragment || fragment.isDetached() || null == fragment.claims) return 0;
			
			return fragment.claims.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ClaimItemHolder)holder, position);
		}

		public void bindHolder(ClaimItemHolder holder, int position) {
			final ClaimListFragment fragment = fragmentRef.get();
			
			if(null == fragment || fragment.isDetached()) return;
			
			// Final so the click listener below opens the claim bound at this moment.
			final Claim claim = fragment.claims.get(position);
			
			holder.numberTv.setText(claim.getNumber());
			
			holder.patientTv.setText(claim.getPatient() == null ? "" : claim.getPatient().getName());
			
			holder.applyTimeTv.setText(DateUtils.formatDate(null == claim ? null : claim.getCreateDate(), "yyyy-MM-dd HH:mm"));
			
			// Claims needing more images or customer service get the red badge with white text;
			// the rest get the blue badge, with red text only for a rejected claim.
			if(BizEnums.ClaimStatus.NEED_ADD_IMAGE.getCode() == claim.getStatus() || BizEnums.ClaimStatus.NEED_CUSTOM_SERVICE.getCode() == claim.getStatus()) {
				holder.statusIv.setImageResource(R.mipmap.bg_claim_status_red);
				holder.statusTv.setTextColor(Color.WHITE);
			} else {
				holder.statusIv.setImageResource(R.mipmap.bg_claim_status_blue);
				
				if(BizEnums.ClaimStatus.COMPENSATE_REJECT.getCode() == claim.getStatus()) {
					holder.statusTv.setTextColor(Color.RED);
				} else {
					holder.statusTv.setTextColor(Color.WHITE);
				}
			}
			
			holder.statusTv.setText(BizEnums.ClaimStatus.getLabelByCode(claim.getStatus()));
			
			// Opening the claim casts the host to Ac_ClaimList, so this fragment must live in that
			// activity.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentNavigator.openClaimInfo((Ac_ClaimList)fragment.getActivity(), claim);
				}
			});
		}

		public ClaimItemHolder createHolder(ViewGroup parent, int viewType) {
			// Inflated with no parent, so explicit params set the row to full width and 90 dp
			// high.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_claim_list_item, null);
			RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(parent.getContext(), 90));
			v.setLayoutParams(lp);
			
			return new ClaimItemHolder(v);
		}

	}
	
	/**
	 * Empties the shared list and redraws, leaving the adapter attached.
	 */
	public void release() {
		if(null != claims) {
			claims.clear();
		}
		
		if(null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setHost(final StringCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Data is dropped when the adapter does not exist, which happens before onCreateView or when
	 * the arguments were missing. An empty result with a message shows that message with reset on;
	 * with no message it shows the no-data text with reset off. A non-empty result instead toasts
	 * any message and hides the tip.
	 */
	public void setData(final List<Claim> claims, final String msg) {
		if(null == adapter) return;
		
		this.claims.clear();
		
		if(null != claims && claims.size() > 0) {
			this.claims.addAll(claims);
		}
		
		if(null == this.claims || this.claims.size() == 0) {
			boolean reset = true;
			String m = msg;
			
			if(TextUtils.isEmpty(msg)) {
				m = getString(R.string.no_data);
				reset = false;
			}

			EmptyViewHelper.showTip((FrameLayout)rootView.findViewById(R.id.tip_layout_in_ac), reset, m);
			
			recyclerView.setVisibility(View.GONE);
		} else {
			if(!TextUtils.isEmpty(msg)) {
				ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
			}

			rootView.findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
			
			recyclerView.setVisibility(View.VISIBLE);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fg_claim_list, container, false);
		
		final Bundle argus = getArguments();
		
		// Missing arguments close the activity but still return a view with no list set up.
		if(null == argus) {
			getActivity().finish();
		} else {
			type = argus.getString("Type");
			
			if(TextUtils.isEmpty(type)) {
				getActivity().finish();
				return rootView;
			}
			
			recyclerView = (RecyclerView)rootView.findViewById(R.id.fg_claim_list_rv);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
			recyclerView.addItemDecoration(new ColorDividerDecoration(ContextCompat.getColor(getActivity(), R.color.transparent), DensityUtil.dp2px(getActivity(), 10), true, true));
			adapter = new ClaimListAdapter(this);
			recyclerView.setAdapter(adapter);
		}
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if(null != callback) {
			// Lets the host load claims for this type; type is still null when the arguments were
			// missing.
			callback.onResult(type);
		}
	}
	
}
