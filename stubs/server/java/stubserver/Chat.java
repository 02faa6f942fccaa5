/*
 * Part of the stand-in server (see StubServer): the online customer service, its chats with the operators
 * and their messages.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

final class Chat {

    private Chat() {
    }

    static void register(StubServer server) {
        // 43: k0 token, k1 last update -> the user's chats changed since, each with its operator
        server.on(43, call -> {
            JSONObject user = call.user(0);
            JSONArray list = new JSONArray();
            for (JSONObject chat : Inquiry.list(server, "chats")) {
                if (Inquiry.owned(chat, user) && Inquiry.since(chat, call.get(1))) list.add(withOperator(server, chat));
            }
            return list;
        });
        // 44: k0 token, k1 chat id, k2 last update -> its messages changed since; the chat is read
        server.on(44, call -> {
            JSONObject chat = chat(server, call);
            chat.put("unReadCount", 0);
            JSONArray list = new JSONArray();
            for (JSONObject message : Inquiry.list(server, "chatMessages")) {
                if (message.getIntValue("serviceChatId") == chat.getIntValue("id") && Inquiry.since(message, call.get(2))) {
                    list.add(message);
                }
            }
            return list;
        });
        // 45: k0 token, k1 chat id, k2 text (text messages); an image as part "servicechat" -> the kept message
        server.on(45, call -> {
            JSONObject chat = chat(server, call);
            JSONObject message = call.parts.isEmpty() ? message(server, chat, 0, call.get(2), null) : images(server, chat, call);
            chat.put("lastupdate", message.get("lastupdate"));
            return message;
        });
        // 46: k0 token, k1 problem type (1-4), k2 description; images as parts "servicechat" -> the new chat
        server.on(46, call -> {
            JSONObject user = call.user(0);
            String now = Inquiry.now();
            JSONObject chat = new JSONObject(true).fluentPut("id", server.newId()).fluentPut("userId", user.getIntValue("id"))
                    .fluentPut("type", call.getInt(1)).fluentPut("message", call.get(2)).fluentPut("unReadCount", 0)
                    .fluentPut("createdate", now).fluentPut("lastupdate", now);
            server.data.getJSONArray("chats").add(chat);
            message(server, chat, 0, call.get(2), null);
            if (!call.parts.isEmpty()) images(server, chat, call);
            return chat;
        });
    }

    private static JSONObject chat(StubServer server, StubServer.Call call) {
        JSONObject user = call.user(0);
        for (JSONObject chat : Inquiry.list(server, "chats")) {
            if (chat.getIntValue("id") == call.getInt(1) && Inquiry.owned(chat, user)) return chat;
        }
        throw new StubServer.Failure(404, "会话不存在");
    }

    /** A copy with its operator attached (by operatorId). */
    private static JSONObject withOperator(StubServer server, JSONObject chat) {
        JSONObject copy = (JSONObject) chat.clone();
        for (JSONObject operator : Inquiry.list(server, "operators")) {
            if (operator.getIntValue("id") == chat.getIntValue("operatorId")) copy.put("operator", operator);
        }
        return copy;
    }

    /** The uploaded images as one image message (URLs and sizes comma-separated). */
    private static JSONObject images(StubServer server, JSONObject chat, StubServer.Call call) throws IOException {
        String[] kept = Inquiry.keep(server, call);
        return message(server, chat, 1, kept[0], kept[1]);
    }

    private static JSONObject message(StubServer server, JSONObject chat, int type, String text, String imageSize) {
        String now = Inquiry.now();
        JSONObject message = new JSONObject(true).fluentPut("id", server.newId()).fluentPut("serviceChatId", chat.get("id"))
                .fluentPut("msgType", type).fluentPut("message", text).fluentPut("imageSize", imageSize)
                .fluentPut("sendStatus", 0).fluentPut("createdate", now).fluentPut("lastupdate", now);
        server.data.getJSONArray("chatMessages").add(message);
        return message;
    }
}
