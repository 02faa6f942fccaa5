/* Part of the stand-in server (see StubServer): verification codes, password reset and change, the enterprise first log-in. */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

final class Passwords {

    private static final Random RANDOM = new Random();

    private Passwords() {
    }

    static void register(StubServer server) {
        // 19: k0 phone -> a new code "sent" to that phone; it is kept (data "codes", by phone) until it is used
        server.on(19, call -> {
            codes(server).put(call.get(0), String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });
        // 20: k0 phone, k1 code, k2 new password as sent -> the account of that phone has the new password
        server.on(20, call -> {
            JSONObject record = find(server, "phone", call.get(0));
            if (record == null) throw new StubServer.Failure(20, "该手机号未注册");
            useCode(server, call.get(0), call.get(1));
            record.put("cipher", call.get(2));
            return null;
        });
        // 49: k0 ID number -> the user of that number (no token: nobody is logged in yet)
        server.on(49, call -> {
            JSONObject record = find(server, "idcard", call.get(0));
            if (record == null) throw new StubServer.Failure(49, "未找到该身份证号的用户");
            JSONObject user = (JSONObject) record.getJSONObject("user").clone();
            user.remove("token");
            return user;
        });
        // 50: k0 user id, k1 ID number, k2 phone, k3 code, k4 new password, k5 app version, k6 device
        // -> the user, logged in, bound to the phone, which is the account from now on
        server.on(50, call -> {
            JSONObject record = find(server, "idcard", call.get(1));
            if (record == null || record.getJSONObject("user").getIntValue("id") != call.getInt(0)) {
                throw new StubServer.Failure(50, "未找到该身份证号的用户");
            }
            useCode(server, call.get(2), call.get(3));
            record.put("account", call.get(2));
            record.put("cipher", call.get(4));
            record.getJSONObject("user").put("phone", call.get(2));
            return Account.logIn(server, record.getJSONObject("user"));
        });
        // 51: k0 token, k1 old password, k2 new password (both as sent)
        server.on(51, call -> {
            JSONObject user = call.user(0);
            for (Object item : server.data.getJSONArray("users")) {
                JSONObject record = (JSONObject) item;
                if (record.getJSONObject("user") != user) continue;
                if (!Account.cipher(record).equals(call.get(1))) throw new StubServer.Failure(51, "原密码错误");
                record.put("cipher", call.get(2));
            }
            return null;
        });
    }

    private static JSONObject codes(StubServer server) {
        if (!server.data.containsKey("codes")) server.data.put("codes", new JSONObject());
        return server.data.getJSONObject("codes");
    }

    /** A code is good once, for the phone it was sent to. */
    private static void useCode(StubServer server, String phone, String code) {
        if (code.isEmpty() || !code.equals(codes(server).get(phone))) throw new StubServer.Failure(21, "验证码错误");
        codes(server).remove(phone);
    }

    private static JSONObject find(StubServer server, String field, String value) {
        for (Object record : server.data.getJSONArray("users")) {
            if (value.equals(((JSONObject) record).getJSONObject("user").getString(field))) return (JSONObject) record;
        }
        return null;
    }
}
