/*
 * Checks that the medical topic tab (index 1) shows a tip while the server offers no medicalTopic
 * plugin. Once the stub offers it again, a pull to refresh must load the plugin page into the
 * tab's web view. The plugin entry is taken out of the server data before Ac_Main opens and put
 * back before the second refresh.
 */
package com.quarinix.app.claim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.help.GardeDorWebView;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_Main;
import com.quarinix.app.activity.LoggedInCase;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;

public class MedicalTopicFragmentTest extends LoggedInCase {

    @Test
    public void showsTheTipUntilItsPluginPageLoads() throws Exception {
        // remove returns the removed entry, which is kept so the same plugin can be put back
        // later.
        JSONObject plugin = (JSONObject) server.data.getJSONObject("plugins").remove("medicalTopic");
        Ac_Main main = openMain(null, null);
        FrameLayout tip = showTab(main, 1, R.id.tip_layout_in_ac);
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("该服务暂未开放", ((TextView) tip.getChildAt(0)).getText().toString());

        // pulled again once the service is there (and the first pull has closed)
        server.data.getJSONObject("plugins").put("medicalTopic", plugin);
        RefreshLayout refresh = main.findViewById(R.id.fg_medical_topic_refresh_layout);
        refreshClosed(refresh);
        // autoRefresh triggers the same reload a user's pull would.
        refresh.autoRefresh();
        GardeDorWebView web = main.findViewById(R.id.fg_medical_topic_wb);
        // The page is loaded asynchronously after the refresh, so this waits for the first loaded
        // URL.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "files/plugin.html?k0="));
        // Once the page loads, the tip is hidden and the progress bar uses the same 10000 scale as
        // Ac_WebBrowse.
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(10000, ((ProgressBar) main.findViewById(R.id.fg_medical_topic_progress_pb)).getMax());
    }
}
