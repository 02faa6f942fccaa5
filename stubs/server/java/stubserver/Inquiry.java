/*
 * Part of the stand-in server (see StubServer): doctor inquiries (quick and severe, their messages), the
 * doctor profile of the partner service, and the hospital and department lists of a severe inquiry (over the
 * hospitals and cities of hospital.json; Profile's request 200 serves the cities).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valsafen.apphelp.util.HashUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

final class Inquiry {

    private Inquiry() {
    }

    static void register(StubServer server) {
        // 5: k0 token, k1 type (0 quick, 1 severe), k2 last update -> the user's inquiries of that type changed since
        server.on(5, call -> {
            JSONObject user = call.user(0);
            JSONArray list = new JSONArray();
            for (JSONObject inquiry : list(server, "inquiries")) {
                if (owned(inquiry, user) && inquiry.getIntValue("type") == call.getInt(1) && since(inquiry, call.get(2))) {
                    list.add(withDoctor(server, inquiry));
                }
            }
            return list;
        });
        // 7: k0 token, k1 patient id, k2 question; images as parts "inquiry" -> the new quick inquiry
        server.on(7, call -> withDoctor(server, create(server, call, call.user(0), 0, call.get(2)).fluentPut("patientId", call.get(1))));
        // 21: k0 token, k1 "1", k2 patient, k3 city, k4 hospital, k5 department, k6 doctor name, k7 visit date,
        // k8 hospitalized 0/1, k9 description; images as parts "inquiry" -> the new severe inquiry with its unpaid order
        server.on(21, call -> {
            JSONObject inquiry = create(server, call, call.user(0), 1, call.get(9));
            String[] names = {"costType", "patientId", "cityId", "hospitalId", "departmentId", "doctorName", "visitDate", "hospitalized"};
            for (int i = 0; i < names.length; i++) inquiry.put(names[i], call.get(i + 1));
            JSONObject order = (JSONObject) server.data.getJSONObject("severeService").clone();
            order.fluentPut("id", server.newId()).fluentPut("status", 0).fluentPut("quantity", 1)
                    .fluentPut("createdate", inquiry.get("createdate"));
            inquiry.put("order", order);
            return inquiry;
        });
        // 10: k0 token, k1 inquiry id, k2 last update -> its messages changed since; the inquiry is read
        server.on(10, call -> {
            JSONObject inquiry = inquiry(server, call);
            inquiry.put("unReadCount", 0);
            JSONArray list = new JSONArray();
            for (JSONObject message : list(server, "inquiryMessages")) {
                if (message.getIntValue("inquiryId") == inquiry.getIntValue("id") && since(message, call.get(2))) {
                    list.add(withDoctor(server, message));
                }
            }
            return list;
        });
        // 11: k0 token, k1 inquiry id, k2 text (text messages); an image as part "inquiry" -> the kept message
        server.on(11, call -> {
            JSONObject inquiry = inquiry(server, call);
            JSONObject message = call.parts.isEmpty() ? message(server, inquiry, 0, call.get(2), null)
                    : images(server, inquiry, call);
            inquiry.put("lastupdate", message.get("lastupdate"));
            return message;
        });
        // 152: k0 city id, k1 last update -> the city's hospitals changed since, each with its city
        server.on(152, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject hospital : list(server, "hospitals")) {
                if (hospital.getIntValue("cityId") == call.getInt(0) && since(hospital, call.get(1))) {
                    JSONObject copy = (JSONObject) hospital.clone();
                    for (Object city : server.data.getJSONArray("City")) {
                        if (((JSONObject) city).getIntValue("id") == call.getInt(0)) copy.put("city", city);
                    }
                    list.add(copy);
                }
            }
            return list;
        });
        // 153: k0 hospital id, k1 last update -> the hospital's departments (two levels) when changed since
        server.on(153, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject department : list(server, "departments")) {
                if (department.getIntValue("hospitalId") == call.getInt(0) && since(department, call.get(1))) {
                    list.add(department);
                }
            }
            return list;
        });
        // 5000 (partner host): user_id, partner, doctor_id, sign, atime -> the doctor's profile, flat
        server.on(5000, call -> {
            String[] values = System.getProperty("gardedor.partnerValues", "partner0,secret0").split(",");
            String hash = HashUtil.hash(values[1] + call.form.get("atime") + call.form.get("user_id"));
            JSONObject reply = new JSONObject(true);
            if (!values[0].equals(call.form.get("partner")) || !hash.substring(8, hash.length() - 8).equals(call.form.get("sign"))) {
                reply.fluentPut("error", 401).fluentPut("error_msg", "签名错误");
            } else {
                for (JSONObject doctor : list(server, "partnerDoctors")) {
                    if (doctor.getString("id").equals(call.form.get("doctor_id"))) reply.putAll(doctor);
                }
                reply.fluentPut("error", reply.isEmpty() ? 404 : 0).fluentPut("error_msg", reply.isEmpty() ? "医生不存在" : "");
            }
            return JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        });
    }

    static List<JSONObject> list(StubServer server, String name) {
        List<JSONObject> list = new ArrayList<>();
        if (server.data.containsKey(name)) {
            for (Object item : server.data.getJSONArray(name)) list.add((JSONObject) item);
        }
        return list;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Changed at or after the marker ("yyyy-MM-dd HH:mm:ss"); an empty marker takes all. */
    static boolean since(JSONObject item, String marker) {
        String lastupdate = item.getString("lastupdate");
        return marker.isEmpty() || lastupdate == null || lastupdate.compareTo(marker) >= 0;
    }

    static boolean owned(JSONObject item, JSONObject user) {
        return item.getIntValue("userId") == user.getIntValue("id");
    }

    /** "WxH" of an image, or null when it can't be read. */
    static String size(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image == null ? null : image.getWidth() + "X" + image.getHeight();
        } catch (IOException e) {
            return null;
        }
    }

    private static JSONObject inquiry(StubServer server, StubServer.Call call) {
        JSONObject user = call.user(0);
        for (JSONObject inquiry : list(server, "inquiries")) {
            if (inquiry.getIntValue("id") == call.getInt(1) && owned(inquiry, user)) return inquiry;
        }
        throw new StubServer.Failure(404, "问诊不存在");
    }

    /** A copy with its doctor attached (by doctorId). */
    private static JSONObject withDoctor(StubServer server, JSONObject item) {
        JSONObject copy = (JSONObject) item.clone();
        for (JSONObject doctor : list(server, "doctors")) {
            if (doctor.getIntValue("id") == item.getIntValue("doctorId")) copy.put("doctor", doctor);
        }
        return copy;
    }

    /** A new inquiry whose conversation starts with its question and images. */
    private static JSONObject create(StubServer server, StubServer.Call call, JSONObject user, int type, String text) throws IOException {
        String now = now();
        JSONObject inquiry = new JSONObject(true).fluentPut("id", server.newId()).fluentPut("userId", user.getIntValue("id"))
                .fluentPut("type", type).fluentPut("inquiryText", text).fluentPut("unReadCount", 0)
                .fluentPut("createdate", now).fluentPut("lastupdate", now);
        server.data.getJSONArray("inquiries").add(inquiry);
        message(server, inquiry, 0, text, null);
        if (!call.parts.isEmpty()) images(server, inquiry, call);
        return inquiry;
    }

    /** The uploaded images as one image message (URLs and sizes comma-separated). */
    private static JSONObject images(StubServer server, JSONObject inquiry, StubServer.Call call) throws IOException {
        String[] kept = keep(server, call);
        return message(server, inquiry, 1, kept[0], kept[1]);
    }

    /** Keeps the uploaded images: their URLs and sizes ("WxH"), each comma-separated. */
    static String[] keep(StubServer server, StubServer.Call call) throws IOException {
        List<String> urls = new ArrayList<>();
        List<String> sizes = new ArrayList<>();
        for (StubServer.Part part : call.parts.values()) {
            urls.add(server.keep(part));
            sizes.add(String.valueOf(size(part.bytes)));
        }
        return new String[]{String.join(",", urls), String.join(",", sizes)};
    }

    private static JSONObject message(StubServer server, JSONObject inquiry, int type, String text, String imageSize) {
        String now = now();
        JSONObject message = new JSONObject(true).fluentPut("id", server.newId()).fluentPut("inquiryId", inquiry.get("id"))
                .fluentPut("msgType", type).fluentPut("msg", text).fluentPut("imageSize", imageSize)
                .fluentPut("sendStatus", 0).fluentPut("createdate", now).fluentPut("lastupdate", now);
        server.data.getJSONArray("inquiryMessages").add(message);
        return message;
    }
}
