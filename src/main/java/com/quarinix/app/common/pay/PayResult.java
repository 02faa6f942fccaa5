/*
 * Copies two entries of a result map into read-only fields when it is built. A null map, or a
 * missing key, leaves the matching getter returning null.
 */
package com.quarinix.app.common.pay;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2, read from its map: the result status code and the memo.
 */
public final class PayResult {

    private String resultStatus;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
