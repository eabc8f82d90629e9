/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.common.util;

import com.alibaba.fastjson.JSONObject;
import okhttp3.HttpUrl;
import okhttp3.Request;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Map web-service calls (geocoder, distance). The bean copies its configuration into static fields at
 * start, so instances made with new TecentMapUtils() use it too.
 */
@Component
public class TecentMapUtils {
    private static String apiUrl;
    private static String key;

    @Autowired
    public void setConfig(@Value("${tencent-map-api-url}") String url, @Value("${tencent-map-key}") String mapKey) {
        apiUrl = url;
        key = mapKey;
    }

    /** Geocodes address to "lat,lng"; null when nothing is found or the call fails. */
    public String getAddress(String address) {
        JSONObject reply = get("/ws/geocoder/v1/", "address", address);
        if (reply == null || reply.getIntValue("status") != 0) {
            return null;
        }
        JSONObject location = reply.getJSONObject("result").getJSONObject("location");
        return location.getString("lat") + "," + location.getString("lng");
    }

    /**
     * Distances from "lat,lng" to each of "lat,lng;lat,lng...": the service's reply, whose
     * result.elements[] carry from, to ({lat, lng}) and distance; null when the call fails.
     */
    public JSONObject getDistance(String from, String to) {
        return get("/ws/distance/v1/", "mode", "walking", "from", from, "to", to);
    }

    private static JSONObject get(String path, String... query) {
        HttpUrl.Builder url = HttpUrl.parse(apiUrl + path).newBuilder();
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        url.addQueryParameter("key", key);
        String body = HttpClientUtils.call(new Request.Builder().url(url.build()).build());
        return body == null ? null : JSONObject.parseObject(body);
    }
}
