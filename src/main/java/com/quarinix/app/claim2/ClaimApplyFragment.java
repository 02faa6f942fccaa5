/*
 * Runs the first step of a claim application, showing the policy, applicant, patient, claim type
 * and bank card of a Claim handed in through public fields before the view is created. The policy
 * is chosen in a dialog; patient and card are picked on other screens, and their results come back
 * through EventBus listeners registered in onCreate and removed in onDestroy. Each result is
 * written into claim and then shown by the matching update method. The next-step button is enabled
 * only while the consent box is checked, and any policy change clears that box again.
 */
package com.quarinix.app.claim2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.event.TripleListener;
import com.valsafen.apphelp.event.TripleSubscription;
import com.valsafen.apphelp.flow.RadioFlowLayout;
import com.valsafen.apphelp.flow.RadioFlowLayout.OnCheckedIdChangeListener;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.util.DensityUtil;
import com.valsafen.apphelp.util.Validator;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.bean.ClaimType;
import com.gardedor.define.bean.NoteItem;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.Policy;
import com.gardedor.define.check.CreditCardInfoCheckRule;
import com.gardedor.define.check.PersonInfoCheckRule;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_ClaimApply;
import com.quarinix.app.navigation.IntentNavigator;
import com.quarinix.app.common.ClickSpan;
import com.quarinix.app.common.UserStore;

import java.util.LinkedList;
import java.util.List;

public final class ClaimApplyFragment extends Fragment implements OnClickListener, OnCheckedIdChangeListener {

    private final String                TAG                          = ClaimApplyFragment.class.getSimpleName();

    private CheckedTextView             checkCtv;
    private Button                      nextStepBtn;
    private RadioFlowLayout             claimTypeLayout;

    private TextView                    policyTv;
    private TextView                    applicantTv;
    private TextView                    idCardTv;
    private TextView                    patientTv;
    private TextView                    creditCardBankTv;
    private TextView                    creditCardNumberTv;
    private TextView                    creditCardHolderTv;

    /**
     * Items shown in the policy dialog; the dialog's click position is used as an index into this
     * same list.
     */
    public List<Policy>                 policies;

    /**
     * Claim being edited; it must be set, with a user, before onCreateView, or the host activity
     * is finished.
     */
    public Claim                        claim;
    /**
     * Order matters: each claim type's index in this list becomes its radio button id.
     */
    public List<ClaimType>              claimTypes;
    /**
     * Both rules are required by onCreateView and are passed on to the patient and card picker
     * screens.
     */
    public PersonInfoCheckRule          personInfoCheckRule;
    public CreditCardInfoCheckRule      creditCardInfoCheckRule;

    /**
     * Attached to the next-step button only inside bindViews, so it must be set before the view is
     * created.
     */
    public OnClickListener              nextStepListener;

    /**
     * Accepts a picked patient only when the list has exactly one entry; null or any other size is
     * ignored.
     */
    private SingleListener              personPickedListener         = new SingleListener<List<Patient>>() {

                                                                         @Override
                                                                         public void onEvent(List<Patient> persons) {
                                                                             if (persons == null) { return; }
                                                                             if (persons.size() != 1) { return; }
                                                                             claim.setPatient(persons.get(0));
                                                                             updatePatient();
                                                                         }
                                                                     };

    /**
     * Takes an edited person only if it has the same id as the current patient. It also refreshes
     * the applicant line, which reads from UserStore rather than from claim; the two keys are not
     * used.
     */
    private TripleListener<Integer, String, Patient> personInfoChangedListener    = new TripleListener<Integer, String, Patient>() {

                                                                                      @Override
                                                                                      public void onEvent(Integer key1,
                                                                                                          String key2,
                                                                                                          Patient person) {
                                                                                          if (person == null) { return; }
                                                                                          if (claim.getPatient() == null) { return; }
                                                                                          if (claim.getPatient().getId() != person.getId()) { return; }
                                                                                          claim.setPatient(person);
                                                                                          updateApplicant();
                                                                                          updatePatient();
                                                                                      }

                                                                                  };

    /**
     * Same single-entry rule as the patient listener: the card is taken only when exactly one was
     * picked.
     */
    private SingleListener              creditCardPickedListener     = new SingleListener<List<BankAccount>>() {

                                                                         @Override
                                                                         public void onEvent(List<BankAccount> creditCards) {
                                                                             if (creditCards == null) { return; }
                                                                             if (creditCards.size() != 1) { return; }
                                                                             claim.setUserBank(creditCards.get(0));
                                                                             updateCreditCard();
                                                                         }
                                                                     };

