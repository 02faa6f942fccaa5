/*
 * Drives the claim form. initViews reads the intent, builds the claim and step 1, then starts the
 * loads through one HomePresenter for which this activity is every view callback. Each load's
 * callback stores its data on the claim or the fragment and counts pendingLoads down in onLoaded;
 * step 1 is shown when the count reaches zero. Step 1's next button runs saveClaim, whose answer
 * arrives in onDetailLoaded; that switches type to 62 and pushes step 2 onto the back stack.
 */
package com.quarinix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.dialog.ToastHelper;
import com.valsafen.apphelp.swipeback.SwipeBackActivity;
import com.gardedor.define.activity.SwipeBackPresenterActivity;
import com.gardedor.define.base2.Releasable;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.bean.ClaimType;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.Policy;
import com.gardedor.define.check.Rule;
import com.gardedor.define.check.Validation;
import com.gardedor.define.dialog.SingleChoiceDialog;
import com.quarinix.app.R;
import com.quarinix.app.bankcard.BankCardListView;
import com.quarinix.app.claim2.ClaimApplyFragment;
import com.quarinix.app.claim2.ClaimApplyFragment2;
import com.quarinix.app.claim3.HomePresenter;
import com.quarinix.app.claim3.ProductDetailCallback;
import com.quarinix.app.claim3.TopicListCallback;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.person.PersonListView;
import com.quarinix.app.policy.PolicyListView;

import java.util.List;

/**
 * New claim in two steps. Step 1 (ClaimApplyFragment) takes the policy, patient, claim type and
 * bank card; its next button saves the claim (request 37) and step 2 (ClaimApplyFragment2) adds the
 * images and submits it. "Type" 61 starts a new claim, 62 goes on with the claim in "Info".
 */
