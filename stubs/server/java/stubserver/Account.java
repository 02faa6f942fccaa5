/* Part of the stand-in server (see StubServer): log-in and the user's counts. */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.valsafen.apphelp.util.EncryptUtils;

import java.util.UUID;

final class Account {

    private Account() {
    }

    static void register(StubServer server) {
        // 2: k0 account, k1 password as sent, k2 "1", k3 app version, k4 device info -> the user with a new token
        server.on(2, call -> {
            JSONObject record = find(server, call.get(0));
            if (record == null || !cipher(record).equals(call.get(1))) {
                throw new StubServer.Failure(10, "账号或密码错误");
            }
            return logIn(server, record.getJSONObject("user"));
        });
        // 48: k0 token -> the unread counts of the user's inquiries and service chats
        server.on(48, call -> {
            JSONObject user = call.user(0);
            JSONObject counts = new JSONObject(true);
            counts.put("InquiryCount", unread(server, "inquiries", user));
            counts.put("ServiceCount", unread(server, "chats", user));
            return counts.toJSONString();
        });
    }

    /** The user with a new token (an earlier one is no longer good), and the logins before this one. */
    static JSONObject logIn(StubServer server, JSONObject user) {
        server.tokens.values().remove(user);
        String token = UUID.randomUUID().toString();
        user.put("token", token);
        server.tokens.put(token, user);
        JSONObject answer = (JSONObject) user.clone();
        user.put("loginCount", user.getIntValue("loginCount") + 1);
        return answer;
    }

    /** The account's password as the app sends it: a changed one as it was sent, else the seeded one's. */
    static String cipher(JSONObject record) {
        return record.containsKey("cipher") ? record.getString("cipher") : EncryptUtils.encrypt(record.getString("password"));
    }

    static JSONObject find(StubServer server, String account) {
        for (Object record : server.data.getJSONArray("users")) {
            if (((JSONObject) record).getString("account").equals(account)) return (JSONObject) record;
        }
        return null;
    }

    private static int unread(StubServer server, String list, JSONObject user) {
        int count = 0;
        if (server.data.containsKey(list)) {
            for (Object item : server.data.getJSONArray(list)) {
                JSONObject entry = (JSONObject) item;
                if (entry.getIntValue("userId") == user.getIntValue("id")) count += entry.getIntValue("unReadCount");
            }
        }
        return count;
    }
}
