/*
 * Robolectric tests that drive the policy screens against the seeded test server: the policy list
 * with its valid and expired tabs, the group and individual policy details, and the note list that
 * opens clause files. Each test takes a policy or note list from the server's seeded data,
 * serializes it with fastjson into the "Info" extra the way the calling screen would, starts the
 * activity, and waits for its asynchronous loads with waitUntil before clicking. Started screens
 * are read back with nextStarted or built and entered with follow. A test that adds files under
 * server.files deletes them again before it ends.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.bean.NoteItem;
import com.gardedor.define.bean.Policy;
import com.quarinix.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PolicyTest extends PolicyClaimCase {

    /** The seeded policy, as the server hands it out. */
    private Policy policy(int index) {
        JSONObject seeded = server.data.getJSONArray("policies").getJSONObject(index);
        // Every quoted value that begins with files/ gets the server's base URL in front, so a
        // link such as "files/a.pdf" becomes server.url() + "files/a.pdf" and can be downloaded;
        // reparsing the JSON gives each call its own Policy, so callers may change the result
        // without touching the seeded data.
        return JSON.parseObject(seeded.toJSONString().replace("\"files/", "\"" + server.url() + "files/"), Policy.class);
    }

    private static RecyclerView rows(Fragment fragment) {
        // getView() exists only after the fragment has been created, which is why the callers
        // check the fragment count first in the same && condition.
        return (RecyclerView) fragment.getView().findViewById(R.id.fg_policy_list_lv);
    }

    @Test
    public void policyListSplitsValidFromExpiredAndOpensGroupPolicy() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_PolicyList.class).putExtra("Title", "我的保单");
        Ac_PolicyList list = Robolectric.buildActivity(Ac_PolicyList.class, intent).setup().get();
        // The size check short-circuits before get(0), so polling never indexes a fragment that
        // has not been added yet.
        waitUntil(() -> list.getSupportFragmentManager().getFragments().size() == 1
                && rows(list.getSupportFragmentManager().getFragments().get(0)).getChildCount() == 2);
        rows(list.getSupportFragmentManager().getFragments().get(0)).getChildAt(0)
                .findViewById(R.id.ad_policy_list_item_content_layout).performClick();
        Intent group = nextStarted(list);
        // The first row of the valid tab is the group policy 301, so clicking its content layout
        // opens the group detail with the whole policy serialized in "Info".
        assertEquals(Ac_PolicyGroupInfo.class.getName(), group.getComponent().getClassName());
        assertEquals(301, JSON.parseObject(group.getStringExtra("Info"), Policy.class).getId());

        // The expired tab's fragment is added next to the valid one rather than replacing it, so
        // it sits at index 1 and the count becomes 2.
        list.findViewById(R.id.ac_policy_list_out_of_date_btn).performClick();
        waitUntil(() -> list.getSupportFragmentManager().getFragments().size() == 2
                && rows(list.getSupportFragmentManager().getFragments().get(1)).getChildCount() == 1);
    }

    @Test
    public void groupPolicyListsLinesByPlanAndOpensTheirNotes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_PolicyGroupInfo.class)
                .putExtra("Info", JSON.toJSONString(policy(0)));
        Ac_PolicyGroupInfo info = Robolectric.buildActivity(Ac_PolicyGroupInfo.class, intent).setup().get();
        ExpandableListView lines = info.findViewById(R.id.ac_policy_group_info_list_lv);
        // Lines are grouped by plan, so the seeded group policy shows two groups, the first
        // holding two lines.
        waitUntil(() -> lines.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(2, lines.getExpandableListAdapter().getChildrenCount(0));
        // header, plan 1 and its two lines, plan 2 and its line
        lines.performItemClick(null, 5, 0);
        List<NoteItem> notes = JSON.parseArray(nextStarted(info).getStringExtra("Info"), NoteItem.class);
        assertEquals("重大疾病条款", notes.get(0).getTitle());
        ((View) info.findViewById(R.id.ad_policy_group_info_list_header_name_tv).getParent()).performClick();
        // The header row opens the policy's own notes rather than a line's, and the seeded policy
        // has two.
        assertEquals(2, JSON.parseArray(nextStarted(info).getStringExtra("Info"), NoteItem.class).size());
    }

    @Test
    public void individualPolicyDownloadsItsEPolicyOnceAndShowsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_PolicyIndividualInfo.class)
                .putExtra("Info", JSON.toJSONString(policy(1)));
        Ac_PolicyIndividualInfo info = Robolectric.buildActivity(Ac_PolicyIndividualInfo.class, intent).setup().get();
        assertEquals("PA2026000302", ((TextView) info.findViewById(R.id.ac_policy_individual_info_policy_number_tv)).getText().toString());
        info.findViewById(R.id.ac_policy_individual_info_electronic_policy_btn).performClick();
        Ac_PDFBrowse pdf = follow(info, Ac_PDFBrowse.class);
        // The e-policy is saved in the app's files directory as policy-<id>.pdf, and that local
        // path is what the viewer receives as "Url", not the server link.
        assertEquals(info.getFilesDir() + "/policy-302.pdf", pdf.getIntent().getStringExtra("Url"));
        assertEquals("policy-302", ((TextView) pdf.findViewById(R.id.ac_pdf_browse_title_tv)).getText().toString());
        // The served e-policy has one page, so a count of 1 shows the downloaded file was actually
        // rendered.
        assertEquals(1, ((PDFView) pdf.findViewById(R.id.ac_pdf_browse_pdfv)).getPageCount());
        // the downloaded file is kept and opened again as it is
        File kept = new File(info.getFilesDir(), "policy-302.pdf");
        // Overwriting the file with a single byte marks it: a second download would replace it and
        // its length would no longer be 1.
        Files.write(kept.toPath(), new byte[]{'%'});
        info.findViewById(R.id.ac_policy_individual_info_electronic_policy_btn).performClick();
        assertEquals(Ac_PDFBrowse.class.getName(), nextStarted(info).getComponent().getClassName());
        // The viewer was started again, yet the file still has the length written above, so the
        // kept copy was reused.
        assertEquals(1, kept.length());
    }

    @Test
    public void noteListShowsImageNotesAndOpensFileNotesByType() {
        List<NoteItem> notes = policy(0).getNoteList();
        // policy() returns a fresh copy, so appending policy 1's notes to policy 0's list leaves
        // the seeded data as it was; together they make the four notes shown.
        notes.addAll(policy(1).getNoteList());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_NoteList.class)
                .putExtra("Title", "保险条款").putExtra("Info", JSON.toJSONString(notes));
        Ac_NoteList list = Robolectric.buildActivity(Ac_NoteList.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.ac_note_list_rv);
        waitUntil(() -> rows.getChildCount() == 4);
        // sorted: text, text, file, image
        SimpleDraweeView image = rows.getChildAt(3).findViewById(R.id.ad_note_item_url_image_iv);
        // A non-null controller shows that an image request was bound to the image note's row.
        assertTrue(image.getController() != null);
        // By the sort order above, row 2 is the file note; its title becomes the viewer's title.
        rows.getChildAt(2).performClick();
        Ac_PDFBrowse pdf = follow(list, Ac_PDFBrowse.class);
        assertEquals("团体医疗保险条款", ((TextView) pdf.findViewById(R.id.ac_pdf_browse_title_tv)).getText().toString());
    }

    @Test
    public void failedNoteDownloadOffersRetry() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_NoteList.class)
                .putExtra("Info", JSON.toJSONString(policy(0).getPolicyLines().get(2).getNoteList()));
        Ac_NoteList list = Robolectric.buildActivity(Ac_NoteList.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.ac_note_list_rv);
        waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // The retry dialog's message appearing is the sign that the download failed.
        waitUntil(() -> tipText() != null);
        // Putting the missing file in place before pressing retry makes the second attempt
        // succeed, which follow then checks by entering the viewer.
        Files.copy(new File(server.files, "terms-301.pdf").toPath(), new File(server.files, "terms-303.pdf").toPath());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(list, Ac_PDFBrowse.class);
        // The copy is removed so that later tests again see only the seeded files.
        Files.delete(new File(server.files, "terms-303.pdf").toPath());
    }
}
