/*
 * Checks that RadioFlowLayout, holding two RadioButtons with ids 1 and 2, tells its listener only
 * about the newly checked id when the check moves from one to the other.
 */
package com.valsafen.apphelp.flow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadioFlowLayoutTest {

    @Test
    public void checkReportsOnlyTheNewButtonOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RadioFlowLayout group = new RadioFlowLayout(activity, Robolectric.buildAttributeSet().build());
        for (int id = 1; id <= 2; id++) {
            RadioButton button = new RadioButton(activity);
            button.setId(id);
            group.addView(button);
        }
        // Checked before the listener is set, so this first check cannot show up in the reported
        // list.
        group.check(1);
        final List<Integer> reported = new ArrayList<>();
        group.setOnCheckedChangeListener(new RadioFlowLayout.OnCheckedIdChangeListener() {
            @Override
            public void onCheckedIdChanged(RadioFlowLayout parent, int checkedId) {
                reported.add(checkedId);
            }
        });
        group.check(2);
        // Exactly one entry: unchecking button 1 must report nothing, and 2 must not be reported
        // twice.
        assertEquals(Arrays.asList(2), reported);
    }
}
