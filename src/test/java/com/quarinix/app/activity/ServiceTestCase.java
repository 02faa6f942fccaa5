/*
 * Shared setup and lookups for the inquiry and customer-service screen tests. Message rows are
 * read through a RecyclerView that is measured and laid out at a fixed phone size first, because a
 * list that was never laid out has no view holders to return. A picked image is simulated by
 * writing a real PNG to a temporary file and posting it on the app's event bus under the tag the
 * picker uses.
 */
package com.quarinix.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.bean.PickedImage;
import com.quarinix.app.R;
import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedSingle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Tests of the inquiry and service screens, logged in as the seeded account. */
public abstract class ServiceTestCase extends LoggedInCase {

    /** Logs in the seeded account; screens started from here on must be declared in the manifest, as on a device. */
    @Before
    public void logInChecked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        logIn();
    }

    /** The item of the server's list with that id. */
    JSONObject stored(String list, int id) {
        // Unlike the lookups in other tests, a missing id yields null here, so tests can assert
        // that an item was removed.
        for (Object item : server.data.getJSONArray(list)) {
            if (((JSONObject) item).getIntValue("id") == id) return (JSONObject) item;
        }
        return null;
    }

    JSONObject last(String list) {
        // The newest item is the last one appended, such as a message a screen has just sent; an
        // empty list makes the index -1 and throws.
        JSONArray items = server.data.getJSONArray(list);
        return items.getJSONObject(items.size() - 1);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Measuring and laying out at 1080 by 1920 binds holders for the rows that fit;
        // findViewHolderForAdapterPosition returns null for a position outside them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    static TextView content(RecyclerView list, int position) {
        return row(list, position).itemView.findViewById(R.id.ad_message_list_item_content_tv);
    }

    /** Whether the message at that position is sent (neither sending nor failed). */
    static boolean sent(RecyclerView list, int position) {
        View row = row(list, position).itemView;
        // A sent message hides both the progress bar and the failure mark; if either is visible
        // the message is still sending or has failed.
        return row.findViewById(R.id.ad_message_list_item_progress_bar).getVisibility() == View.GONE
                && row.findViewById(R.id.ad_message_list_item_status_sdv).getVisibility() == View.GONE;
    }

    /** The first operation of the long-press menu of a message bubble. */
    static View operation(TextView bubble) {
        bubble.performLongClick();
        // The long press opens the menu as a PopupWindow, and Robolectric keeps the latest one
        // shown, from which the menu's own list is laid out to reach its first row.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return row((RecyclerView) popup.getContentView().findViewById(R.id.pw_message_list_item_operation_rv), 0).itemView;
    }

    /** A picked image as the album picker reports it ("LocalImagePicked"), sent as the original file. */
    static void pickImage(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png");
        // A real PNG is written so anything that reads the file finds an image of the stated width
        // and height.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        PickedImage image = new PickedImage();
        image.setPath(file.getPath());
        image.setSize(new Point(width, height));
        image.setSendOriginImage(true);
        EventBus.getInstance().postSingle(new TaggedSingle("LocalImagePicked", Collections.singletonList(image)));
    }
}
