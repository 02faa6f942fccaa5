/*
 * Drives the picture album from the two screens that open it. One is an ID photo on the personal
 * info screen, which takes a single pick; the other is the quick inquiry's image grid, which takes
 * up to five. Each test installs device pictures, opens the album through the choice dialog, and
 * checks items in its list or in its full-size preview. It then reads what the calling screen
 * received by tapping its first picture and taking the "Urls" list from the screen that opens.
 */
package com.gardedor.define.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_CreateQuickInquiry;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.activity.Ac_PersonInfo;
import com.quarinix.app.activity.LoggedInCase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ImageSelectionTest extends LoggedInCase {

    /** The quick inquiry's image grid, which asks the album for up to five pictures. */
    private GridView openInquiryImages() throws Exception {
        logIn();
        Ac_CreateQuickInquiry asking = Robolectric.buildActivity(Ac_CreateQuickInquiry.class).setup().get();
        GridView grid = asking.findViewById(R.id.ac_create_quick_inquiry_add_image_gv);
        // One child means only the add tile is there, with no pictures yet.
        waitUntil(() -> grid.getChildCount() == 1);
        return grid;
    }

    /** Taps the add tile (or an ID photo) and takes the album from the choice dialog. */
    private Ac_ImageSelection openAlbum(View add) {
        tap(add);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_choice_content_lv)).performItemClick(null, 0, 0);
        return follow((Activity) add.getContext(), Ac_ImageSelection.class);
    }

    static RecyclerView images(Ac_ImageSelection album, int count) {
        RecyclerView list = album.findViewById(R.id.ac_select_image_image_list_rv);
        // Waits until the list has laid out one child per installed picture, so getChildAt can
        // reach each one.
        waitUntil(() -> list.getChildCount() == count);
        return list;
    }

    static CheckBox check(RecyclerView list, int position) {
        CheckBox box = list.getChildAt(position).findViewById(R.id.ad_select_image_selected_cb);
        tap(box);
        return box;
    }

    /** The pictures the asking screen holds, as its preview of the first one lists them. */
    static List<String> picked(GridView grid, int count) {
        // The count includes the add tile while the grid has room: four pictures give 5, two give
        // 3.
        waitUntil(() -> grid.getChildCount() == count);
        tap(grid.getChildAt(0).findViewById(R.id.ad_add_image_photo_iv));
        return nextStarted((Activity) grid.getContext()).getStringArrayListExtra("Urls");
    }

    @Test
    public void singlePickClosesTheAlbumAndReachesTheAskingScreen() throws Exception {
        List<String> paths = DeviceImages.install("40x30", "30x60", "50x50");
        Ac_Main main = openMain(null, null);
        showTab(main, 3, R.id.fg_mine_header_user_layout).performClick();
        Ac_PersonInfo person = follow(main, Ac_PersonInfo.class);
        View idPhoto = person.findViewById(R.id.ac_person_info_id_card_front_iv);
        waitUntil(idPhoto::isShown);
        Ac_ImageSelection album = openAlbum(idPhoto);
        RecyclerView list = images(album, 3);
        // A single pick has no confirm button; checking a picture is the choice itself.
        assertEquals(View.GONE, album.findViewById(R.id.ac_select_image_confirm_btn).getVisibility());

        // its preview confirms only a loaded picture: one still loading leaves both screens open
        tap(list.getChildAt(2).findViewById(R.id.ad_select_image_thumbnail_sdv));
        Ac_OriginImagePreview preview = follow(album, Ac_OriginImagePreview.class);
        preview.findViewById(R.id.ac_origin_image_preview_confirm_btn).performClick();
        assertFalse(preview.isFinishing());
        assertFalse(album.isFinishing());

        // In single mode the check alone finishes the album.
        check(list, 1);
        assertTrue(album.isFinishing());
        // the ID photo now shows the picked picture
        person.findViewById(R.id.ac_person_info_id_card_front_iv).performClick();
        // Only the second picture, the one checked, reaches the ID photo.
        assertEquals(Arrays.asList(paths.get(1)), nextStarted(person).getStringArrayListExtra("Urls"));
    }

    @Test
    public void multiplePicksStopAtTheMaximumAndReachTheAskingScreen() throws Exception {
        List<String> paths = DeviceImages.install("40x30", "30x60", "50x50", "60x20", "20x20", "30x30");
        GridView grid = openInquiryImages();
        Ac_ImageSelection album = openAlbum(grid.getChildAt(0).findViewById(R.id.ad_add_image_photo_iv));
        tap(album.findViewById(R.id.ac_select_image_layout_mode_staggered_cll));
        RecyclerView list = images(album, 6);
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);

        // Six taps, but the limit is five, so the sixth picture stays unchecked.
        for (int i = 0; i < 6; i++) check(list, i);
        assertFalse(((CheckBox) list.getChildAt(5).findViewById(R.id.ad_select_image_selected_cb)).isChecked());
        // Unchecking the first leaves pictures 1 to 4, four of the allowed five, as the button
        // text shows.
        check(list, 0);
        Button confirm = album.findViewById(R.id.ac_select_image_confirm_btn);
        assertEquals(album.getString(R.string.confirm) + "(4/5)", confirm.getText().toString());
        confirm.performClick();

        assertTrue(album.isFinishing());
        // subList(1, 5) is the four checked pictures, in list order.
        assertEquals(paths.subList(1, 5), picked(grid, 5));
    }

    @Test
    public void previewConfirmReturnsJustTheCheckedPictures() throws Exception {
        List<String> paths = DeviceImages.install("40x30", "30x60", "50x50");
        GridView grid = openInquiryImages();
        Ac_ImageSelection album = openAlbum(grid.getChildAt(0).findViewById(R.id.ad_add_image_photo_iv));
        RecyclerView list = images(album, 3);
        for (int i = 0; i < 3; i++) check(list, i);

        tap(list.getChildAt(0).findViewById(R.id.ad_select_image_thumbnail_sdv));
        Ac_OriginImagePreview preview = follow(album, Ac_OriginImagePreview.class);
        // Unchecks the previewed first picture, leaving pictures 1 and 2.
        tap(preview.findViewById(R.id.ac_origin_image_preview_bottom_selected_cb));
        tap(preview.findViewById(R.id.ac_origin_image_preview_confirm_btn));

        // Confirming in the preview closes both screens and delivers the pictures straight to the
        // asking screen.
        assertTrue(preview.isFinishing());
        assertTrue(album.isFinishing());
        assertEquals(paths.subList(1, 3), picked(grid, 3));
    }

    @Test
    public void uncheckingEveryPictureInThePreviewClearsTheAlbumsChoice() throws Exception {
        DeviceImages.install("40x30", "30x60");
        GridView grid = openInquiryImages();
        Ac_ImageSelection album = openAlbum(grid.getChildAt(0).findViewById(R.id.ad_add_image_photo_iv));
        RecyclerView list = images(album, 2);
        check(list, 1);

        tap(list.getChildAt(1).findViewById(R.id.ad_select_image_thumbnail_sdv));
        Ac_OriginImagePreview preview = follow(album, Ac_OriginImagePreview.class);
        tap(preview.findViewById(R.id.ac_origin_image_preview_bottom_selected_cb));
        // Backing out still carries the unchecking back to the album.
        preview.onBackPressed();

        waitUntil(() -> !((CheckBox) list.getChildAt(1).findViewById(R.id.ad_select_image_selected_cb)).isChecked());
        // With no picture checked, confirm is disabled.
        assertFalse(album.findViewById(R.id.ac_select_image_confirm_btn).isEnabled());
    }
}