    /**
     * Replaces the claim's card with any non-null edited card, without the id check the patient
     * listener makes.
     */
    private SingleListener<BankAccount>           creditCardInfoChangedListener = new SingleListener<BankAccount>() {

                                                                                    @Override
                                                                                    public void onEvent(BankAccount creditCard) {
                                                                                        if (creditCard == null) { return; }
                                                                                        claim.setUserBank(creditCard);
                                                                                        updateCreditCard();
                                                                                    }

                                                                                };

    /**
     * Each text view is found and then filled at once. checkCtv and nextStepBtn are found last, so
     * the updatePolicy call below sees them as null and skips them; the button is disabled at the
     * very end instead.
     */
    private void bindViews(View view) {
        // Shared prefix for the hints of the policy and patient fields.
        final String SELECT = getString(R.string.please) + getString(R.string.select);
        view.findViewById(R.id.fg_claim_apply_base_info_policy_layout).setOnClickListener(this);
        policyTv = (TextView) view.findViewById(R.id.fg_claim_apply_base_info_policy_tv);
        policyTv.setHint(SELECT + getString(R.string.policy));
        updatePolicy();

        applicantTv = (TextView) view.findViewById(R.id.fg_claim_apply_base_info_applicant_tv);
        idCardTv = (TextView) view.findViewById(R.id.fg_claim_apply_base_info_id_card_tv);
        updateApplicant();

        view.findViewById(R.id.fg_claim_apply_base_info_patient_layout).setOnClickListener(this);
        patientTv = (TextView) view.findViewById(R.id.fg_claim_apply_base_info_patient_tv);
        patientTv.setHint(SELECT + getString(R.string.patient));
        updatePatient();

        claimTypeLayout = (RadioFlowLayout) view.findViewById(R.id.fg_claim_apply_base_info_claim_type_layout);
        // Buttons must exist before selectClaimType can check one by its id.
        addClaimTypeButtons();
        selectClaimType();

        view.findViewById(R.id.fg_claim_apply_base_info_credit_card_layout).setOnClickListener(this);
        creditCardBankTv = (TextView) view.findViewById(R.id.fg_claim_apply_base_info_credit_card_bank_tv);
        creditCardNumberTv = (TextView) view.findViewById(R.id.fg_claim_apply_base_info_credit_card_number_tv);
        creditCardHolderTv = (TextView) view.findViewById(R.id.fg_claim_apply_base_info_credit_card_holder_tv);
        updateCreditCard();

        checkCtv = (CheckedTextView) view.findViewById(R.id.fg_claim_apply_base_info_check_ctv);
        checkCtv.setOnClickListener(this);
        TextView statementGrantTv = (TextView) view.findViewById(R.id.fg_claim_apply_base_info_statement_grant_tv);
        SpannableString pointSp = new SpannableString("");
        pointSp.setSpan(new ForegroundColorSpan(Color.argb(255, 118, 156, 185)), 0, pointSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // On tap, shows a toast and stops if there is no policy or the policy has no notice;
        // otherwise it wraps the notice in a one-item note list and opens the note list screen.
        pointSp.setSpan(new ClickSpan(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (claim.getPolicy() == null) {
                    ToastHelper.showToast("", Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(claim.getPolicy().getNotice())) {
                    ToastHelper.showToast("没有相关信息", Toast.LENGTH_SHORT);
                    return;
                }
                NoteItem noteItem = new NoteItem();
                noteItem.setContent(claim.getPolicy().getNotice());
                noteItem.setType(1);
                noteItem.setSortNumber(1);
                noteItem.setTitle("");
                List<NoteItem> notes = new LinkedList<NoteItem>();
                notes.add(noteItem);
                // The cast requires the host activity to be Ac_ClaimApply, as the other screen
                // openers here do.
                IntentNavigator.openNoteList((Ac_ClaimApply) getActivity(), "", notes);
            }
        }), 0, pointSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statementGrantTv.setText(pointSp);
        statementGrantTv.setMovementMethod(LinkMovementMethod.getInstance());

        nextStepBtn = (Button) view.findViewById(R.id.fg_claim_apply_base_info_next_step_btn);
        nextStepBtn.setOnClickListener(nextStepListener);
        nextStepBtn.setEnabled(false);
    }

    /**
     * Clears the consent box and disables next step, so consent has to be given again after each
     * policy choice. The null checks cover the first call from bindViews, before those views are
     * bound.
     */
    private void updatePolicy() {
        policyTv.setText(claim.getPolicy() == null ? "" : claim.getPolicy().getName());
        if (checkCtv != null) {
            checkCtv.setChecked(false);
        }
        if (nextStepBtn != null) {
            nextStepBtn.setEnabled(false);
        }
    }

    /**
     * Adds one radio button per claim type, using the list index as the button id. For example,
     * three types give ids 0, 1 and 2, which onCheckedIdChanged maps back with
     * claimTypes.get(checkedId). Does nothing when the list is null or empty.
     */
    private void addClaimTypeButtons() {
        if (claimTypes == null || claimTypes.size() == 0) { return; }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // One params object is shared by all buttons: wrap-content size with 4dp left and right
        // margins.
        MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        int minWidth = DensityUtil.dpToPx(getActivity(), 40);
        int marginLR = DensityUtil.dpToPx(getActivity(), 4);
        params.setMargins(marginLR, 0, marginLR, 0);
        int id = 0;
        for (ClaimType item : claimTypes) {
            RadioButton claimTypeBtn = (RadioButton) inflater.inflate(R.layout.button_claim_apply_claim_type, null);
            claimTypeBtn.setMinWidth(minWidth);
            claimTypeBtn.setId(id);
            claimTypeBtn.setText(item.getName());
            claimTypeLayout.addView(claimTypeBtn, params);
            id++;
        }
    }

    /**
     * Finds the button matching the claim's type by comparing ids, not references, and passes -1
     * when there is no type or no match.
     */
    private void selectClaimType() {
        // The listener is removed during the programmatic check so that the selection is not
        // written back into claim, and it is attached again afterwards.
        claimTypeLayout.setOnCheckedChangeListener(null);
        int index = -1;
        if (claimTypes != null && claim.getClaimType() != null) {
            int id = 0;
            for (ClaimType item : claimTypes) {
                if (item.getId() == claim.getClaimType().getId()) {
                    index = id;
                    break;
                }
                id++;
            }
        }
        claimTypeLayout.check(index);
        claimTypeLayout.setOnCheckedChangeListener(this);
    }

    /**
     * The applicant comes from UserStore, not from claim. If no such person is found, a
     * "TokenError" pair is posted and the text views keep their old content.
     */
    private void updateApplicant() {
        Patient user = UserStore.findSecondary(UserStore.getPatients());
        if (user == null) {
            EventBus.getInstance().postPair(new TaggedPair("TokenError", true, false));
            return;
        }
        applicantTv.setText(user.getName());
        StringBuilder sb = new StringBuilder();
        String idCard;
        // A valid id card is shown as groups of 6, 4, 4 and the rest, for example
        // 123456789012345678 becomes "123456 7890 1234 5678". The substrings depend on the
        // validator accepting only strings of at least 14 characters; an invalid id is shown
        // unchanged.
        if (Validator.checkIdCard(user.getIdcard()).getFirst()) {
            String rawIdCard = user.getIdcard();
            sb.append(rawIdCard.substring(0, 6)).append(' ').append(rawIdCard.substring(6, 10)).append(' ').append(rawIdCard.substring(10, 14)).append(' ');
            idCard = rawIdCard.substring(14);
        } else {
            idCard = user.getIdcard();
        }
        idCardTv.setText(sb.append(idCard));
    }

    private void updatePatient() {
        patientTv.setText(claim.getPatient() == null ? "" : claim.getPatient().getName());
    }

    /**
     * Does nothing when the claim has no card, so the old text stays.
     */
    private void updateCreditCard() {
        if (claim.getUserBank() != null) {
            StringBuilder sb = new StringBuilder(claim.getUserBank().getBankNumber());
            // Numbers of 16 or more characters are masked and grouped; shorter ones are shown as
            // they are.
            if (claim.getUserBank().getBankNumber().length() >= 16) {
                // The last group keeps length % 4 digits, or a full 4 when the length is divisible
                // by 4. Digits after the first four and before that last group become '*'.
                int i = sb.length() % 4;
                int remainder = (i == 0) ? 4 : i;
                int n = sb.length() / 4;
                int maxIndex = sb.length() - remainder;
                for (i = 0; i < maxIndex; i++) {
                    if (i / 4 > 0) {
                        sb.replace(i, i + 1, "*");
                    }
                }
                // Spaces are inserted from the highest index down, so earlier insert positions are
                // not shifted. For example, 19 digits give remainder 3, n 4 and maxIndex 16, and
                // 1234567890123456789 becomes "1234 **** **** **** 789".
                for (; n > 0; n--) {
                    sb.insert(n * 4, ' ');
                }

            }
            // Shows an empty bank name when the card has no bank.
            creditCardBankTv.setText(claim.getUserBank().getBank() == null ? "" : claim.getUserBank().getBank().getName());
            creditCardNumberTv.setText(sb);
            creditCardHolderTv.setText(claim.getUserBank().getUserName());
        }
    }

    /**
     * Re-reads every field from claim and UserStore. It calls setText on the views, so it is only
     * usable after onCreateView has bound them. Through updatePolicy it also clears the consent
     * box.
     */
    public void refresh() {
        updatePolicy();
        updateApplicant();
        updatePatient();
        selectClaimType();
        updateCreditCard();
    }

    /**
     * The checked id is the index given in addClaimTypeButtons; ids outside the claimTypes range
     * leave the claim's type unchanged.
     */
    @Override
    public void onCheckedIdChanged(RadioFlowLayout parent, int checkedId) {
        switch (parent.getId()) {
        case R.id.fg_claim_apply_base_info_claim_type_layout:
            if (claimTypes != null && checkedId >= 0 && checkedId < claimTypes.size()) {
                claim.setClaimType(claimTypes.get(checkedId));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog's position indexes policies, so the list must not change while the dialog is
        // open.
        if (R.id.fg_claim_apply_base_info_policy_layout == id) {
            SingleChoiceDialog.showSingleChoiceDialog(getActivity(),
                                                      getString(R.string.please) + getString(R.string.select) + getString(R.string.policy),
                                                      policies,
                                                      new OnItemClickListener() {

                                                          @Override
                                                          public void onItemClick(AdapterView<?> parent,
                                                                                  View view,
                                                                                  int position,
                                                                                  long id) {
                                                              claim.setPolicy(policies.get(position));
                                                              updatePolicy();
                                                          }
                                                      }
            );
        } else if (R.id.fg_claim_apply_base_info_patient_layout == id) {
            // The picked patient comes back through the "PersonPicked" event, not through a return
            // value.
            IntentNavigator.openPersonList((Ac_ClaimApply) getActivity(),
                                           21,
                                           getString(R.string.patient),
                                           personInfoCheckRule,
                                           null,
                                           null
            );
        } else if (R.id.fg_claim_apply_base_info_credit_card_layout == id) {
            // The picked card comes back through the "CreditCardPicked" event.
            IntentNavigator.openCreditCardList((Ac_ClaimApply) getActivity(),
                                               42,
                                               getString(R.string.select) + getString(R.string.credit_card),
                                               creditCardInfoCheckRule
            );
        } else if (R.id.fg_claim_apply_base_info_check_ctv == id) {
            // Toggles the box itself and makes the next-step button follow its new state.
            checkCtv.setChecked(!checkCtv.isChecked());
            if (checkCtv.isChecked()) {
                nextStepBtn.setEnabled(true);
            } else {
                nextStepBtn.setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so the listeners stay active across
        // view recreation until onDestroy. The List.class subscriptions carry no element type,
        // which is why the listeners check the list size themselves.
        EventBus.getInstance().registerSingle(new SingleSubscription("PersonPicked", List.class, personPickedListener));
        EventBus.getInstance().registerTriple(new TripleSubscription("PersonInfoChanged", Integer.class, String.class, Patient.class, personInfoChangedListener));

        EventBus.getInstance().registerSingle(new SingleSubscription("CreditCardPicked", List.class, creditCardPickedListener));
        EventBus.getInstance().registerSingle(new SingleSubscription("CreditCardInfoChanged", BankAccount.class, creditCardInfoChangedListener));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checks are made in order and the first missing item decides the message. A missing claim
        // finishes the activity without a toast; in every failure case, null is returned after the
        // activity is finished.
        String hint = null;
        if (personInfoCheckRule == null) {
            hint = "Error: person info check rule dismiss!";
        } else if (creditCardInfoCheckRule == null) {
            hint = "Error: credit card info check rule dismiss!";
        } else if (claim == null) {
            // no claim: close without a message
        } else if (claim.getUser() == null) {
            hint = "Error: user info dismiss!";
        } else {
            View view = inflater.inflate(R.layout.fg_claim_apply_base_info, container, false);
            bindViews(view);
            return view;
        }
        if (hint != null) {
            ToastHelper.showToast(hint, Toast.LENGTH_SHORT);
        }
        getActivity().finish();
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same four listener instances registered in onCreate.
        EventBus.getInstance().unregisterSingle(personPickedListener);
        EventBus.getInstance().unregisterTriple(personInfoChangedListener);
        EventBus.getInstance().unregisterSingle(creditCardPickedListener);
        EventBus.getInstance().unregisterSingle(creditCardInfoChangedListener);
    }

}
