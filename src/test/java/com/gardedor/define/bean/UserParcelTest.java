/*
 * Writes a user holding a menu item, a tab, a token and a social security flag to a Parcel, reads
 * it back through CREATOR, and checks that each value survived.
 */
package com.gardedor.define.bean;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserParcelTest {

    @Test
    public void userKeepsMenusTabsAndLaterFieldsThroughAParcel() {
        MenuItem menu = new MenuItem();
        menu.setExtId("QUICK");
        menu.setName("快速问诊");
        menu.setType(1);
        menu.setShortContent("在线咨询医生");
        User user = new User();
        user.setToken("t0");
        user.setMenuList(Collections.singletonList(menu));
        user.setAppTabList(Collections.singletonList(new SortableItem(3, "首页")));
        user.setSocialSecurityFlag(1);

        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; reading must start from 0.
        parcel.setDataPosition(0);
        User copy = User.CREATOR.createFromParcel(parcel);
        // The copy is already built, so the parcel can be returned to the pool.
        parcel.recycle();

        MenuItem menuCopy = copy.getMenuList().get(0);
        // Joins the menu fields into one string, so one assertion covers all four values and their
        // order.
        assertEquals("QUICK 快速问诊 1 在线咨询医生",
                menuCopy.getExtId() + " " + menuCopy.getName() + " " + menuCopy.getType() + " " + menuCopy.getShortContent());
        assertEquals("首页", copy.getAppTabList().get(0).getName());
        // Values after the lists must come back too, since the reader has to consume fields in the
        // order they were written.
        assertEquals(1, copy.getSocialSecurityFlag());
        assertEquals("t0", copy.getToken());
    }
}
