/*
 * Tests Ac_WebBrowse as opened from the accurate-bespeak tile of the home screen. It covers the
 * title and progress bar, back through history, tel: links, file inputs and the plugin's "done"
 * call-back. The page's WebViewClient and WebChromeClient are driven directly through Robolectric
 * shadows: navigate imitates a tapped link, and callBack builds the call-back address from the
 * last URL the page loaded. The field main keeps the Ac_Main the page came from, because the
 * log-out path starts its screens from there.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardedor.define.help.GardeDorWebView;
import com.quarinix.app.R;
import com.quarinix.app.claim2.HomeFragment;
import com.quarinix.app.claim2.InsuranceIndicatorFragment;
import com.valsafen.apphelp.config.AppConfig;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WebBrowseTest extends LoggedInCase {

    /**
     * Set by openPluginPage; callBackWithAnotherTokenLogsOut reads it afterwards to inspect what
     * the main screen started.
     */
    private Ac_Main main;

    /** The accurate-bespeak plugin's page, opened from its home tile. */
    private Ac_WebBrowse openPluginPage() throws Exception {
        main = openMain(null, null);
        main.findViewById(R.id.fg_home_accurate_bespeak_layout).performClick();
        // follow returns the Ac_WebBrowse started by the tile click, so the tests work on the real
        // page instance.
        return follow(main, Ac_WebBrowse.class);
    }

    private static GardeDorWebView webView(Activity page) {
        return page.findViewById(R.id.ac_web_browse_wb);
    }

    /** The page asks to go to the address, as a link tapped in it does. */
    private static boolean navigate(GardeDorWebView web, String url) {
        // Returns the client's own answer; true means the page took over the address instead of
        // loading it. The request is a main-frame GET with a gesture and no headers, as for a
        // tapped link.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    /** The page's "done" link: the 6000 call-back with the page's query and a target. */
    private static String callBack(GardeDorWebView web, String target) {
        // For a last URL of server.url()+"files/plugin.html?k0=T", target "insurance" gives
        // server.url()+"api/6000?k0=T&target=insurance"; the query is kept, so the k0 token
        // travels with it.
        return shadowOf(web).getLastLoadedUrl().replace("files/plugin.html", "api/6000") + "&target=" + target;
    }

    @Test
    public void showsItsTitleAndProgressWalksBackAndDials() throws Exception {
        Ac_WebBrowse page = openPluginPage();
        GardeDorWebView web = webView(page);
        assertEquals("精准预约", ((TextView) page.findViewById(R.id.ac_web_browse_title_tv)).getText().toString());
        // A maximum of 10000 is the scale the page's progress bar must use.
        assertEquals(10000, ((ProgressBar) page.findViewById(R.id.ac_web_browse_progress_pb)).getMax());

        // a second page: back walks the history, close shows
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(server.url() + "files/topic.html");
        shadowOf(web).getWebViewClient().onPageFinished(web, server.url() + "files/topic.html");
        assertEquals(View.VISIBLE, page.findViewById(R.id.ac_web_browse_close_btn).getVisibility());
        // With history present, back must step the web view back once, which the shadow counts.
        page.findViewById(R.id.ac_back_btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // A tel: address is taken over and turned into an ACTION_DIAL intent carrying the same
        // number.
        assertTrue(navigate(web, "tel:4001234567"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void fileInputsTakeAPhotoOrAFile() throws Exception {
        Ac_WebBrowse page = openPluginPage();
        GardeDorWebView web = webView(page);
        // A one-slot array lets the lambda store what the page hands back, since a captured local
        // must stay effectively final.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;

        // an image input: camera, into the page's photo folder
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params("image/*"));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_choice_content_lv)).performItemClick(null, 1, 1);
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera result comes back with no data intent, so the Uri passed to the callback must
        // be a file the page chose itself under its image folder.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(chosen[0][0].getPath().startsWith(AppConfig.storagePath + "/gardedor/app/image/"));

        // any other input: the file browser of its type
        chosen[0] = null;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params("application/pdf"));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        // The chooser wraps the real request in EXTRA_INTENT, and that inner intent's type is the
        // input's accept type.
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Here the result's data Uri is passed to the callback unchanged.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/report.pdf")));
        assertEquals("content://files/report.pdf", chosen[0][0].toString());
    }

    /**
     * Builds open-one-file parameters with a single accept type; createIntent returns null, so any
     * intent the tests inspect was built by the page.
     */
    private static WebChromeClient.FileChooserParams params(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void callBackWithTheUsersTokenOpensTheAskedTab() throws Exception {
        Ac_WebBrowse page = openPluginPage();
        // With the token unchanged, the call-back reopens Ac_Main with "Position" set to the
        // simple name of the asked fragment.
        assertTrue(navigate(webView(page), callBack(webView(page), "insurance")));
        assertEquals(InsuranceIndicatorFragment.class.getSimpleName(), started(page, Ac_Main.class).getStringExtra("Position"));
    }

    @Test
    public void callBackWithAnotherTokenLogsOut() throws Exception {
        Ac_WebBrowse page = openPluginPage();
        // The regex replaces the k0 value up to the next '&', so "?k0=T&target=insurance" becomes
        // "?k0=expired&target=insurance".
        String expired = callBack(webView(page), "insurance").replaceFirst("k0=[^&]*", "k0=expired");
        assertTrue(navigate(webView(page), expired));
        // The log-out is started from the main screen, which passes the token_invalid tip to
        // Ac_Init and finishes itself.
        Intent init = started(main, Ac_Init.class);
        assertEquals(main.getString(R.string.token_invalid), init.getBundleExtra("Bundle").getString("Tip"));
        assertTrue(main.isFinishing());
        // the main screen reopens on its home tab under the launcher, not on the asked tab
        assertEquals(HomeFragment.class.getSimpleName(), started(main, Ac_Main.class).getStringExtra("Position"));
    }
}
