/**
 * Stand-in for the CCE CRM: members looked up by phone, the request signed as the calling code signs it
 * (upper-case md5 of "CCE_WTK_Search" + phone + timestamp), and members registered (AddNewUserFoWTK: signed with
 * the upper-case md5 of MemberData's JSON text; a Mobile it holds is refused; a new member gets a new CardNo).
 * Seed: members.json = [member], found by Mobile.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import org.springframework.util.DigestUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class CceStandIn extends StandInSystem {
    private final JSONArray members;

    public CceStandIn(File data) throws Exception {
        Object seeded = seed(data, "members.json");
        members = seeded == null ? new JSONArray() : (JSONArray) seeded;
    }

    /** The members, live. */
    public JSONArray members() {
        return members;
    }

    @Override
    protected synchronized String answer(Request request) {
        if ("POST".equals(request.method) && request.path.endsWith("api/ApiHandler/AddNewUserFoWTK")) {
            return register(JSON.parseObject(request.body, Feature.OrderedField));
        }
        if (!"POST".equals(request.method) || !request.path.endsWith("api/ApiHandler/GetCrmUserByPhoneForWTK")) {
            return null;
        }
        JSONObject body = JSON.parseObject(request.body);
        String phone = body.getString("Phone");
        String sign = DigestUtils.md5DigestAsHex(("CCE_WTK_Search" + phone + body.getString("Timestamp"))
                .getBytes(StandardCharsets.UTF_8)).toUpperCase();
        JSONObject reply = new JSONObject(true);
        if (!sign.equals(body.getString("Signature"))) {
            return reply.fluentPut("ErrCode", "1001").fluentPut("ErrMsg", "签名错误").toJSONString();
        }
        JSONArray found = new JSONArray();
        for (Object member : members) {
            if (phone != null && phone.equals(((JSONObject) member).getString("Mobile"))) {
                found.add(member);
            }
        }
        return reply.fluentPut("ErrCode", "0").fluentPut("ErrMsg", found.isEmpty() ? "未找到会员" : "查询成功")
                .fluentPut("Data", found).fluentPut("TotalCount", found.size()).toJSONString();
    }

    private String register(JSONObject body) {
        JSONObject member = body.getJSONObject("MemberData");
        JSONObject reply = new JSONObject(true);
        if (member == null || !DigestUtils.md5DigestAsHex(member.toJSONString().getBytes(StandardCharsets.UTF_8))
                .toUpperCase().equals(body.getString("Signature"))) {
            return reply.fluentPut("ErrCode", "1001").fluentPut("ErrMsg", "签名错误").toJSONString();
        }
        for (Object held : members) {
            if (member.getString("Mobile").equals(((JSONObject) held).getString("Mobile"))) {
                return reply.fluentPut("ErrCode", "1002").fluentPut("ErrMsg", "手机号已注册").toJSONString();
            }
        }
        JSONObject kept = new JSONObject(true);
        kept.put("CardNo", String.format("CK%07d", 3001 + members.size()));
        kept.putAll(member);
        kept.remove("TimeStamp");
        kept.put("Union_Id", body.get("Union_Id"));
        kept.put("nick_name", body.get("nick_name"));
        members.add(kept);
        return reply.fluentPut("ErrCode", "0").fluentPut("ErrMsg", "注册成功")
                .fluentPut("Data", new JSONObject().fluentPut("CardNo", kept.get("CardNo"))).toJSONString();
    }
}
