/*
 * Part of the stand-in server (see StubServer): the insurance shop (categories, products, quotes,
 * applications, health questionnaires), the user's orders and their payment, VIP elements and products.
 * The user's persons are the "patients" of the user's JSON; bank cards are the "cards" list (userId), served by Profile.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class Shop {

    private static final int WAIT_FOR_PAY = 0, PAY_SUCCEED = 1, REQUIRED_QUESTIONNAIRE = 7;
    private static final int BUY_VIP = 1, BUY_INSURANCE = 2, CHANGE_VIP = 4;

    private Shop() {
    }

    static void register(StubServer server) {
        // 14: k0 token -> the categories, each with its products
        server.on(14, call -> {
            call.user(0);
            JSONArray categories = new JSONArray();
            for (Object item : list(server, "saleCategories")) {
                JSONObject category = (JSONObject) ((JSONObject) item).clone();
                JSONArray products = new JSONArray();
                for (Object id : (JSONArray) category.remove("productIds")) products.add(product(server, (Integer) id));
                category.put("saleProducts", products);
                categories.add(category);
            }
            return categories;
        });
        // 15: k0 token, k1 product id -> the product
        server.on(15, call -> {
            call.user(0);
            return product(server, call.getInt(1));
        });
        // 32: k0 token, k1 product, k2 plan, k3 deductible, k4 period, k5 person ids "_", k6 supplementary, k7 "1"
        server.on(32, call -> {
            JSONObject quote = quote(server, call);
            JSONObject summary = new JSONObject(true);
            summary.put("price", quote.getBigDecimal("total").toPlainString());
            JSONObject plan = quote.getJSONObject("plan");
            summary.put("priceDetail", plan.getString("name") + " " + plan.getBigDecimal("price").toPlainString()
                    + "元 × " + quote.getJSONArray("patients").size() + "人");
            boolean question = quote.getBooleanValue("hasQuestion");
            summary.put("hasQuestion", question ? 1 : 0);
            if (question) summary.put("patientNames", names(quote.getJSONArray("patients")));
            return summary;
        });
        // 33: k0-k7 as 32, k8 bank card id, k9 start date -> a new order; its id is the message
        server.on(33, call -> {
            JSONObject quote = quote(server, call);
            JSONObject user = call.user(0);
            PolicyClaims.find(server, "cards", user, call.getInt(8), "请选择银行卡");
            if (quote.getJSONObject("product").getBooleanValue("startDateRequired") && call.get(9).length() != 10) {
                throw new StubServer.Failure(33, "请选择起保日期");
            }
            JSONObject product = quote.getJSONObject("product"), plan = quote.getJSONObject("plan");
            boolean question = quote.getBooleanValue("hasQuestion");
            JSONArray items = new JSONArray();
            for (Object patient : quote.getJSONArray("patients")) {
                items.add(item(plan.getString("name") + "（" + ((JSONObject) patient).getString("name") + "）",
                        plan.getBigDecimal("price")));
            }
            JSONObject order = order(server, user, product.getString("name") + " " + plan.getString("name"),
                    question ? REQUIRED_QUESTIONNAIRE : WAIT_FOR_PAY, BUY_INSURANCE, items);
            if (question) {
                for (Object patient : quote.getJSONArray("patients")) {
                    JSONObject sheet = new JSONObject(true);
                    sheet.put("orderId", order.getIntValue("id"));
                    sheet.put("patient", patient);
                    sheet.put("questions", JSON.parseArray(server.data.getJSONObject("healthQuestions")
                            .getJSONArray(product.getString("id")).toJSONString()));
                    list(server, "answerSheets").add(sheet);
                }
            }
            return new StubServer.Message(order.getString("id"), null);
        });
        // 22: k0 token -> the user's orders, newest first
        server.on(22, call -> {
            JSONArray orders = new JSONArray();
            int user = call.user(0).getIntValue("id");
            for (Object order : list(server, "orders")) {
                if (((JSONObject) order).getIntValue("userId") == user) orders.add(0, order);
            }
            return orders;
        });
        // 23: k0 token, k1 order id -> the unpaid order and its questionnaires deleted
        server.on(23, call -> {
            JSONObject order = order(server, call, "id", call.get(1));
            int status = order.getIntValue("status");
            if (status != WAIT_FOR_PAY && status != REQUIRED_QUESTIONNAIRE) throw new StubServer.Failure(23, "该订单不能删除");
            list(server, "orders").remove(order);
            list(server, "answerSheets").removeIf(sheet -> ((JSONObject) sheet).getIntValue("orderId") == order.getIntValue("id"));
            return new StubServer.Message("删除成功", null);
        });
        // 24: k0 token, k1 order extId, k2 pay channel -> the order string for that channel
        server.on(24, call -> {
            JSONObject order = order(server, call, "extId", call.get(1));
            if (order.getIntValue("status") != WAIT_FOR_PAY) throw new StubServer.Failure(24, "该订单不是待支付订单");
            if (!"ALIPAY".equals(call.get(2))) throw new StubServer.Failure(24, "不支持的支付方式");
            return "out_trade_no=" + order.getString("extId") + "&total_amount=" + order.getBigDecimal("totalPrice").toPlainString()
                    + "&subject=" + order.getString("name");
        });
        // 25: k0 token, k1 order extId -> the order paid; a paid VIP order gives the user the VIP card
        server.on(25, call -> {
            JSONObject order = order(server, call, "extId", call.get(1));
            if (order.getIntValue("status") != WAIT_FOR_PAY) throw new StubServer.Failure(25, "该订单不是待支付订单");
            order.put("status", PAY_SUCCEED);
            if (order.containsKey("vipProductId")) {
                JSONObject card = new JSONObject(true);
                card.put("vipNumber", "VIP" + order.getString("id"));
                card.put("status", 1);
                card.put("vip", byId(list(server, "vipProducts"), order.getIntValue("vipProductId")));
                Calendar calendar = Calendar.getInstance();
                card.put("startDate", format(calendar.getTime()));
                calendar.add(Calendar.YEAR, 1);
                card.put("endDate", format(calendar.getTime()));
                call.user(0).put("userVIP", card);
            }
            return null;
        });
        // 26: k0 token, k1 order id -> one questionnaire per insured person of the order
        server.on(26, call -> {
            order(server, call, "id", call.get(1));
            return sheets(server, call.getInt(1));
        });
        // 34: k0 token, k1 order id, k2 answers [{id, patientId, answer, additionalInput}] -> kept; once every
        // required question is answered the order waits for payment
        server.on(34, call -> {
            JSONObject order = order(server, call, "id", call.get(1));
            JSONArray sheets = sheets(server, order.getIntValue("id"));
            for (Object item : JSON.parseArray(call.get(2))) {
                JSONObject answer = (JSONObject) item;
                JSONObject question = null;
                for (Object sheet : sheets) {
                    if (((JSONObject) sheet).getJSONObject("patient").getIntValue("id") != answer.getIntValue("patientId")) continue;
                    JSONObject entry = byId(((JSONObject) sheet).getJSONArray("questions"), answer.getIntValue("id"));
                    if (entry != null) question = entry.getJSONObject("question");
                }
                if (question == null) throw new StubServer.Failure(34, "健康告知题目不存在");
                question.put("answer", answer.getString("answer"));
                JSONArray options = question.getJSONArray("options");
                for (int i = 0; options != null && i < options.size(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    if (option.getIntValue("isAdditionalInput") == 1
                            && ("_" + answer.getString("answer") + "_").contains("_" + option.getString("id") + "_")) {
                        option.put("additionalInputValue", answer.getString("additionalInput"));
                    }
                }
            }
            for (Object sheet : sheets) {
                for (Object entry : ((JSONObject) sheet).getJSONArray("questions")) {
                    JSONObject question = ((JSONObject) entry).getJSONObject("question");
                    if (((JSONObject) entry).getBooleanValue("required") && empty(question.getString("answer"))) {
                        throw new StubServer.Failure(34, ((JSONObject) sheet).getJSONObject("patient").getString("name") + "的健康告知未完成");
                    }
                }
            }
            if (order.getIntValue("status") == REQUIRED_QUESTIONNAIRE) order.put("status", WAIT_FOR_PAY);
            return null;
        });
        // 27: k0 token -> the VIP page's elements
        server.on(27, call -> {
            call.user(0);
            return list(server, "vipElements");
        });
        // 28: k0 token -> the VIP products
        server.on(28, call -> {
            call.user(0);
            return list(server, "vipProducts");
        });
        // 29: k0 token, k1 the user's own person id, k2 VIP product id -> a new VIP order
        server.on(29, call -> {
            JSONObject user = call.user(0);
            if (byId(user.getJSONArray("patients"), call.getInt(1)) == null) throw new StubServer.Failure(29, "人员不存在");
            JSONObject product = byId(list(server, "vipProducts"), call.getInt(2));
            if (product == null) throw new StubServer.Failure(29, "会员产品不存在");
            JSONArray items = new JSONArray();
            items.add(item(product.getString("name"), product.getBigDecimal("salePrice")));
            JSONObject order = order(server, user, product.getString("name"), WAIT_FOR_PAY,
                    user.containsKey("userVIP") ? CHANGE_VIP : BUY_VIP, items);
            order.put("vipProductId", product.getIntValue("id"));
            return order;
        });
    }

    private static JSONArray list(StubServer server, String key) {
        return server.data.getJSONArray(key);
    }

    private static JSONObject byId(JSONArray list, int id) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("id") == id) return list.getJSONObject(i);
        }
        return null;
    }

    /** The catalog's product (request 4's banners and 18 look products up here too); 15 when there is none. */
    static JSONObject product(StubServer server, int id) {
        JSONObject product = byId(list(server, "saleProducts"), id);
        if (product == null) throw new StubServer.Failure(15, "产品不存在");
        return product;
    }

    /** The priced choice of request 32 or 33: product, plan, persons, total and whether health questions apply. */
    private static JSONObject quote(StubServer server, StubServer.Call call) {
        JSONObject user = call.user(0);
        JSONObject product = product(server, call.getInt(1));
        JSONObject plan = byId(product.getJSONArray("saleProductObjects"), call.getInt(2));
        if (plan == null) throw new StubServer.Failure(32, "请选择保障计划");
        if (product.getIntValue("priceByDeductible") == 1 && byId(plan.getJSONArray("deductibleList"), call.getInt(3)) == null) {
            throw new StubServer.Failure(32, "请选择免赔额");
        }
        if (product.getIntValue("priceByDay") == 1 && byId(plan.getJSONArray("salePeriodList"), call.getInt(4)) == null) {
            throw new StubServer.Failure(32, "请选择保障期限");
        }
        JSONArray patients = new JSONArray();
        for (String id : call.get(5).split("_")) {
            JSONObject patient = id.isEmpty() ? null : byId(user.getJSONArray("patients"), Integer.parseInt(id));
            if (patient == null) throw new StubServer.Failure(32, "请选择被保险人");
            JSONObject insured = new JSONObject(true);
            insured.put("id", patient.getIntValue("id"));
            insured.put("name", patient.getString("name"));
            patients.add(insured);
        }
        boolean question = false;
        for (Object element : plan.getJSONArray("saleProductElements")) {
            question |= ((JSONObject) element).getIntValue("hasQuestion") == 1;
        }
        JSONObject quote = new JSONObject();
        quote.put("product", product);
        quote.put("plan", plan);
        quote.put("patients", patients);
        quote.put("total", plan.getBigDecimal("price").multiply(BigDecimal.valueOf(patients.size())));
        quote.put("hasQuestion", question && server.data.getJSONObject("healthQuestions").containsKey(product.getString("id")));
        return quote;
    }

    private static String names(JSONArray patients) {
        StringBuilder names = new StringBuilder();
        for (Object patient : patients) names.append(names.length() == 0 ? "" : "、").append(((JSONObject) patient).getString("name"));
        return names.toString();
    }

    private static JSONObject item(String name, BigDecimal price) {
        JSONObject item = new JSONObject(true);
        item.put("itemName", name);
        item.put("price", price);
        item.put("totalPrice", price);
        return item;
    }

    private static JSONObject order(StubServer server, JSONObject user, String name, int status, int type, JSONArray items) {
        JSONObject order = new JSONObject(true);
        int id = server.newId();
        BigDecimal total = BigDecimal.ZERO;
        for (Object item : items) total = total.add(((JSONObject) item).getBigDecimal("totalPrice"));
        order.put("id", id);
        order.put("extId", "NO" + id);
        order.put("userId", user.getIntValue("id"));
        order.put("name", name);
        order.put("createdate", format(new Date()));
        order.put("status", status);
        order.put("orderType", type);
        order.put("quantity", items.size());
        order.put("totalPrice", total);
        order.put("orderItem", items);
        list(server, "orders").add(order);
        return order;
    }

    /** The logged-in user's order whose field has the value; 22 when there is none. */
    private static JSONObject order(StubServer server, StubServer.Call call, String field, String value) {
        int user = call.user(0).getIntValue("id");
        for (Object item : list(server, "orders")) {
            JSONObject order = (JSONObject) item;
            if (order.getIntValue("userId") == user && value.equals(order.getString(field))) return order;
        }
        throw new StubServer.Failure(22, "订单不存在");
    }

    private static JSONArray sheets(StubServer server, int orderId) {
        JSONArray sheets = new JSONArray();
        for (Object sheet : list(server, "answerSheets")) {
            if (((JSONObject) sheet).getIntValue("orderId") == orderId) sheets.add(sheet);
        }
        return sheets;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
