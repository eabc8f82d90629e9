/**
 * Stand-in for the RiBo X3 member system: members (by mobile, with card number, points and tags), their coupons,
 * points records and consumption rows, seeded from stubs/data/ribo-x3/x3.json and changed by the calls. Each
 * vip/... path does its own work and answers {"status":"true"|"false","dataJson":{...}}; the bills/... coupon
 * queries answer a bare JSON array. A userKey, when sent, must be one it knows; a body's method must match its path.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RiBoX3StandIn extends StandInSystem {
    private final JSONObject x3;
    /** Rows held: members, coupons, points records, consumption rows, tags ({card_no, type_code, option_code}). */
    private final List<JSONObject> vips, coupons, scores, retail, tags;
    private int serial = 100000;

    public RiBoX3StandIn(File data) throws Exception {
        Object seeded = seed(data, "x3.json");
        x3 = seeded == null ? new JSONObject() : (JSONObject) seeded;
        vips = rows("vips");
        coupons = rows("coupons");
        scores = rows("scores");
        retail = rows("retail");
        tags = rows("tags");
    }

    private List<JSONObject> rows(String name) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray seeded = x3.getJSONArray(name);
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            rows.add(seeded.getJSONObject(i));
        }
        return rows;
    }

    @Override
    protected synchronized String answer(Request request) {
        String path = request.path.replaceAll("/$", "");
        if (!"POST".equals(request.method)) {
            return null;
        }
        JSONObject body = JSON.parseObject(request.body);
        String method = body.getString("method");
        if (method != null && !path.endsWith("/" + method)) {
            return fail("method " + method + " 与路径不符");
        }
        String key = body.containsKey("UserKey") ? body.getString("UserKey") : body.getString("userKey");
        if (key != null && !x3.getJSONArray("userKeys").contains(key)) {
            return fail("userKey 无效");
        }
        JSONObject v1 = body.containsKey("dataJson") ? body.getJSONObject("dataJson").getJSONObject("v1") : body;
        String type = v1.containsKey("queryType") ? v1.getString("queryType") : v1.getString("query_type");
        JSONObject vip = find("2".equals(type) ? "vip_mobile" : "card_no", v1.containsKey("queryValue") ? v1.getString("queryValue") : v1.getString("query_value"));
        JSONObject data = new JSONObject();
        switch (path) {
            case "vip/x3BillsVipService.vip.archives.AddVip":
                if (v1.getString("vip_mobile") == null || find("vip_mobile", v1.getString("vip_mobile")) != null) {
                    return fail("手机号为空或会员已存在");
                }
                vip = new JSONObject(new LinkedHashMap<>(v1)).fluentPut("card_no", "VC" + (++serial)).fluentPut("vip_integral", 0);
                vips.add(vip);
                return ok(data.fluentPut("data", vip));
            case "vip/x3BillsVipService.vip.archives.UpdateVipInforByUncertainFields":
                if (vip == null) {
                    return fail("会员不存在");
                }
                for (String field : v1.keySet()) {
                    if (!field.startsWith("query_") && !field.equals("department_user_id")) {
                        vip.put(field, v1.get(field));
                    }
                }
                return ok(data.fluentPut("data", vip));
            case "vip/x3BillsVipService.vip.archives.QueryVipInforByUniversalProperties":
                if (v1.getString("query_value") == null) {
                    return fail("query_value 不能为空");
                }
                return ok(data.fluentPut("data", vip == null ? new JSONObject() : vip));
            case "vip/x3BillsVipService.scoreadjust.VipIntegralAdjustService":
                if (vip == null) {
                    return fail("会员不存在");
                }
                vip.put("vip_integral", vip.getIntValue("vip_integral") + v1.getIntValue("adjustsub_score"));
                JSONObject record = new JSONObject(true).fluentPut("card_no", vip.get("card_no")).fluentPut("score_date", now("yyyy-MM-dd HH:mm:ss"))
                        .fluentPut("score_change", v1.getIntValue("adjustsub_score")).fluentPut("score_after", vip.get("vip_integral"))
                        .fluentPut("score_remark", v1.get("adjustsub_remark")).fluentPut("bill_refid", v1.get("bill_refid"));
                scores.add(0, record);
                return ok(data.fluentPut("data", record));
            case "vip/x3BillsVipService.vip.archives.QueryPageVipScoreRecordByVip":
                return vip == null ? fail("会员不存在") : ok(data.fluentPut("v1", page(scores, vip, v1.getIntValue("pageNumber"), v1.getIntValue("pageSize"))));
            case "vip/x3BillsVipService.vip.archives.VipComsumInfoService":
                return vip == null ? fail("会员不存在") : ok(data.fluentPut("v1", page(retail, vip, body.getIntValue("pageIndex"), body.getIntValue("pageSize"))));
            case "vip/zhlabel":
                Map<String, String> items = new LinkedHashMap<>();
                for (int i = 0; i < body.getJSONArray("Items").size(); i++) {
                    items.put(body.getJSONArray("Items").getJSONObject(i).getString("key"), body.getJSONArray("Items").getJSONObject(i).getString("value"));
                }
                vip = find("card_no", items.get("card_id"));
                JSONArray options = JSON.parseArray(items.get("options"));
                for (int i = 0; vip != null && i < options.size(); i++) {
                    String tagType = options.getJSONObject(i).getString("type_code");
                    if (!x3.getJSONObject("tagTypes").containsKey(tagType)) {
                        return fail("标签类型不存在: " + tagType);
                    }
                    JSONObject tag = new JSONObject(true).fluentPut("card_no", vip.get("card_no")).fluentPut("type_code", tagType)
                            .fluentPut("option_code", options.getJSONObject(i).getString("options"));
                    if (!tags.contains(tag)) {
                        tags.add(tag);
                    }
                }
                return ok(data.fluentPut("data", tagTree(vip)));
            case "vip/x3BillsVipService.viptags.QueryVipTagService":
                return ok(data.fluentPut("data", tagTree(vip)));
            case "vip/x3BillsVipService.viptags.DelVipTagService":
                JSONArray removed = new JSONArray();
                for (JSONObject tag : new ArrayList<>(tags)) {
                    if (v1.getJSONArray("card_id").contains(tag.get("card_no")) && tags.remove(tag)) {
                        removed.add(tag);
                    }
                }
                return ok(data.fluentPut("data", removed));
            case "vip/x3BillsVipService.vip.coupon.AddSendCouponService":
                vip = find("card_no", v1.getString("VIP_CARD"));
                Integer sort = x3.getJSONObject("couponTypes").getInteger(v1.getString("COUPONTYPE_ID"));
                if (vip == null || sort == null) {
                    return fail(vip == null ? "会员不存在" : "券类型不存在");
                }
                JSONArray issued = new JSONArray();
                for (int i = 0; i < v1.getIntValue("COUPON_CNT"); i++) {
                    JSONObject coupon = new JSONObject(true).fluentPut("coupon_code", "CP" + (++serial)).fluentPut("card_no", vip.get("card_no"))
                            .fluentPut("coupontype_id", v1.get("COUPONTYPE_ID")).fluentPut("coupon_name", v1.get("COUPON_NAME"))
                            .fluentPut("coupon_value", v1.get("COUPON_VALUE")).fluentPut("coupon_remark", v1.get("COUPON_REMARK"))
                            .fluentPut("use_condition", v1.get("USE_CONDITION")).fluentPut("coupon_sort", sort).fluentPut("coupon_issue", 1)
                            .fluentPut("coupon_issue_date", now("yyyy-MM-dd HH:mm:ss")).fluentPut("coupon_used", 0).fluentPut("coupon_validity", 1)
                            .fluentPut("coupon_validate_type", 0).fluentPut("coupon_valid_begdate", v1.get("COUPON_VALID_BEGDATE"))
                            .fluentPut("coupon_valid_enddate", v1.get("COUPON_VALID_ENDDATE"));
                    coupons.add(coupon);
                    issued.add(coupon);
                }
                return ok(data.fluentPut("data", issued));
            case "vip/x3BillsVipService.conversion.UpdateIntegralVoucherUsed":
                for (JSONObject coupon : coupons) {
                    if (coupon.getString("coupon_code").equals(v1.getString("coupon_code"))) {
                        if (coupon.getIntValue("coupon_used") == 1) {
                            return fail("券已使用");
                        }
                        coupon.fluentPut("coupon_used", 1).fluentPut("coupon_validity", 2).put("requiredbill_id", v1.get("requiredbill_id"));
                        return ok(data.fluentPut("data", coupon));
                    }
                }
                return fail("券不存在");
            case "bills/x3BillsVipService.vip.coupon.QueryVipCoupon":
            case "bills/x3BillsVipService.vip.coupon.QueryAvalibleVipCoupon":
                boolean usable = path.endsWith("QueryAvalibleVipCoupon");
                double total = 0;
                for (int i = 0; usable && i < body.getJSONArray("billSubs").size(); i++) {
                    total += body.getJSONArray("billSubs").getJSONObject(i).getDoubleValue("billsub_ssum");
                }
                String today = now("yyyy-MM-dd");
                JSONArray held = new JSONArray();
                for (JSONObject coupon : coupons) {
                    boolean mine = vip != null && coupon.get("card_no").equals(vip.get("card_no"));
                    if (mine && body.containsKey("couponUsed") && coupon.getIntValue("coupon_used") != body.getIntValue("couponUsed")) {
                        continue;
                    }
                    if (mine && usable && (coupon.getIntValue("coupon_used") == 1 || coupon.getDoubleValue("use_condition") > total
                            || today.compareTo(String.valueOf(coupon.get("coupon_valid_begdate"))) < 0
                            || today.compareTo(String.valueOf(coupon.get("coupon_valid_enddate"))) > 0)) {
                        continue;
                    }
                    if (mine) {
                        held.add(coupon);
                    }
                }
                return held.toJSONString();
            default:
                return null;
        }
    }

    private JSONObject find(String field, String value) {
        for (JSONObject vip : vips) {
            if (value != null && value.equals(vip.getString(field))) {
                return vip;
            }
        }
        return null;
    }

    /** The member's rows, page (1-based) of size (0: all). */
    private static JSONArray page(List<JSONObject> rows, JSONObject vip, int page, int size) {
        JSONArray mine = new JSONArray();
        for (JSONObject row : rows) {
            if (row.get("card_no").equals(vip.get("card_no"))) {
                mine.add(row);
            }
        }
        int from = size > 0 ? Math.min((Math.max(page, 1) - 1) * size, mine.size()) : 0;
        return new JSONArray(mine.subList(from, size > 0 ? Math.min(from + size, mine.size()) : mine.size()));
    }

    /** The member's tags as [{TYPE_CODE: parent type, CHILDS: [{TYPE_CODE: type, OPTIONS: [{TYPE_CODE, OPTION_CODE}]}]}]. */
    private JSONArray tagTree(JSONObject vip) {
        Map<String, Map<String, JSONArray>> tree = new LinkedHashMap<>();
        for (JSONObject tag : tags) {
            if (vip != null && tag.get("card_no").equals(vip.get("card_no"))) {
                String type = tag.getString("type_code");
                Map<String, JSONArray> childs = tree.computeIfAbsent(x3.getJSONObject("tagTypes").getString(type), k -> new LinkedHashMap<>());
                childs.computeIfAbsent(type, k -> new JSONArray()).add(new JSONObject(true).fluentPut("TYPE_CODE", type).fluentPut("OPTION_CODE", tag.get("option_code")));
            }
        }
        JSONArray roots = new JSONArray();
        for (Map.Entry<String, Map<String, JSONArray>> root : tree.entrySet()) {
            JSONArray childs = new JSONArray();
            for (Map.Entry<String, JSONArray> child : root.getValue().entrySet()) {
                childs.add(new JSONObject(true).fluentPut("TYPE_CODE", child.getKey()).fluentPut("OPTIONS", child.getValue()));
            }
            roots.add(new JSONObject(true).fluentPut("TYPE_CODE", root.getKey()).fluentPut("CHILDS", childs));
        }
        return roots;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String ok(JSONObject dataJson) {
        return new JSONObject(true).fluentPut("status", "true").fluentPut("dataJson", dataJson).toJSONString();
    }

    private static String fail(String message) {
        return new JSONObject(true).fluentPut("status", "false").fluentPut("message", message).fluentPut("dataJson", new JSONObject()).toJSONString();
    }
}
