/**
 * Stand-in for the PVH product API (ck and tommy brands). Checks the x-auth-token the caller signs
 * (md5 of method path + timestamp + secret) and serves the brand's catalogue from catalogue.json:
 * navigation tree, product detail by item code, product list by navigation id.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.util.DigestUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class PvhStandIn extends StandInSystem {
    static final String NAV = "/api/ssi/v100/product/nav/get";
    static final String DETAIL = "/api/ssi/v100/product/detail/get";
    static final String LIST = "/api/ssi/v100/product/list/search";

    private final JSONObject catalogue;

    public PvhStandIn(File data) throws Exception {
        Object seed = seed(data, "catalogue.json");
        catalogue = seed == null ? new JSONObject() : (JSONObject) seed;
    }

    @Override
    protected String answer(Request request) throws Exception {
        String method = "/" + request.path;
        if (!NAV.equals(method) && !DETAIL.equals(method) && !LIST.equals(method)) {
            return null;
        }
        String token = DigestUtils.md5DigestAsHex((method + request.headers.getFirst("timestamp")
                + catalogue.getString("secret")).getBytes(StandardCharsets.UTF_8));
        if (!token.equals(request.headers.getFirst("x-auth-token"))) {
            return reply("40100000", "x-auth-token invalid", null);
        }
        JSONObject param = JSON.parseObject(request.body);
        if (NAV.equals(method)) {
            return reply("40004700", "success", catalogue.getJSONArray("navigation"));
        }
        if (DETAIL.equals(method)) {
            JSONObject product = catalogue.getJSONObject("products").getJSONObject(param.getString("itemCode"));
            return product == null ? reply("40402200", "no product " + param.getString("itemCode"), null)
                    : reply("40002200", "success", product);
        }
        String navigationId = param.getString("navigationId");
        if (navigationId == null || !hasNode(catalogue.getJSONArray("navigation"), navigationId)) {
            return reply("40402100", "no navigation " + navigationId, null);
        }
        JSONArray list = new JSONArray();
        JSONArray codes = catalogue.getJSONObject("listing").getJSONArray(navigationId);
        for (int i = 0; codes != null && i < codes.size(); i++) {
            JSONObject product = catalogue.getJSONObject("products").getJSONObject(codes.getString(i));
            JSONObject item = new JSONObject();
            item.put("code", codes.getString(i));
            item.put("subTitle", product.getJSONObject("productBaseInfoVO").getString("subTitle"));
            list.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("productForListVOList", list);
        data.put("total", list.size());
        return reply("40002100", "success", data);
    }

    private static boolean hasNode(JSONArray nodes, String id) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (id.equals(node.getString("id")) || hasNode(node.getJSONArray("children"), id)) {
                return true;
            }
        }
        return false;
    }

    private static String reply(String statusCode, String message, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("statusCode", statusCode);
        reply.put("message", message);
        reply.put("data", data);
        return reply.toJSONString();
    }
}
