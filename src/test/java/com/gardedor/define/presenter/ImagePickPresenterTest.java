/*
 * Opens the quick inquiry's image grid, picks the camera from the choice dialog, and follows the
 * capture intent. Its output must be a content URI from the app's file provider. After a
 * successful result, the photo appears in the grid under the app's image folder with the same file
 * name.
 */
package com.gardedor.define.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_CreateQuickInquiry;
import com.quarinix.app.activity.LoggedInCase;
import com.valsafen.apphelp.config.AppConfig;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ImagePickPresenterTest extends LoggedInCase {

    @Test
    public void cameraGetsAFileProviderUriAndThePhotoReachesTheAskingScreen() throws Exception {
        logIn();
        Ac_CreateQuickInquiry asking = Robolectric.buildActivity(Ac_CreateQuickInquiry.class).setup().get();
        GridView grid = asking.findViewById(R.id.ac_create_quick_inquiry_add_image_gv);
        waitUntil(() -> grid.getChildCount() == 1);
        tap(grid.getChildAt(0).findViewById(R.id.ad_add_image_photo_iv));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_choice_content_lv)).performItemClick(null, 1, 1);

        Intent camera = shadowOf(asking).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Uri output = camera.getParcelableExtra("output");
        assertEquals("content", output.getScheme());
        assertEquals("com.quarinix.app.provider.file", output.getAuthority());
        // No data comes back, so the screen takes the photo from the file it named as output.
        shadowOf(asking).receiveResult(camera, Activity.RESULT_OK, null);

        // Two children: the new photo and the add tile.
        waitUntil(() -> grid.getChildCount() == 2);
        tap(grid.getChildAt(0).findViewById(R.id.ad_add_image_photo_iv));
        String photo = nextStarted(asking).getStringArrayListExtra("Urls").get(0);
        assertTrue(photo.startsWith(AppConfig.storagePath + "/gardedor/app/image/"));
        // The provider URI ends with the saved file's name.
        assertEquals(new File(photo).getName(), output.getLastPathSegment());
    }
}
