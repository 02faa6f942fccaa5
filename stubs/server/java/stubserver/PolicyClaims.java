/* Part of the stand-in server (see StubServer): the user's policies and their claims. */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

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
        // 36: k0 token -> the claim types
        server.on(36, call -> {
            call.user(0); // for logged-in users only
            return server.data.getJSONArray("claimTypes");
        });
        // 37: k0 token, k1 policy id, k2 claim id (a claim being gone on with), k3 applicant id, k4 patient id,
        // k5 claim type id, k6 policy number, k7 bank card id -> the saved claim, new ones waiting to be submitted
        server.on(37, call -> {
            JSONObject user = call.user(0);
            JSONObject claim;
            if (call.get(2).isEmpty()) {
                claim = new JSONObject(true);
                int id = server.newId();
                claim.fluentPut("id", id).fluentPut("userId", user.getIntValue("id")).fluentPut("type", 1)
                        .fluentPut("number", "CL" + now().substring(0, 4) + id).fluentPut("status", 1)
                        .fluentPut("addNumber", 0).fluentPut("imageList", new JSONArray()).fluentPut("createDate", now());
                server.data.getJSONArray("claims").add(claim);
            } else {
                claim = find(server, "claims", user, call.getInt(2), "理赔不存在");
            }
            JSONObject policy = find(server, "policies", user, call.getInt(1), "保单不存在");
            claim.put("policy", new JSONObject(true).fluentPut("id", policy.get("id")).fluentPut("name", policy.get("name"))
                    .fluentPut("policyId", policy.get("policyId")));
            claim.put("user", patient(user, call.getInt(3)));
            claim.put("patient", patient(user, call.getInt(4)));
            for (Object type : server.data.getJSONArray("claimTypes")) {
                if (((JSONObject) type).getIntValue("id") == call.getInt(5)) claim.put("claimType", type);
            }
            claim.put("userBank", find(server, "cards", user, call.getInt(7), "银行卡不存在"));
            claim.put("lastupdate", now());
            return withHost(server, claim);
        });
        // 38: k0 token, k1 claim id, k2 material type, the images as parts -> the images, now part of the claim
        server.on(38, call -> {
            JSONObject claim = find(server, "claims", call.user(0), call.getInt(1), "理赔不存在");
            JSONArray images = new JSONArray();
            for (StubServer.Part part : call.parts.values()) {
                BufferedImage picture = ImageIO.read(new ByteArrayInputStream(part.bytes));
                images.add(new JSONObject(true).fluentPut("id", server.newId()).fluentPut("imageType", call.get(2))
                        .fluentPut("url", server.keep(part)).fluentPut("addNumber", claim.getIntValue("addNumber") + 1)
                        .fluentPut("imageSize", picture == null ? null : picture.getWidth() + "X" + picture.getHeight()));
            }
            claim.getJSONArray("imageList").addAll(images);
            claim.put("lastupdate", now());
            return images;
        });
        // 39: k0 token, k1 material type, k2 image id -> the image leaves its claim
        server.on(39, call -> {
            for (Object claim : owned(server, "claims", call.user(0))) {
                for (Object image : ((JSONObject) claim).getJSONArray("imageList")) {
                    JSONObject info = (JSONObject) image;
                    if (info.getIntValue("id") == call.getInt(2) && info.getString("imageType").equals(call.get(1))) {
                        ((JSONObject) claim).getJSONArray("imageList").remove(image);
                        ((JSONObject) claim).put("lastupdate", now());
                        return null;
                    }
                }
            }
            throw new StubServer.Failure(20, "影像不存在");
        });
        // 40: k0 token, k1 claim id -> the claim, submitted for examination
        server.on(40, call -> {
            JSONObject claim = find(server, "claims", call.user(0), call.getInt(1), "理赔不存在");
            claim.fluentPut("status", 2).fluentPut("lastupdate", now());
            return withHost(server, claim);
        });
        // 41: k0 token -> the user's claims
        server.on(41, call -> withHost(server, owned(server, "claims", call.user(0))));
    }

    /** The user's patient with that id, as a claim names it. */
    private static JSONObject patient(JSONObject user, int id) {
        for (Object patient : user.getJSONArray("patients")) {
            if (((JSONObject) patient).getIntValue("id") == id) {
                return new JSONObject(true).fluentPut("id", id).fluentPut("name", ((JSONObject) patient).get("name"));
            }
        }
        throw new StubServer.Failure(20, "人员不存在");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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
