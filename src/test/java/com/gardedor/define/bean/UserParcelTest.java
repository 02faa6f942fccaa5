/*
 * Round-trips a User and a Claim through an Android Parcel under Robolectric and checks that the
 * copy read back by each CREATOR keeps the fields that were set. Each test writes with
 * writeToParcel, rewinds the parcel to position 0 so reading starts at the first written byte,
 * reads the copy, and recycles the parcel before asserting on the copy.
 */
package com.gardedor.define.bean;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import java.math.BigDecimal;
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
        // Writing leaves the data position at the end of what was written, so without this rewind
        // createFromParcel would start reading after the user's data.
        parcel.setDataPosition(0);
        User copy = User.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        MenuItem menuCopy = copy.getMenuList().get(0);
        // The four menu fields are joined with spaces so that one assertion shows every field of
        // the copy at once; a lost or reordered field changes the joined string.
        assertEquals("QUICK 快速问诊 1 在线咨询医生",
                menuCopy.getExtId() + " " + menuCopy.getName() + " " + menuCopy.getType() + " " + menuCopy.getShortContent());
        assertEquals("首页", copy.getAppTabList().get(0).getName());
        assertEquals(1, copy.getSocialSecurityFlag());
        assertEquals("t0", copy.getToken());
    }

    @Test
    public void claimKeepsItsOwnFieldsThroughAParcel() {
        Claim claim = new Claim();
        claim.setId(9);
        ClaimType type = new ClaimType();
        type.setName("门诊");
        claim.setClaimType(type);
        Policy policy = new Policy();
        policy.setPolicyId("P-302");
        claim.setPolicy(policy);
        claim.setStatus(3);
        claim.setTotalPay(new BigDecimal("12.50"));
        FeeDetail fee = new FeeDetail();
        fee.setTotalPay(new BigDecimal("12.50"));
        // The fee is added through the list that getFeeList returns, so this test relies on that
        // list being the claim's own and not null.
        claim.getFeeList().add(fee);

        Parcel parcel = Parcel.obtain();
        claim.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Claim copy = Claim.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Both totals are built from the string 12.50, so BigDecimal keeps scale 2 and toString
        // prints 12.50 rather than 12.5; a copy that lost the scale would fail here.
        assertEquals("9 门诊 P-302 3 12.50 12.50", copy.getId() + " " + copy.getClaimType().getName() + " "
                + copy.getPolicy().getPolicyId() + " " + copy.getStatus() + " " + copy.getTotalPay() + " "
                + copy.getFeeList().get(0).getTotalPay());
    }
}
