package com.quarinix.app.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.simpleui.DownloadProgressDialog;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.ImageUtils;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.NoteItem;
import com.gardedor.define.help.DividerItemDecoration;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.presenter.DownloadView;
import com.quarinix.app.App;
import com.quarinix.app.R;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.presenter.UploadPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * 展示笔记详细
 */

public final class Ac_NoteList extends SwipeBackPresenterActivity implements DownloadView{

    private final String tag=Ac_NoteList.class.getSimpleName();

    private List<NoteItem> notes;

    private RecyclerView recyclerView;
    private NoteAdapter adapter;

    private DownloadProgressDialog loadingDialog;

    private void showLoading(double size){
        if (null == loadingDialog) {
            loadingDialog = new DownloadProgressDialog(this);
            loadingDialog.setLoadingText(this.getString(R.string.loading)+this.getString(R.string.ing));
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();
        loadingDialog.setTotalSize(size);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * description: 加载数据
    */
    private void loadIntentData(Intent intent){
        if(null==intent){finish();return;}

        String title=intent.getStringExtra("Title");
        TextView titleView=findViewById(R.id.ac_note_list_title_tv);
        titleView.setText(title);

        String notesText=intent.getStringExtra("Info");
        if(TextUtils.isEmpty(notesText)){

        }else{
            notes= JSON.parseArray(notesText,NoteItem.class);
        }

        if(null==notes || 0==notes.size()){
            recyclerView.setVisibility(View.GONE);

            FrameLayout frameLayout=findViewById(R.id.tip_layout_in_ac);
            EmptyViewHelper.showTip(frameLayout,false,this.getString(R.string.no_data));
        }else{
            Collections.sort(notes);
            adapter=new NoteAdapter(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
            recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getColor(this,R.color.divider),getResources().getDimensionPixelSize(R.dimen.divider_size_xs)));
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
        }
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * description: 释放对话框资源
    */
    private void dismissLoading(){
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    @Override
    public void onProgress(long fileSize) {
        DialogHelper.dismissTip();
        DialogHelper.dismissProgress();

        this.showLoading((double) fileSize);
    }

    @Override
    public void onProgressPercent(long fileSize, float percent) {
        this.loadingDialog.setDownloadedSize(fileSize);
    }

    @Override
    public void onDownloaded(String fileOfficeType, String fileDir, String fileName) {
        this.dismissLoading();

        IntentNavigator.openFile(this,fileOfficeType,fileDir+""+fileName,fileName);//打开已下载好的文件
    }

    @Override
    public void onDownloadError(String errMsg, final String url, String errCode, String detail, final String fileName) {
        this.dismissLoading();

        DialogHelper.showTipDefaultColor(this, errMsg, this.getString(R.string.retry), new DialogHelper.ClickCallback() {
            @Override
            protected void onButtonClicked() {
                ((UploadPresenter) presenter).upload(url,fileName);
            }
        }, this.getString(R.string.cancel), ContextCompat.getColor(this,R.color.dialog_negative_btn), new DialogHelper.ClickCallback() {
            @Override
            protected void onButtonClicked() {

            }
        }, false, false);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.ac_note_list_refresh_layout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(true);
        recyclerView=findViewById(R.id.ac_note_list_rv);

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

        setContentView(R.layout.ac_note_list);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Releasable createPresenter() {
        return newPresenter();
    }

    protected UploadPresenter newPresenter(){
        return new UploadPresenter(this,this);
    }

    static final class TextViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView contentView;

        public TextViewHolder(View iV) {
            super(iV);

            titleView= iV.findViewById(R.id.ad_note_item_text_title_tv);
            contentView= iV.findViewById(R.id.ad_note_item_text_content_tv);
        }
    }

    static final class ImageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;

        public ImageViewHolder(View iV) {
            super(iV);

            imageView= iV.findViewById(R.id.ad_note_item_url_image_iv);
        }
    }

    static final class PdfViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public PdfViewHolder(View iV) {
            super(iV);

            titleView= iV.findViewById(R.id.ad_note_item_url_title_tv);
        }
    }

    static final class EmptyViewHolder extends RecyclerView.ViewHolder{

        public EmptyViewHolder(View iV){
            super(iV);
        }
    }

    static final class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final WeakReference<Ac_NoteList> activityRef;

        private final int screenWidth;

        NoteAdapter(Ac_NoteList a){
            activityRef=new WeakReference<>(a);
            screenWidth= App.screenWidth;
        }

        @Override
        public int getItemCount() {

            Ac_NoteList activity=activityRef.get();

            return (null == activity ||  activity.isFinishing() || null==activity.notes)?0:activity.notes.size();
        }

        @Override
        public int getItemViewType(int position) {
            Ac_NoteList activity=activityRef.get();

            return (null == activity ||  activity.isFinishing() || null==activity.notes)?-1:activity.notes.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;

            View iV;
            ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            if(1==viewType){
                iV = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_note_list_item_text, null);
                iV.setLayoutParams(layoutParams);
                viewHolder=new TextViewHolder(iV);
            }else if(2==viewType){
                iV = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_note_list_item_url_pdf, null);
                iV.setLayoutParams(layoutParams);
                viewHolder=new PdfViewHolder(iV);
            }else if(3==viewType){
                iV = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_note_list_item_url_image, null);
                iV.setLayoutParams(layoutParams);
                viewHolder=new ImageViewHolder(iV);
            }else{
                iV = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_note_list_item_empty, null);
                iV.setLayoutParams(layoutParams);
                viewHolder=new EmptyViewHolder(iV);
            }

            return viewHolder;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
            final Ac_NoteList activity=activityRef.get();

            if (null == activity || activity.isFinishing() || null==viewHolder ){}else{
                final NoteItem item=activity.notes.get(position);

                if(1==item.getType()){
                    TextViewHolder holder=(TextViewHolder)viewHolder;

                    if(TextUtils.isEmpty(item.getTitle())){
                        holder.titleView.setVisibility(View.GONE);
                    }else{
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.titleView.setText(item.getTitle());
                    }

                    holder.contentView.setText(item.getContent());

                    holder.itemView.setOnClickListener(null);
                }else if(2==item.getType()){
                    PdfViewHolder holder=(PdfViewHolder)viewHolder;

                    if(TextUtils.isEmpty(item.getTitle())){
                        holder.titleView.setVisibility(View.GONE);
                    }else{
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.titleView.setText(item.getTitle());
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(TextUtils.isEmpty(item.getContent())){
                                ToastHelper.showToast("无效的下载路径！",Toast.LENGTH_SHORT );
                                return;
                            }

                            int lastSlashIndex=item.getContent().lastIndexOf("/");
                            if(lastSlashIndex<0 || lastSlashIndex>=item.getContent().length()){
                                ToastHelper.showToast("下载路径格式错误，无法下载",Toast.LENGTH_SHORT );
                                return;
                            }

                            String name=item.getContent().substring(lastSlashIndex+1);
                            if(TextUtils.isEmpty(name)){
                                ToastHelper.showToast("无效的文件，无法下载",Toast.LENGTH_SHORT );
                                return;
                            }

                            if(name.contains(".")){
                                name=item.getTitle()+name.substring(name.lastIndexOf("."));
                            }

                            ((UploadPresenter) activity.presenter).upload(item.getContent(),name);
                        }
                    });
                }else if(3==item.getType()){
                    ImageViewHolder holder=(ImageViewHolder)viewHolder;

                    Point size=ImageUtils.computeSizeByWidth(new Point(item.getWidth(),item.getHeight()),screenWidth);
                    ViewGroup.LayoutParams layoutParams=new RelativeLayout.LayoutParams(size.x,size.y);
                    holder.imageView.setLayoutParams(layoutParams);

                    holder.itemView.setOnClickListener(null);
                }
            }
        }
    }
}
