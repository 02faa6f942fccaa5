package com.quarinix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.simpleui.ImmersiveToolbarLayout;
import com.valsafen.apphelp.simpleui.OnNestScrollView;
import com.valsafen.apphelp.simpleui.UnScrollListView;
import android.support.design.widget.AppBarLayout;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.ImageUtils;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.NoteItem;
import com.gardedor.define.bean.SaleItem;
import com.gardedor.define.bean.SaleProduct;
import com.gardedor.define.bean.SaleProductElement;
import com.gardedor.define.bean.WebConfig;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.App;
import com.quarinix.app.R;
import com.quarinix.app.callback.DetailCallback;
import com.quarinix.app.callback.GroupListCallback;
import com.quarinix.app.callback.ProductDetailPresenter;
import com.quarinix.app.callback.ProductDetailPresenter.Section;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.common.ClickSpan;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Ac_InsuranceProductDetail extends SwipeBackPresenterActivity
        implements RadioGroup.OnCheckedChangeListener,OnNestScrollView.OnScrollListener,DetailCallback,GroupListCallback,OnRefreshListener{

    private int productId = -1;

    private AppBarLayout appBarLayout;
    private OnNestScrollView scrollView;

    private LinearLayout detailImagesLayout;
    private LinearLayout elementsLayout,elementsTabLayout;
    private UnScrollListView elementsLv,serviceDetailLv,elementsNoteLv,qaLv;

    private LinearLayout qaLayout;

    private TextView tipTv;
    private Button purchaseBtn;

    private ElementAdapter elementAdapter;
    private ElementNoteAdapter noteAdapter;
    private TextView noteDividerTv;
    private TextView priceTv;
    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;
    private RadioGroup tabRadioGroup;
    private SimpleDraweeView headerImageIv;
    private ServiceDetailAdapter serviceDetailAdapter;
    private CommonQuestionAdapter qaAdapter;
    private List<CheckedTextView> tabViews = new ArrayList<CheckedTextView>();
    private LinearLayout bottomLayout;
    private SaleProduct product;

    private CheckedTextView createTabView(Context context, SaleItem saleItem, ColorStateList colorStateList, Drawable checkBackground) {
        int padding = DensityUtil.dpToPx(context, 10);
        CheckedTextView tabBtn = (CheckedTextView)LayoutInflater.from(context)
                .inflate(R.layout.btn_insurance_product_detail_elements_tab_item, null);
        tabBtn.setId(saleItem.getId());
        AndroidUtils.setViewBackground(tabBtn, checkBackground);
        tabBtn.setClickable(true);
        tabBtn.setEnabled(true);
        tabBtn.setPadding(0, padding, 0, padding);
        tabBtn.setTextColor(colorStateList);
        tabBtn.setText(saleItem.getName());
        return tabBtn;
    }

    private Section findSection(int sectionId, List<Section> sectionList) {
        if (sectionList == null) {
            return null;
        }

        for (Section section:sectionList) {
            if (section.type == sectionId) {
                return section;
            }
        }

        return null;
    }

    private void bindDetailImages(Section section) {
        if (section == null) {
            return;
        }
        detailImagesLayout.removeAllViews();
        detailImagesLayout.setOrientation(LinearLayout.VERTICAL);

        int maxWidth = App.screenWidth;
        for (NoteItem noteItem:section.items) {
            Point size = ImageUtils.computeSizeByWidth(new Point(
                    noteItem.getWidth(),
                    noteItem.getHeight()
                ), maxWidth);
            SimpleDraweeView imageIv = (SimpleDraweeView)LayoutInflater.from(this)
                    .inflate(R.layout.sdv_style_image, null);

            ImageLoadHelper.setViewSize(imageIv, size);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.x, size.y);
            detailImagesLayout.addView(imageIv, params);

            imageIv.setImageURI(noteItem.getContent());
        }
    }

    private void bindSections(List<Section> sections) {
        headerImageIv.setImageURI(this.product.getImageURL());
        Section imageSection = findSection(2, sections);
        bindDetailImages(imageSection);

        Section elementSection = findSection(3,sections);
        bindElements(elementSection);

        Section serviceSection = findSection(4, sections);
        bindServiceDetail(serviceSection);

        Section qaSection = findSection(5,sections);
        bindQa(qaSection);
        scrollView.post(new Runnable(){
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    private void bindElements(final Section section) {
        if (section == null) {
            return;
        }

        elementsTabLayout.removeAllViews();

        int textSelected = ContextCompat.getColor(this,R.color.actionbar_text);
        int textNormal = ContextCompat.getColor(this,R.color.white);
        int [][] matrix = new int[][]{
                new int[]{ android.R.attr.state_pressed },
                new int[]{ android.R.attr.state_checked },
                new int[0]
        };
        int [] colors = new int[]{
                textSelected,
                textNormal,
                textSelected
        };
        ColorStateList colorStateList = new ColorStateList(matrix, colors);

        int sizeAll = section.saleInfo.saleItems.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        int i=0;

        if (sizeAll == 1) {
            Drawable checkBackground = ContextCompat.getDrawable(this, R.drawable.selector_n_white_c_green_top_corner);
            CheckedTextView textView = createTabView(this, section.saleInfo.saleItems.get(0), colorStateList, checkBackground);
            elementsTabLayout.addView(textView, params);
            tabViews.add(textView);
        } else {
            for (final SaleItem saleItem : section.saleInfo.saleItems) {
                Drawable checkBackground;
                if (i == 0) {
                    checkBackground = ContextCompat.getDrawable(this, R.drawable.selector_n_white_c_green_top_left_corner);
                } else if (i == sizeAll - 1) {
                    checkBackground = ContextCompat.getDrawable(this, R.drawable.selector_n_white_c_green_top_right_corner);
                } else {
                    checkBackground = ContextCompat.getDrawable(this, R.drawable.selector_n_white_c_green);
                }

                CheckedTextView textView = createTabView(this, saleItem, colorStateList, checkBackground);
                textView.setOnClickListener(new TabClickListener(this, i, section));
                elementsTabLayout.addView(textView, params);

                tabViews.add(textView);
                ++i;
            }
        }
        elementAdapter = new ElementAdapter(this);
        elementsLv.setAdapter(elementAdapter);
        noteAdapter = new ElementNoteAdapter(this);
        elementsNoteLv.setAdapter(noteAdapter);
        showElement(section);

        String contextString = "";
        SpannableString ss = new SpannableString(contextString);
        int greenColor=ContextCompat.getColor(this,R.color.green);
        ss.setSpan(new ForegroundColorSpan(greenColor), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(greenColor), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        View.OnClickListener openServiceClause = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentNavigator.openPdf(Ac_InsuranceProductDetail.this,"",section.saleInfo.serviceClauseUrl);
            }
        };

        ss.setSpan(new ClickSpan(openServiceClause), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        View.OnClickListener openSpecialClause = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentNavigator.openPdf(Ac_InsuranceProductDetail.this,"",
                        section.saleInfo.specialClauseUrl);
            }
        };
        ss.setSpan(new ClickSpan(openSpecialClause), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTv.setText(ss);
        tipTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    static final class ElementHolder {
        TextView nameTv,contentTv,paidTv;
        ImageButton arrowIb;
    }

    static final class ElementAdapter extends BaseAdapter {

        private final WeakReference<Ac_InsuranceProductDetail> activityRef;

        public ElementAdapter(Ac_InsuranceProductDetail activity) {
            this.activityRef = new WeakReference<Ac_InsuranceProductDetail>(activity);
        }

        private List<SaleProductElement> items;

        public SaleProductElement getItemAt(int position) {
            return items == null ? null : items.get(position);
        }

        public void setItems(List<SaleProductElement> items) {
            if (items != null) {
                Collections.sort(items);
            }
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return items == null ? 0 : items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ElementHolder holder;
            if (convertView == null) {
                holder = new ElementHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_insurance_product_detail_element_list_item, null);
                holder.nameTv = (TextView)convertView.findViewById(R.id.ad_insurance_product_element_item_name_tv);
                holder.arrowIb = (ImageButton)convertView.findViewById(R.id.ad_insurance_product_element_item_arrow_ib);
                holder.contentTv = (TextView)convertView.findViewById(R.id.adapter_insurance_product_element_item_content_tv);
                holder.paidTv = (TextView)convertView.findViewById(R.id.ad_insurance_product_element_item_paid_tv);
                convertView.setTag(holder);
            }else {
                holder = (ElementHolder)convertView.getTag();
            }

            if (items == null) {
                return convertView;
            }

            final SaleProductElement element = items.get(position);
            holder.nameTv.setText(element.getName());

            if (TextUtils.isEmpty(element.getShortContent())) {
                holder.arrowIb.setVisibility(View.GONE);
                holder.contentTv.setVisibility(View.GONE);
            }else {
                holder.contentTv.setText(element.getShortContent());

                holder.arrowIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        element.setShortContentExpanded(!element.isShortContentExpanded());
                        notifyDataSetChanged();
                    }
                });

                if (element.isShortContentExpanded()) {
                    holder.arrowIb.setImageResource(R.mipmap.ic_arrow_up_circle_gray);
                    holder.contentTv.setVisibility(View.VISIBLE);
                }else {
                    holder.arrowIb.setImageResource(R.mipmap.ic_arrow_down_circle_gray);
                    holder.contentTv.setVisibility(View.GONE);
                }
                holder.arrowIb.setVisibility(View.VISIBLE);
            }


            holder.paidTv.setText(element.getPaid());

            return convertView;
        }
    }

    static final class ElementNoteHolder {
        TextView titleTv,contentTv;
    }

    static final class ElementNoteAdapter extends BaseAdapter {

        private List<NoteItem> items;

        private final WeakReference<Ac_InsuranceProductDetail> activityRef;

        public ElementNoteAdapter(Ac_InsuranceProductDetail activity) {
            this.activityRef = new WeakReference<Ac_InsuranceProductDetail>(activity);
        }

        public NoteItem getItemAt(int position) {
            return items == null ? null : items.get(position);
        }

        public void setItems(List<NoteItem> items) {
            if (items != null) {
                Collections.sort(items);
            }
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return items == null ? 0 : items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ElementNoteHolder holder;
            if (convertView == null) {
                holder = new ElementNoteHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_insurance_product_detail_element_note_list_item, null);
                holder.titleTv = (TextView)convertView.findViewById(R.id.ad_insurance_product_element_note_item_title_tv);
                holder.contentTv = (TextView)convertView.findViewById(R.id.ad_insurance_product_element_note_item_content_tv);
                convertView.setTag(holder);
            }else {
                holder = (ElementNoteHolder)convertView.getTag();
            }

            if (items == null) {
                return convertView;
            }

            NoteItem noteItem = items.get(position);
            holder.titleTv.setText(noteItem.getTitle());
            holder.contentTv.setText(noteItem.getContent());
            return convertView;
        }
    }

    static final class TabClickListener implements View.OnClickListener {

        private final Section section;
        private final int tabIndex;
        private final WeakReference<Ac_InsuranceProductDetail> activityRef;

        public TabClickListener(Ac_InsuranceProductDetail activity,int tabIndex,Section section) {
            this.activityRef = new WeakReference<Ac_InsuranceProductDetail>(activity);
            this.tabIndex = tabIndex;
            this.section = section;
        }

        @Override
        public void onClick(View v) {
            Ac_InsuranceProductDetail activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            section.saleInfo.selectedIndex = tabIndex;
            activity.showElement(section);
        }
    }

    private void showElement(Section section) {
        if (section == null || section.saleInfo == null || section.saleInfo.saleItems == null) {
            return;
        }

        int size = tabViews.size();
        for (int i=0;i<size;++i) {
            if (i == section.saleInfo.selectedIndex) {
                tabViews.get(i).setChecked(true);
            }else {
                tabViews.get(i).setChecked(false);
            }
        }

        final SaleItem saleItem = section.saleInfo.saleItems.get(section.saleInfo.selectedIndex);
        if (elementAdapter != null) {
            elementAdapter.setItems(saleItem.getSaleProductElements());
        }

        if (noteAdapter != null) {
            noteAdapter.setItems(saleItem.getNoteList());

            if (saleItem.getNoteList() == null || saleItem.getNoteList().size() == 0) {
                elementsNoteLv.setVisibility(View.GONE);
                noteDividerTv.setVisibility(View.GONE);
            }else  {
                elementsNoteLv.setVisibility(View.VISIBLE);
                noteDividerTv.setVisibility(View.VISIBLE);
            }
        }

        final Section section2 = section;
        BigDecimal price = saleItem.getPrice();
        StringBuilder priceSb = price == null ?
                new StringBuilder("").append(""):
                new StringBuilder(price.toEngineeringString()).append("");
        int offset = priceSb.length();
        if (1 == saleItem.getUpPrice()) {
            priceSb.append("");
        }
        SpannableString ss = new SpannableString(priceSb);
        ss.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bright_red)),
                0, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ss.setSpan(
                new RelativeSizeSpan(1.4f), 0, offset,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        priceTv.setText(ss);

        purchaseBtn.setText("" + saleItem.getName());

        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(2 == product.getProductURLType() || 3 == product.getProductURLType()){
                    ((ProductDetailPresenter) presenter).updateDetail(product.getId(), saleItem.getExtId() ,product.getPluginJSList());
                } else {
                    IntentNavigator.openInsuranceProductPurchase(Ac_InsuranceProductDetail.this,
                            product, section2.saleInfo.selectedIndex);
                }
            }
        });
    }

    static final class ServiceDetailHolder {
        TextView titleTv,contentTv;
        SimpleDraweeView imageIv;
        View itemView;
    }

    static final class ServiceDetailAdapter extends BaseAdapter {

        private final WeakReference<Ac_InsuranceProductDetail> activityRef;
        private final int dividerPadding;
        private final int screenWidth;

        public ServiceDetailAdapter(Ac_InsuranceProductDetail activity) {
            this.activityRef = new WeakReference<Ac_InsuranceProductDetail>(activity);
            Resources res = activity.getResources();
            this.dividerPadding = res.getDimensionPixelSize(R.dimen.divider_size_xxl);
            this.screenWidth = App.screenWidth;
        }

        private List<NoteItem> items;

        public NoteItem getItemAt(int position) {
            return items == null ? null : items.get(position);
        }

        public void setItems(List<NoteItem> items) {
            if (items != null) {
                Collections.sort(items);
            }
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            NoteItem noteItem = getItemAt(position);
            return noteItem == null ? 0 :noteItem.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoteItem noteItem = getItemAt(position);
            ServiceDetailHolder holder;
            if (convertView == null) {
                holder = new ServiceDetailHolder();

                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_insurance_product_detail_service_detail_list_item, null);
                holder.itemView = convertView;
                holder.titleTv = (TextView)convertView.findViewById(R.id.ad_insurance_product_service_detail_item_title_tv);
                holder.contentTv = (TextView)convertView.findViewById(R.id.ad_insurance_product_service_detail_item_content_tv);
                holder.imageIv = (SimpleDraweeView)convertView.findViewById(R.id.ad_insurance_product_service_detail_item_image_iv);
                convertView.setTag(holder);
            }else {
                holder = (ServiceDetailHolder)convertView.getTag();
            }

            Ac_InsuranceProductDetail activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return convertView;
            }

            if (1 == noteItem.getType()) {
                holder.imageIv.setVisibility(View.GONE);
                boolean emptyTitle = TextUtils.isEmpty(noteItem.getTitle());
                boolean emptyContent = TextUtils.isEmpty(noteItem.getContent());
                if (emptyTitle) {
                    holder.titleTv.setVisibility(View.GONE);
                }else {
                    holder.titleTv.setText(noteItem.getTitle());
                    holder.titleTv.setVisibility(View.VISIBLE);
                }

                if (emptyContent) {
                    holder.contentTv.setVisibility(View.GONE);
                }else {
                    holder.contentTv.setText(noteItem.getContent());
                    holder.contentTv.setVisibility(View.VISIBLE);
                }

                if (emptyTitle && emptyContent) {
                    holder.itemView.setPadding(0, 0, 0, 0);
                } else {
                    holder.itemView.setPadding(0, 0, 0, dividerPadding);
                }
            } else if (3 == noteItem.getType()) {
                boolean emptyTitle = TextUtils.isEmpty(noteItem.getTitle());
                if (emptyTitle) {
                    holder.titleTv.setVisibility(View.GONE);
                }else {
                    holder.titleTv.setText(noteItem.getTitle());
                    holder.titleTv.setVisibility(View.VISIBLE);
                }

                Point imageSize = ImageUtils.computeSizeByWidth(
                        new Point(noteItem.getWidth(), noteItem.getHeight()),
                        screenWidth
                );
                if (holder.imageIv.getWidth() != imageSize.x || holder.imageIv.getHeight() != imageSize.y) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.imageIv.getLayoutParams();
                    params.width = imageSize.x;
                    params.height = imageSize.y;
                    holder.imageIv.setLayoutParams(params);
                }
                holder.imageIv.setImageURI(noteItem.getContent());
                holder.imageIv.setVisibility(View.VISIBLE);
                holder.contentTv.setVisibility(View.GONE);
            } else {
                holder.itemView.setPadding(0, 0, 0, 0);
                holder.imageIv.setVisibility(View.GONE);
                holder.titleTv.setVisibility(View.GONE);
                holder.contentTv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private void bindServiceDetail(Section section) {
        if (section == null || section.items == null) {
            return;
        }
        this.serviceDetailAdapter = new ServiceDetailAdapter(this);
        serviceDetailLv.setAdapter(this.serviceDetailAdapter);
        this.serviceDetailAdapter.setItems(section.items);
    }

    static final class CommonQuestionHolder {
        TextView questionTv,answerTv;
    }

    static final class CommonQuestionAdapter extends BaseAdapter {

        private List<NoteItem> items;

        private final WeakReference<Ac_InsuranceProductDetail> activityRef;

        public CommonQuestionAdapter(Ac_InsuranceProductDetail activity) {
            this.activityRef = new WeakReference<Ac_InsuranceProductDetail>(activity);
        }

        public NoteItem getItemAt(int position) {
            return items == null ? null : items.get(position);
        }

        public void setItems(List<NoteItem> items) {
            this.items = items;
            Collections.sort(this.items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return items == null ? 0 : items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonQuestionHolder holder;
            if (convertView == null) {
                holder = new CommonQuestionHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.ad_insurance_product_detail_common_question_list_item, null);
                holder.questionTv = (TextView)convertView.findViewById(
                        R.id.ad_insurance_product_detail_common_question_item_question_tv);
                holder.answerTv = (TextView)convertView.findViewById(
                        R.id.ad_insurance_product_detail_common_question_item_answer_tv);
                convertView.setTag(holder);
            }else {
                holder = (CommonQuestionHolder)convertView.getTag();
            }

            NoteItem noteItem = getItemAt(position);
            if (noteItem == null) {
                return convertView;
            }

            holder.questionTv.setText(noteItem.getTitle());
            holder.answerTv.setText(noteItem.getContent());

            return convertView;
        }
    }

    private void bindQa(Section section) {
        if (section == null || section.items == null) {
            return;
        }

        qaAdapter = new CommonQuestionAdapter(this);
        qaAdapter.setItems(section.items);
        qaLv.setAdapter(qaAdapter);

        TextView titleTv = (TextView)findViewById(R.id.ac_insurance_product_detail_qa_title_tv);
        if (section.items == null || section.items.size() == 0) {
            titleTv.setText("");
            qaLayout.setVisibility(View.GONE);
        }else {
            titleTv.setText("");
            qaLayout.setVisibility(View.VISIBLE);
        }
    }

    protected Releasable createReleasable() {
        return createPresenter();
    }

    protected ProductDetailPresenter createPresenter() {
        return new ProductDetailPresenter(this, this);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        TextView titleTv = (TextView)findViewById(R.id.ac_insurance_product_detail_title_tv);
        titleTv.setText(getString(R.string.product) + getString(R.string.detail));

        refreshLayout = (com.scwang.smart.refresh.layout.api.RefreshLayout)findViewById(R.id.ac_insurance_product_detail_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setPrimaryColorsId(R.color.bg_activity,R.color.bg_activity);

        appBarLayout = (AppBarLayout)findViewById(R.id.ac_insurance_product_detail_app_bar);

        headerImageIv = (SimpleDraweeView)findViewById(R.id.ac_insurance_product_detail_header_image_iv);
        headerImageIv.post(new Runnable() {
            @Override
            public void run() {
                ImmersiveToolbarLayout toolbar = (ImmersiveToolbarLayout)findViewById(R.id.ac_insurance_product_detail_tool_bar);
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams)headerImageIv.getLayoutParams();
                layoutParams.topMargin = toolbar.getLayoutParams().height;
                headerImageIv.setLayoutParams(layoutParams);
            }
        });

        tabRadioGroup = (RadioGroup)findViewById(R.id.ac_insurance_product_detail_tab_rg);
        tabRadioGroup.setVisibility(View.GONE);
        tabRadioGroup.setOnCheckedChangeListener(this);

        scrollView = (OnNestScrollView)findViewById(R.id.ac_insurance_product_detail_sv);
        scrollView.setOnScrollListener(this);

        detailImagesLayout = (LinearLayout)scrollView.findViewById(R.id.ac_insurance_product_detail_detail_images_layout);

        elementsLayout = (LinearLayout)scrollView.findViewById(R.id.ac_insurance_product_detail_elements_layout);
        elementsTabLayout = (LinearLayout)elementsLayout.findViewById(R.id.ac_insurance_product_detail_elements_tab_layout);
        elementsLv = (UnScrollListView)elementsLayout.findViewById(R.id.ac_insurance_product_detail_elements_lv);
        elementsNoteLv = (UnScrollListView)elementsLayout.findViewById(R.id.ac_insurance_product_detail_elements_note_lv);
        noteDividerTv = (TextView)elementsLayout.findViewById(R.id.ac_insurance_product_detail_elements_note_divider_tv);

        priceTv = (TextView)elementsLayout.findViewById(R.id.ac_insurance_product_detail_elements_price_tv);
        tipTv = (TextView)elementsLayout.findViewById(R.id.ac_insurance_product_detail_elements_tip_tv);

        serviceDetailLv = (UnScrollListView)scrollView.findViewById(R.id.ac_insurance_product_detail_service_detail_lv);

        qaLayout = (LinearLayout) scrollView.findViewById(R.id.ac_insurance_product_detail_qa_layout);
        qaLv = (UnScrollListView)qaLayout.findViewById(R.id.ac_insurance_product_detail_qa_lv);

        bottomLayout = (LinearLayout)findViewById(R.id.ac_insurance_product_detail_bottom_layout);
        purchaseBtn = (Button)bottomLayout.findViewById(R.id.ac_insurance_product_detail_purchase_btn);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            ToastHelper.showToast("", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        productId = intent.getIntExtra("", -1);
        if (productId < 0) {
            ToastHelper.showToast("", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_insurance_product_detail);
    }

    @Override
    public void onClick(View v) {
        if (R.id.ac_back_btn == v.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (R.id.ac_insurance_product_detail_tab_rg != group.getId()) {
            return;
        }

        scrollView.setOnScrollListener(null);

        if (R.id.ac_insurance_product_detail_tab_product_detail_btn == checkedId) {
            scrollView.scrollTo(0, 0);
        } else if (R.id.ac_insurance_product_detail_tab_assurance_program_btn == checkedId) {
            appBarLayout.setExpanded(false, false);
            scrollView.scrollTo(0,elementsLayout.getTop());
        } else if (R.id.ac_insurance_product_detail_tab_service_detail_btn == checkedId) {
            appBarLayout.setExpanded(false, false);
            scrollView.scrollTo(0, serviceDetailLv.getTop());
        }

        scrollView.setOnScrollListener(this);
    }

    @Override
    public void onScroll(int scrollX, int scrollY, int oldScollX, int oldScrollY) {
        if (scrollY >= serviceDetailLv.getTop()) {
            if (tabRadioGroup.getCheckedRadioButtonId() != R.id.ac_insurance_product_detail_tab_service_detail_btn) {
                tabRadioGroup.setOnCheckedChangeListener(null);
                tabRadioGroup.check(R.id.ac_insurance_product_detail_tab_service_detail_btn);
                tabRadioGroup.setOnCheckedChangeListener(this);
            }
        }else if (scrollY >= elementsLayout.getTop()) {
            if (tabRadioGroup.getCheckedRadioButtonId() != R.id.ac_insurance_product_detail_tab_assurance_program_btn) {
                tabRadioGroup.setOnCheckedChangeListener(null);
                tabRadioGroup.check(R.id.ac_insurance_product_detail_tab_assurance_program_btn);
                tabRadioGroup.setOnCheckedChangeListener(this);
            }
        }else {
            if (tabRadioGroup.getCheckedRadioButtonId() != R.id.ac_insurance_product_detail_tab_product_detail_btn) {
                tabRadioGroup.setOnCheckedChangeListener(null);
                tabRadioGroup.check(R.id.ac_insurance_product_detail_tab_product_detail_btn);
                tabRadioGroup.setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    public void onDetailLoaded(int status, String message, SaleProduct product, List<Section> sectionList) {
        refreshLayout.finishRefresh();
        if(status != 0 || product == null){
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
            return;
        }

        refreshLayout.setEnableRefresh(false);
        tabRadioGroup.setVisibility(View.VISIBLE);

        this.product = product;
        bindSections(sectionList);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        ((ProductDetailPresenter) presenter).loadDetail(productId);
    }

    @Override
    public void onStatus(int i) {
        if(18 == i){
            SingleChoiceDialog.showProgress(this, getString(R.string.loading) + getString(R.string.ing), false, false);
        }
    }

    @Override
    public void onGroupLoaded(int status, String message, String url, List<WebConfig> webConfigs) {
        SingleChoiceDialog.dismissProgress();
        if(status != 0){
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
            return;
        }
        IntentNavigator.openWebBrowseDefault(this, url, false, getString(R.string.product) + getString(R.string.purchase), webConfigs);
    }

}
