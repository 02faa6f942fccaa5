/*
 * Callbacks for a loaded bank card list and for deleting one card, on top of StatusListener's
 * status updates.
 */
package com.quarinix.app.bankcard;

import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.base2.StatusListener;

import java.util.List;

public interface BankCardListView extends StatusListener {

    void onBankCardList(int statusCode, String errMsg, List<BankAccount> result);

    void onBankCardDeleted(int deletedId, String errMsg, int errCode);
}
