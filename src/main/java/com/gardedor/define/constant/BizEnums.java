/*
 * Gathers the app's coded business values (pay channel, order, question, payment, insurance level,
 * info page, claim, material, marital status, gender and problem type) as enums that pair a code
 * with a display label, plus two small lookup helpers. Most of the enums have a static
 * getLabelByCode that scans values() in declaration order and returns the first matching label, or
 * else a default the caller supplies. The one-argument overloads pass an empty string as that
 * default, except ProblemType, which passes a fixed unknown-type text. DateFormatter checks and
 * reformats eight-digit date strings, and ExtIdMatcher finds a MenuItem by its extId. Nothing here
 * holds shared mutable state or needs calls in a set order.
 */
package com.gardedor.define.constant;

import android.text.TextUtils;

import com.valsafen.apphelp.util.Pair;
import com.valsafen.apphelp.util.Validator;
import com.gardedor.define.R;
import com.gardedor.define.bean.MenuItem;

import java.util.List;

/**
 * Final holder for the nested enums and helper classes; it declares no members of its own.
 */
public final class BizEnums {

    // 支付渠道选择
    public enum PayChannel {

        /**
         * The single constant: getCode returns "ALIPAY", iconRes is an Android drawable resource
         * id, and label and description are display text.
         */
        ALIPAY("ALIPAY", R.drawable.ic_alipay, "支付宝", "推荐有支付宝账号的用户使用"),
        ;

        private String code;
        private int iconRes;
        private String label;
        private String description;

        PayChannel(String code, int iconRes, String label, String description) {
            this.code = code;
            this.iconRes = iconRes;
            this.label = label;
            this.description = description;
        }

        public String getCode() {
            return code;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }

        public String getDescription() {
            return description;
        }
    }

    // 订单类型
    public enum OrderType {
        /**
         * label is private and has no getter, so callers outside this enum only see the numeric
         * code.
         */
        BUY_VIP(1, "购买VIP订单"),
        BUY_INSURANCE(2, "购买保险订单"),
        BUY_SEVERE_INQUIRY(3, "购买重症服务订单"),
        CHANGE_VIP(4, "更换VIP订单"),
        BUY_PARTNER_INSURANCE(5, "通过外链购买保险订单"),
        ;

        private int code;
        private String label;

        OrderType(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }
    }

    public enum QuestionStatus {

        CHUN_YU_REJECT("reject", "已拒绝"),
        CHUN_YU_CLOSE("close", "已关闭"),
        CHUN_YU_REFUND("refund", "问题退款"),
        ;

        private String code;
        private String label;

        QuestionStatus(String code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * The match uses questionStatus.code.equals(code), so a null or unknown code such as
         * "open" matches nothing and returns defaultLabel, while "close" returns its own label.
         */
        public static String getLabelByCode(String code, String defaultLabel){
            for (QuestionStatus questionStatus : QuestionStatus.values()) {
                if (questionStatus.code.equals(code)) {
                    return questionStatus.label;
                }
            }
            return defaultLabel;
        }

        public String getCode() {
            return code;
        }
    }


    // 状态：0-待支付，1-支付成功，3-退款，待审批，4-退款，审批通过，5-退款，审批未通过，6-退款成功，
    // 7-待健康告知，8-处理中
    public enum PayStatus {

        WAIT_FOR_PAY(0, "待支付"),
        PAY_SUCCEED(1, "支付成功"),
        WAIT_FOR_REFUND_APPROVE(3, "退款，待审批"),
        REFUND_APPROVE_PASSED(4, "退款，审批通过"),
        REFUND_APPROVE_NOT_PASSED(5, "退款，审批未通过"),
        REFUND_SUCCEED(6, "退款成功"),
        REQUIRED_QUESTIONNAIRE(7, "待健康告知"),
        PROCESSING(8, "处理中"),
        ;

        private int code;
        private String label;

