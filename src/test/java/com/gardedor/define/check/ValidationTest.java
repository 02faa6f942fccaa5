/*
 * Runs the inquiry person rule and the credit card rule on a fully filled record, then on copies
 * with one field cleared, and checks the reported message. Results are flattened to "verdict
 * message" strings, so a pass reads "true null".
 */
package com.gardedor.define.check;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.bean.ItemBean;
import com.gardedor.define.bean.Patient;
import com.valsafen.apphelp.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidationTest {

    private static String person(Patient p) {
        // first is the verdict and second the message, which is null on success.
        Pair<Boolean, String> r = Validation.checkPersonInfoValid(p, Rule.PERSON_INFO_CHECK_RULE_FOR_INQUIRY);
        return r.getFirst() + " " + r.getSecond();
    }

    private static String card(BankAccount a) {
        Pair<Boolean, String> r = Validation.checkCreditCardInfoValid(a, Rule.CREDIT_CARD_INFO_CHECK_RULE);
        return r.getFirst() + " " + r.getSecond();
    }

    private static Patient self() {
        Patient p = new Patient();
        p.setIsdefault(2);
        p.setName("张三");
        p.setSocialSecurityFlag(1);
        // The birthday matches the ID number's digits from the seventh on: 19491231.
        p.setIdcard("11010519491231002X");
        p.setGender(1);
        p.setBirthday("19491231");
        p.setPhone("13800000000");
        p.setMarried(2);
        return p;
    }

    private static BankAccount account() {
        BankAccount a = new BankAccount();
        a.setUserName("张三");
        a.setBank(new ItemBean());
        a.setBankNumber("4111111111111111");
        a.setUrl("card.jpg");
        return a;
    }

    @Test
    public void personRuleNamesTheFirstMissingField() {
        // Each case builds a fresh record and clears one field, so the message names only that
        // field.
        assertEquals("true null", person(self()));
        Patient p = self();
        p.setName("");
        assertEquals("false 未完善姓名", person(p));
        p = self();
        // Zero counts as unset for gender and married, as empty or null does for text.
        p.setGender(0);
        assertEquals("false 未完善性别", person(p));
        p = self();
        p.setPhone(null);
        assertEquals("false 未完善号码", person(p));
        p = self();
        p.setMarried(0);
        assertEquals("false 未完善婚否", person(p));
    }

    @Test
    public void bankCardRuleNamesTheFirstMissingField() {
        assertEquals("true null", card(account()));
        BankAccount a = account();
        a.setUserName(null);
        assertEquals("false 未完善持卡人", card(a));
        a = account();
        // A missing bank object is reported like empty text.
        a.setBank(null);
        assertEquals("false 未完善银行", card(a));
        a = account();
        a.setUrl("");
        assertEquals("false 未完善银行卡照片", card(a));
    }
}
