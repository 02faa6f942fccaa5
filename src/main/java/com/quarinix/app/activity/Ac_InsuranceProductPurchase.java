/*
 * Runs the purchase form for one insurance product. parseIntent reads the product JSON and the
 * chosen plan index from the launching Intent, then an automatic refresh asks the presenter to
 * load data, and the onBankCardList and onListLoaded callbacks fill in a default credit card and
 * insured person and show or hide the plan, deductible, period, supplementary and start-date
 * sections according to flags on the product. Persons and cards picked or edited on other screens
 * arrive through EventBus listeners that are registered in onCreate and removed in onDestroy. The
 * bottom button works in two stages: while hasPendingChange is false it validates the choices and
 * asks the presenter for a premium, and once onResult has displayed that quote it submits the
 * order instead. While a quote is shown, changing the plan, deductible, period, insured persons or
 * supplementary choice from this screen first asks for confirmation, and then resetConfirmState
 * drops the quote.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.dialog.DialogHelper;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.event.TripleListener;
import com.valsafen.apphelp.event.TripleSubscription;
import com.valsafen.apphelp.simpleui.UnScrollGridView;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.valsafen.apphelp.util.Validator;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.bean.Deductible;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.OrderSummary;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.SaleItem;
import com.gardedor.define.bean.SalePeriod;
import com.gardedor.define.bean.SaleProduct;
import com.gardedor.define.check.CreditCardInfoCheckRule;
import com.gardedor.define.check.PersonInfoCheckRule;
import com.gardedor.define.check.Rule;
import com.gardedor.define.check.Validation;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.gardedor.define.help.EmptyViewHelper;
import com.gardedor.define.label.LabelSupport;
import com.gardedor.define.base2.Releasable;
import com.quarinix.app.R;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.bankcard.BankCardListView;
import com.quarinix.app.callback.PageCallbackHub;
import com.quarinix.app.callback.StatusCallback;
import com.quarinix.app.person.PersonListView;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, grid-item and radio-group listener and as the callback target for the
 * presenter, so all user input and all load and submit results are handled here against the
 * selection fields below.
 */
