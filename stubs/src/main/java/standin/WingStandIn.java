/**
 * Stand-in for Burgeon Wing (the online-order system): form POSTs naming a `method`. It keeps online orders
 * (seeded from stubs/data/wing/orders.json, keyed by SOURCECODE) and the returns added to them.
 * TradeFinished ships an order (status 5, a logistics number), OrderStatus.Get and increment.get read them
 * (`Rows`), ReturnOrder.Add keeps a return. An order it does not hold is refused with HTTP 500.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the seeded orders in memory, keyed by source code, and answers each form POST by its
 * method field. The answer method is synchronized because requests share the order map and the
 * return list. An order it does not hold, or an unknown method, throws, and the base class turns
 * that into status 500.
 */
public class WingStandIn extends StandInSystem {
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    public final List<JSONObject> returns = new ArrayList<>();

    public WingStandIn(File data) throws Exception {
        JSONArray seeded = (JSONArray) seed(data, "orders.json");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            orders.put(seeded.getJSONObject(i).getString("SOURCECODE"), seeded.getJSONObject(i));
        }
    }

    @Override
    protected synchronized String answer(Request request) {
        Map<String, String> p = request.params;
        String method = String.valueOf(p.get("method"));
        JSONObject reply = new JSONObject(true);
        reply.put("Code", 0);
        JSONArray rows = new JSONArray();
        switch (method) {
            case "Burgeon.Wing.OnlineOrders.TradeFinished": {
                JSONObject order = held(p.get("sourceCode"));
                order.put("ORDERSTATUS", "5");
                order.put("LOGISTICSNUMBER", "WL" + order.getString("ID"));
                rows.add(order);
                break;
            }
            case "Burgeon.Wing.OnlineOrders.OrderStatus.Get": {
                JSONObject order = orders.get(p.get("sourceCode"));
                if (order != null) {
                    JSONObject row = new JSONObject(true);
                    row.put("SourceCode", order.getString("SOURCECODE"));
                    row.put("OrderStatus", order.getString("ORDERSTATUS"));
                    rows.add(row);
                }
                break;
            }
            case "Burgeon.Wing.OnlineOrders.increment.get":
                for (JSONObject order : orders.values()) {
                    if ((p.get("sourceCode") == null || p.get("sourceCode").equals(order.getString("SOURCECODE")))
                            && (p.get("orderstatus") == null || p.get("orderstatus").equals(order.getString("ORDERSTATUS")))) {
                        JSONObject row = new JSONObject(true);
                        for (String field : p.getOrDefault("fields", "ID").split(",")) {
                            row.put(field, order.get(field.trim().toUpperCase()));
                        }
                        rows.add(row);
                    }
                }
                break;
            case "Burgeon.Wing.ReturnOrder.Add": {
                JSONObject ret = JSONObject.parseObject(p.get("AddParams"));
                held(ret.getString("sourceCode"));
                ret.put("ID", returns.size() + 1);
                returns.add(ret);
                reply.put("ID", ret.get("ID"));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        reply.put("Rows", rows);
        return reply.toJSONString();
    }

    private JSONObject held(String sourceCode) {
        JSONObject order = orders.get(sourceCode);
        if (order == null) {
            throw new IllegalArgumentException("no online order " + sourceCode);
        }
        return order;
    }
}
