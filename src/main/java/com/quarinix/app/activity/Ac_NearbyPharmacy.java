package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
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

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.DistanceUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.PoiInfoWithDistance;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.presenter.LocationView;
import com.gardedor.define.presenter.MessageView;
import com.quarinix.app.R;
import com.quarinix.app.hospital.HospitalActivityDelegate;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.presenter.PoiResultView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 附近药店
 */

public final class Ac_NearbyPharmacy extends SwipeBackPresenterActivity
        implements LocationView, MessageView<String>,PoiResultView, OnRefreshListener{

    private final String tag=Ac_NearbyPharmacy.class.getSimpleName();

    private BDLocation location;

    private final String title="";
    private final int searchRadius=5*1000;

    private final List<PoiInfoWithDistance> pharmacies=new ArrayList<>();

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private PharmacyAdapter adapter;

    /**
     * 将数据转换成 PoiInfoWithDistance 并排序
     */
    private List<PoiInfoWithDistance> convertPois(double df, double dg, List<PoiInfo> ps){
        List<PoiInfoWithDistance> pharmacies=new ArrayList<>();

        if(null==ps || 0==ps.size()){return pharmacies;}

        try {
            PoiInfoWithDistance pd;
            for (PoiInfo pi : ps) {
                pd=new PoiInfoWithDistance();
                pd.name=pi.name;
                pd.location=pi.location;
                pd.address=pi.address;
                pd.city=pi.city;
                pd.setDistance2Me(DistanceUtils.calculateDistance(df,dg,pd.location.latitude,pd.location.longitude ));
                pd.distanceText=DistanceUtils.formatDistance(pd.getDistance2Me());
                pharmacies.add(pd);
            }
            Collections.sort(pharmacies);
        }catch(Exception e){
            Logger.logError(tag,e);
        }
        return pharmacies;
    }


    private void loadIntentData(Intent intent){
        if(null==intent){finish();return;}

        TextView textView=findViewById(R.id.ac_nearby_pharmacy_title_tv);
        textView.setText(intent.getStringExtra("Title"));

        ((HospitalActivityDelegate) presenter).onPermissionResult(this,4,"");
    }

    private void setupList(){
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getColor(this,R.color.divider),getResources().getDimensionPixelSize(R.dimen.divider_size_xs)));
        adapter=new PharmacyAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLocationFinished() {

    }

    @Override
    public void onPoiResult(double df, double dg, PoiResult poiResult) {

        refreshLayout.finishRefresh();

        String msg="";

        if(null==poiResult) {
            msg = "";
            if(null==pharmacies || 0==pharmacies.size()){
                FrameLayout frameLayout= findViewById(R.id.tip_layout_in_ac);
                EmptyViewHelper.showTip(frameLayout,true,msg);
                frameLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else{
                ToastHelper.showToast(msg,Toast.LENGTH_SHORT );
            }
            return;
        }

        List<PoiInfo> ps=poiResult.getAllPoi();
        if(null==ps || 0==ps.size()){
            msg="在您周围没有找到药店";
            if(null==pharmacies || 0==pharmacies.size()) {
                FrameLayout frameLayout = findViewById(R.id.tip_layout_in_ac);
                EmptyViewHelper.showTip(frameLayout, true, msg);
                frameLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else{
                ToastHelper.showToast(msg,Toast.LENGTH_SHORT );
            }
        }else {
            pharmacies.clear();
            pharmacies.addAll(convertPois(df,dg,ps));
            adapter.notifyDataSetChanged();
            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(RefreshLayout r) {
        ((HospitalActivityDelegate) presenter).onCreate();
    }

    @Override
    public void showMessage(CharSequence msg) {
        DialogHelper.showTipPositiveOnly(this, msg, this.getString(R.string.i_know), new DialogHelper.ClickCallback() {
            @Override
            protected void onButtonClicked() {
                Ac_NearbyPharmacy.this.onBackPressed();
            }
        }, false, false);
    }

    @Override
    public void onLoadFinished(String s) {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLocated(boolean success, String msg, BDLocation bdLocation) {

        if (success) {
            location = bdLocation;
            ((HospitalActivityDelegate) presenter).showLocation(title, searchRadius, location.getLatitude(), location.getLongitude(), 50);
        } else {
            refreshLayout.finishRefresh();

            if(TextUtils.isEmpty(msg)){msg=""+this.getString(R.string.failed);}
            if(null==pharmacies || 0==pharmacies.size()) {
                FrameLayout frameLayout = findViewById(R.id.tip_layout_in_ac);
                EmptyViewHelper.showTip(frameLayout, true, msg);
                frameLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else{
                ToastHelper.showToast(msg,Toast.LENGTH_SHORT );
            }
        }
    }

    @Override
    public void finish() {
        pharmacies.clear();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }

        super.finish();
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_nearby_pharmacy_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.ac_nearby_pharmacy_list_lv);
        setupList();

        loadIntentData(getIntent());
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_nearby_pharmacy);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ((HospitalActivityDelegate) presenter).onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    protected HospitalActivityDelegate newPresenter(){
        return new HospitalActivityDelegate(this,this,this,this);
    }

    static final class PharmacyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView addressText;
        TextView distanceText;

        public PharmacyViewHolder(View iV) {
            super(iV);

            nameText= iV.findViewById(R.id.ad_nearby_pharmacy_list_item_name_tv);
            addressText= iV.findViewById(R.id.ad_nearby_pharmacy_list_item_address_tv);
            distanceText= iV.findViewById(R.id.ad_nearby_pharmacy_list_item_distance_tv);
        }
    }

    static final class PharmacyAdapter extends RecyclerView.Adapter<Ac_NearbyPharmacy.PharmacyViewHolder> {

        private final WeakReference<Ac_NearbyPharmacy> activityRef;

        PharmacyAdapter(Ac_NearbyPharmacy a){
            activityRef=new WeakReference<>(a);
        }

        @Override
        public int getItemCount() {

            Ac_NearbyPharmacy activity=activityRef.get();

            return (null == activity ||  activity.isFinishing() || null==activity.pharmacies)?0:activity.pharmacies.size();
        }

        @Override
        public Ac_NearbyPharmacy.PharmacyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(Ac_NearbyPharmacy.PharmacyViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        public void bindItem(final Ac_NearbyPharmacy.PharmacyViewHolder viewHolder, int position) {
            final Ac_NearbyPharmacy activity=activityRef.get();

            if (null == activity || activity.isFinishing()){}else{
                final PoiInfoWithDistance poi=activity.pharmacies.get(position);

                viewHolder.nameText.setText(poi.name);
                viewHolder.addressText.setText(poi.address);
                viewHolder.distanceText.setText(poi.distanceText);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PoiInfo from=new PoiInfo();
                        from.name="";
                        from.location=new LatLng(activity.location.getLatitude(),activity.location.getLongitude());
                        from.city=activity.location.getCity();

                        ArrayList<PoiInfoWithDistance> to=new ArrayList<>();
                        to.add(poi);

                        IntentNavigator.openMap(activity,poi.name,from,to);
                    }
                });
            }
        }

        public Ac_NearbyPharmacy.PharmacyViewHolder createItemView(ViewGroup parent, int viewType) {
            View iV = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_nearby_pharmacy_list_item, null);
            iV.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Ac_NearbyPharmacy.PharmacyViewHolder(iV);
        }

    }
}