public final class Ac_InsuranceProductPurchase
        extends SwipeBackPresenterActivity
        implements AdapterView.OnItemClickListener,
                    RadioGroup.OnCheckedChangeListener,
                    BankCardListView,
                    StatusCallback,
                    PersonListView,
                    OnRefreshListener {
    /**
     * Tag passed to every Logger.log call in this class, including the request summaries and the
     * supplementary revert messages.
     */
    private final String logTag=Ac_InsuranceProductPurchase.class.getSimpleName();

    /**
     * Person validation rule for this purchase; it decides whether the default patient is
     * pre-selected in onListLoaded and is handed to the person list screen opened from the insured
     * row.
     */
    private final PersonInfoCheckRule personInfoRule=Rule.PERSON_INFO_CHECK_RULE_FOR_INSURANCE_PURCHASE;
    /**
     * Card validation rule; the first loaded card is auto-selected only if it passes this rule,
     * and the same rule is handed to the credit card list screen.
     */
    private final CreditCardInfoCheckRule creditCardInfoRule=Rule.CREDIT_CARD_INFO_CHECK_RULE;
    /**
     * Parsed from the "Info" extra in parseIntent; once parsing succeeds it is non-null with a
     * non-empty plan list, and the later methods dereference it without null checks on that basis.
     */
    private   SaleProduct               product;
    private   RefreshLayout      refreshLayout;
    private   NestedScrollView          mainLayout;
    private   UnScrollGridView          planGrid;
    /**
     * Adapter over the product's plans; it is created once in showPlanPicker and feeds planGrid.
     */
    private   ProductObjectAdapter<SaleItem>             planAdapter;
    private   LinearLayout              deductibleLayout;
    private   TextView                  deductibleTv;
    private   TextView                  deductibleDividerTv;
    private   RelativeLayout            periodLayout;
    private   UnScrollGridView          periodPickerGv;
    /**
     * Adapter for the inline period grid, created only when the period display style is 1;
     * updatePeriodPicker swaps its list on each plan change and skips the swap while it is still
     * null.
     */
    private  ProductObjectAdapter<SalePeriod>            periodAdapter;
    private   TextView                  periodTv;
    private   TextView                  periodDividerTv;
    private   TextView                  insuredTv;
    private   TextView                  creditCardTv;
    private   TextView supplementaryDividerTv;
    private   LinearLayout     supplementaryLayout;
    private   TextView                    startDateDividerTv;
    private   LinearLayout                startDateLayout;
    private   TextView                  startDateTv;
    private   View                        totalPremiumLayout;
    private   TextView                  priceTv;
    private   TextView                  priceDetailTv;
    private   View                        bottomLayout;
    private   Button        bottomOperateBtn;
    /**
     * Index into product.getSaleProductObjects(); parseIntent sets it from the "Position" extra
     * and rejects out-of-range values, so after a successful parse it stays valid and the checks
     * and pickers can index with it directly.
     */
    private   int     selectedPlanIndex =-1;
    /**
     * Index into the current plan's deductible list; -1 means nothing chosen, and selectPlan
     * resets it because the index would otherwise point into the previous plan's list.
     */
    private   int  selectedDeductibleIndex =-1;
    /**
     * Index into the current plan's period list, with -1 meaning nothing chosen; it is set from
     * either the inline grid or the period dialog, depending on the display style.
     */
    private   int        selectedPeriodIndex =-1;
    /**
     * Stays null until a valid first card is loaded or a card arrives from the card picker;
     * checkCreditCard blocks submitting while it is null.
     */
    private   BankAccount                creditCard;
    /**
     * Order matters: buildPersonIds joins the ids in list order, and personInfoChangedListener
     * puts an edited person back at the same position.
     */
    private   List<Patient>             insuredList =new ArrayList<>();
    /**
     * Three states: -1 before the radio group is touched, 1 for the yes button and 0 for any other
     * checked button; checkSupplementary accepts only 0 or 1 when the product's price type is 1.
     */
    private   int                       supplementary =-1;
    /**
     * Becomes true only in showPriceDetail, meaning a quote is on screen; it turns the bottom
     * button into submit and makes every quote-affecting edit go through a confirm dialog.
     * resetConfirmState clears it.
     */
    private   boolean     hasPendingChange =false;
    /**
     * Copied from the last order summary (1 means true) and read in onError to decide whether a
     * question bundle is built for the main screen.
     */
    private   boolean                   hasQuestion =false;

    /**
     * Replaces the whole insured list with the picked persons; a null or empty list is ignored, so
     * an empty pick leaves the current selection unchanged.
     */
    private SingleListener<List<Patient>>    personPickedListener =new SingleListener<List<Patient>>() {
        @Override
        public void onEvent(List<Patient> personList) {
            if (personList==null||personList.size()==0){
                return;
            }

            insuredList.clear();
            insuredList.addAll(personList);

            showInsured(insuredList);
        }
    };
    /**
     * Puts an edited person's new data into the insured list at the same position; a person whose
     * id is not in the list is ignored.
     */
    private TripleListener<Integer,String,Patient> personInfoChangedListener=new TripleListener<Integer, String, Patient>() {
        @Override
        public void onEvent(Integer operationType, String result, Patient person) {
            if (person==null){
                return;
            }
            boolean isSelected=false;
            int selectedSize=0;
            // selectedSize counts positions as the loop goes, so at the match it holds the index
            // of the matching entry.
            for (Patient insuredPerson : insuredList) {
                if (insuredPerson.getId()==person.getId()){
                    // The break right after remove stops the for-each before its iterator advances
                    // again, which would otherwise throw ConcurrentModificationException. Example:
                    // list [id 3, id 7], edited id 7: index 1 is removed and the new object is
                    // inserted back at index 1.
                    insuredList.remove(selectedSize);
                    isSelected=true;
                    break;
                }
                selectedSize++;
            }

            if (isSelected){
                insuredList.add(selectedSize, person);
                showInsured(insuredList);
            }
        }
    };

    /**
     * Accepts only a list of exactly one card; null, empty or multi-card lists leave the current
     * card unchanged.
     */
    private SingleListener<List<BankAccount>>   creditCardPickedListener=new SingleListener<List<BankAccount>>() {
        @Override
        public void onEvent(List<BankAccount> bankCardList) {
            if (bankCardList==null||bankCardList.size()!=1){
                return;
            }
            creditCard=bankCardList.get(0);

            showCreditCard(creditCard);
        }
    };

    /**
     * Replaces the current card with whatever card the event carries, without comparing it to the
     * current card's id.
     */
    private SingleListener<BankAccount>     creditCardChangedListener=new SingleListener<BankAccount>() {
        @Override
        public void onEvent(BankAccount card) {
            if (card==null){
                return;
            }
            creditCard=card;

            showCreditCard(creditCard);
        }
    };

    /**
     * Decides how the period row looks. When the product is not priced by day (flag other than 1)
     * the row and its divider are hidden. Display style 1 shows an inline single-choice grid,
     * style 2 shows a text row that opens a dialog through onClick, and any other style only shows
     * a warning toast. In all three of those cases the row is then made visible.
     */
    private void updatePeriodSection(SaleProduct product){
        if (1!=product.getPriceByDay()){
            periodLayout.setVisibility(View.GONE);
            periodDividerTv.setVisibility(View.GONE);
            return;
        }else if (1==product.getDisplayStyle()){
            periodPickerGv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The grid starts with the periods of the plan chosen at launch, so selectedPlanIndex
            // must already be valid; later plan changes reuse this adapter through
            // updatePeriodPicker.
            periodAdapter=new ProductObjectAdapter<>(product.getSaleProductObjects().get(selectedPlanIndex).getSalePeriodList());
            periodPickerGv.setAdapter(periodAdapter);
            periodPickerGv.setOnItemClickListener(this);

            periodPickerGv.setVisibility(View.VISIBLE);
            periodTv.setVisibility(View.GONE);

            // In grid mode the row itself must not react to taps, otherwise onClick's period
            // branch would open a dialog on top of the inline grid.
            periodLayout.setClickable(false);
            periodLayout.setOnClickListener(null);
            AndroidUtils.setViewBackground(periodLayout, new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
        }else if (2==product.getDisplayStyle()){
            periodPickerGv.setVisibility(View.GONE);
            periodTv.setVisibility(View.VISIBLE);
            periodTv.setHint(getString(R.string.please)+getString(R.string.select)+getString(R.string.insurance)+"");

            periodLayout.setClickable(true);
            // Only in this style does a tap on the row reach the period branch of onClick and open
            // showPeriodPicker.
            periodLayout.setOnClickListener(this);
            AndroidUtils.setViewBackground(periodLayout, ContextCompat.getDrawable(this, R.drawable.selector_n_white_p_ripple));
        }else {
            ToastHelper.showToast("Warning: period display style error",Toast.LENGTH_SHORT);
        }

        // Reached for styles 1, 2 and unknown styles; only the not-priced-by-day case returns
        // early with the row hidden.
        periodLayout.setVisibility(View.VISIBLE);
        periodDividerTv.setVisibility(View.VISIBLE);

        product.getSaleProductObjects().size();

    }

    /**
     * Called on every plan change. Style 1 points the existing grid adapter at the new plan's
     * periods; any other style just blanks the period text. Either way the old period choice
     * disappears from view, matching selectedPeriodIndex having been reset to -1 in selectPlan.
     */
    private void updatePeriodPicker(int periodDisplayStyle,List<SalePeriod>periodList){
        if (1==periodDisplayStyle){
            if (periodAdapter!=null){
                periodAdapter.setItems(periodList);
                // Clearing the grid's checked position is needed because the old checked index
                // would otherwise stay highlighted on an item of the new list that the user never
                // chose.
                periodPickerGv.clearChoices();
                periodAdapter.notifyDataSetChanged();
            }
            // Asks for a fresh layout pass so the row can resize when the new plan has a different
            // number of periods.
            periodLayout.requestLayout();
            periodPickerGv.setVisibility(View.VISIBLE);
            periodTv.setVisibility(View.GONE);
        }else{
            periodPickerGv.setVisibility(View.GONE);
            periodTv.setVisibility(View.VISIBLE);
            periodTv.setText("");
        }
    }

    /**
     * Passing null clears the text so the "please select" hint set in initViews shows again;
     * selectPlan uses this after resetting the deductible index.
     */
    private void showDeductible(Deductible deductible){
        deductibleTv.setText(deductible==null?"":deductible.getName());
    }

    private void showPeriod(SalePeriod period){
        periodTv.setText(period==null?"":period.getName());
    }

    /**
     * Single choice mode lets the grid keep the checked item itself; the plan chosen at launch is
     * marked checked here, and later taps go to onItemClick.
     */
    private void showPlanPicker(SaleProduct product){
        planGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        planAdapter =new ProductObjectAdapter<>(product.getSaleProductObjects());
        planGrid.setAdapter(planAdapter);
        planGrid.setOnItemClickListener(this);
        planGrid.setItemChecked(selectedPlanIndex,true);
    }

    /**
     * Displays a premium quote and switches the form into submit mode. The button reads "next
     * step" when the summary's question flag is 1 and "submit" otherwise, and hasQuestion
     * remembers which for onError.
     */
    private void showPriceDetail(OrderSummary orderSummary){

        hasPendingChange=true;
        if (1==orderSummary.getHasQuestion()){
            bottomOperateBtn.setText(getString(R.string.next_step));
            hasQuestion=true;
        }else{
            bottomOperateBtn.setText(getString(R.string.submit));
            hasQuestion=false;
        }
        // The price is shown after the currency symbol resource; the detail text is the summary's
        // price detail followed, when patient names are present, by a second line that lists those
        // names after a fixed label.
        priceTv.setText(""+getString(R.string.symbol_rmb)+orderSummary.getPrice());
        StringBuilder detailStr=new StringBuilder(orderSummary.getPriceDetail());
        if (!TextUtils.isEmpty(orderSummary.getPatientNames())){
            detailStr.append("\n");
            detailStr.append("需健康告知人员：");
            detailStr.append(orderSummary.getPatientNames());
        }
        priceDetailTv.setText(detailStr);

        // This layout is hidden by resetConfirmState, so it is visible only while a quote is
        // pending.
        totalPremiumLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the two-line card text: a masked number, then the bank name and holder name separated
     * by a tab, or just the holder name when the bank is null. A null card gives empty text so the
     * hint shows, and numbers shorter than 16 digits are shown unmasked.
     */
    private void showCreditCard(BankAccount card){
        StringBuilder hideCardStr=new StringBuilder();
        if (card !=null){
            StringBuilder fullCardNumber=new StringBuilder(card.getBankNumber());
            if (card.getBankNumber().length() >= 16) {
                // mask everything between the first and the last group, then split into groups of four
                int start = fullCardNumber.length() % 4 == 0 ? 4 : fullCardNumber.length() % 4;
                int cardLen=fullCardNumber.length() / 4;
                for (int i = 0; i < fullCardNumber.length()- start; i++) {
                    if (i / 4 > 0) {
                        fullCardNumber.replace(i, i + 1, "*");
                    }
                }

                // Spaces are inserted from the highest position downward so each insert leaves the
                // lower insert positions unchanged. Continuing the 19-digit case, inserts at 16,
                // 12, 8 and 4 give four digits, three groups of four stars, then the last three
                // digits.
                while (cardLen > 0) {
                    fullCardNumber.insert(4 * cardLen, ' ');
                    cardLen--;
                }
            }
            hideCardStr.append(fullCardNumber);
            hideCardStr.append("\n");
            hideCardStr.append(card.getBank()==null?card.getUserName():card.getBank().getName() +"\t"+ card.getUserName());
        }
        creditCardTv.setText(hideCardStr);
    }

    /**
     * Writes the date text that checkStartDate later reads and length-checks.
     */
    private void showStartDate(String startDate){
        startDateTv.setText(startDate);
    }

    /**
     * Joins the names with the '、' separator and then deletes the trailing one, so [A, B] gives
     * "A、B"; an empty or null list leaves the text empty and the hint visible.
     */
    private void showInsured(List<Patient> insuredPersonList){
        StringBuilder insuredNames=new StringBuilder();
        if (insuredPersonList!=null&& insuredPersonList.size()>0){
            for (Patient person : insuredPersonList) {
                insuredNames .append(person.getName());
                insuredNames .append('、');
            }
            insuredNames .deleteCharAt(insuredNames .length()-1);
        }
        insuredTv.setText(insuredNames);

    }

    /**
     * The deductible row exists only for products priced by deductible (flag 1), and its click
     * listener is attached only then, so onClick's deductible branch cannot fire for other
     * products.
     */
    private void updateDeductibleVisibility(SaleProduct product){

        if (1==product.getPriceByDeductible()){
            deductibleLayout.setVisibility(View.VISIBLE);
            deductibleDividerTv.setVisibility(View.VISIBLE);
            deductibleLayout.setOnClickListener(this);
        }else{
            deductibleLayout.setVisibility(View.GONE);
            deductibleDividerTv.setVisibility(View.GONE);
            deductibleLayout.setOnClickListener(null);
        }
    }

    /**
     * The list is the current plan's deductibles, captured when the row is tapped; picking one
     * stores its index and shows its name.
     */
    private void showDeductiblePicker(final List<Deductible> deductibles){

        SingleChoiceDialog.showSingleChoiceDialog(this,getString(R.string.please)+getString(R.string.select)+getString(R.string.deductible), deductibles, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDeductibleIndex =position;
                showDeductible(deductibles.get(selectedDeductibleIndex));
            }
        });
    }

    /**
     * Same flow as the deductible dialog, used only for period display style 2, where the row is
     * clickable; the grid path sets selectedPeriodIndex in onItemClick instead.
     */
    private void showPeriodPicker(final List<SalePeriod> periodList){

        SingleChoiceDialog.showSingleChoiceDialog(this,getString(R.string.please)+getString(R.string.select)+getString(R.string.insurance)+"", periodList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPeriodIndex =position;
                showPeriod(periodList.get(selectedPeriodIndex));
            }
        });
    }

    /**
     * The listener is attached only when the product needs a start date, so the date picker in
     * onClick cannot be opened otherwise.
     */
    private void updateStartDateVisibility(SaleProduct product){
        if (product.isStartDateRequired()){
            startDateDividerTv.setVisibility(View.VISIBLE);

            startDateLayout.setVisibility(View.VISIBLE);
            startDateLayout.setOnClickListener(this);
        }else{
            startDateDividerTv.setVisibility(View.GONE);

            startDateLayout.setVisibility(View.GONE);
            startDateLayout.setOnClickListener(null);
        }
    }

    /**
     * Validates the launch data in order: Intent present, non-empty "Info" JSON that parses to a
     * product, a non-empty plan list, and a "Position" extra within that list. Each failure shows
     * a toast (except the missing Intent) and finishes the activity, and only full success starts
     * the automatic refresh that loads the page.
     */
    private void parseIntent(Intent intent){
        if (intent==null){
            finish();
        }else{
            String productJson=intent.getStringExtra("Info");
            if (TextUtils.isEmpty(productJson)){
                ToastHelper.showToast("Error: product json dismiss! ",Toast.LENGTH_SHORT);
                finish();
                return;
            }
            product= com.alibaba.fastjson.JSON.parseObject(productJson, SaleProduct.class);
            if (product==null){
                ToastHelper.showToast("Error: product json error! ",Toast.LENGTH_SHORT);
                finish();
            }else if(product.getSaleProductObjects()==null||product.getSaleProductObjects().size()==0){
                ToastHelper.showToast("Error: product objects dismiss!",Toast.LENGTH_SHORT);
                finish();
            }else{
                selectedPlanIndex =intent.getIntExtra("Position",-1);
                if (selectedPlanIndex <0||selectedPlanIndex >=product.getSaleProductObjects().size()){
                    ToastHelper.showToast("Error: selected object index out of bound!",Toast.LENGTH_SHORT);
                    finish();
                }else{
                    // The automatic refresh calls onRefresh, which starts the presenter's load;
                    // the form is built only when the load results arrive.
                    refreshLayout.autoRefresh();
                }
            }
        }
    }

    /**
     * The supplementary question is shown only for price type 1, which is also the only case where
     * checkSupplementary requires an answer.
     */
    private void updatePriceTypeVisibility(SaleProduct product){

        int visibility;
        if (1==product.getPriceType()){
            visibility=View.VISIBLE;
        }else{
            visibility=View.GONE;
        }
        supplementaryDividerTv.setVisibility(visibility);
        supplementaryLayout.setVisibility(visibility);

    }

    /**
     * Returns the form to quote mode: clears the pending flag, relabels the button and hides and
     * blanks the price. The user's selections are left as they are.
     */
    private void resetConfirmState(){
        hasPendingChange=false;

        bottomOperateBtn.setText(getString(R.string.premium_quote));

        totalPremiumLayout.setVisibility(View.GONE);
        priceTv.setText("");
        priceDetailTv.setText("");

    }

    /**
     * Plan change: the deductible and period indices refer to lists owned by the previous plan, so
     * both are reset to -1 and their displays cleared before the new period list is shown. The
     * grid's own check already moved with the tap.
     */
    private void selectPlan(int position){
        selectedPlanIndex =position;

        selectedDeductibleIndex =-1;
        showDeductible(null);

        selectedPeriodIndex =-1;
        updatePeriodPicker(product.getDisplayStyle(), product.getSaleProductObjects().get(position).getSalePeriodList());
    }

    /**
     * Returns (true, plan id) for a valid index, else shows a "please select" toast and returns
     * (false, -1); the request builders run this check first, so the later checks that index the
     * plan list can rely on it.
     */
    private Pair<Boolean,Integer>   checkSelectedObject(){
        int planId=-1;
        if (selectedPlanIndex >=0 && selectedPlanIndex <product.getSaleProductObjects().size()){
            planId=product.getSaleProductObjects().get(selectedPlanIndex).getId();
            return new Pair<>(true,planId);
        }

        ToastHelper.showToast(getString(R.string.please)+getString(R.string.select)+"",Toast.LENGTH_SHORT);
        return new Pair<>(false, Integer.valueOf(-1));
    }

    /**
     * Precondition: selectedPlanIndex is valid, which checkSelectedObject has already confirmed.
     * For products not priced by deductible this passes with id -1, so the presenter receives -1
     * as "no deductible".
     */
    private Pair<Boolean,Integer>   checkSelectedDeductible(){
        SaleItem plan=product.getSaleProductObjects().get(selectedPlanIndex);
        int deductibleId=-1;
        if (1==product.getPriceByDeductible()){
            if (selectedDeductibleIndex <0||selectedDeductibleIndex >=plan.getDeductibleList().size()){
                ToastHelper.showToast(getString(R.string.please)+getString(R.string.select)+getString(R.string.deductible),Toast.LENGTH_SHORT);
                return new Pair<>(false, Integer.valueOf(-1));
            }
            deductibleId=plan.getDeductibleList().get(selectedDeductibleIndex).getId();
        }
        return new Pair<>(true,deductibleId);
    }

    /**
     * Same pattern for the period: it is required only when the product is priced by day;
     * otherwise it passes with id -1.
     */
    private Pair<Boolean,Integer>   checkSelectedPeriod(){
        SaleItem plan=product.getSaleProductObjects().get(selectedPlanIndex);
        int                             periodId =-1;
        if (1==product.getPriceByDay()){
            if (selectedPeriodIndex <0||selectedPeriodIndex >=plan.getSalePeriodList().size()){
                ToastHelper.showToast(getString(R.string.please)+getString(R.string.select)+"",Toast.LENGTH_SHORT);
                return new Pair<>(false, Integer.valueOf(-1));
            }
            periodId= plan.getSalePeriodList().get(selectedPeriodIndex).getId();
        }
        return new Pair<>(true,periodId);
    }

    /**
     * Joins the insured ids with underscores, so ids 12, 7 and 30 give "12_7_30"; an empty list
     * shows a toast and fails.
     */
    private Pair<Boolean,String>   buildPersonIds(){
        if (insuredList.size()==0){
            ToastHelper.showToast(getString(R.string.please)+getString(R.string.select)+getString(R.string.insured),Toast.LENGTH_SHORT);
            return new Pair<>(false, "");
        }
        int topSize=insuredList.size();
        StringBuilder personIds=new StringBuilder();
        for (int j = 0; j < topSize; j++) {
            if (j==topSize-1){
                personIds.append(insuredList.get(j).getId());
            }else {
                personIds.append(insuredList.get(j).getId()).append("_");
            }
        }
        return new Pair<>(true,personIds.toString());
    }

    /**
     * Only the order submission runs this check; a premium quote needs no card.
     */
    private Pair<Boolean,Integer>   checkCreditCard(){
        if (creditCard ==null){
            ToastHelper.showToast(getString(R.string.please)+getString(R.string.select)+getString(R.string.credit_card),Toast.LENGTH_SHORT);
            return new Pair<>(false, Integer.valueOf(-1));
        }
        return new Pair<>(true, creditCard.getId());
    }

    /**
     * When a start date is required, only the length is checked: the text must be exactly 10
     * characters, as a four-digit year, two-digit month and two-digit day joined by two hyphens
     * gives 4+1+2+1+2. Otherwise it passes with an empty string.
     */
    private Pair<Boolean,String>    checkStartDate(){
        String startDate="";
        if (product.isStartDateRequired()){
            startDate=startDateTv.getText().toString().trim();
            if (startDate.length()!=10){
                ToastHelper.showToast(getString(R.string.please)+getString(R.string.select)+"",Toast.LENGTH_SHORT);
                return new Pair<>(false, "");
            }
        }
        return new Pair<>(true,startDate);
    }

    /**
     * Fails only when the product's price type is 1 and the radio group has not been answered
     * (supplementary still -1).
     */
    private boolean    checkSupplementary(){
        if (1== product.getPriceType()&& supplementary !=1&& supplementary !=0){
            ToastHelper.showToast(getString(R.string.please)+getString(R.string.select)+"",Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Runs the quote checks in a fixed order (plan, deductible, period, insured persons,
     * supplementary), and the first failure shows its own toast and stops. Card and start date are
     * not needed for a quote. The ids are logged and passed to the presenter, and a successful
     * answer is shown by onResult with request code 0.
     */
    private void requestPremium(){
        Pair<Boolean, Integer> selectedObjectPair=checkSelectedObject();
        if (!selectedObjectPair.getFirst()){
            return;
        }
        int selectedObjectId=selectedObjectPair.getSecond();

        Pair<Boolean, Integer> selectedDeductiblePair=checkSelectedDeductible();
        if (!selectedDeductiblePair.getFirst()){
            return;
        }
        int selectedDeductibleId=selectedDeductiblePair.getSecond();

        Pair<Boolean, Integer> selectedPeriodPair=checkSelectedPeriod();
        if (!selectedPeriodPair.getFirst()){
            return;
        }
        int selectedPeriodId=selectedPeriodPair.getSecond();

        Pair<Boolean, String> personIdsPair=buildPersonIds();
        if (!personIdsPair.getFirst()){
            return;
        }
        String personIds=personIdsPair.getSecond();

        if (!checkSupplementary()){
            return;
        }

        String forwardLog=product.getId()+"" +
                selectedObjectId+
                ", selectedDeductibleId: " + selectedDeductibleId +
                ", selectedPeriodId: " + selectedPeriodId +
                ", personIds: " + personIds +
                ", supplementary: " + supplementary
                ;
        Logger.log(logTag,forwardLog);
        ((PageCallbackHub)presenter).forwardRequest(product.getId(), selectedObjectId,selectedDeductibleId,selectedPeriodId,personIds.toString(),supplementary);

    }

    /**
     * Order submission repeats the quote checks and adds the credit card and start date, so it
     * checks plan, deductible, period, insured persons, card, supplementary and start date in that
     * order. It is reached only while a quote is pending.
     */
    private void submitOrder(){
        Pair<Boolean,Integer>   selectedObjectPair=checkSelectedObject();
        if (!selectedObjectPair.getFirst()){
            return;
        }
        int                     selectedObjectId =selectedObjectPair.getSecond();

        Pair<Boolean,Integer>   selectedDeductiblePair=checkSelectedDeductible();
        if (!selectedDeductiblePair.getFirst()){
            return;
        }
        int                     selectedDeductibleId =selectedDeductiblePair.getSecond();

        Pair<Boolean,Integer>   selectedPeriodPair=checkSelectedPeriod();
        if (!selectedPeriodPair.getFirst()){
            return;
        }
        int                     selectedPeriodId =selectedPeriodPair.getSecond();

        Pair<Boolean,String>    personIdsPair=buildPersonIds();
        if (!personIdsPair.getFirst()){
            return;
        }
        String                  personIds =personIdsPair.getSecond();

        Pair<Boolean,Integer>   creditCardPair=checkCreditCard();
        if (!creditCardPair.getFirst()){
            return;
        }
        int                     creditCardId =creditCardPair.getSecond();

        if (!checkSupplementary()){
            return;
        }

        Pair<Boolean,String>    startDatePair=checkStartDate();
        if (!startDatePair.getFirst()){
            return;
        }
        String                  startDate =startDatePair.getSecond();

        String forwardLog=product.getId()+"" +
                ", selectedObjectId: " + selectedObjectId +
                ", selectedDeductibleId: " + selectedDeductibleId +
                ", selectedPeriodId: " + selectedPeriodId +
                ", personIds: " + personIds +
                ", creditCardId: " + creditCardId +
                ", supplementary: " + supplementary +
                ", startDate: " + startDate
                ;
        Logger.log(logTag,forwardLog);
        ((PageCallbackHub)presenter).forwardRequestWithId(product.getId(), selectedObjectId, selectedDeductibleId, selectedPeriodId, personIds.toString(), creditCardId, supplementary, startDate);
    }

    @Override
    public void onBankCardDeleted(int requestCode, String result, int bankAccountId) {
    }

    /**
     * Closes the progress dialog opened by onStatus. Code 0 shows the quote; any other code only
     * shows the message.
     */
    @Override
    public void onResult(int requestCode, String result, OrderSummary orderSummary) {
        SingleChoiceDialog.dismissProgress();
        if (requestCode == 0) {
            showPriceDetail(orderSummary);
            // Posted so it runs after the newly visible premium layout has been laid out, letting
            // the scroll reach the price at the bottom.
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    mainLayout.scrollTo(0,mainLayout.getHeight());
                }
            });
        }else{
            ToastHelper.showToast(result,Toast.LENGTH_SHORT);
        }
    }

    /**
     * Hides the bottom bar while the page loads; onBankCardList shows it again only on success.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        bottomLayout.setVisibility(View.GONE);

        ((PageCallbackHub)presenter).setSessionState(true, 1);

    }

    /**
     * Handles the load result. Codes 0 and -1 both count as success: the first card is
     * pre-selected only if it passes the card rule, then every section is set up from the product
     * flags and the form is put into quote mode. Pull-to-refresh is then disabled, so this setup
     * runs once per screen. Any other code hides the form and shows the message in the tip layout.
     */
    @Override
    public void onBankCardList(int requestCode, String result, List<BankAccount> bankAccountList) {
        refreshLayout.finishRefresh();

        if (requestCode==0||-1==requestCode){
            if (bankAccountList!=null&&bankAccountList.size()>0) {
                if (Validation.checkCreditCardInfoValid(bankAccountList.get(0), creditCardInfoRule).getFirst()) {
                    creditCard = bankAccountList.get(0);

                    showCreditCard(creditCard);
                }
            }

            // Each of these steps reads product and selectedPlanIndex, which parseIntent has
            // already validated, so the order between them does not matter; they must all run
            // before the form is shown.
            showPlanPicker(product);

            updatePeriodSection(product);

            updateDeductibleVisibility(product);

            updatePriceTypeVisibility(product);

            updateStartDateVisibility(product);

            resetConfirmState();

            findViewById(R.id.tip_layout_in_ac).setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            refreshLayout.setEnableRefresh(false);

            refreshLayout.setEnableOverScrollDrag(true);
        }else {
            mainLayout.setVisibility(View.GONE);
            EmptyViewHelper.show((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, result);
        }
    }

    /**
     * Codes -1 and 0 count as success: the default patient from UserStore is added only if it
     * passes the person rule, and the list is shown. Other codes end the refresh and show the
     * message in place of the form.
     */
    @Override
    public void onListLoaded(int requestCode, String result, List<Patient> personList) {
        if (requestCode==-1|| requestCode==0){
            Patient defaultPerson=UserStore.findDefault(UserStore.getPatients());
            if (defaultPerson!=null&&Validation.checkPersonInfoValid(defaultPerson, personInfoRule).getFirst()){
                insuredList.add(defaultPerson);
            }

            showInsured(insuredList);

            ((PageCallbackHub)presenter).cancelFileTask();
        }else{
            refreshLayout.finishRefresh();

            mainLayout.setVisibility(View.GONE);
            EmptyViewHelper.show((FrameLayout) findViewById(R.id.tip_layout_in_ac), true, result);
        }

    }

    @Override
    public void onDeleteResult(int operationType, String result, int id) {
    }

    /**
     * Code 0 sends the user to the Mine tab of the main screen. If no menu item with ext id
     * "myOrder" exists, a "TokenError" event is posted instead of switching tabs. Any other code
     * only shows the message.
     */
    @Override
    public void onError(int requestCode, String result) {
        SingleChoiceDialog.dismissProgress();
        if (requestCode==0){
            IntentNavigator.openMainActivity(this,MineFragment.class.getSimpleName(),(Bundle) null,(Bundle) null);
            String message;
            Bundle questionBundle=null;
            if (hasQuestion){
                message="";
                // When the last quote had questions, result must be an integer string here,
                // because Integer.valueOf parses it into the bundle.
                questionBundle=IntentNavigator.makeTitleIdBundle("",Integer.valueOf(result));
            }else{
                message="";
            }
            MenuItem targetItem= BizEnums.ExtIdMatcher.findByExtId("myOrder", UserStore.getMenuList());
            if (targetItem==null){
                EventBus.getInstance().postPair(new TaggedPair("TokenError", Boolean.valueOf(true), Boolean.valueOf(false)));
            }else{
                ToastHelper.showToast(message,Toast.LENGTH_SHORT);
                EventBus.getInstance().postPair(new TaggedPair("SwitchMainTab", MineFragment.class.getSimpleName(), IntentNavigator.makeTitleBundle(targetItem.getName(), questionBundle)));
            }
        }else{
            ToastHelper.showToast(result, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Statuses 32 and 33 both open the same progress dialog, which cannot be cancelled; onResult
     * and onError close it, and other statuses are ignored.
     */
    @Override
    public void onStatus(int status) {
        if (32==status){
            SingleChoiceDialog.showProgress(this, ""+getString(R.string.ing), false, false);
        }else if (33==status){
            SingleChoiceDialog.showProgress(this, ""+getString(R.string.ing), false, false);

        }
    }

    /**
     * Routes taps by view id. The deductible, period and insured rows feed the quote, so while a
     * quote is pending each asks for confirmation, and confirming drops the quote before opening
     * the picker. The card and start-date rows are not part of the quote, so they open directly.
     */
    @Override
    public void onClick(View view) {
        int viewId=view.getId();

        if (R.id.ac_back_btn==viewId){
            onBackPressed();
        }else if (R.id.ac_insurance_product_purchase_deductible_layout==viewId){
            // The list is read from the current plan before the dialog, so confirming later still
            // shows the deductibles of the plan that was current at the tap.
            final List<Deductible> deductibles=product.getSaleProductObjects().get(selectedPlanIndex).getDeductibleList();
            if (hasPendingChange){
                SingleChoiceDialog.showTipDefaultPositive(this,
                        "",
                        getString(R.string.confirm),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                                resetConfirmState();
                                showDeductiblePicker(deductibles);
                            }
                        },
                        getString( R.string.cancel),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {}
                        },
                        false,
                        false
                );
            }else{
                showDeductiblePicker(deductibles);
            }
        }else if (R.id.ac_insurance_product_purchase_period_layout==viewId){
            final List<SalePeriod> periodList= product.getSaleProductObjects().get(selectedPlanIndex).getSalePeriodList();
            if (hasPendingChange){
                SingleChoiceDialog.showTipDefaultPositive(this,
                        "",
                        getString(R.string.confirm),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                                resetConfirmState();
                                showPeriodPicker(periodList);
                            }
                        },
                        getString( R.string.cancel),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {}
                        },
                        false,
                        false
                );
            }else{
                showPeriodPicker(periodList);
            }
        }else if (R.id.ac_insurance_product_purchase_insured_layout==viewId){
            if (hasPendingChange){
                SingleChoiceDialog.showTipDefaultPositive(this,
                        "",
                        getString(R.string.confirm),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                                resetConfirmState();
                                // The ids of the persons already chosen are passed to the list
                                // screen together with the person rule; request code 22 is passed
                                // along as given.
                                ArrayList<Integer>    insuredIdList=new ArrayList<>();
                                for (Patient person : insuredList) {
                                    insuredIdList.add(person.getId());
                                }
                                IntentNavigator.openPersonList(Ac_InsuranceProductPurchase.this,22, getString(R.string.insured), personInfoRule,insuredIdList,null);
                            }
                        },
                        getString( R.string.cancel),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {}
                        },
                        false,
                        false
                );
            }else{
                ArrayList<Integer>    insuredIdList=new ArrayList<>();
                for (Patient person : insuredList) {
                    insuredIdList.add(person.getId());
                }
                IntentNavigator.openPersonList(this,22, getString(R.string.insured), personInfoRule,insuredIdList,null);
            }
        }else if(R.id.ac_insurance_product_purchase_credit_card_layout==viewId){
            IntentNavigator.openCreditCardList(this,42,getString(R.string.select)+getString(R.string.credit_card),creditCardInfoRule);
        }else if(R.id.ac_insurance_product_purchase_start_date_layout==viewId){
            // Hyphens are removed so the shown text becomes eight digits; if that passes the date
            // check it is split into year (characters 0-4), month (4-6) and day (6 onward) to
            // preset the picker, otherwise -1 values are passed for all three.
            String startDate=startDateTv.getText().toString().trim().replaceAll("-","");
            int year=-1,month=-1,date=-1;
            if (Validator.checkBirthDate(startDate,true).getFirst()){
                year=Integer.valueOf(startDate.substring(0,4));
                month=Integer.valueOf(startDate.substring(4,6));
                date=Integer.valueOf(startDate.substring(6));
            }
            SingleChoiceDialog.showDatePicker(year,month,date,this, new DialogHelper.DateSelectListener() {
                @Override
                public void onInvalidDate(String errorMsg) {
                    ToastHelper.showToast(errorMsg, Toast.LENGTH_SHORT);
                }

                @Override
                public void onDateFormatted(String year, String month, String day) {
                    // The date is stored back with hyphens, the form that checkStartDate
                    // length-checks.
                    showStartDate(year+"-"+month+"-"+day);
                }

                @Override
                public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {

                }
            }, getString(R.string.please)+getString(R.string.select)+"", -1L,-1L);
        }else if(R.id.ac_insurance_product_purchase_bottom_operate_btn==viewId){
            // The same button quotes first and submits second; hasPendingChange picks the stage.
            if (hasPendingChange){
                submitOrder();
            }else{
                requestPremium();
            }
        }
    }

    /**
     * Every later use casts presenter to PageCallbackHub, which holds because this returns the
     * instance built by createPurchasePresenter.
     */
    @Override
    protected Releasable createPresenter() {
        return createPurchasePresenter();
    }

    protected PageCallbackHub createPurchasePresenter() {
        // The activity itself is given for all three constructor arguments, matching the callback
        // interfaces it implements.
        return new PageCallbackHub(this, this, this);
    }

    /**
     * The four listeners are registered before super.onCreate so they are in place before anything
     * the base class starts. setContentView comes after super.onCreate, so the view lookups in
     * initViews depend on the base class calling it only after the layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getInstance().registerSingle(new SingleSubscription("PersonPicked", List.class, personPickedListener));
        EventBus.getInstance().registerTriple(new TripleSubscription("PersonInfoChanged", Integer.class, String.class, Patient.class, personInfoChangedListener));
        EventBus.getInstance().registerSingle(new SingleSubscription("CreditCardPicked", List.class, creditCardPickedListener));
        EventBus.getInstance().registerSingle(new SingleSubscription("CreditCardInfoChanged", BankAccount.class, creditCardChangedListener));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_insurance_product_purchase);
    }

    /**
     * Looks up every view field, sets hints and listeners, and only then parses the Intent;
     * parseIntent may call refreshLayout.autoRefresh, so refreshLayout and the other fields must
     * already be assigned.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.ac_insurance_product_purchase_title_tv);
        title.setText(getString(R.string.product)+getString(R.string.purchase));


        refreshLayout=(RefreshLayout)findViewById(R.id.ac_insurance_product_purchase_refresh_layout);
        mainLayout=(NestedScrollView)findViewById(R.id.ac_insurance_product_purchase_main_layout);
        refreshLayout.setOnRefreshListener(this);

        String pleaseSelectStr=getString(R.string.please)+getString(R.string.select);
        planGrid=(UnScrollGridView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_plan_picker_gv);

        deductibleLayout=(LinearLayout)mainLayout.findViewById(R.id.ac_insurance_product_purchase_deductible_layout);
        deductibleTv=(TextView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_deductible_tv);
        deductibleTv.setHint(pleaseSelectStr+getString(R.string.deductible));
        deductibleDividerTv=(TextView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_deductible_divider_tv);

        periodLayout=(RelativeLayout)mainLayout.findViewById(R.id.ac_insurance_product_purchase_period_layout);
        periodPickerGv=(UnScrollGridView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_period_picker_gv);
        periodTv=(TextView) mainLayout.findViewById(R.id.ac_insurance_product_purchase_period_tv);
        periodDividerTv=(TextView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_period_divider_tv);

        mainLayout.findViewById(R.id.ac_insurance_product_purchase_insured_layout).setOnClickListener(this);
        insuredTv=(TextView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_insured_tv);
        insuredTv.setHint(pleaseSelectStr+getString(R.string.insured));

        mainLayout.findViewById(R.id.ac_insurance_product_purchase_credit_card_layout).setOnClickListener(this);
        creditCardTv=(TextView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_credit_card_tv);
        creditCardTv.setHint(pleaseSelectStr+getString(R.string.credit_card));

        supplementaryDividerTv=(TextView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_supplementary_divider_tv);
        supplementaryLayout=(LinearLayout)mainLayout.findViewById(R.id.ac_insurance_product_purchase_supplementary_layout);
        ((RadioGroup)mainLayout.findViewById(R.id.ac_insurance_product_purchase_supplementary_rg)).setOnCheckedChangeListener(this);

        startDateDividerTv=(TextView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_start_date_divider_tv);
        startDateLayout=(LinearLayout)mainLayout.findViewById(R.id.ac_insurance_product_purchase_start_date_layout);
        startDateTv=(TextView)mainLayout.findViewById(R.id.ac_insurance_product_purchase_start_date_tv);
        startDateTv.setHint(pleaseSelectStr+"");

        totalPremiumLayout=mainLayout.findViewById(R.id.ac_insurance_product_purchase_total_premium_layout);
        priceTv=(TextView)totalPremiumLayout.findViewById(R.id.ac_insurance_product_purchase_price_tv);
        priceDetailTv=(TextView)totalPremiumLayout.findViewById(R.id.ac_insurance_product_purchase_price_detail_tv);

        bottomLayout =  findViewById(R.id.ac_insurance_product_purchase_bottom_layout);
        bottomOperateBtn =  (Button)findViewById(R.id.ac_insurance_product_purchase_bottom_operate_btn);
        bottomOperateBtn.setOnClickListener(this);

        parseIntent(getIntent());
    }

    /**
     * Removes the same four listener instances registered in onCreate, so events posted after this
     * no longer reach the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregisterSingle(personPickedListener);
        EventBus.getInstance().unregisterTriple(personInfoChangedListener);
        EventBus.getInstance().unregisterSingle(creditCardPickedListener);
        EventBus.getInstance().unregisterSingle(creditCardChangedListener);
    }

    /**
     * Handles taps in the plan and period grids, and a tap on the item already selected is
     * ignored. While a quote is pending the grid has already moved its check, so confirming drops
     * the quote and applies the new index, while cancelling re-checks the previous item to keep
     * the grid and the stored index in step.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        int parentViewId=parent.getId();
        if (R.id.ac_insurance_product_purchase_plan_picker_gv==parentViewId){
            if (selectedPlanIndex ==position){
                return;
            }
            if (hasPendingChange){
                SingleChoiceDialog.showTipDefaultPositive(this,
                        "",
                        getString(R.string.confirm),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                                resetConfirmState();
                                selectPlan(position);
                            }
                        },
                        getString( R.string.cancel),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                                planGrid.setItemChecked(selectedPlanIndex, true);
                            }
                        },
                        false,
                        false
                );
            }else{
                selectPlan(position);
            }
        }else if (R.id.ac_insurance_product_purchase_period_picker_gv==parentViewId){
            if (selectedPeriodIndex ==position) {
                return;
            }
            if (hasPendingChange){
                SingleChoiceDialog.showTipDefaultPositive(this,
                        "",
                        getString(R.string.confirm),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                                resetConfirmState();
                                selectedPeriodIndex =position;
                            }
                        },
                        getString( R.string.cancel),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                                periodPickerGv.setItemChecked(selectedPeriodIndex, true);
                            }
                        },
                        false,
                        false
                );
            }else{
                // No quote is pending, so the grid's own single-choice check already shows this
                // period and only the index needs storing.
                selectedPeriodIndex =position;
            }
        }
    }

    /**
     * Records the supplementary answer (1 for the yes button, 0 otherwise). While a quote is
     * pending the change must be confirmed; confirming drops the quote, and cancelling flips the
     * group back and sets the value to match.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        if (R.id.ac_insurance_product_purchase_supplementary_rg==group.getId()){
            if (hasPendingChange){
                SingleChoiceDialog.showTipDefaultPositive(this,
                        "",
                        getString(R.string.confirm),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                                resetConfirmState();
                                supplementary = R.id.ac_insurance_product_purchase_supplementary_yes_btn == checkedId ? 1 : 0;
                            }
                        },
                        getString( R.string.cancel),
                        new DialogHelper.ClickCallback() {
                            @Override
                            protected void onButtonClicked() {
                                // revert the radio group without triggering this listener again
                                if (R.id.ac_insurance_product_purchase_supplementary_yes_btn==checkedId){
                                    Logger.log(logTag,"切换为是，修改为否");
                                    group.setOnCheckedChangeListener(null);
                                    group.check(R.id.ac_insurance_product_purchase_supplementary_no_btn);
                                    group.setOnCheckedChangeListener(Ac_InsuranceProductPurchase.this);
                                    // Tapping yes and cancelling returns the group to no and
                                    // stores 0; the other branch is the reverse and stores 1.
                                    supplementary =0;
                                }else{
                                    Logger.log(logTag,"切换为否，修改为是");
                                    group.setOnCheckedChangeListener(null);
                                    group.check(R.id.ac_insurance_product_purchase_supplementary_yes_btn);
                                    group.setOnCheckedChangeListener(Ac_InsuranceProductPurchase.this);
                                    supplementary =1;
                                }
                            }
                        },
                        false,
                        false
                );
            }else{
                supplementary = R.id.ac_insurance_product_purchase_supplementary_yes_btn==checkedId?1:0;
            }
        }
    }

    /**
     * Supplies this activity as the swipe-back target for the base class.
     */
    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    /**
     * Grid adapter shared by the plan and period pickers. Each cell shows the item's getABCD()
     * text in a CheckedTextView, so the grids' single-choice mode can draw the checked state. A
     * null list counts as zero items.
     */
    static final class ProductObjectAdapter<T extends LabelSupport.Labeled>
            extends BaseAdapter {
        private List<T>   items;

        /**
         * Leaves items null, so getCount returns 0 until setItems is called.
         */
        ProductObjectAdapter() {
        }

        ProductObjectAdapter(List<T> items) {
            setItems(items);
        }

        public T  getItemAt(int index) {
            return items.get(index);
        }

        /**
         * Keeps the given list itself and does not notify; updatePeriodPicker calls
         * notifyDataSetChanged itself after each swap.
         */
        void setItems(List<T> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the item's hashCode as its id, so two items with equal hash codes get the same
            // id.
            return getItemAt(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PickerItemHolder    holder;
            // A new cell is inflated only when there is no view to reuse, and its holder is stored
            // as the view's tag so reused cells skip the lookup.
            if (convertView==null){
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_insurance_product_purchase_picker_grid_item,null);
                holder=new PickerItemHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder=(PickerItemHolder) convertView.getTag();
            }

            holder.checkedTextView.setText(getItemAt(position).getABCD());

            return convertView;
        }
    }

    /**
     * Holds the single CheckedTextView of a picker cell so getView can find it through the tag
     * without searching the view again.
     */
    static final class PickerItemHolder{
        CheckedTextView checkedTextView;

        PickerItemHolder(View root) {
            checkedTextView = (CheckedTextView) root.findViewById(R.id.ad_insurance_product_purchase_picker_item_object_ctv);
        }
    }
}
