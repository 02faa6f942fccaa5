/*
 * Lists the user's bank cards in swipe rows and lets the user browse, edit, delete or pick one,
 * depending on the Type extra. loadIntent checks the type and the check rule, adds an add-card
 * footer, chooses BrowseAdapter for 41 or SingleChoiceAdapter for 42, and starts a refresh.
 * onRefresh asks InquiryPresenterImpl for the list, and onBankCardList copies it into cards, which
 * both adapters read through a weak reference to the activity. Saves from the info screen come
 * back as a CreditCardInfoChanged event handled by changeListener. Deletions arrive in
 * onBankCardDeleted.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.simpleui.ListView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.AppConfig;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.bean.ItemBean;
import com.gardedor.define.check.CreditCardInfoCheckRule;
import com.gardedor.define.check.Validation;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.bankcard.BankCardListView;
import com.quarinix.app.bankcard.InquiryPresenterImpl;
import com.quarinix.app.navigation.IntentNavigator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Ac_CreditCardList extends SwipeBackPresenterActivity implements BankCardListView, OnRefreshListener {
    private final String tag = Ac_CreditCardList.class.getSimpleName();
    /**
     * Either 41 or 42; any other value makes loadIntent finish the activity.
     */
    private int type;
    private String title;


    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Disabled while a load is in flight and enabled again when onBankCardList gets a result of -1
     * or 0.
     */
    private View footerView;

    /**
     * Backing list for both adapters, read through their weak reference and changed by
     * onBankCardList, onBankCardDeleted and changeListener.
     */
    private List<BankAccount> cards = new ArrayList<>();
    private CardAdapter adapter;

    /**
     * Passed on to the info screen, and used by the single-choice adapter to validate a card
     * before it is picked.
     */
    private CreditCardInfoCheckRule checkRule;


    /**
     * Only types 41 and 42 with a SubInfo1 check rule that parses get past this method; every
     * other case shows a toast and finishes without starting a refresh.
     */
    private void loadIntent(Intent intent) {
        if (null == intent) {
            finish();
            return;
        }

        type = intent.getIntExtra("Type", -1);

        if (type == 41
                || type == 42) {
            title = intent.getStringExtra("Title");
            TextView titleTv = (TextView) findViewById(R.id.ac_credit_card_list_title_tv);
            titleTv.setText(title);


            String checkRuleJson = intent.getStringExtra("SubInfo1");


            if (TextUtils.isEmpty(checkRuleJson)) {
                ToastHelper.showToast("Error: credit card check rule was empty! ", Toast.LENGTH_SHORT);
                finish();
                return;
            }


            checkRule = JSON.parseObject(checkRuleJson, CreditCardInfoCheckRule.class);

            if (null == checkRule) {
                ToastHelper.showToast("Error: credit card check rule error! ", Toast.LENGTH_SHORT);
                finish();
                return;
            }


            // addFooter creates the adapter, so it must run before autoRefresh leads to
            // onBankCardList calling adapter.notifyDataSetChanged.
            addFooter(type);

            refreshLayout.autoRefresh();
        } else {
            ToastHelper.showToast("Error: type error! ", Toast.LENGTH_SHORT);
            finish();
        }

    }

    /**
     * Called only from loadIntent with 41 or 42, so adapter is set when this returns.
     */
    private void addFooter(int type) {

        footerView = LayoutInflater.from(this).inflate(R.layout.ad_list_footer_add_default, null);
        SimpleDraweeView icon = (SimpleDraweeView) footerView.findViewById(R.id.ad_list_footer_add_default_ic_iv);
        icon.setImageURI(ImageLoadHelper.toUri(R.mipmap.ic_add_circle_orange));
        TextView descriptionTv = (TextView) footerView.findViewById(R.id.ad_list_footer_add_default_description_tv);

        descriptionTv.setText(getString(R.string.add) + getString(R.string.credit_card));
        descriptionTv.setTextColor(ContextCompat.getColor(this, R.color.orange));
        footerView.findViewById(R.id.ad_list_footer_add_default_layout).setOnClickListener(this);
        // The footer is added before setAdapter, as older ListView versions require, and is not
        // selectable, so only its inner layout's click listener reacts to it.
        listView.addFooterView(footerView, null, false);

        if (41 == type) {
            adapter = new BrowseAdapter(this);
        } else if (42 == type) {
            adapter = new SingleChoiceAdapter(this);
        }


        listView.setAdapter(adapter);
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The footer stays disabled until the list arrives.
        footerView.setEnabled(false);
        ((InquiryPresenterImpl) presenter).loadInquiries();
    }


    /**
     * Removes the first card whose id matches. Swipe rows are closed before the redraw because
     * positions after the removed row shift. A failure leaves the list as it was and shows the
     * message.
     */
    @Override
    public void onBankCardDeleted(int result, String message, int cardId) {
        SingleChoiceDialog.dismissProgress();
        if (0 == result) {
            if (null != cards && cards.size() > 0) {
                for (Iterator<BankAccount> iterator = cards.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().getId() == cardId) {
                        iterator.remove();
                        break;
                    }
                }
            }
            adapter.closeAllItems();
            adapter.notifyDataSetChanged();
        } else {
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Status 30 shows the deleting progress dialog that onBankCardDeleted dismisses.
     */
    @Override
    public void onStatus(int status) {
        if (30 == status) {
            String submitTip = "" + getString(R.string.delete) + getString(R.string.ing);

            SingleChoiceDialog.showProgress(this, submitTip, false, false);
        }
    }


    /**
     * A result of -1 or 0 re-enables the footer and, with non-null data, replaces cards. Any other
     * result keeps the old list. The adapter is notified in every case.
     */
    @Override
    public void onBankCardList(int result, String message, List<BankAccount> dataList) {
        refreshLayout.finishRefresh();


        if (-1 == result || 0 == result) {
            footerView.setEnabled(true);
        }


        if (null != dataList && (-1 == result || 0 == result)) {
            cards.clear();
            cards.addAll(dataList);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {

        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_credit_card_list_refresh_layout);
        refreshLayout.setOnRefreshListener(this);


        listView = (ListView) findViewById(R.id.ac_credit_card_list_lv);


        loadIntent(getIntent());

    }


    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();


        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ad_list_footer_add_default_layout == id) {
            // Opens the info screen with type 51 and no card, so it starts from an empty account;
            // its save comes back through changeListener.
            IntentNavigator.openCreditCardInfo(this, 51,
                    getString(R.string.add) + getString(R.string.credit_card), checkRule, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // changeListener is already non-null here because field initializers run during
        // construction; the subscription is removed in onDestroy.
        EventBus.getInstance().registerSingle(new SingleSubscription("CreditCardInfoChanged", BankAccount.class, changeListener));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_credit_card_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregisterSingle(changeListener);
    }

    @Override
    protected Releasable createPresenter() {
        return createPresenterImpl();
    }

    /**
     * Every cast of presenter to InquiryPresenterImpl in this class, including those in the
     * adapters, relies on this return type.
     */
    protected InquiryPresenterImpl createPresenterImpl() {
        return new InquiryPresenterImpl(this);
    }


    /**
     * Receives the account saved by the info screen. With no data, or no list, it reloads
     * everything instead.
     */
    private SingleListener<BankAccount> changeListener = new SingleListener<BankAccount>() {
        @Override
        public void onEvent(BankAccount data) {


            if (null == data || null == cards) {
                refreshLayout.autoRefresh();
                return;
            }


            // Replace the changed card in place, or append it if it is new.
            int index = -1;
            int position = 0;


            for (Iterator<BankAccount> iterator = cards.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getId() == data.getId()) {
                    iterator.remove();
                    index = position;
                    break;
                }

                position = position + 1;
            }


            // A match at the old last position gives index equal to the size, so the card is
            // appended back in its own place. For example, with [A,B,C] an updated B goes back at
            // 1 to give [A,B',C], an updated C is appended to give [A,B,C'], and a new card (index
            // -1) is appended.
            if (index < 0 || index >= cards.size()) {
                cards.add(data);
            } else {
                cards.add(index, data);
            }

            adapter.notifyDataSetChanged();


        }
    };


    /**
     * Holds the row logic shared by both modes. It builds fixed-size rows and fills in the bank
     * art, the masked number and the branch, then hands the row to bindItem for the clicks of each
     * mode. It holds the activity weakly and reports an empty list once the activity is gone or
     * finishing.
     */
    static abstract class CardAdapter extends BaseSwipeAdapter {
        final WeakReference<Ac_CreditCardList> activityRef;

        final int itemWidth;
        final int itemHeight;


        CardAdapter(Ac_CreditCardList activity) {
            activityRef = new WeakReference<>(activity);


            // Twenty dp (10 * 2), converted to pixels, is subtracted from the width before the
            // height is derived.
            int padding = DensityUtil.dp2px(activity, 10 * 2);


            AppConfig config = (AppConfig) activity.getApplication();
            // Width is the full screen width from AppConfig. For example, a 1080px screen with
            // 60px of padding gives (1080 - 60) / 3.2568808 ≈ 313.2, which truncates to a height
            // of 313.
            this.itemWidth = AppConfig.screenWidth;
            // Height follows the card image's aspect ratio.
            this.itemHeight = (int) ((itemWidth - padding) / 3.2568808F);
        }


        abstract int layoutId();


        /**
         * Every row gets the same width and height computed in the constructor.
         */
        @Override
        public View generateView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId(), null);


            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
            view.setLayoutParams(params);


            return view;

        }


        /**
         * Receives the row's background image view as bankIconIv, and subclasses attach their tap
         * handling to it.
         */
        protected abstract void bindItem(int position, View view, SimpleDraweeView bankIconIv, Ac_CreditCardList activity, BankAccount item);

        @Override
        public void fillValues(int position, View view) {
            // Rows are left unfilled once the activity has been collected or is finishing.
            final Ac_CreditCardList activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }


            SimpleDraweeView bankBgIv = (SimpleDraweeView) view.findViewById(R.id.ad_credit_card_item_bank_bg_iv);

            SimpleDraweeView bankIconIv = (SimpleDraweeView) view.findViewById(R.id.ad_credit_card_item_bank_icon_iv);

            TextView bankNameTv = (TextView) view.findViewById(R.id.ad_credit_card_item_bank_name_tv);
            TextView creditCardNoTv = (TextView) view.findViewById(R.id.ad_credit_card_item_credit_card_no_tv);

            TextView depositBankTv = (TextView) view.findViewById(R.id.ad_credit_card_item_bank_deposit_bank_tv);


            final BankAccount item = activity.cards.get(position);

            if (null == item) {
                return;
            }

            ItemBean bank = item.getBank();

            String bankName = "";

            if (null != bank) {
                bankBgIv.setImageURI(bank.getBgURL());
                bankIconIv.setImageURI(bank.getIconURL());
                bankName = bank.getName();
            } else {
                bankBgIv.setImageURI("");
                bankIconIv.setImageURI("");
            }

            bankNameTv.setText(bankName);


            StringBuilder creditCardNoSb;

            if (TextUtils.isEmpty(item.getBankNumber())) {
                creditCardNoSb = new StringBuilder();
            } else {
                creditCardNoSb = new StringBuilder(item.getBankNumber());

                // Numbers shorter than 16 characters are shown as stored, unmasked and ungrouped.
                if (item.getBankNumber().length() >= 16) {
                    // Mask every digit except the first group and the last group, then split into groups of four.
                    int geRemain = creditCardNoSb.length() % 4;
                    // For example, with 16 digits "1234567890123456" the remainder is 0, so the
                    // tail stays 4, replaceEnd is 12 and indexes 4 to 11 become '*', giving
                    // "1234********3456". With 19 digits the tail is 3, replaceEnd is 16 and
                    // indexes 4 to 15 are masked.
                    int geCountTail = 4;

                    if (0 != geRemain) {
                        geCountTail = geRemain;
                    }

                    int geCount = creditCardNoSb.length() / 4;


                    int replaceEnd = creditCardNoSb.length() - geCountTail;

                    for (int i = 0; i < replaceEnd; i++) {
                        // i / 4 > 0 skips the first four characters.
                        if (i / 4 > 0) {
                            creditCardNoSb.replace(i, i + 1, "*");
                        }
                    }


                    // Spaces are inserted from the highest group boundary downward, so each insert
                    // leaves lower offsets in place. "1234********3456" becomes "1234 **** ****
                    // 3456 ", with a trailing space because 16 is itself a boundary, and 19 digits
                    // become "1234 **** **** **** 789".
                    while (geCount > 0) {
                        creditCardNoSb.insert(geCount * 4, " ");
                        geCount = geCount - 1;
                    }

                }
            }

            creditCardNoTv.setText(creditCardNoSb);

            depositBankTv.setText(item.getOutlets());

            // The branch line is hidden when the account has none.
            if (TextUtils.isEmpty(item.getOutlets())) {
                depositBankTv.setVisibility(View.GONE);
            } else {
                depositBankTv.setVisibility(View.VISIBLE);
            }


            bindItem(position, view, bankBgIv, activity, item);

        }

        /**
         * Returns zero once the activity is gone or finishing, so the list shows nothing rather
         * than reading that activity's cards.
         */
        @Override
        public int getCount() {
            Ac_CreditCardList activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return 0;
            }


            return activity.cards.size();
        }


        public BankAccount getCard(int position) {
            Ac_CreditCardList activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return null;
            }


            return activity.cards.get(position);

        }

        @Override
        public Object getItem(int position) {
            return getCard(position);
        }


        /**
         * Uses the card's hashCode as its id, or 0 when no card is available.
         */
        @Override
        public long getItemId(int position) {
            BankAccount item = getCard(position);

            return null == item ? 0 : item.hashCode();
        }
    }


    /**
     * Picking mode for type 42: tapping a card returns it if it passes the check rule.
     */
    static final class SingleChoiceAdapter extends CardAdapter {


        SingleChoiceAdapter(Ac_CreditCardList activity) {
            super(activity);
        }

        @Override
        int layoutId() {
            return R.layout.ad_credit_card_list_single_choice_item;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.ad_credit_card_single_choice_item_layout;
        }

        @Override
        protected void bindItem(int position, View view, SimpleDraweeView bankIconIv, final Ac_CreditCardList activity, final BankAccount card) {
            bankIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An invalid card shows the reason and opens the editor with type 52 instead
                    // of being returned. A valid card is posted under CreditCardPicked as a
                    // one-item list, and the list closes.
                    Pair<Boolean, String> pair = Validation.checkCreditCardInfoValid(card, activity.checkRule);

                    if (!pair.getFirst()) {
                        ToastHelper.showToast(pair.getSecond(), Toast.LENGTH_SHORT);
                        IntentNavigator.openCreditCardInfo(activity, 52,
                                activity.getString(R.string.credit_card) + activity.getString(R.string.info), activity.checkRule, card);
                    } else {
                        List<BankAccount> dataList = new ArrayList<>();
                        dataList.add(card);
                        EventBus.getInstance().postSingle(new TaggedSingle("CreditCardPicked", dataList));
                        activity.finish();
                    }
                }
            });
        }

    }


    /**
     * Browsing mode for type 41: tapping a card opens it in the editor, and the row's delete
     * button removes it after confirmation.
     */
    static final class BrowseAdapter extends CardAdapter {


        BrowseAdapter(Ac_CreditCardList activity) {
            super(activity);
        }

        @Override
        int layoutId() {
            return R.layout.ad_credit_card_list_browse_item;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.ad_credit_card_browse_item_layout;
        }

        @Override
        protected void bindItem(int position, View view, SimpleDraweeView bankIconIv, final Ac_CreditCardList activity, final BankAccount item) {
            bankIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openCreditCardInfo(activity, 52,
                            activity.getString(R.string.credit_card) + activity.getString(R.string.info), activity.checkRule, item);
                }
            });

            view.findViewById(R.id.ad_credit_card_browse_item_delete_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = activity.getString(R.string.confirm) + activity.getString(R.string.delete) + "";
                    String confirmStr = activity.getString(R.string.confirm);

                    // Confirming asks the presenter to delete the card by id; the result comes
                    // back through onBankCardDeleted.
                    DialogHelper.ClickCallback okOp = new DialogHelper.ClickCallback() {
                        @Override
                        protected void onButtonClicked() {

                            ((InquiryPresenterImpl) activity.presenter).deleteItem(item.getId());
                        }
                    };

                    String cancelStr = activity.getString(R.string.cancel);

                    // Cancel runs no action.
                    DialogHelper.ClickCallback cancelOp = new DialogHelper.ClickCallback() {
                        @Override
                        protected void onButtonClicked() {
                        }
                    };

                    SingleChoiceDialog.showTipDefaultPositive(activity, title, confirmStr, okOp, cancelStr, cancelOp, true, false);

                }
            });
        }

    }
}
