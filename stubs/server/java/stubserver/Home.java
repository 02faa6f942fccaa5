/*
 * Part of the stand-in server (see StubServer): the main screen's data. The insurance tab's sections (4, its
 * product banners show the shop's products), a menu's plugin page (13), the insurance topics (16) and a product's
 * page (18). The pages it hands out are files (stubs/server/files/*.html) given the user's token; they call back
 * "api/6000?k0=<token>&target=..." for the app to catch.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Home {

    private Home() {
    }

    static void register(StubServer server) {
        // 4: k0 token -> the insurance tab: the claim entry with the user's policies, products and topics
        server.on(4, call -> {
            JSONObject user = call.user(0);
            JSONObject claim = (JSONObject) server.data.getJSONObject("insuranceHome").clone();
            JSONArray policies = new JSONArray();
            for (Object item : server.data.getJSONArray("insurancePolicies")) {
                if (((JSONObject) item).getIntValue("userId") == user.getIntValue("id")) policies.add(item);
            }
            claim.put("policys", policies);
            // the banners show products of the shop's catalog (Shop), each with its banner picture
            JSONArray products = new JSONArray();
            for (Object item : server.data.getJSONArray("productBanners")) {
                JSONObject banner = (JSONObject) item;
                JSONObject product = Shop.product(server, banner.getIntValue("productId"));
                products.add(new JSONObject(true).fluentPut("id", product.get("id")).fluentPut("name", product.get("name"))
                        .fluentPut("url", server.url() + "files/" + banner.getString("url")).fluentPut("saleType", product.get("saleType"))
                        .fluentPut("productURLType", product.get("productURLType")).fluentPut("pluginJSList", product.get("pluginJSList")));
            }
            JSONArray topics = new JSONArray();
            for (Object item : topics(server)) {
                JSONObject topic = (JSONObject) item;
                topics.add(new JSONObject(true).fluentPut("id", topic.get("id")).fluentPut("iconUrl", topic.get("imageURL"))
                        .fluentPut("title", topic.get("title")).fluentPut("url", topic.get("url")));
            }
            return new JSONObject(true).fluentPut("claim", claim).fluentPut("products", products).fluentPut("topics", topics);
        });
        // 13: k0 token, k1 menu extId -> the plugin page of one of the user's plugin menus; 2000 when it is for
        // VIP members and the user is none, 13101 when it needs the self person's occupation and marriage
        server.on(13, call -> {
            JSONObject user = call.user(0);
            JSONObject menu = null;
            for (Object item : user.getJSONArray("menuList")) {
                if (((JSONObject) item).getString("extId").equals(call.get(1))) menu = (JSONObject) item;
            }
            JSONObject plugin = server.data.getJSONObject("plugins").getJSONObject(call.get(1));
            if (menu == null || menu.getIntValue("type") != 1 || plugin == null) {
                throw new StubServer.Failure(1, "该服务暂未开放");
            }
            if (plugin.getBooleanValue("vip") && user.get("userVIP") == null) {
                throw new StubServer.Failure(2000, "该服务仅限会员使用，请先开通会员");
            }
            if (plugin.getBooleanValue("profile") && !profileComplete(user)) {
                throw new StubServer.Failure(13101, "请先完善您的个人信息");
            }
            return new JSONObject(true).fluentPut("url", page(server, plugin.getString("page"), user, call.get(1)))
                    .fluentPut("pluginJSList", plugin.getJSONArray("pluginJSList"));
        });
        // 16: k0 token -> the insurance topics
        server.on(16, call -> {
            call.user(0);
            return topics(server);
        });
        // 18: k0 token, k1 product id (of the shop's catalog), k2 plan extId (optional) -> the product's purchase page
        server.on(18, call -> {
            JSONObject user = call.user(0);
            JSONObject product = Shop.product(server, call.getInt(1));
            if (product.getString("productURL") == null) throw new StubServer.Failure(18, "该产品不支持在线投保");
            String page = page(server, product.getString("productURL"), user, product.getString("id"));
            return call.get(2).isEmpty() ? page : page + "&plan=" + call.get(2);
        });
    }

    private static JSONArray topics(StubServer server) {
        JSONArray topics = new JSONArray();
        for (Object item : server.data.getJSONArray("insuranceTopics")) {
            JSONObject topic = (JSONObject) ((JSONObject) item).clone();
            topic.put("imageURL", server.url() + "files/" + topic.getString("imageURL"));
            topic.put("url", server.url() + "files/" + topic.getString("url"));
            topics.add(topic);
        }
        return topics;
    }

    private static String page(StubServer server, String file, JSONObject user, String subject) {
        return server.url() + "files/" + file + "?k0=" + user.getString("token") + "&subject=" + subject;
    }

    private static boolean profileComplete(JSONObject user) {
        for (Object item : user.getJSONArray("patients")) {
            JSONObject patient = (JSONObject) item;
            if (patient.getIntValue("isdefault") == 2) {
                return patient.getIntValue("married") > 0 && patient.get("occupation") != null;
            }
        }
        return false;
    }
}
