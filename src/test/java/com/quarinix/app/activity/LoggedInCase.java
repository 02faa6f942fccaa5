/*
 * Base for tests that need a logged-in user. logIn reuses PasswordTest's request and keeps the
 * user in UserStore. openMain builds the main screen on top of that login and keeps its
 * controller. The static helpers tap views, switch tabs and check which activity was started.
 */
package com.quarinix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.gardedor.define.bean.User;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.quarinix.app.common.UserStore;
import com.quarinix.app.navigation.IntentNavigator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Tests that start logged in (often on the main screen). */
public abstract class LoggedInCase extends AppTestCase {

    /** The main screen opened by openMain. */
    protected ActivityController<Ac_Main> mainController;

    /** The seeded account's record on the server. */
    protected JSONObject seededUser() {
        return server.data.getJSONArray("users").getJSONObject(0).getJSONObject("user");
    }

    /** Logs the seeded account in as the app does: request 2, then the user kept by UserStore. */
    protected User logIn() throws Exception {
        // abc123 is the password the server accepts for this account, the same one
        // HospitalSearchTest posts.
        User user = PasswordTest.logInRequest("abc123").getData();
        UserStore.saveUser(user);
        return user;
    }

    /** Logs in and opens the main screen as Ac_Login does, with the log-in's counts and a sub-screen bundle. */
    protected Ac_Main openMain(Bundle counts, Bundle bundle) throws Exception {
        logIn();
        // The second argument, a tab's fragment name in MainTest, is null here, so the main screen
        // opens on its first tab.
        Intent intent = IntentNavigator.getMainIntent(RuntimeEnvironment.getApplication(), null, counts, bundle);
        // The controller is kept so tests can later send the running screen a new intent.
        mainController = Robolectric.buildActivity(Ac_Main.class, intent).setup();
        return mainController.get();
    }

    /** Taps the main screen's tab at the index and returns the view of the shown tab, once it is there. */
    public static <V extends View> V showTab(Ac_Main main, int index, int viewId) {
        ((ViewGroup) main.findViewById(R.id.ac_main_tab_container_layout)).getChildAt(index).performClick();
        // The tab's view appears after the click, so it is waited for rather than looked up at
        // once.
        waitUntil(() -> main.findViewById(viewId) != null);
        return main.findViewById(viewId);
    }

    /** Taps the view as a finger does: it must be shown, with a size (a hidden or 0-px view fails the test). */
    public static void tap(View view) {
        // Idling the main looper first runs pending layout, so visibility and size are current; a
        // view only 1 px wide or high also fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown: " + view, view.isShown() && view.getWidth() > 1 && view.getHeight() > 1);
        view.performClick();
    }

    /** The next activity started from the given one, checked to be of the class. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
