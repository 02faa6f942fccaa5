/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. Alipay is a billing service that is not
 * available here, so this class takes no payment: payV2 answers the user-cancelled status ("6001"),
 * i.e. unpaid. Only a test may make it answer paid, through setPaidForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTest;

    /**
     * For tests only: true makes payV2 answer paid ("9000"); false restores the unpaid answer.
     * The app never calls this.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public PayTask(Activity activity) {
    }

    /** Answers the keys resultStatus, result and memo, as the SDK does. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Returns at once and ignores both arguments; the SDK's payV2 blocks until the payment
        // ends.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTest ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paidForTest ? "" : "用户中途取消");
        return result;
    }
}
