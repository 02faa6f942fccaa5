/*
 * Robolectric tests of the family-member screens against the persons the test server keeps for the
 * seeded user: the list opened from the mine tab, the form for adding and editing a person, and
 * the same list opened for picking one or several persons. Package-private helpers here, tap,
 * tapShown, choose and takePhoto, are also called from CreditCardTest to press list rows, answer
 * the single-choice dialog and reply to the camera request with a small JPEG. Every test logs in
 * first; the edit tests reach the form through editSpouse, which builds it from a parcelled copy
 * of the intent the list started.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.activity.common.Ac_OccupationSelection;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.check.Rule;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.quarinix.app.claim2.MineFragment;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.navigation.IntentNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.SingleListener;
import com.valsafen.apphelp.event.SingleSubscription;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PersonTest extends AppTestCase {

    /**
     * Every list posted under PersonPicked is appended by pickListener; each test reads only the
     * first post.
     */
    private final List<List<Patient>> picked = new ArrayList<>();
    // the event bus holds its listeners weakly
    private final SingleListener<List> pickListener = picked::add;

    @Before
    public void logIn() throws Exception {
        // Logs in with the seeded user's password and saves the reply's user before each test, so
        // the screens run as that user.
        UserStore.saveUser(PasswordTest.logInRequest("abc123").getData());
    }

    /** The seeded user's persons as the server keeps them. */
    private JSONArray serverPersons() {
        // Tests read this array to check what a save sent and change it directly to have persons
        // added or removed outside the app.
        return server.data.getJSONArray("users").getJSONObject(0).getJSONObject("user").getJSONArray("patients");
    }

    private static Ac_Main mine() {
        // Opens the main screen on the mine tab, from which the family list is reached.
        return Robolectric.buildActivity(Ac_Main.class,
                new Intent().putExtra("Position", MineFragment.class.getSimpleName())).setup().get();
    }

    /** Row i of the list, as its adapter makes and binds it. */
    private static View row(Ac_PersonList list, int i) {
        ListView listView = list.findViewById(R.id.ac_person_list_list_lv);
        return listView.getAdapter().getView(i, null, listView);
    }

    private static int rows(Ac_PersonList list) {
        ListView listView = list.findViewById(R.id.ac_person_list_list_lv);
        // The add footer is not a person: with two persons and one footer, getCount is 3 and rows
        // gives 2.
        return listView.getAdapter().getCount() - listView.getFooterViewsCount();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.ad_person_list_item_name_tv)).getText().toString();
    }

    @Test
    public void familyListDeletesAPersonAndReloadsFromTheServer() {
        Ac_Main main = mine();
        main.findViewById(R.id.fg_mine_family_member_layout).performClick();
        Ac_PersonList list = follow(main, Ac_PersonList.class);
        // the user's own entry is not among the family
        waitUntil(() -> rows(list) == 2);
        assertEquals("李梅", name(row(list, 0)));
        // Deletes the first family member once the confirmation dialog's positive button is
        // pressed below.
        row(list, 0).findViewById(R.id.ad_person_list_browse_item_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(list) == 1);
        // The server keeps two: the user's own entry, which the list hides, and the remaining
        // family member.
        assertEquals(2, serverPersons().size());
        // a person added elsewhere shows on pulling the list again
        serverPersons().add(new JSONObject().fluentPut("id", 14).fluentPut("name", "张小明").fluentPut("isdefault", 0));
        ((RefreshLayout) list.findViewById(R.id.ac_person_list_refresh_layout)).autoRefresh();
        // The pull reloads from the server, so the person added above shows last, at row 1.
        waitUntil(() -> rows(list) == 2);
        assertEquals("张小明", name(row(list, 1)));
        // and when the last of the family went elsewhere, none stays
        serverPersons().removeIf(person -> ((JSONObject) person).getIntValue("isdefault") != 2);
        RefreshLayout refresh = list.findViewById(R.id.ac_person_list_refresh_layout);
        refreshClosed(refresh);
        refresh.autoRefresh();
        waitUntil(() -> rows(list) == 0);
    }

    /** Taps item i of a list, as a finger would. */
    static void tap(ListView list, int i) {
        // Clicks through performItemClick with a freshly bound row and the adapter's id, so the
        // list's item-click listener runs without the row being laid out.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** Taps the view with the id in row i as the list shows it, scrolled to if need be: a hidden or 0-px one fails. */
    static void tapShown(ListView list, int i, int id) {
        // Waits for any pending layout so the first and last visible positions are current.
        waitUntil(() -> !list.isLayoutRequested());
        // A row outside the visible range is scrolled to by selecting it; a visible one is left in
        // place.
        if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) list.setSelection(i);
        // The row must then be among the children; its child index is i minus the first visible
        // position, so row 2 with position 1 first visible is child 1.
        waitUntil(() -> !list.isLayoutRequested() && list.getChildCount() > i - list.getFirstVisiblePosition());
        LoggedInCase.tap(list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(id));
    }

    /** Taps item i of the single-choice dialog on screen. */
    static void choose(int i) {
        // The list is looked up in the latest dialog, so the single-choice dialog must be the one
        // shown most recently.
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_choice_content_lv), i);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void addedPersonIsSavedAndShowsInTheList() {
        Ac_Main main = mine();
        main.findViewById(R.id.fg_mine_family_member_layout).performClick();
        Ac_PersonList list = follow(main, Ac_PersonList.class);
        waitUntil(() -> rows(list) == 2);
        // Row 2 is the footer while two persons show; its add layout opens an empty form.
        row(list, 2).findViewById(R.id.ad_list_footer_add_default_layout).performClick();
        Ac_PersonInfo info = follow(list, Ac_PersonInfo.class);
        waitUntil(() -> info.findViewById(R.id.ac_person_info_save_btn).getVisibility() == View.VISIBLE);
        type(info, R.id.ac_person_info_name_et, "张小明");
        info.findViewById(R.id.ac_person_info_relationship_layout).performClick();
        // Item 2 of the relationship chooser, saved as the relationship checked at the end.
        choose(2);
        info.findViewById(R.id.ac_person_info_social_security_flag_yes_ctv).performClick();
        // the ID number gives the birthday and the gender
        type(info, R.id.ac_person_info_id_card_et, "31010520150601003X");
        assertEquals("男", ((TextView) info.findViewById(R.id.ac_person_info_gender_tv)).getText().toString());
        info.findViewById(R.id.ac_person_info_married_layout).performClick();
        choose(0);
        type(info, R.id.ac_person_info_phone_et, "13800000003");
        info.findViewById(R.id.ac_person_info_occupation_layout).performClick();
        // An occupation is chosen on its own screen in three levels: two popup pickers, then a
        // list.
        Ac_OccupationSelection occupations = follow(info, Ac_OccupationSelection.class);
        waitUntil(() -> occupations.findViewById(R.id.ac_occupation_selection_main_layout).getVisibility() == View.VISIBLE);
        occupations.findViewById(R.id.ac_occupation_selection_level_1_btn).performClick();
        tap(popupList(), 1);
        occupations.findViewById(R.id.ac_occupation_selection_level_2_btn).performClick();
        tap(popupList(), 0);
        tap((ListView) occupations.findViewById(R.id.ac_occupation_selection_level_3_lv), 0);
        // The level-3 choice comes back to the form's occupation field and is saved with id 211.
        assertEquals("出租车司机", ((TextView) info.findViewById(R.id.ac_person_info_occupation_tv)).getText().toString());
        info.findViewById(R.id.ac_person_info_save_btn).performClick();
        // Saving returns to the list, which now shows three persons with the new one last.
        waitUntil(() -> rows(list) == 3);
        assertEquals("张小明", name(row(list, 2)));
        // Index 3, because the server's array also holds the user's own entry: three seeded
        // entries, then the new one.
        JSONObject saved = serverPersons().getJSONObject(3);
        assertEquals("子女", saved.getJSONObject("relationship").getString("name"));
        assertEquals(211, saved.getJSONObject("occupation").getIntValue("id"));
        assertEquals("20150601", saved.getString("birthday"));
        assertEquals(2, saved.getIntValue("socialSecurityFlag"));
    }

    private static ListView popupList() {
        // The pickers show in a PopupWindow, found through the application shadow as the latest
        // one opened.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.option_picker_popup_window_data_lv);
        // laid out on screen before a row is tapped
        waitUntil(() -> !list.isLayoutRequested() && list.getChildCount() > 0);
        return list;
    }

    /** Picks "take a photo" in the image-source dialog on screen and answers as the camera app would. */
    static void takePhoto(Activity screen) throws Exception {
        // The screen must already show the image-source dialog, opened by tapping an image view,
        // before this runs.
        choose(1);
        // The app starts the camera for a result with an EXTRA_OUTPUT uri; its last path segment
        // names the file to write.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes to the app's image folder under AppConfig.storagePath; FileOutputStream
        // fails if that folder does not exist yet.
        File photo = new File(AppConfig.storagePath + "/gardedor/app/image", output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a small valid JPEG, 8 by 6 pixels at quality 90, as the camera app would.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers RESULT_OK with no data intent, as a camera that wrote to EXTRA_OUTPUT does.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The person edit form of the seeded spouse, opened from the family list. */
    private Ac_PersonInfo editSpouse() {
        Ac_Main main = mine();
        main.findViewById(R.id.fg_mine_family_member_layout).performClick();
        Ac_PersonList list = follow(main, Ac_PersonList.class);
        waitUntil(() -> rows(list) == 2);
        // Tapping the content of row 0 starts the form for the spouse; the started intent is taken
        // from the list instead of being launched by Robolectric.
        row(list, 0).findViewById(R.id.ad_person_list_browse_item_content_layout).performClick();
        // the person goes to the form as a copy, as it does between two screens on a device
        Parcel parcel = Parcel.obtain();
        nextStarted(list).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // The extras hold a Patient, and unparcelling them needs a class loader that knows that
        // class.
        intent.setExtrasClassLoader(Patient.class.getClassLoader());
        Ac_PersonInfo info = Robolectric.buildActivity(Ac_PersonInfo.class, intent).setup().get();
        waitUntil(() -> info.findViewById(R.id.ac_person_info_save_btn).getVisibility() == View.VISIBLE);
        return info;
    }

    @Test
    public void editedPersonIsSavedWithItsIdPhoto() throws Exception {
        Ac_PersonInfo info = editSpouse();
        // The relationship survived the parcelled copy.
        assertEquals("配偶", ((TextView) info.findViewById(R.id.ac_person_info_relationship_tv)).getText().toString());
        type(info, R.id.ac_person_info_phone_et, "13900000009");
        info.findViewById(R.id.ac_person_info_social_security_flag_yes_ctv).performClick();
        info.findViewById(R.id.ac_person_info_id_card_front_iv).performClick();
        takePhoto(info);
        // The delete button shows once a front ID photo is set.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ac_person_info_id_card_front_delete_btn).getVisibility());
        info.findViewById(R.id.ac_person_info_save_btn).performClick();
        waitUntil(info::isFinishing);
        // Index 1 is the spouse on the server, the person kept locally with id 12.
        JSONObject saved = serverPersons().getJSONObject(1);
        assertEquals("13900000009", saved.getString("phone"));
        assertEquals(2, saved.getIntValue("socialSecurityFlag"));
        assertTrue(saved.getString("idcardUrlF").startsWith(server.url() + "files/"));
        // The save also updates the patients UserStore keeps locally.
        assertEquals("13900000009", UserStore.findById(12, UserStore.getPatients()).getPhone());
    }

    @Test
    public void personIsRefusedByTheCheckRule() {
        Ac_PersonInfo info = editSpouse();
        // Fourteen characters, short of the 18 an ID number has, so the check rule refuses it with
        // a length error.
        type(info, R.id.ac_person_info_id_card_et, "11010119920815");
        info.findViewById(R.id.ac_person_info_save_btn).performClick();
        assertEquals("身份证号码长度错误", PasswordTest.toastText());
        // The form stays open and the server keeps the old 18-character number.
        assertFalse(info.isFinishing());
        assertEquals("110101199208151288", serverPersons().getJSONObject(1).getString("idcard"));
    }

    /** The person list opened by the navigator for picking (type 21 or 22), as the screens that pick open it. */
    private static Ac_PersonList pickList(int type, ArrayList<Integer> picked) {
        // Ac_About serves only as the host activity from which the navigator is called.
        Ac_About host = Robolectric.buildActivity(Ac_About.class).setup().get();
        IntentNavigator.openPersonList(host, type, "就诊人", Rule.PERSON_INFO_CHECK_RULE_FOR_INQUIRY, picked, null);
        Ac_PersonList list = follow(host, Ac_PersonList.class);
        // In picking mode the list shows three rows, the user's own entry included, unlike the
        // family list's two.
        waitUntil(() -> rows(list) == 3);
        return list;
    }

    /** Collects what is posted under "PersonPicked". */
    private List<List<Patient>> picked() {
        // Registers a new subscription on each call; each test calls it once, before the list
        // opens.
        EventBus.getInstance().registerSingle(new SingleSubscription<>("PersonPicked", List.class, pickListener));
        return picked;
    }

    @Test
    public void pickingOnePersonPostsItAndAnIncompleteOneOpensTheForm() {
        List<List<Patient>> posted = picked();
        // Type 21 picks a single person, with no earlier picks passed in.
        Ac_PersonList list = pickList(21, null);
        ListView shown = list.findViewById(R.id.ac_person_list_list_lv);
        // Row 2 lacks social security information, which the rule requires, so the tap opens the
        // form with type 32 and posts nothing.
        tapShown(shown, 2, R.id.ad_person_list_single_choice_item_content_layout);
        assertEquals("未完善社保情况", PasswordTest.toastText());
        Intent form = nextStarted(list);
        assertEquals(Ac_PersonInfo.class.getName(), form.getComponent().getClassName());
        assertEquals(32, form.getIntExtra("Type", 0));
        assertTrue(posted.isEmpty());
        // Row 1 is complete, so the tap posts it and finishes the list.
        tapShown(shown, 1, R.id.ad_person_list_single_choice_item_content_layout);
        assertEquals("李梅", posted.get(0).get(0).getName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void pickingSeveralPersonsPostsThemAll() {
        List<List<Patient>> posted = picked();
        // Type 22 picks several; id 11 is passed as already picked, so tapping one more row makes
        // two.
        Ac_PersonList list = pickList(22, new ArrayList<>(Arrays.asList(11)));
        tapShown(list.findViewById(R.id.ac_person_list_list_lv), 1, R.id.ad_person_list_multi_choice_item_content_layout);
        Button confirm = list.findViewById(R.id.ac_person_list_multi_choice_confirm_btn);
        // The confirm button counts the picks: the one passed in plus the tapped row.
        assertEquals("确认(2)", confirm.getText().toString());
        confirm.performClick();
        assertEquals(2, posted.get(0).size());
        // The post follows the list's row order, so the person passed in comes before the tapped
        // one.
        assertEquals("张三", posted.get(0).get(0).getName());
        assertEquals("李梅", posted.get(0).get(1).getName());
    }
}
