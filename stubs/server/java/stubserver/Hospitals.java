/* Part of the stand-in server (see StubServer): a city's areas and the hospital search; the cities (seed "City") are
 * a dictionary table that Profile's request 200 serves, and the hospitals are the ones Inquiry's request 152 lists. */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Hospitals {

    private static final int HOSPITAL_PAGE = 5;

    private Hospitals() {
    }

    static void register(StubServer server) {
        // 151: k0 city id, k1 the newest lastupdate the app keeps of that city's areas -> its areas changed since
        server.on(151, call -> {
            List<Object> areas = new ArrayList<>();
            for (Object area : server.data.getJSONArray("areas")) {
                JSONObject row = (JSONObject) area;
                if (row.getIntValue("cityId") == call.getInt(0) && row.getString("lastupdate").compareTo(call.get(1)) > 0) {
                    areas.add(row);
                }
            }
            return areas;
        });
        // 12: k0 token, k1 the user's longitude, k2 latitude, k3 city id, k4 area id (-1 all), k6 level (-1 all;
        // 3 takes 3 and 30-33), k7 keyword (parts split by "%", in that order in the name), k8 designated only
        // when 1, k9 page -> that page of the matching hospitals, nearest first
        server.on(12, call -> {
            call.user(0);
            double lng = Double.parseDouble(call.get(1));
            double lat = Double.parseDouble(call.get(2));
            int area = call.getInt(4);
            int level = call.getInt(6);
            List<JSONObject> found = new ArrayList<>();
            for (Object hospital : server.data.getJSONArray("hospitals")) {
                JSONObject row = (JSONObject) hospital;
                int grade = row.getIntValue("grade");
                if (row.getIntValue("cityId") == call.getInt(3) && (area == -1 || row.getIntValue("areaId") == area)
                        && (level == -1 || grade == level || grade / 10 == level)
                        && (call.getInt(8) != 1 || row.getIntValue("isDesignated") == 1)
                        && matches(row.getString("name"), call.get(7))) {
                    found.add(row);
                }
            }
            found.sort(Comparator.comparingDouble(row -> distance(lat, lng, row.getDoubleValue("lat"), row.getDoubleValue("lng"))));
            return page(found, call.getInt(9), HOSPITAL_PAGE);
        });
    }

    private static List<?> page(List<?> rows, int page, int size) {
        return rows.subList(Math.min(rows.size(), page * size), Math.min(rows.size(), (page + 1) * size));
    }

    /** Whether the name holds the keyword's "%"-separated parts in their order. */
    private static boolean matches(String name, String keyword) {
        int from = 0;
        for (String part : keyword.split("%")) {
            if (part.isEmpty()) continue;
            int at = name.indexOf(part, from);
            if (at < 0) return false;
            from = at + part.length();
        }
        return true;
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
