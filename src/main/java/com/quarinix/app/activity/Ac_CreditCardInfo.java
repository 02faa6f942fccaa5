/*
 * Shows an editable form for one bank account, with its bank, holder, card number, deposit branch
 * and card image, and saves it through a BankCardController presenter. initViews binds the views
 * and then calls loadIntent, which builds or parses the account and its check rule from the
 * launching Intent and starts an auto-refresh. onRefresh asks the presenter to start, and showList
 * fills the bank choices and the form, then wires text watchers that copy edits into the shared
 * creditCard object. Saving runs Validation against checkRule, then adds the account for type 51
 * or updates it for type 52. onStatus shows a progress dialog and onBankCardResult closes it,
 * posting a CreditCardInfoChanged event and finishing on success.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;
import com.valsafen.apphelp.simpleui.ClearEditText;
import com.valsafen.apphelp.simpleui.EditText;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.bean.ItemBean;
import com.gardedor.define.bean.PickedImage;
import com.gardedor.define.check.CreditCardInfoCheckRule;
import com.gardedor.define.check.Validation;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.help.ImageLoadHelper;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.presenter.GroupListView;
import com.gardedor.define.presenter.list.ListListener;
import com.quarinix.app.R;
import com.quarinix.app.bankcard.BankCardController;
import com.quarinix.app.bankcard.BankCardView;
import com.quarinix.app.navigation.IntentNavigator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public final class Ac_CreditCardInfo extends SwipeBackPresenterActivity implements ListListener, GroupListView, BankCardView, OnRefreshListener {
    private final String tag = Ac_CreditCardInfo.class.getSimpleName();

    /**
     * Launch mode read from the Intent's Type extra; only 51 and 52 get past loadIntent, and
     * submit chooses add or update from it.
     */
    private int type;

    private RefreshLayout refreshLayout;
    private ViewGroup mainLayout;
    private TextView bankTv;
    private ClearEditText cardHolderEt;
    private ClearEditText cardNumberEt;
    private ClearEditText depositBankEt;
    private SimpleDraweeView imageView;
    private ImageButton imageDeleteBtn;
    private TextView imageTipTv;
    private Button saveBtn;

    /**
     * Bank choices for the selection dialog; they are replaced only when showList receives a
     * non-empty list, so an empty result keeps the previous entries.
     */
    private List<ItemBean> bankList = new ArrayList<>();
    /**
     * The account being edited: the text watchers, the bank dialog and the image handlers all
     * write into it, and submit validates and sends it.
     */
    private BankAccount creditCard;
    /**
     * Image URL as parsed in loadIntent for type 52, kept unchanged while creditCard.getUrl()
     * follows picks and deletions; submit passes both to updateBankCard. It stays null for type
     * 51.
     */
    private String url;

    /**
     * Parsed from the SubInfo1 extra; the activity finishes if it is missing or cannot be parsed,
     * so submit can rely on it being set.
     */
    private CreditCardInfoCheckRule checkRule;


    private void updateImage(String url) {

        applyImage(url, imageView, imageDeleteBtn, imageTipTv);

    }


    /**
     * An empty URL shows the add placeholder, hides the delete button, drops its listener and
     * shows the tip text. A non-empty URL shows the default placeholder while
     * ImageLoadHelper.toUri(url) loads, and exposes the delete button.
     */
    private void applyImage(String url, SimpleDraweeView simpleDraweeView, ImageButton deleteBtn, TextView tipTv) {
        if (TextUtils.isEmpty(url)) {
            simpleDraweeView.getHierarchy().setPlaceholderImage(R.mipmap.img_add_gray);
            deleteBtn.setVisibility(View.GONE);
            deleteBtn.setOnClickListener(null);
            tipTv.setVisibility(View.VISIBLE);
            simpleDraweeView.setImageURI(url);
        } else {
            simpleDraweeView.getHierarchy().setPlaceholderImage(R.mipmap.img_place_holder_default);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(this);
            tipTv.setVisibility(View.GONE);
            simpleDraweeView.setImageURI(ImageLoadHelper.toUri(url));

        }
    }


    /**
     * Every failure path shows a toast and finishes before the refresh is started, so the refresh
     * starts only after creditCard and checkRule are both set.
     */
    private void loadIntent(Intent intent) {
        if (null == intent) {
            finish();
            return;
        }

        type = intent.getIntExtra("Type", -1);


        // Type 51 starts from an empty account, while type 52 edits the account serialized as JSON
        // in the Info extra.
        if (51 == type) {
            creditCard = new BankAccount();
        } else if (52 == type) {
            String json = intent.getStringExtra("Info");

            if (TextUtils.isEmpty(json)) {
                ToastHelper.showToast("credit card json was empty! ", Toast.LENGTH_SHORT);
                finish();
                return;
            }

            creditCard = JSON.parseObject(json, BankAccount.class);

            if (null == creditCard) {
                ToastHelper.showToast("credit card json error! ", Toast.LENGTH_SHORT);
                finish();
                return;
            }
            url = creditCard.getUrl();
        } else {
            ToastHelper.showToast("credit card info type error! ", Toast.LENGTH_SHORT);
            finish();
            return;
        }


        String checkRuleJson = intent.getStringExtra("SubInfo1");


        if (TextUtils.isEmpty(checkRuleJson)) {
            ToastHelper.showToast("Error: check rule info dismiss! ", Toast.LENGTH_SHORT);
            finish();
            return;
        }


        checkRule = JSON.parseObject(checkRuleJson, CreditCardInfoCheckRule.class);

        if (null == checkRule) {
            ToastHelper.showToast("Error: check rule info error! ", Toast.LENGTH_SHORT);
            finish();
            return;
        }


        String title = intent.getStringExtra("Title");
        TextView titleTv = (TextView) findViewById(R.id.ac_credit_card_info_title_tv);
        titleTv.setText(title);


        // Triggers onRefresh, which loads the data the form needs; refreshLayout and the title
        // view must already be bound by initViews.
        refreshLayout.autoRefresh();
    }


    /**
     * Called before the text watchers in showList are attached, so these setText calls do not
     * write back into creditCard.
     */
    private void fillForm() {

        fillBank();
        cardHolderEt.setText(creditCard.getUserName());
        cardNumberEt.setText(creditCard.getBankNumber());
        depositBankEt.setText(creditCard.getOutlets());

        updateImage(creditCard.getUrl());
    }


    /**
     * Leaves the bank hint showing when the account has no bank yet.
     */
    private void fillBank() {


        if (null == creditCard.getBank()) {
            return;
        }


        bankTv.setText(creditCard.getBank().getName());
    }


    /**
     * Nothing is sent when validation fails, and the pair's second value is the message shown. A
     * type other than 51 or 52 also sends nothing, though loadIntent already finishes in that
     * case.
     */
    private void submit() {
        Pair<Boolean, String> pair = Validation.checkCreditCardInfoValid(creditCard, checkRule);
        if (!pair.getFirst()) {
            ToastHelper.showToast(pair.getSecond(), Toast.LENGTH_SHORT);
            return;
        }


        if (51 == type) {
            ((BankCardController) presenter).addBankCard(creditCard);
        } else if (52 == type) {
            ((BankCardController) presenter).updateBankCard(creditCard, url);
        }


    }


    /**
     * A result of 0 counts as success: the account returned by the presenter is broadcast under
     * CreditCardInfoChanged, which the card list uses to update its row, and the screen closes.
     * Any other result keeps the form open and shows the message.
     */
    @Override
    public void onBankCardResult(int result, String message, BankAccount data) {
        SingleChoiceDialog.dismissProgress();
        if (0 == result) {
            EventBus.getInstance().postSingle(new TaggedSingle("CreditCardInfoChanged", data));

            finish();
        } else {
            ToastHelper.showToast(message, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Called by the presenter after onRefresh. On result 0 it fills the bank choices and the form,
     * wires the watchers and shows the form. Otherwise the form stays hidden and the tip layout
     * shows the message.
     */
    @Override
    public void showList(int result, String message, List<ItemBean> dataList) {
        refreshLayout.finishRefresh();


        if (0 == result) {
            // Pull-to-refresh is switched off once data has loaded; each successful call still
            // adds another set of watchers below.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableOverScrollDrag(true);


            if (null != dataList && dataList.size() > 0) {
                bankList.clear();
                bankList.addAll(dataList);
            }

            fillForm();


            // Each watcher stores trimmed text into creditCard as the user types, so submit reads
            // the model rather than the views.
            cardHolderEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (null == creditCard) {
                        return;
                    }

                    creditCard.setUserName(s.toString().trim());
                }
            });

            cardNumberEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (null == creditCard) {
                        return;
                    }

                    // All spaces are removed before the number is stored, so "1234 5678 9012" is
                    // stored as "123456789012".
                    creditCard.setBankNumber(s.toString().trim().replace(" ", ""));
                }
            });

            depositBankEt.addTextChangedListener(new EditText.EmptyTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (null == creditCard) {
                        return;
                    }

                    creditCard.setOutlets(s.toString().trim());
                }
            });


            saveBtn.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
        } else {

            mainLayout.setVisibility(View.GONE);
            EmptyViewHelper.show((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, message);
        }
    }

    /**
     * Hides the form and the save button until showList reports the load result.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mainLayout.setVisibility(View.GONE);

        saveBtn.setVisibility(View.GONE);
        ((BankCardController) presenter).start();
    }


    /**
     * Only a single picked image is used: its path becomes the account's URL and the preview is
     * redrawn. Lists of any other size are ignored.
     */
    @Override
    public void onGroupsLoaded(String groupName, List<PickedImage> dataList) {
        if (1 == dataList.size()) {
            creditCard.setUrl(dataList.get(0).getPath());
            updateImage(creditCard.getUrl());
        }
    }

    /**
     * Status 31 opens the saving progress dialog that onBankCardResult dismisses; other statuses
     * are ignored.
     */
    @Override
    public void onStatus(int status) {
        if (31 == status) {
            String submitTip = getString(R.string.saving) + getString(R.string.ing);

            SingleChoiceDialog.showProgress(this, submitTip, false, false);
        }
    }

    /**
     * Binds every view and its listener before loadIntent runs, because loadIntent and the later
     * callbacks use these fields.
     */
    @Override
    protected void initViews() {

        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        saveBtn = (Button) findViewById(R.id.ac_credit_card_info_save_btn);
        saveBtn.setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.ac_credit_card_info_refresh_layout);
        refreshLayout.setOnRefreshListener(this);


        mainLayout = (ViewGroup) findViewById(R.id.ac_credit_card_info_main_layout);


        String pleaseStr = getString(R.string.please);
        String inputStr = pleaseStr + getString(R.string.input);


        findViewById(R.id.ac_credit_card_info_bank_layout).setOnClickListener(this);
        bankTv = (TextView) findViewById(R.id.ac_credit_card_info_bank_tv);
        bankTv.setHint(pleaseStr + getString(R.string.select) + getString(R.string.bank));


        cardHolderEt = (ClearEditText) findViewById(R.id.ac_credit_card_info_card_holder_et);
        cardHolderEt.setHint(inputStr + getString(R.string.card_holder));
        cardNumberEt = (ClearEditText) findViewById(R.id.ac_credit_card_info_card_number_et);
        cardNumberEt.setHint(inputStr + getString(R.string.card_number));
        // Formats the number shown in the view; the model watcher added in showList strips the
        // spaces out again.
        cardNumberEt.addTextChangedListener(new EditText.SpaceFormatTextWatcher(cardNumberEt));
        depositBankEt = (ClearEditText) findViewById(R.id.ac_credit_card_info_deposit_bank_et);
        depositBankEt.setHint(inputStr + getString(R.string.deposit_bank));


        imageView = (SimpleDraweeView) findViewById(R.id.ac_credit_card_info_image_iv);
        imageView.setOnClickListener(this);
        imageDeleteBtn = (ImageButton) findViewById(R.id.ac_credit_card_info_image_delete_btn);
        imageDeleteBtn.setOnClickListener(this);
        imageTipTv = (TextView) findViewById(R.id.ac_credit_card_info_image_tip_tv);

        loadIntent(getIntent());
    }


    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((BankCardController) presenter).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One handler serves the back button, save, the bank row, the image and the image delete
     * button, branching on the view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_credit_card_info_save_btn == id) {
            submit();
        } else if (R.id.ac_credit_card_info_bank_layout == id) {

            // No dialog is shown until bank choices have loaded.
            if (null == bankList || 0 == bankList.size()) {
                ToastHelper.showToast("", Toast.LENGTH_SHORT);
                return;
            }

            SingleChoiceDialog.showSingleChoiceDialog(this, getString(R.string.please) + getString(R.string.select)
                    + getString(R.string.bank), bankList, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes bankList directly, so the dialog's entries must follow
                    // bankList order.
                    creditCard.setBank(bankList.get(position));
                    fillBank();
                }
            });

        } else if (R.id.ac_credit_card_info_image_iv == id) {
            // With no image yet, a tap asks the presenter to start a request through
            // dispatchRequest, passing a folder under AppConfig.storagePath. With an image, a tap
            // opens a one-item preview.
            if (TextUtils.isEmpty(creditCard.getUrl())) {
                ((BankCardController) presenter).dispatchRequest("", 2002, 0, getString(R.string.confirm),
                        AppConfig.storagePath + "/gardedor/app/image");
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(creditCard.getUrl());
                IntentNavigator.openImagePreview(this, dataList, 0);
            }
        } else if (R.id.ac_credit_card_info_image_delete_btn == id) {
            // Clearing the URL resets the view to its add state through applyImage; the url field
            // still holds the original value for updateBankCard.
            creditCard.setUrl("");
            updateImage(creditCard.getUrl());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_credit_card_info);

    }

    @Override
    protected Releasable createPresenter() {
        return createPresenterImpl();
    }

    /**
     * The activity is passed as each of the controller's four arguments. The casts of presenter to
     * BankCardController in this class rely on createPresenter returning this object.
     */
    protected BankCardController createPresenterImpl() {
        return new BankCardController(this, this, this, this);

    }
}
