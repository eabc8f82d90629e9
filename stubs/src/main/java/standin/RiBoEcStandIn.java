/**
 * Stand-in for the RiBo EC system: keeps each bill posted to order/save/, exchange/save/, refund/save/ and
 * product/singlesave under its platform id (seeded from stubs/data/ribo-ec/&lt;order|exchange|refund|product&gt;.json)
 * and answers {"status":true,...}; a bill without its id, or an exchange/refund of an order it does not hold,
 * gets {"status":false,"message":...}.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RiBoEcStandIn extends StandInSystem {
    /** Path below the prefix -> the key that names its bill. */
    private static final Map<String, String> IDS = new LinkedHashMap<>();

    static {
        IDS.put("order/save/", "BillPlatformId");
        IDS.put("exchange/save/", "ExchangePlatformId");
        IDS.put("refund/save/", "RefundPlatformId");
        IDS.put("product/singlesave", "ItemId");
    }

    /** Bills held per path, by platform id. */
    public final Map<String, Map<String, JSONObject>> bills = new HashMap<>();

    public RiBoEcStandIn(File data) throws Exception {
        for (Map.Entry<String, String> path : IDS.entrySet()) {
            Map<String, JSONObject> held = new LinkedHashMap<>();
            JSONArray seeded = (JSONArray) seed(data, path.getKey().replaceAll("/.*", "") + ".json");
            for (int i = 0; seeded != null && i < seeded.size(); i++) {
                held.put(seeded.getJSONObject(i).getString(path.getValue()), seeded.getJSONObject(i));
            }
            bills.put(path.getKey(), held);
        }
    }

    @Override
    protected synchronized String answer(Request request) {
        String key = IDS.get(request.path);
        if (key == null || !"POST".equals(request.method)) {
            return null;
        }
        JSONObject bill = JSON.parseObject(request.body);
        String id = bill.getString(key);
        JSONObject reply = new JSONObject();
        if (id == null || id.isEmpty()) {
            return reply.fluentPut("status", false).fluentPut("message", key + " 不能为空").toJSONString();
        }
        if (bill.containsKey("PlatformTId") && !bills.get("order/save/").containsKey(bill.getString("PlatformTId"))) {
            return reply.fluentPut("status", false).fluentPut("message", "原单不存在: " + bill.getString("PlatformTId")).toJSONString();
        }
        boolean known = bills.get(request.path).put(id, bill) != null;
        return reply.fluentPut("status", true).fluentPut("message", known ? "更新成功" : "新增成功").fluentPut(key, id).toJSONString();
    }
}
