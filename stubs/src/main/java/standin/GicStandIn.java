/**
 * Stand-in for the GIC CRM. GET user/getToken.json?appKey&appSecret gives a token for the enterprise of that
 * app (stubs/data/gic/apps.json: appKey, appSecret, signal); every other call is a form POST carrying the
 * token and the enterprise's entMicroSignal. It keeps members per enterprise (seeded from members.json:
 * signal, cardNum, name, mobile, points) and points pre-deductions (freeze, then confirm or cancel). Replies
 * {"<method>_response":{"result":"1"|"0","cause":..,"memberInfo":{..}}}.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GicStandIn extends StandInSystem {
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    public final List<JSONObject> members = new ArrayList<>();
    public final Map<String, JSONObject> preDeductions = new LinkedHashMap<>();

    public GicStandIn(File data) throws Exception {
        JSONArray seeded = (JSONArray) seed(data, "apps.json");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            apps.put(seeded.getJSONObject(i).getString("appKey"), seeded.getJSONObject(i));
        }
        seeded = (JSONArray) seed(data, "members.json");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            members.add(seeded.getJSONObject(i));
        }
    }

    @Override
    protected synchronized String answer(Request request) {
        Map<String, String> p = request.params;
        if (request.path.equals("user/getToken.json")) {
            JSONObject app = apps.get(p.get("appKey"));
            JSONObject body = new JSONObject();
            if (app == null || !app.getString("appSecret").equals(p.get("appSecret"))) {
                body.put("result", "0");
                body.put("cause", "appKey或appSecret错误");
            } else {
                String token = "tk" + (tokens.size() + 1);
                tokens.put(token, app.getString("signal"));
                body.put("token", token);
            }
            return wrap("getToken", body);
        }
        if (!request.path.endsWith(".json")) {
            return null;
        }
        String method = request.path.substring(0, request.path.length() - 5);
        String signal = tokens.get(p.get("token"));
        if (signal == null || !signal.equals(p.get("entMicroSignal"))) {
            return fail(method, "token无效");
        }
        JSONObject member;
        JSONObject body = new JSONObject(true);
        switch (method) {
            case "addPosMemberWithCreateCard":
                if (find(signal, "mobile", p.get("mobile")) != null) {
                    return fail(method, "会员已存在");
                }
                member = new JSONObject(true);
                member.putAll(p);
                member.remove("token");
                member.remove("entMicroSignal");
                member.put("signal", signal);
                member.put("cardNum", signal + "-" + (members.size() + 1));
                member.put("points", 0);
                members.add(member);
                break;
            case "memberInfoQuery":
                member = find(signal, "mobile", p.get("mobile"));
                break;
            case "updateMemberInfo":
                member = find(signal, "cardNum", p.get("cardNum"));
                for (String key : new String[]{"name", "sex", "mobile", "birthday"}) {
                    if (member != null && p.containsKey(key)) {
                        member.put(key, p.get(key));
                    }
                }
                break;
            case "memberIntegralPreDeduction": {
                member = find(signal, "cardNum", p.get("memberCardNo"));
                if (member == null) {
                    return fail(method, "会员不存在");
                }
                int points = Integer.parseInt(p.get("integralVal"));
                if (points <= 0 || points > member.getIntValue("points") - member.getIntValue("frozenPoints")) {
                    return fail(method, "积分不足");
                }
                JSONObject freeze = new JSONObject(true);
                freeze.putAll(p);
                freeze.put("status", "frozen");
                String id = "PD" + (preDeductions.size() + 1);
                preDeductions.put(id, freeze);
                member.put("frozenPoints", member.getIntValue("frozenPoints") + points);
                body.put("data", id);
                break;
            }
            case "confirmPreDeduction":
            case "cancelPreDeduction": {
                member = find(signal, "cardNum", p.get("memberCardNo"));
                JSONObject freeze = preDeductions.get(p.get("preDeductionId"));
                if (member == null || freeze == null || !"frozen".equals(freeze.getString("status"))
                        || !member.getString("cardNum").equals(freeze.getString("memberCardNo"))) {
                    return fail(method, member == null ? "会员不存在" : "冻结记录不存在");
                }
                int points = freeze.getIntValue("integralVal");
                member.put("frozenPoints", member.getIntValue("frozenPoints") - points);
                boolean confirm = method.startsWith("confirm");
                if (confirm) {
                    member.put("points", member.getIntValue("points") - points);
                }
                freeze.put("status", confirm ? "confirmed" : "cancelled");
                break;
            }
            default:
                return null;
        }
        if (member == null) {
            return fail(method, "会员不存在");
        }
        body.put("result", "1");
        body.put("cause", "成功");
        body.put("memberInfo", member);
        return wrap(method, body);
    }

    private JSONObject find(String signal, String key, String value) {
        for (JSONObject member : members) {
            if (signal.equals(member.getString("signal")) && value != null && value.equals(member.getString(key))) {
                return member;
            }
        }
        return null;
    }

    private static String fail(String method, String cause) {
        JSONObject body = new JSONObject(true);
        body.put("result", "0");
        body.put("cause", cause);
        return wrap(method, body);
    }

    private static String wrap(String method, JSONObject body) {
        JSONObject reply = new JSONObject();
        reply.put(method + "_response", body);
        return reply.toJSONString();
    }
}
