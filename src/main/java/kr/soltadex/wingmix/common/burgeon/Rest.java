/*
 * Builds and signs Burgeon ERP requests. The public methods only shape the params and pick a
 * command name. call wraps them in a one-element transactions array, signs the form with the app
 * key, a millisecond timestamp and the hashed secret, and posts it through the shared HttpClient.
 * defaultSystem is static and set by Spring, so setDefaultSystem must have run before any call
 * passes a null system.
 */
package kr.soltadex.wingmix.common.burgeon;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import kr.soltadex.wingmix.common.burgeon.requestparam.BurgeonEntity;
import kr.soltadex.wingmix.network.HttpClient;
import kr.soltadex.wingmix.utils.MD5Util;
import kr.soltadex.wingmix.utils.TimeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Burgeon ERP REST calls. Each sends one transaction and returns the reply text (a JSON array), or
 * null when the call fails. A null BurgeonEntity means the default system from configuration.
 */
@Component("rest")
public class Rest {
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final HttpClient HTTP = new HttpClient();

    /** Set when the bean starts, so instances made with new Rest() use it too. */
    private static BurgeonEntity defaultSystem;

    /**
     * Spring calls this once at startup with the three properties. None of them has a default, so
     * a missing property stops startup.
     */
    @Autowired
    public void setDefaultSystem(@Value("${burgeon-api-url}") String url,
                                 @Value("${burgeon-sipappkey}") String sipAppkey,
                                 @Value("${burgeon-appsecret}") String appSecret) {
        defaultSystem = new BurgeonEntity(url, sipAppkey, appSecret);
    }

    public String query(BurgeonEntity system, JSONObject query) {
        return call(system, "Query", query);
    }

    /**
     * Add and modify send a copy with table added. The caller's object is left untouched, and any
     * table key already in it is replaced.
     */
    public String Add(String table, BurgeonEntity system, JSONObject object) {
        return call(system, "ObjectCreate", withTable(table, object));
    }

    /** The row is the one named by object's ID. */
    public String modify(String table, BurgeonEntity system, JSONObject object) {
        return call(system, "ObjectModify", withTable(table, object));
    }

    /**
     * No table key is added here; masterobj and detailobjs are sent as given.
     */
    public String processOrder(BurgeonEntity system, JSONObject masterobj, JSONObject detailobjs) {
        JSONObject params = new JSONObject();
        params.put("masterobj", masterobj);
        params.put("detailobjs", detailobjs);
        return call(system, "ProcessOrder", params);
    }

    public String submitObject(BurgeonEntity system, JSONObject object) {
        return call(system, "ObjectSubmit", object);
    }

    /**
     * putAll makes a shallow copy, so nested objects are still shared with the caller's object.
     */
    private static JSONObject withTable(String table, JSONObject object) {
        JSONObject params = new JSONObject();
        params.putAll(object);
        params.put("table", table);
        return params;
    }

    private static String call(BurgeonEntity system, String command, JSONObject params) {
        BurgeonEntity target = system == null ? defaultSystem : system;
        String timestamp = TimeUtils.getTime(System.currentTimeMillis(), TIMESTAMP_FORMAT);
        // The true flag makes the object keep insertion order, so the transaction serializes as
        // id, command, params.
        JSONObject transaction = new JSONObject(true);
        // The id is fixed at 1 because each request holds exactly one transaction.
        transaction.put("id", 1);
        transaction.put("command", command);
        transaction.put("params", params);
        JSONArray transactions = new JSONArray();
        transactions.add(transaction);
        Map<String, String> form = new LinkedHashMap<>();
        form.put("sip_appkey", target.getSip_appkey());
        form.put("sip_timestamp", timestamp);
        // For app key K and timestamp T, the sign is MD5(K + T + MD5(secret)). T is the same
        // string sent as sip_timestamp, so both must come from the one variable.
        form.put("sip_sign", MD5Util.getMD5Str32(target.getSip_appkey() + timestamp + MD5Util.getMD5Str32(target.getAppSecret())));
        form.put("transactions", transactions.toJSONString());
        // No extra headers are sent. The result is the body on a 2xx reply, otherwise null.
        return HTTP.executePost(target.getUrl(), null, form);
    }
}