public final class Ac_ClaimApply extends SwipeBackPresenterActivity implements TopicListCallback, PersonListView,
        BankCardListView, PolicyListView, ProductDetailCallback {

    /**
     * 61 or 62 from the intent, and 62 after the first successful save; sent as the first argument
     * of the save request.
     */
    private int type;
    /**
     * The same object is handed to step 1 and filled in by the load callbacks, so choices made in
     * either place appear in both.
     */
    private Claim claim;
    private ClaimApplyFragment baseInfoFragment;
    private ClaimApplyFragment2 uploadImageFragment;

    // claim types, persons, bank cards and policies must all be loaded before step 1 shows
    private int pendingLoads = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_claim_apply);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.ac_claim_apply_title_tv)).setText(intent.getStringExtra("Title"));
        // Without a "Type" extra, the screen starts a new claim.
        type = intent.getIntExtra("Type", 61);
        String info = intent.getStringExtra("Info");
        // Empty "Info" starts a blank claim; otherwise the claim is read from its JSON text.
        claim = TextUtils.isEmpty(info) ? new Claim() : JSON.parseObject(info, Claim.class);
        if (claim.getUser() == null) {
            // Fills in the signed-in user only when the claim does not carry one.
            claim.setUser(UserStore.getUser());
        }

        baseInfoFragment = new ClaimApplyFragment();
        // These fields are set before the fragment is attached; step 1 reads them once it is
        // shown.
        baseInfoFragment.claim = claim;
        baseInfoFragment.personInfoCheckRule = Rule.PERSON_INFO_CHECK_RULE_FOR_CLAIM;
        baseInfoFragment.creditCardInfoCheckRule = Rule.CREDIT_CARD_INFO_CHECK_RULE;
        baseInfoFragment.nextStepListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClaim();
            }
        };

        // The progress dialog cannot be cancelled; onLoaded dismisses it after the last load or
        // the first failure.
        SingleChoiceDialog.showProgress(this, getString(R.string.loading), false, false);
        // Each load below answers through one of the callbacks in this class, and each of those
        // callbacks calls onLoaded once.
        HomePresenter homePresenter = (HomePresenter) presenter;
        homePresenter.loadClaimTypes();
        homePresenter.loadPersons(true, 1);
        homePresenter.loadInquiries();
        homePresenter.loadPolicies(true, 0);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        return this;
    }

    @Override
    protected Releasable createPresenter() {
        // This activity is passed once for each view interface it implements.
        return new HomePresenter(this, this, this, this, this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.ac_back_btn == v.getId()) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the image picker and the camera are started by the activity, so step 2 hears of them here
        if (uploadImageFragment != null) {
            // Forwarding continues while step 2 is on the back stack, even after going back to
            // step 1.
            uploadImageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Counts one load down; a failed load ends the screen with its message.
     */
    private void onLoaded(int code, String msg) {
        // Results that arrive after a failure has finished the screen are ignored.
        if (isFinishing()) {
            return;
        }
        // Codes 0 and -1 both let the count go on; any other code, such as 500, shows the message
        // and closes the screen.
        if (0 != code && -1 != code) {
            SingleChoiceDialog.dismissProgress();
            ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // Four successful results count 4, 3, 2, 1, 0, and only the fourth one shows step 1.
        if (--pendingLoads == 0) {
            SingleChoiceDialog.dismissProgress();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ac_claim_apply_fg_container_layout, baseInfoFragment).commit();
        }
    }

    @Override
    public void onTopicsLoaded(int code, String msg, List<ClaimType> list) {
        // The list is stored before the code is checked; on a failure the screen finishes anyway.
        baseInfoFragment.claimTypes = list;
        onLoaded(code, msg);
    }

    @Override
    public void onListLoaded(int code, String msg, List<Patient> list) {
        // a new claim starts with the default person when that person may claim
        Patient person = UserStore.findDefault(list);
        // A patient already on the claim, for example one read from "Info", is kept.
        if (claim.getPatient() == null && person != null
                && Validation.checkPersonInfoValid(person, baseInfoFragment.personInfoCheckRule).getFirst()) {
            claim.setPatient(person);
        }
        onLoaded(code, msg);
    }

    @Override
    public void onDeleteResult(int code, String msg, int id) {
    }

    @Override
    public void onBankCardList(int code, String msg, List<BankAccount> list) {
        // and with the first bank card when it is complete
        if (claim.getUserBank() == null && list != null && list.size() > 0
                && Validation.checkCreditCardInfoValid(list.get(0), baseInfoFragment.creditCardInfoCheckRule).getFirst()) {
            claim.setUserBank(list.get(0));
        }
        onLoaded(code, msg);
    }

    @Override
    public void onBankCardDeleted(int deletedId, String errMsg, int errCode) {
    }

    @Override
    public void showPolicyList(int code, String msg, List<Policy> policies) {
    }

    @Override
    public void showPolicyLists(int code, String msg, List<Policy> valid, List<Policy> invalid) {
        // Only valid policies are offered in step 1; the invalid list is dropped.
        baseInfoFragment.policies = valid;
        onLoaded(code, msg);
    }

    /**
     * Request 37 saves the claim: [1] policy id, [2] claim id (only for 62), [3] applicant id,
     * [4] patient id, [5] claim type id, [6] policy number, [7] bank card id.
     */
    private void saveClaim() {
        // Each message is "please select" followed by the name of the first missing field.
        String select = getString(R.string.please) + getString(R.string.select);
        // The applicant is looked up each time the claim is saved, from UserStore's patients.
        Patient applicant = UserStore.findSecondary(UserStore.getPatients());
        // Fields are checked in order: policy, patient, claim type, then bank card. The first
        // missing one is reported and nothing is sent. When all four are set and an applicant is
        // found, the request goes out with the current type.
        if (claim.getPolicy() == null) {
            ToastHelper.showToast(select + getString(R.string.policy), Toast.LENGTH_SHORT);
        } else if (claim.getPatient() == null) {
            ToastHelper.showToast(select + getString(R.string.patient), Toast.LENGTH_SHORT);
        } else if (claim.getClaimType() == null) {
            ToastHelper.showToast(select + getString(R.string.claim_type), Toast.LENGTH_SHORT);
        } else if (claim.getUserBank() == null) {
            ToastHelper.showToast(select + getString(R.string.credit_card), Toast.LENGTH_SHORT);
        } else if (applicant != null) {
            ((HomePresenter) presenter).requestPolicies(type, claim.getPolicy().getId(), claim.getId(),
                    applicant.getId(), claim.getPatient().getId(), claim.getClaimType().getId(),
                    claim.getPolicy().getPolicyId(), claim.getUserBank().getId());
        }
    }

    @Override
    public void onStatus(int status) {
        // Status 37 marks the save request; its progress dialog is dismissed in onDetailLoaded.
        if (37 == status) {
            SingleChoiceDialog.showProgress(this, getString(R.string.saving), false, false);
        }
    }

    @Override
    public void onDetailLoaded(int code, String msg, Claim saved) {
        SingleChoiceDialog.dismissProgress();
        // On failure the user stays on step 1 with the claim as it was.
        if (0 != code || saved == null) {
            ToastHelper.showToast(msg, Toast.LENGTH_SHORT);
            return;
        }
        // the claim exists now: going back to step 1 and on again saves the same claim
        type = 62;
        // Copying the id into the claim that step 1 edits means a later save sends this claim's
        // id.
        claim.setId(saved.getId());
        uploadImageFragment = new ClaimApplyFragment2();
        // Step 2 works on the saved instance returned by the request, not on the claim edited in
        // step 1.
        uploadImageFragment.setClaim(saved);
        // The back stack entry lets the back key return to step 1 with its fields as they were.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ac_claim_apply_fg_container_layout, uploadImageFragment)
                .addToBackStack(null).commit();
    }
}
