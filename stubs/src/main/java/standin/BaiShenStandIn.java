/**
 * Stand-in for BaiShen E3 (the order management system). Form POSTs of key, requestTime, sign, serviceType,
 * data, version at e3/api (v1) and e3/api/v2. The sign is md5 of
 * "key=K&requestTime=T&secret=S&version=V&serviceType=X&data=D", checked against the corps it knows
 * (stubs/data/baishen/corps.json: key, secret, sd_code). It keeps orders (seeded from orders.json, keyed by
 * its own order sn; deal_code is the mall order number) and returns. Replies
 * {"status":"api-success"|"api-failure","message":..,"data":"<json text>"}.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.util.DigestUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaiShenStandIn extends StandInSystem {
    private static final List<String> V2 = Arrays.asList("order.cancel.delivery", "order.return.add");
    private final Map<String, JSONObject> corps = new LinkedHashMap<>();
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    public final Map<String, JSONObject> returns = new LinkedHashMap<>();

    public BaiShenStandIn(File data) throws Exception {
        for (Object corp : list(seed(data, "corps.json"))) {
            corps.put(((JSONObject) corp).getString("key"), (JSONObject) corp);
        }
        for (Object order : list(seed(data, "orders.json"))) {
            orders.put(((JSONObject) order).getString("order_sn"), (JSONObject) order);
        }
    }

    private static JSONArray list(Object seeded) {
        return seeded == null ? new JSONArray() : (JSONArray) seeded;
    }

    @Override
    protected synchronized String answer(Request request) {
        if (!request.path.matches("e3/api(/v2)?")) {
            return null;
        }
        Map<String, String> p = request.params;
        String type = p.get("serviceType");
        JSONObject corp = corps.get(p.get("key"));
        String signed = "key=" + p.get("key") + "&requestTime=" + p.get("requestTime") + "&secret="
                + (corp == null ? null : corp.getString("secret")) + "&version=" + p.get("version")
                + "&serviceType=" + type + "&data=" + p.get("data");
        if (corp == null || !DigestUtils.md5DigestAsHex(signed.getBytes(StandardCharsets.UTF_8)).equals(p.get("sign"))) {
            return failure("签名错误");
        }
        if (V2.contains(type) != request.path.endsWith("v2")) {
            return failure("接口不存在: " + type);
        }
        JSONObject data = JSONObject.parseObject(p.get("data"));
        JSONObject result = new JSONObject(true);
        switch (type) {
            case "order.detail.add": {
                JSONArray success = new JSONArray();
                for (Object item : data.getJSONArray("data")) {
                    JSONObject order = (JSONObject) item;
                    if (!corp.getString("sd_code").equals(order.getString("sd_code"))) {
                        return failure("商店代码不存在: " + order.getString("sd_code"));
                    }
                    if (byDealCode(order.getString("order_sn")) != null) {
                        return failure("订单已存在: " + order.getString("order_sn"));
                    }
                    order.put("deal_code", order.remove("order_sn"));
                    order.put("order_sn", "E3" + corp.getString("sd_code") + "-" + (orders.size() + 1));
                    orders.put(order.getString("order_sn"), order);
                    success.add(order.getString("order_sn"));
                }
                result.put("success", success);
                break;
            }
            case "order.cancel.delivery": {
                JSONObject order = byDealCode(data.getString("deal_code"));
                if (order == null) {
                    return failure("订单不存在");
                }
                if (order.getIntValue("shipping_status") == 1) {
                    return failure("不允许取消订单，E3存在单据已发货但尚未回写");
                }
                order.put("delivery_cancelled", 1);
                break;
            }
            case "order.zwx": {
                JSONObject order = data.containsKey("order_sn") ? orders.get(data.getString("order_sn")) : byDealCode(data.getString("deal_code"));
                if (order == null) {
                    return failure("订单不存在");
                }
                order.put("order_status", 3);
                break;
            }
            case "order.handup": {
                JSONObject order = orders.get(data.getString("orderCode"));
                if (order == null) {
                    return failure("订单不存在");
                }
                order.put("is_handup", 1);
                break;
            }
            case "order.return.add": {
                JSONObject record = data.getJSONObject("sell_return_record");
                if (!orders.containsKey(record.getString("order_sn"))) {
                    return failure("原订单不存在: " + record.getString("order_sn"));
                }
                record.put("return_sn", "R" + record.getString("order_sn") + "-" + (returns.size() + 1));
                returns.put(record.getString("return_sn"), record);
                result.put("return_sn", record.getString("return_sn"));
                break;
            }
            default:
                return failure("接口不存在: " + type);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("status", "api-success");
        reply.put("message", "成功");
        reply.put("data", result.toJSONString());
        return reply.toJSONString();
    }

    private JSONObject byDealCode(String dealCode) {
        for (JSONObject order : orders.values()) {
            if (order.getString("deal_code").equals(dealCode)) {
                return order;
            }
        }
        return null;
    }

    private static String failure(String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", "api-failure");
        reply.put("message", message);
        return reply.toJSONString();
    }
}
