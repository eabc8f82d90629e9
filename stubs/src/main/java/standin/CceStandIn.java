/**
 * Stand-in for the CCE CRM: members looked up by phone, the request signed as the calling code signs it
 * (upper-case md5 of "CCE_WTK_Search" + phone + timestamp). Seed: members.json = [member], found by Mobile.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
    protected String answer(Request request) {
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
}
