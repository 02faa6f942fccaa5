/*
 * Enumerates payment outcomes; each constant pairs a numeric result code with a display message.
 * Looking up a constant from a code is left to callers.
 */
package com.quarinix.app.common.pay;

public enum PayResult2 {

    PAY_SUCCEED(9000, "支付成功"),
    ORDER_PROCESSING(8000, "订单处理中"),
    PAY_FAILED(4000, "支付失败"),
    REPEAT_REQUEST(5000, "重复请求"),
    USER_CANCEL(6001, "取消支付"),
    NET_WORK_ERROR(6002, "网络异常"),
    PAY_RESULT_UNKNOWN(6004, "未知结果");

    private int code;
    private String message;

    PayResult2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
