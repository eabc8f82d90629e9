/**
 * Stand-in for the platform's other services (coupon, WeChat, UI, data, team, user, product), reached by the
 * agents and Feign clients of kr.soltadex.business.common: a POST of a DataRequest to
 * /platform/&lt;service&gt;/&lt;path&gt; is recorded (service, path, data) and answered SUCCESS when the service
 * serves that path (seed services.json); the coupon service also does its work in the shared MongoDB.
 * A GET lists the recorded calls whose "&lt;service&gt;/&lt;path&gt;" starts with the path asked.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import org.bson.types.ObjectId;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformStandIn extends StandInSystem {
    private final JSONObject services;
    private final String mongoUri;
    private DB db;
    private final List<JSONObject> calls = new CopyOnWriteArrayList<>();

    public PlatformStandIn(File data, String mongoUri) throws Exception {
        services = (JSONObject) seed(data, "services.json");
        this.mongoUri = mongoUri;
    }

    @Override
    protected String answer(Request request) throws Exception {
        if ("GET".equals(request.method)) {
            JSONArray listed = new JSONArray();
            for (JSONObject call : calls) {
                if ((call.getString("service") + call.getString("path")).startsWith(request.path)) {
                    listed.add(call);
                }
            }
            return listed.toJSONString();
        }
        int slash = request.path.indexOf('/');
        String service = slash < 0 ? request.path : request.path.substring(0, slash);
        String path = slash < 0 ? "" : request.path.substring(slash);
        JSONArray paths = services.getJSONArray(service);
        if (paths == null || !paths.contains(path)) {
            return null;
        }
        // Numbers as double (not BigDecimal), so they are stored the way the entities read them.
        JSONObject data = JSON.<JSONObject>parseObject(request.body, JSONObject.class, ParserConfig.getGlobalInstance(),
                JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.mask).getJSONObject("data");
        JSONObject call = new JSONObject(true);
        call.put("service", service);
        call.put("path", path);
        call.put("data", data);
        calls.add(call);
        JSONObject reply = new JSONObject(true);
        reply.put("status", "SUCCESS");
        reply.put("code", "0");
        reply.put("msg", "ok");
        if ("/coupon/addCouponType".equals(path)) {
            reply.put("data", addCouponType(data));
        } else if ("/coupon/batchSendCoupon".equals(path)) {
            reply.put("data", batchSendCoupon(data));
        }
        if (reply.get("data") instanceof String) {
            reply.put("status", "FAILED");
            reply.put("code", "-1");
            reply.put("msg", reply.remove("data"));
        }
        return reply.toJSONString();
    }

    /** Writes the type where CouponType is read; its new coupon_type_id goes back as data.message. */
    private Object addCouponType(JSONObject data) {
        if (data == null || data.getString("corp_code") == null || data.getString("name") == null) {
            return "corp_code and name are required";
        }
        String id = new ObjectId().toHexString();
        BasicDBObject type = new BasicDBObject(data);
        type.append("_id", new ObjectId(id)).append("coupon_type_id", id).append("is_active", "Y").append("created_date", now());
        mongo().getCollection("def_coupon_type").insert(type);
        return new JSONObject().fluentPut("message", id);
    }

    /** Writes count coupons of each listed type for each member, where Coupon is read. */
    private Object batchSendCoupon(JSONObject data) {
        JSONObject sendInfo = data == null ? null : data.getJSONObject("send_info");
        JSONArray types = data == null ? null : data.getJSONArray("coupon_type_array");
        if (sendInfo == null || types == null || sendInfo.getJSONArray("vip_array") == null) {
            return "send_info.vip_array and coupon_type_array are required";
        }
        JSONArray sent = new JSONArray();
        for (int i = 0; i < types.size(); i++) {
            String typeId = types.getJSONObject(i).getString("id");
            BasicDBObject type = (BasicDBObject) mongo().getCollection("def_coupon_type").findOne(new BasicDBObject("coupon_type_id", typeId));
            if (type == null) {
                return "no coupon type " + typeId;
            }
            for (Object vipId : sendInfo.getJSONArray("vip_array")) {
                for (int n = types.getJSONObject(i).getIntValue("count"); n > 0; n--) {
                    ObjectId id = new ObjectId();
                    mongo().getCollection("def_coupon").insert(new BasicDBObject("_id", id).append("coupon_id", id.toHexString())
                            .append("coupon_type_id", typeId).append("vip_id", vipId).append("corp_code", type.get("corp_code"))
                            .append("begin_date", type.get("begin_date")).append("end_date", type.get("end_date"))
                            .append("channel_code", sendInfo.get("channel_code")).append("remarks", sendInfo.get("remarks"))
                            .append("is_active", "Y").append("created_date", now()));
                    sent.add(id.toHexString());
                }
            }
        }
        return new JSONObject().fluentPut("coupon_ids", sent);
    }

    private synchronized DB mongo() {
        if (db == null) {
            MongoClientURI uri = new MongoClientURI(mongoUri);
            db = new MongoClient(uri).getDB(uri.getDatabase());
        }
        return db;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
