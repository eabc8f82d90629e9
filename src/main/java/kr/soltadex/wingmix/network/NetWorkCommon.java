package kr.soltadex.wingmix.network;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * Calls to the online-order system (wing.url).
 */
public class NetWorkCommon {
    private static final HttpClient HTTP = new HttpClient();

    /** Form POST of method plus each entry of param; the reply text, or null when the call fails. */
    public static String wingNet(JSONObject param, String method, String url) {
        Map<String, Object> form = new LinkedHashMap<>(param);
        form.put("method", method);
        return HTTP.executePost(url, null, form);
    }
}
