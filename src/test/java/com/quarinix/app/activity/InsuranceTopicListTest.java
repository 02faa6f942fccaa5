/*
 * Logs in, waits for both topic rows and checks the second row's title and summary, then taps the
 * first row and checks that it starts Ac_WebBrowse with the topic page URL and the insurance_topic
 * title.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quarinix.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InsuranceTopicListTest extends LoggedInCase {

    @Test
    public void listsTheTopicsAndOpensOne() throws Exception {
        logIn();
        Ac_InsuranceTopicList list = Robolectric.buildActivity(Ac_InsuranceTopicList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.ac_insurance_topic_list_lv);
        // getChildCount counts only laid-out rows, so this wait holds because both topics are on
        // screen.
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("如何为家人配置保险", ((TextView) rows.getChildAt(1).findViewById(R.id.ad_topic_item_title_tv)).getText().toString());
        assertEquals("按年龄与预算选择保障", ((TextView) rows.getChildAt(1).findViewById(R.id.ad_topic_item_short_content_tv)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent page = started(list, Ac_WebBrowse.class);
        assertEquals(server.url() + "files/topic.html", page.getStringExtra("Url"));
        assertEquals(list.getString(R.string.insurance_topic), page.getStringExtra("Title"));
    }
}
