/*
 * Part of the stand-in server (see StubServer): the logged-in user's persons (kept in the user's "patients") and
 * bank cards ("cards", by userId), with the dictionaries their forms pick from: relationships, occupations and
 * banks; request 200 serves every dictionary table by its seed key (also Hospitals' cities).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

final class Profile {

    private Profile() {
    }

    static void register(StubServer server) {
        // 6: k0 token, k1 "1" -> the user's persons
        server.on(6, call -> call.user(0).getJSONArray("patients"));
        // 8: k0 token, k1 person id, k2.. fields, parts "idcardf"/"idcardb" -> the person as saved
        server.on(8, call -> {
            JSONObject person = find(call.user(0).getJSONArray("patients"), call.getInt(1));
            if (person == null) throw new StubServer.Failure(8, "人员不存在");
            return fill(server, person, call);
        });
        // 9: as 8 without k1 -> the new person
        server.on(9, call -> {
            JSONObject person = new JSONObject(true);
            person.put("id", server.newId());
            person.put("isdefault", 0);
            call.user(0).getJSONArray("patients").add(person);
            return fill(server, person, call);
        });
        // 53: k0 token, k1 person id
        server.on(53, call -> {
            JSONArray persons = call.user(0).getJSONArray("patients");
            if (!persons.remove(find(persons, call.getInt(1)))) throw new StubServer.Failure(53, "人员不存在");
            return "";
        });
        // 150: k0 the newest update time the app has -> the whole occupation tree when anything is newer, else none
        server.on(150, call -> newer(server.data.getJSONArray("occupations"), call.get(0))
                ? server.data.getJSONArray("occupations") : new JSONArray());
        // 200: k0 table (its seed key: "Relationship" here, "City" in hospital.json), k1 page, k2 the newest update
        // time the app has -> the table's rows updated since
        server.on(200, call -> {
            JSONArray rows = new JSONArray();
            for (Object row : server.data.getJSONArray(call.get(0))) {
                if (((JSONObject) row).getString("lastupdate").compareTo(call.get(2)) > 0) rows.add(row);
            }
            return rows;
        });
        // 17: k0 token -> the user's bank cards
        server.on(17, call -> {
            JSONArray cards = new JSONArray();
            for (Object card : server.data.getJSONArray("cards")) {
                if (((JSONObject) card).getIntValue("userId") == call.user(0).getIntValue("id")) cards.add(card);
            }
            return PolicyClaims.withHost(server, cards);
        });
        // 30: k0 token, k1 card id
        server.on(30, call -> {
            JSONObject card = card(server, call);
            server.data.getJSONArray("cards").remove(card);
            return null;
        });
        // 31: k0 token, k1 card id (an update) or none (an add), k2 holder, k3 number, k4 branch, k5 bank id,
        // part "bankcardf" (a photo, or "DEL") -> the card as saved
        server.on(31, call -> {
            JSONObject card;
            if (call.get(1).isEmpty()) {
                card = new JSONObject(true);
                card.put("id", server.newId());
                card.put("userId", call.user(0).getIntValue("id"));
                server.data.getJSONArray("cards").add(card);
            } else {
                card = card(server, call);
            }
            card.put("userName", call.get(2));
            card.put("bankNumber", call.get(3));
            card.put("outlets", call.get(4));
            card.put("bank", find(server.data.getJSONArray("banks"), call.getInt(5)));
            photo(server, call, "bankcardf", card, "url");
            return card;
        });
        // 154: the banks
        server.on(154, call -> server.data.getJSONArray("banks"));
    }

    private static JSONObject fill(StubServer server, JSONObject person, StubServer.Call call) throws IOException {
        person.put("name", call.get(2));
        person.put("idcard", call.get(3));
        person.put("gender", call.getInt(4));
        person.put("birthday", call.get(5));
        person.put("phone", call.get(6));
        person.put("married", call.getInt(7));
        if (!call.get(8).isEmpty()) person.put("occupation", occupation(server.data.getJSONArray("occupations"), call.getInt(8)));
        if (!call.get(9).isEmpty()) person.put("relationship", find(server.data.getJSONArray("Relationship"), call.getInt(9)));
        person.put("socialSecurityFlag", call.getInt(10));
        photo(server, call, "idcardf", person, "idcardUrlF");
        photo(server, call, "idcardb", person, "idcardUrlB");
        return person;
    }

    /** A photo part is kept and its address stored; one named "DEL" clears it; none leaves it as it is. */
    private static void photo(StubServer server, StubServer.Call call, String part, JSONObject into, String field)
            throws IOException {
        StubServer.Part photo = call.parts.get(part);
        if (photo != null) into.put(field, "DEL".equals(photo.fileName) ? "" : server.keep(photo));
    }

    private static JSONObject card(StubServer server, StubServer.Call call) {
        JSONObject card = find(server.data.getJSONArray("cards"), call.getInt(1));
        if (card == null || card.getIntValue("userId") != call.user(0).getIntValue("id")) {
            throw new StubServer.Failure(30, "银行卡不存在");
        }
        return card;
    }

    private static JSONObject find(JSONArray list, int id) {
        for (Object item : list) {
            if (((JSONObject) item).getIntValue("id") == id) return (JSONObject) item;
        }
        return null;
    }

    private static JSONObject occupation(JSONArray level, int id) {
        for (Object item : level) {
            JSONObject node = (JSONObject) item;
            JSONObject found = node.getIntValue("id") == id ? node : node.containsKey("downLevelOccupations")
                    ? occupation(node.getJSONArray("downLevelOccupations"), id) : null;
            if (found != null) {
                JSONObject picked = new JSONObject(true);
                picked.put("id", found.get("id"));
                picked.put("extId", found.get("extId"));
                picked.put("name", found.get("name"));
                return picked;
            }
        }
        return null;
    }

    private static boolean newer(JSONArray level, String since) {
        for (Object item : level) {
            JSONObject node = (JSONObject) item;
            if (node.getString("lastupdate").compareTo(since) > 0) return true;
            if (node.containsKey("downLevelOccupations") && newer(node.getJSONArray("downLevelOccupations"), since)) return true;
        }
        return false;
    }
}
