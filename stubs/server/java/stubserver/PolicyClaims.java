/* Part of the stand-in server (see StubServer): the user's policies and their claims. */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class PolicyClaims {

    private PolicyClaims() {
    }

    static void register(StubServer server) {
        // 35: k0 token, k1 client id -> the user's policies, without their lines
        server.on(35, call -> {
            JSONArray policies = new JSONArray();
            for (Object policy : owned(server, "policies", call.user(0))) {
                JSONObject copy = (JSONObject) ((JSONObject) policy).clone();
                copy.remove("policyLines");
                policies.add(copy);
            }
            return withHost(server, policies);
        });
        // 42: k0 token, k1 policy id -> that policy with its lines
        server.on(42, call -> withHost(server, find(server, "policies", call.user(0), call.getInt(1), "保单不存在")));
    }

    /** The entries of a list that belong to the user. */
    static JSONArray owned(StubServer server, String list, JSONObject user) {
        JSONArray owned = new JSONArray();
        for (Object item : server.data.getJSONArray(list)) {
            if (((JSONObject) item).getIntValue("userId") == user.getIntValue("id")) owned.add(item);
        }
        return owned;
    }

    static JSONObject find(StubServer server, String list, JSONObject user, int id, String missing) {
        for (Object item : owned(server, list, user)) {
            if (((JSONObject) item).getIntValue("id") == id) return (JSONObject) item;
        }
        throw new StubServer.Failure(20, missing);
    }

    /** A copy whose seeded "files/..." addresses point at this server. */
    static Object withHost(StubServer server, Object data) {
        return JSON.parse(JSON.toJSONString(data).replace("\"files/", "\"" + server.url() + "files/"));
    }
}
