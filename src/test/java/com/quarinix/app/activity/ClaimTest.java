/*
 * Tests the claim screens: the claim list and its tabs, opening a pushed claim, claim info with
 * image upload and delete, payout details, and a new claim taken from draft to submit. Claims come
 * from the server's "claims" array. seeded() returns the live record, so a test can change what
 * the server serves next and read back what it stored. Screens receive a claim as its JSON text in
 * the "Info" extra, built by claim(). shownChild and takePhoto stand in for a finger scrolling a
 * list and for the camera app.
 */
package com.quarinix.app.activity;

import static com.quarinix.app.activity.LoggedInCase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.constant.BizEnums.MaterialType;
import com.quarinix.app.R;
import com.quarinix.app.adapter.ClaimImageEditAdapter;
import com.quarinix.app.navigation.IntentNavigator;
import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ClaimTest extends PolicyClaimCase {

    /** The seeded claim with that id, as the server hands it out. */
    private JSONObject seeded(int id) {
        for (Object claim : server.data.getJSONArray("claims")) {
            // The live record is returned, so callers' put calls change what the server hands out
            // afterwards; an unknown id fails with that id.
            if (((JSONObject) claim).getIntValue("id") == id) return (JSONObject) claim;
        }
        throw new AssertionError(id);
    }

    private Claim claim(int id) {
        // Relative "files/…" values are prefixed with the server's url, so "files/a.png" becomes
        // server.url() + "files/a.png"; matching on the opening quote rewrites only values that
        // start with that path.
        return JSON.parseObject(seeded(id).toJSONString().replace("\"files/", "\"" + server.url() + "files/"), Claim.class);
    }

    private static RecyclerView rows(Ac_ClaimList list, int tab) {
        List<Fragment> fragments = list.getSupportFragmentManager().getFragments();
        // The tab-th fragment in the manager's list, or null while fewer fragments exist (the
        // finished tab's fragment appears once that tab is opened), so waits can poll for it.
        return fragments.size() <= tab ? null : (RecyclerView) fragments.get(tab).getView().findViewById(R.id.fg_claim_list_rv);
    }

    @Test
    public void claimListSplitsByStatusRefreshesOnChangeAndRowsOpenTheirClaim() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_ClaimList.class).putExtra("Title", "理赔查询");
        Ac_ClaimList list = Robolectric.buildActivity(Ac_ClaimList.class, intent).setup().get();
        waitUntil(() -> rows(list, 0) != null && rows(list, 0).getChildCount() == 3);
        // newest first
        rows(list, 0).getChildAt(0).performClick();
        // follow skips any other intents started before the claim info.
        assertEquals(9001, JSON.parseObject(follow(list, Ac_ClaimInfo.class).getIntent().getStringExtra("Info"), Claim.class).getId());

        // The status change is made on the server; after the reload the first tab holds one claim
        // fewer (3 to 2), and the finished tab lists two.
        seeded(9001).put("status", 6);
        // The refresh layout must be idle first, since while it is still closing it ignores
        // another autoRefresh and the event's reload would be lost.
        refreshClosed(list.findViewById(R.id.ac_claim_list_refresh_layout));
        EventBus.getInstance().postSingle(new TaggedSingle("ClaimInfoChanged", claim(9001)));
        waitUntil(() -> rows(list, 0).getChildCount() == 2);
        list.findViewById(R.id.ac_claim_list_finished_btn).performClick();
        waitUntil(() -> rows(list, 1) != null && rows(list, 1).getChildCount() == 2);
    }

    @Test
    public void claimPushOpensThePushedClaimOverTheFinishedTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_ClaimList.class).putExtra("Title", "理赔查询")
                .putExtra("Bundle", IntentNavigator.makeBundleId62(JSON.toJSONString(claim(9003))));
        Ac_ClaimList list = Robolectric.buildActivity(Ac_ClaimList.class, intent).setup().get();
        Ac_ClaimInfo info = follow(list, Ac_ClaimInfo.class);
        assertEquals(9003, JSON.parseObject(info.getIntent().getStringExtra("Info"), Claim.class).getId());
        waitUntil(() -> rows(list, 0) != null && rows(list, 0).getChildCount() == 1);
        assertTrue(((RadioButton) list.findViewById(R.id.ac_claim_list_finished_btn)).isChecked());
    }

    private Ac_ClaimInfo info(int id) {
        // The claim goes in as JSON text, the same form the list passes (read back with
        // getStringExtra above).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_ClaimInfo.class)
                .putExtra("Info", JSON.toJSONString(claim(id)));
        return Robolectric.buildActivity(Ac_ClaimInfo.class, intent).setup().get();
    }

    @Test
    public void payoutDetailListsFeesAndDutiesAndOpensEach() {
        Ac_ClaimInfo info = info(9004);
        info.findViewById(R.id.ac_claim_info_operate_btn).performClick();
        Ac_ClaimDetail detail = follow(info, Ac_ClaimDetail.class);
        ExpandableListView rows = detail.findViewById(R.id.ac_claim_detail_lv);
        // The header shows the payout amount with two decimals.
        assertEquals("688.40", text(detail, R.id.ad_claim_detail_list_header_claim_amount_tv));
        ExpandableListAdapter groups = rows.getExpandableListAdapter();
        // The first group holds the two fee rows; the second group's first child is a duty row.
        assertEquals(2, groups.getChildrenCount(0));
        tap(shownChild(rows, 0, 1).findViewById(R.id.ad_claim_detail_list_fee_child_detail_tv));
        Ac_ClaimFeeDetail fee = follow(detail, Ac_ClaimFeeDetail.class);
        assertEquals("北京协和医院", text(fee, R.id.ac_claim_fee_detail_visit_hospital_tv));
        assertEquals("张三", text(fee, R.id.ac_claim_fee_detail_insurant_tv));
        tap(shownChild(rows, 1, 0).findViewById(R.id.ad_claim_detail_list_fee_child_detail_tv));
        Ac_ClaimDutyDetail duty = follow(detail, Ac_ClaimDutyDetail.class);
        assertEquals("门诊医疗费用", text(duty, R.id.ac_claim_duty_detail_responsibility_name_tv));
    }

    /** The images of the seeded claim's group of that material type. */
    private int images(int claim, String type) {
        int count = 0;
        for (Object image : seeded(claim).getJSONArray("imageList")) {
            // Counts entries of the given imageType in the server record, so it reflects uploads
            // and deletes already made.
            if (type.equals(((JSONObject) image).getString("imageType"))) count++;
        }
        return count;
    }

    /** Answers the camera the screen started with a photo, as the camera writes it. */
    private void takePhoto(Activity screen) throws Exception {
        // The camera intent is consumed here, and its "output" extra is the Uri the app expects
        // the photo at.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra("output");
        Files.copy(new File(server.files, "invoice-9001.png").toPath(),
                new File(AppConfig.storagePath + "/gardedor/app/image", output.getLastPathSegment()).toPath());
        // RESULT_OK with no data is what a camera returns after writing to the output Uri.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void claimInfoUploadsNewImagesAtOnceDeletesOwnNewOnesAndSubmits() throws Exception {
        Ac_ClaimInfo info = info(9001);
        ExpandableListView groups = info.findViewById(R.id.ac_claim_info_list_lv);
        ClaimImageEditAdapter adapter = (ClaimImageEditAdapter) groups.getExpandableListAdapter();
        // application form, then the invoices: the seeded one and the add tile, which takes a photo
        assertEquals(MaterialType.INVOICE, adapter.getGroupItem(1).getType());
        // Slot 1 of the invoice group's first row is the add tile, and tapping it starts the
        // camera.
        tap(shownChild(groups, 1, 0).findViewById(R.id.ad_claim_image_edit_child_item_image_1_iv));
        takePhoto(info);
        // The adapter's list counts the add tile too: seeded photo, new photo and tile make 3,
        // while the server already holds the 2 real invoices, so the upload happened at once.
        waitUntil(() -> adapter.getGroupItem(1).getImages().size() == 3);
        assertEquals(2, images(9001, "invoice"));

        View row = shownChild(groups, 1, 0);
        // The seeded image (slot 0) offers no delete button; only the photo added in this session
        // (slot 1) can be deleted.
        assertEquals(View.GONE, row.findViewById(R.id.ad_claim_image_edit_child_item_delete_0_btn).getVisibility());
        tap(row.findViewById(R.id.ad_claim_image_edit_child_item_delete_1_btn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> adapter.getGroupItem(1).getImages().size() == 2);
        // The confirmed delete reaches the server too: one invoice is left there and two entries
        // (image plus tile) in the adapter.
        assertEquals(1, images(9001, "invoice"));

        info.findViewById(R.id.ac_claim_info_operate_btn).performClick();
        // Submitting finishes the screen once the server has accepted it.
        waitUntil(info::isFinishing);
        assertEquals(2, seeded(9001).getIntValue("status"));
    }

    @Test
    public void finishedClaimDownloadsItsFileAndOpensIt() {
        Ac_ClaimInfo info = info(9003);
        info.findViewById(R.id.ac_claim_info_operate_btn).performClick();
        Ac_PDFBrowse pdf = follow(info, Ac_PDFBrowse.class);
        // The finished claim's file is downloaded into the app's files directory, and the PDF
        // screen is given that local path, not a server url.
        assertEquals(info.getFilesDir() + "/claim-9003.pdf", pdf.getIntent().getStringExtra("Url"));
    }

    @Test
    public void newClaimIsSavedThenSubmittedOnlyWithAnInvoice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_ClaimApply.class)
                .putExtra("Title", "在线理赔").putExtra("Type", 61);
        Ac_ClaimApply apply = Robolectric.buildActivity(Ac_ClaimApply.class, intent).setup().get();
        // The base-info step appears asynchronously, so its next button is awaited.
        waitUntil(() -> apply.findViewById(R.id.fg_claim_apply_base_info_next_step_btn) != null);
        // the self is the patient and the first bank card is taken; the policy and claim type are chosen
        assertEquals("张三", text(apply, R.id.fg_claim_apply_base_info_patient_tv));
        tap(apply.findViewById(R.id.fg_claim_apply_base_info_policy_layout));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_choice_content_lv)).performItemClick(null, 1, 0);
        // the patient is picked from the person list that its row opens; the card row opens the card list
        tap(apply.findViewById(R.id.fg_claim_apply_base_info_patient_layout));
        Ac_PersonList persons = follow(apply, Ac_PersonList.class);
        // Picking row 1 in the person list returns that person to the form as patient.
        PersonTest.tapShown(persons.findViewById(R.id.ac_person_list_list_lv), 1, R.id.ad_person_list_single_choice_item_content_layout);
        assertEquals("李梅", text(apply, R.id.fg_claim_apply_base_info_patient_tv));
        tap(apply.findViewById(R.id.fg_claim_apply_base_info_credit_card_layout));
        // The card row only opens the card list; nothing is picked there, so the draft keeps the
        // first card (401).
        assertEquals(Ac_CreditCardList.class.getName(), nextStarted(apply).getComponent().getClassName());
        // The third child of the claim-type layout is the type whose name the saved draft reports
        // below.
        tap(((ViewGroup) apply.findViewById(R.id.fg_claim_apply_base_info_claim_type_layout)).getChildAt(2));
        tap(apply.findViewById(R.id.fg_claim_apply_base_info_check_ctv));
        tap(apply.findViewById(R.id.fg_claim_apply_base_info_next_step_btn));
        waitUntil(() -> apply.findViewById(R.id.fg_claim_apply_upload_image_submit_btn) != null);
        // The record at index 4 of the claims array is the draft that "next step" saved; holding
        // the live object lets later checks see its status change.
        JSONObject saved = server.data.getJSONArray("claims").getJSONObject(4);
        assertEquals(302, saved.getJSONObject("policy").getIntValue("id"));
        assertEquals("意外", saved.getJSONObject("claimType").getString("name"));
        assertEquals(401, saved.getJSONObject("userBank").getIntValue("id"));

        // submit without an invoice image is refused
        apply.findViewById(R.id.fg_claim_apply_upload_image_submit_btn).performClick();
        // the invoice is taken with the camera
        ExpandableListView groups = apply.findViewById(R.id.fg_claim_apply_upload_image_image_list_lv);
        ClaimImageEditAdapter adapter = (ClaimImageEditAdapter) groups.getExpandableListAdapter();
        assertEquals(MaterialType.INVOICE, adapter.getGroupItem(0).getType());
        // In an empty invoice group, slot 0 is the add tile.
        tap(shownChild(groups, 0, 0).findViewById(R.id.ad_claim_image_edit_child_item_image_0_iv));
        takePhoto(apply);
        waitUntil(() -> adapter.getGroupItem(0).getImages().size() == 2);
        // Uploading the photo leaves the draft's status as it was; only the submit below changes
        // it.
        assertEquals(1, saved.getIntValue("status"));

        apply.findViewById(R.id.fg_claim_apply_upload_image_submit_btn).performClick();
        waitUntil(apply::isFinishing);
        assertEquals(2, saved.getIntValue("status"));
        // The draft's first image is the invoice taken above.
        assertEquals("invoice", saved.getJSONArray("imageList").getJSONObject(0).getString("imageType"));
    }

    /** The row that the list shows for a group's child, scrolled to as a finger would. */
    private static View shownChild(ExpandableListView list, int group, int child) {
        final View[] row = new View[1];
        waitUntil(() -> {
            // (group, child) becomes a flat list position, and subtracting the first visible
            // position gives the child view's index: for example flat 12 with 8 first visible is
            // view 4.
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
            row[0] = list.getChildAt(flat - list.getFirstVisiblePosition());
            // If that view is not laid out, the list scrolls half its height toward it and
            // waitUntil idles the looper so the next pass sees the new layout.
            if (row[0] == null) list.scrollListBy(flat < list.getFirstVisiblePosition() ? -list.getHeight() / 2 : list.getHeight() / 2);
            return row[0] != null;
        });
        return row[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
