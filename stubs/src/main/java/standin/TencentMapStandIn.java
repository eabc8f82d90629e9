/**
 * Stand-in for the Tencent map web-service API: geocoder (address to location, from its own address table)
 * and distance matrix (straight-line metres). Seed: map.json = {key, addresses: {address: "lat,lng"}}.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.math.BigDecimal;

/**
 * Checks the key parameter against the seeded key, then answers geocoder lookups from the seeded
 * address table and distance requests with great-circle metres on a sphere of radius 6,371 km.
 */
public class TencentMapStandIn extends StandInSystem {
    private final JSONObject map;

    public TencentMapStandIn(File data) throws Exception {
        Object seeded = seed(data, "map.json");
        map = seeded == null ? new JSONObject() : (JSONObject) seeded;
    }

    @Override
    protected String answer(Request request) {
        JSONObject reply = new JSONObject(true);
        if (map.getString("key") == null || !map.getString("key").equals(request.params.get("key"))) {
            return status(reply, 311, "key格式错误");
        }
        // Only addresses listed in the seed resolve here, whereas the real geocoder resolves
        // addresses in general.
        if (request.path.endsWith("ws/geocoder/v1/")) {
            JSONObject addresses = map.getJSONObject("addresses");
            String at = addresses == null ? null : addresses.getString(request.params.get("address"));
            if (at == null) {
                return status(reply, 347, "查询无结果");
            }
            reply.put("result", new JSONObject().fluentPut("location", point(at)));
            return status(reply, 0, "query ok");
        }
        // The real distance service measures along a route and reports travel time, but here the
        // distance is a straight line and the duration is always 0.
        if (request.path.endsWith("ws/distance/v1/")) {
            JSONObject from = point(request.params.get("from"));
            JSONArray elements = new JSONArray();
            for (String to : request.params.get("to").split(";")) {
                JSONObject target = point(to);
                elements.add(new JSONObject(true).fluentPut("from", from).fluentPut("to", target)
                        .fluentPut("distance", metres(from, target)).fluentPut("duration", 0));
            }
            reply.put("result", new JSONObject().fluentPut("elements", elements));
            return status(reply, 0, "query ok");
        }
        return null;
    }

    private static String status(JSONObject reply, int status, String message) {
        reply.put("status", status);
        reply.put("message", message);
        return reply.toJSONString();
    }

    /** "lat,lng" as {lat, lng}, the numbers written as given. */
    private static JSONObject point(String latLng) {
        String[] parts = latLng.split(",");
        return new JSONObject(true).fluentPut("lat", new BigDecimal(parts[0].trim())).fluentPut("lng", new BigDecimal(parts[1].trim()));
    }

    private static long metres(JSONObject from, JSONObject to) {
        double lat1 = Math.toRadians(from.getDoubleValue("lat"));
        double lat2 = Math.toRadians(to.getDoubleValue("lat"));
        double dLng = Math.toRadians(to.getDoubleValue("lng") - from.getDoubleValue("lng"));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }
}
