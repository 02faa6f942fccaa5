/*
 * Receives the outcome of a bank card create or update, after StatusListener's status updates.
 */
package com.quarinix.app.bankcard;

import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.base2.StatusListener;

public interface BankCardView extends StatusListener {

    void onBankCardResult(int statusCode, String errMsg, BankAccount result);
}