        PayStatus(int code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * No constant uses code 2, so getLabelByCode(2) falls through and returns an empty string.
         */
        public static String getLabelByCode(int statusCode) {
            return getLabelByCode(statusCode, "");
        }

        public static String getLabelByCode(int statusCode, String defaultLabel) {
            for (PayStatus status : PayStatus.values()) {
                if (status.code == statusCode) {
                    return status.label;
                }
            }
            return defaultLabel;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The two-digit codes share their tens digit with the one-digit level they refine, so 21, 22
     * and 23 sit under 2, and 30 to 33 sit under 3.
     */
    public enum InsuranceLevel {
        LEVEL1(1, "一级"),
        LEVEL1A(11, "一级甲等"),
        LEVEL1B(12, "一级乙等"),
        LEVEL1C(13, "一级丙等"),
        LEVEL2(2, "二级"),
        LEVEL2A(21, "二级甲等"),
        LEVEL2B(22, "二级乙等"),
        LEVEL2C(23, "二级丙等"),
        LEVEL3(3, "三级"),
        LEVEL30(30, "三级特等"),
        LEVEL3A(31, "三级甲等"),
        LEVEL3B(32, "三级乙等"),
        LEVEL3C(33, "三级丙等"),
        ;

        private int code;
        private String label;

        InsuranceLevel(int code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Only exact codes match, with no fallback to the parent level, so 24 returns defaultLabel
         * rather than the label for 2.
         */
        public static String getLabelByCode(int level, String defaultLabel) {
            for (InsuranceLevel insuranceLevel : InsuranceLevel.values()) {
                if (insuranceLevel.code == level) {
                    return insuranceLevel.label;
                }
            }
            return defaultLabel;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Codes skip 2, and title is private with no getter, so only getCode is usable from outside.
     */
    public enum InfoPageType {
        INSURANCE_PRODUCT_DETAIL(1, "商品详情"),

        SERVICE_DETAIL(3, "服务详情"),
        INSURE_NOTICE(4, "投保须知"),
        INSURANCE_CLAUSE(5, "保险条款"),
        CLAIM_PROCESS(6, "理赔流程"),
        COMMON_QUESTION(7, "常见问题"),
        ;

        private int code;
        private String title;

        InfoPageType(int code, String title) {
            this.code = code;
            this.title = title;
        }

        public int getCode() {
            return code;
        }
    }

    public enum ClaimStatus {

        WAIT_FOR_SUBMIT(1, "待提交"),
        WAIT_FOR_EXAMINE(2, "待审核"),
        EXAMINE_PASSED(3, "审核通过"),
        NEED_ADD_IMAGE(4, "需补充影像"),
        WAIT_FOR_COMPENSATE(5, "等待赔付"),
        COMPENSATE_FINISHED(6, "赔付完成"),
        EXAMINE_REJECT(7, "审核拒绝"),
        COMPENSATE_REJECT(8, "赔付拒绝"),
        EXAMINING(9, "审核中"),
        NEED_CUSTOM_SERVICE(10, "需客服干预件"),
        ;

        private int code;
        private String label;

        ClaimStatus(int code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Delegates with an empty default, so an unmapped claim code such as 0 or 11 yields "".
         */
        public static String getLabelByCode(int claimStatus) {
            return getLabelByCode(claimStatus, "");
        }

        public static String getLabelByCode(int code, String defaultLabel) {
            for (ClaimStatus eClaimStatus : ClaimStatus.values()) {
                if (eClaimStatus.code == code) {
                    return eClaimStatus.label;
                }
            }
            return defaultLabel;
        }

        public int getCode() {
            return code;
        }
    }

    // 材料类型
    public enum MaterialType {
        /**
         * sequence runs from 1 to 7 in declaration order; the string code is what fromCode matches
         * against.
         */
        ADD_IMAGE("addimage", "补充影像", 1),
        APPLY_FORM("application", "申请单", 2),
        INVOICE("invoice", "发票", 3),
        FEE("fee", "费用清单", 4),
        MEDICAL_INFO("medicalinfo", "医疗资料（病历、检查报告等资料）", 5),
        BILL("bill", "结算清单", 6),
        OTHER("other", "其他", 7),
        ;

        private String code;
        private String label;
        private int sequence;

        MaterialType(String code, String label, int sequence) {
            this.code = code;
            this.label = label;
            this.sequence = sequence;
        }

        /**
         * The match is exact and case-sensitive, so "Invoice", an unknown code or null all return
         * null, and callers must handle that null.
         */
        public static MaterialType fromCode(String code) {
            for (MaterialType materialType : MaterialType.values()) {
                if (materialType.code.equals(code)) {
                    return materialType;
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        public int getSequence() {
            return sequence;
        }
    }

    // 婚姻状况
    public enum MaritalStatus {

        UNMARRIED(1, "未婚"),
        MARRIED(2, "已婚"),
        WIDOWED(3, "丧偶"),
        DIVORCE(4, "离异"),
        ;

        private int code;
        private String label;

        MaritalStatus(int code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Unknown codes such as 0 produce an empty string rather than an exception.
         */
        public static String getLabelByCode(int marriage) {
            return getLabelByCode(marriage, "");
        }

        public static String getLabelByCode(int code, String defaultLabel) {
            for (MaritalStatus status : MaritalStatus.values()) {
                if (status.code == code) {
                    return status.label;
                }
            }
            return defaultLabel;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    // 性别
    public enum Gender {

        MALE(1, "男"),
        FEMALE(2, "女"),
        ;

        private int code;
        private String label;

        Gender(int code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Only 1 and 2 map to labels; any other value, including 0, returns "".
         */
        public static String getLabelByCode(int gender) {
            return getLabelByCode(gender, "");
        }

        public static String getLabelByCode(int code, String defaultLabel) {
            for (Gender g : Gender.values()) {
                if (g.code == code) {
                    return g.label;
                }
            }
            return defaultLabel;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum ProblemType {

        APP(1, "App使用问题"),
        MEDICAL(2, "医疗问题"),
        INSURANCE(3, "保险购买问题"),
        CLAIM(4, "理赔问题"),
        ;

        private int code;
        private String label;

        ProblemType(int code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Unlike the other enums, the one-argument form falls back to a fixed unknown-type label
         * instead of an empty string.
         */
        public static final String getLabelByCode(int code) {
            return getLabelByCode(code, "未知类型");
        }

        public static final String getLabelByCode(int code, String defaultLabel) {
            for (ProblemType type : ProblemType.values()) {
                if (type.code == code) {
                    return type.label;
                }
            }
            return defaultLabel;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Works on compact yyyyMMdd strings: validate reports whether a string qualifies, and
     * formatDate uses it to insert dashes.
     */
    public static final class DateFormatter {

        // 校验 yyyyMMdd 格式的日期
        public static final Pair<Boolean, String> validate(String date) {
            // Each failure returns (false, message); only the success case at the end carries a
            // null message.
            if (TextUtils.isEmpty(date)) {
                return new Pair<>(false, "日期为空");
            }
            // Only length and digit content are checked, so month and day values are not
            // range-checked.
            if (date.length() != 8) {
                return new Pair<>(false, "日期格式错误");
            }
            if (!Validator.isDigitsOnly((CharSequence) date)) {
                return new Pair<>(false, "日期格式错误");
            }
            return new Pair<>(true, null);
        }

        /**
         * For example, "12345678" passes validate and becomes "1234-56-78", while "1234567" or a
         * null source returns defaultText.
         */
        public static final String formatDate(String source, String defaultText) {
            if (validate(source).getFirst()) {
                // Indexes 0 to 4, 4 to 6 and 6 to the end are safe because validate has already
                // confirmed exactly eight characters.
                return source.substring(0, 4) + "-" + source.substring(4, 6) + "-" + source.substring(6);
            }
            return defaultText;
        }
    }

    public static final class ExtIdMatcher {

        /**
         * Returns the first item in list order whose extId equals the argument, or null when extId
         * is empty, the list is null or nothing matches.
         */
        public static final MenuItem findByExtId(String extId, List<MenuItem> itemList) {
            if (TextUtils.isEmpty(extId)) {
                return null;
            }
            if (itemList == null) {
                return null;
            }
            for (MenuItem menuItem : itemList) {
                // equals is called on the non-empty extId, so items whose getExtId returns null
                // simply do not match.
                if (extId.equals(menuItem.getExtId())) {
                    return menuItem;
                }
            }
            return null;
        }
    }
}
