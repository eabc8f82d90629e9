/*
 * Exercises the coupon HTTP endpoints end to end for one seeded member, posting each request body
 * wrapped under a "data" key and parsing the reply. Most tests read the member's coupons back
 * through /coupon/query, so each write is checked against the listing it should change. couponIds
 * flattens that listing into an "id:type " string that tests compare by containment and by token
 * count. One test edits a document in def_coupon_type and sets the field back in a finally block,
 * so an assertion failure does not leave the edit in place.
 */
package kr.soltadex.wingmix.coupon;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import kr.soltadex.wingmix.WingMixTestBase;
import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Coupons of the seeded member ribo-vip-2 (card VC900002, phone 13900000002) held by the RiBo X3 stand-in. */
public class CouponRiBoTest extends WingMixTestBase {

    /**
     * The caller's text is spliced into {"data": ...} unescaped, so it must parse as JSON;
     * fastjson's lenient parser accepts the single-quoted, unquoted-key form the tests pass.
     */
    private JSONObject post(String path, String data) {
        return JSON.parseObject(http.postForObject(path, JSON.parseObject("{\"data\":" + data + "}"), String.class));
    }

    /**
     * Yields e.g. "CPRIBO1:ribo-ct-cash CPRIBO2:ribo-ct-disc ", one space after every entry, so
     * split(" ") gives one token per coupon; an empty listing gives "", which still splits into
     * one token.
     */
    private String couponIds(String phone) {
        JSONArray listed = post("/coupon/query", "{phone:'" + phone + "'}").getJSONObject("data").getJSONArray("message");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < listed.size(); i++) {
            ids.append(listed.getJSONObject(i).getString("coupon_id")).append(':').append(listed.getJSONObject(i).getString("coupon_type_id")).append(' ');
        }
        return ids.toString();
    }

    @Test
    public void createIssuesCouponThatQueryLists() {
        String before = couponIds("13900000002");
        // Precondition on seeded data: the cash coupon is listed and CPRIBO3 is not, so counts
        // below start from a known set.
        assertTrue(before.contains("CPRIBO1:ribo-ct-cash") && !before.contains("CPRIBO3"));
        JSONObject sent = post("/coupon/create", "{vip_id:'ribo-vip-2',coupon_type_id:'ribo-ct-disc',begin_date:'2024-01-01',end_date:'2099-12-31'}");
        assertEquals("SUCCESS", sent.getString("status"));
        // The create reply must not carry a userKey field in its data.
        assertFalse(sent.getJSONObject("data").containsKey("userKey"));
        String after = couponIds("13900000002");
        // Exactly one coupon is added by the create call.
        assertEquals(before.split(" ").length + 1, after.split(" ").length);
        // Removing the old listing only works if it survives as one contiguous run in the new one;
        // what remains must be a single CP-numbered coupon of the discount type.
        assertTrue(after.replace(before, "").matches("CP\\d+:ribo-ct-disc "));
    }

    @Test
    public void createOfATypeTheOfflineSystemRefusesFails() {
        // Registers a coupon type that points at an outdoor type id the offline system is expected
        // to reject.
        mongoTemplate.getCollection("def_coupon_type").insert(new BasicDBObject("coupon_type_id", "ribo-ct-gone").append("outdoor_coupon_type_id", "X3CT99").append("name", "停用券"));
        JSONObject sent = post("/coupon/create", "{vip_id:'ribo-vip-2',coupon_type_id:'ribo-ct-gone',begin_date:'2024-01-01',end_date:'2099-12-31'}");
        assertEquals("FAILED", sent.getString("status"));
    }

    @Test
    public void couponsOfATypeWithoutSameDayFlagAreValidTodayInEveryQuery() {
        BasicDBObject disc = new BasicDBObject("coupon_type_id", "ribo-ct-disc");
        // $unset drops is_today from the discount type only; the assertions below expect its
        // coupons then to report today as both begin and end date in every query endpoint.
        mongoTemplate.getCollection("def_coupon_type").update(disc, new BasicDBObject("$unset", new BasicDBObject("is_today", "")));
        try {
            String today = LocalDate.now().toString();
            JSONArray listed = post("/coupon/query", "{phone:'13900000002'}").getJSONObject("data").getJSONArray("message");
            JSONObject coupon = listed.stream().map(JSONObject.class::cast).filter(c -> "CPRIBO2".equals(c.getString("coupon_id"))).findFirst().get();
            // Both dates are joined into one string so a failure shows them together.
            assertEquals(today + " " + today, coupon.getString("begin_date") + " " + coupon.getString("end_date"));
            // The count endpoint must match the listing under the same edited type.
            assertEquals(listed.size(), post("/coupon/queryCount", "{phone:'13900000002'}").getJSONObject("data").getIntValue("message"));
            JSONObject byOrder = post("/coupon/queryByOrder", "{phone:'13900000002',productList:[{product_num:2,product_price:100.0}]}").getJSONObject("data").getJSONObject("message");
            // Only checks that some discount entry begins today.
            assertTrue(byOrder.getJSONArray("discount_list").toJSONString().contains("\"begin_date\":\"" + today));
        } finally {
            // Puts is_today back to "Y" even when an assertion above throws.
            mongoTemplate.getCollection("def_coupon_type").update(disc, new BasicDBObject("$set", new BasicDBObject("is_today", "Y")));
        }
    }

    @Test
    public void queryCountCountsTheListedCoupons() {
        int listed = couponIds("13900000002").split(" ").length;
        assertEquals(listed, post("/coupon/queryCount", "{phone:'13900000002'}").getJSONObject("data").getIntValue("message"));
        // With couponUsed set to 1, the member is expected to have no used coupons.
        assertEquals(0, post("/coupon/queryCount", "{phone:'13900000002',couponUsed:1}").getJSONObject("data").getIntValue("message"));
        // A phone with no member counts as 0 rather than failing.
        assertEquals(0, post("/coupon/queryCount", "{phone:'13999999999'}").getJSONObject("data").getIntValue("message"));
    }

    @Test
    public void queryByOrderSplitsUsableCouponsIntoFullAndDiscountLists() {
        // Order total is 2 × 100.0 = 200.0, large enough for CPRIBO1 to be a full-reduction
        // candidate while CPRIBO3 never is.
        JSONObject big = post("/coupon/queryByOrder", "{phone:'13900000002',productList:[{product_num:2,product_price:100.0}]}").getJSONObject("data").getJSONObject("message");
        assertTrue(big.getJSONArray("full_list").toJSONString().contains("CPRIBO1"));
        assertFalse(big.getJSONArray("full_list").toJSONString().contains("CPRIBO3"));
        assertTrue(big.getJSONArray("discount_list").toJSONString().contains("CPRIBO2"));
        // At a total of 1 × 50.0, CPRIBO1 drops out of full_list, so its threshold lies above 50
        // and at most 200.
        JSONObject small = post("/coupon/queryByOrder", "{phone:'13900000002',productList:[{product_num:1,product_price:50.0}]}").getJSONObject("data").getJSONObject("message");
        assertFalse(small.getJSONArray("full_list").toJSONString().contains("CPRIBO1"));
    }

    @Test
    public void verifyUsesCouponOnceOnly() {
        // A first verify succeeds and echoes the order number back as requiredbill_id.
        JSONObject used = post("/coupon/verify", "{coupon_code:'CPRIBO5',order_no:'RB20240001'}");
        assertEquals("SUCCESS", used.getString("status"));
        assertEquals("RB20240001", used.getJSONObject("data").getString("requiredbill_id"));
        // Verifying the same code again must fail with this exact message, and the used coupon
        // leaves the listing.
        assertEquals("核销失败", post("/coupon/verify", "{coupon_code:'CPRIBO5',order_no:'RB20240001'}").getString("msg"));
        assertFalse(couponIds("13900000002").contains("CPRIBO5"));
    }
}
