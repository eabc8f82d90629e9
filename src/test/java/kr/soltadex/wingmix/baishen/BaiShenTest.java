/*
 * Tests the /bs endpoints that send local orders to E3 and later cancel their delivery, change
 * their status, hold them or add returns, plus the service's batch supplement. Orders are seeded
 * in def_order from a shared single-quoted JSON fragment and pushed over HTTP. The result is read
 * back from the orders and returns maps that BaiShenStandIn keeps, keyed by the E3 order sn stored
 * in out_order_sn.
 */
package kr.soltadex.wingmix.baishen;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;
import kr.soltadex.wingmix.WingMixTestBase;
import kr.soltadex.wingmix.service.impl.BaiShenServiceImpl;
import org.bson.types.ObjectId;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import standin.BaiShenStandIn;

import static org.junit.Assert.assertEquals;

/** The /bs jobs and the supplement call against the E3 stand-in; corp wx-wingbs, member wbvip1, sku and store seeded. */
public class BaiShenTest extends WingMixTestBase {
    /**
     * A single-quoted fragment that com.mongodb.util.JSON accepts: 2 units of one sku with
     * product_amount 318, against a payment of 300.
     */
    private static final String ORDER = "'order_vip':{'vip_id':'wbvip1'},'user_id':'wbuser1','order_amount_pay':300.0,"
            + "'created_date':'2020-05-01 10:00:00','transaction_id':'TX','express_info':{'address':{'name':'N','phone':'1'}},"
            + "'productList':[{'sku_id':'5f00000000000000000b0001','sku_code':'WB-SKU-1','product_num':2,'product_amount':318.0,"
            + "'team_id':'5f00000000000000000b0011'}]";

    @Autowired
    private BaiShenServiceImpl baiShenService;

    /**
     * E3 is the system that the HTTP server registers under /baishen/.
     */
    private BaiShenStandIn e3() {
        return (BaiShenStandIn) STAND_IN.system("/baishen/");
    }

    /**
     * Wraps the given JSON text as the request's data field.
     */
    private JSONObject post(String path, String data) {
        return http.postForObject(path, JSONObject.parseObject("{\"data\":" + data + "}"), JSONObject.class);
    }

    private void order(String id, String more) {
        // order_no is always N- plus the id, and E3 receives it as deal_code.
        mongoTemplate.getCollection("def_order").insert((DBObject) JSON.parse("{'order_id':'" + id + "','order_no':'N-" + id + "'," + more + "}"));
    }

    private String outOrderSn(String id) {
        return (String) mongoTemplate.getCollection("def_order").findOne(new BasicDBObject("order_id", id)).get("out_order_sn");
    }

    /** An order sent to E3 through /bs/orderDetailAdd; its E3 order sn. */
    private String pushed(String id) {
        order(id, ORDER);
        // Any code other than 0 fails the test here, so callers can rely on out_order_sn being
        // set.
        assertEquals("0", post("/bs/orderDetailAdd", "{\"order_id\":\"" + id + "\"}").getString("code"));
        return outOrderSn(id);
    }

    @Test
    public void orderDetailAddSendsTheOrderAndStoresTheE3Sn() {
        JSONObject held = e3().orders.get(pushed("tbs-add"));
        assertEquals("N-tbs-add", held.getString("deal_code"));
        // S001 does not appear in the order fragment; it comes from the seeded data.
        assertEquals("S001", held.getString("to_buyer"));
        // Matches the line amount 318 minus the 300 paid, giving 18.0.
        assertEquals("18.0", held.getString("vouchers"));
        // The unit price is the line amount over its count: 318 / 2 = 159.0.
        assertEquals("159.0", held.getJSONArray("items").getJSONObject(0).getString("transaction_price"));
    }

    @Test
    public void orderDetailAddSendsDecimalAmountsAsTheyAdd() {
        // Seeds a sku under a new id with decimal original and sale prices.
        mongoTemplate.getCollection("def_sku").insert(new BasicDBObject("_id", new ObjectId("5f00000000000000000b0599")).append("original_price", 69.9).append("price", 59.9));
        // The same order, pointed at that sku, with 3 units and 170 paid.
        order("tbs-decimal", ORDER.replace("5f00000000000000000b0001", "5f00000000000000000b0599").replace("'product_num':2", "'product_num':3")
                .replace("'order_amount_pay':300.0", "'order_amount_pay':170.0"));
        assertEquals("0", post("/bs/orderDetailAdd", "{\"order_id\":\"tbs-decimal\"}").getString("code"));
        JSONObject held = e3().orders.get(outOrderSn("tbs-decimal"));
        // 3 units at 59.9 must come out as exactly 179.7, and 179.7 minus the 170 paid as exactly
        // 9.7, with no stray binary floating-point digits.
        assertEquals("179.7", held.getString("goods_amount"));
        assertEquals("9.7", held.getString("vouchers"));
    }

    @Test
    public void orderCancelDelivery() {
        String sn = pushed("tbs-cancel");
        assertEquals("0", post("/bs/orderCancelDelivery", "{\"order_id\":\"tbs-cancel\"}").getString("code"));
        // E3 records the cancellation on the held order, which is looked up by the sn from the
        // push.
        assertEquals(1, e3().orders.get(sn).getIntValue("delivery_cancelled"));
    }

    @Test
    public void orderZwx() {
        String sn = pushed("tbs-zwx");
        assertEquals("0", post("/bs/orderZwx", "{\"order_id\":\"tbs-zwx\"}").getString("code"));
        assertEquals(3, e3().orders.get(sn).getIntValue("order_status"));
    }

    @Test
    public void orderHandup() {
        String sn = pushed("tbs-handup");
        assertEquals("0", post("/bs/orderHandup", "{\"order_id\":\"tbs-handup\"}").getString("code"));
        assertEquals(1, e3().orders.get(sn).getIntValue("is_handup"));
    }

    @Test
    public void orderReturnAdd() {
        String sn = pushed("tbs-return");
        // The return request carries its own productList and the refund id RT-T1.
        JSONObject answer = post("/bs/orderReturnAdd", "{\"order_id\":\"tbs-return\",\"id\":\"RT-T1\",\"productList\":[{\"sku_id\":"
                + "\"5f00000000000000000b0001\",\"sku_code\":\"WB-SKU-1\",\"product_num\":2,\"product_price\":159,\"product_amount\":318}]}");
        // The E3 return sn sits inside responseInfo, which is itself JSON text inside data.
        JSONObject kept = e3().returns.get(JSONObject.parseObject(answer.getJSONObject("data").getString("responseInfo")).getString("return_sn"));
        assertEquals(sn, kept.getString("order_sn"));
        assertEquals("RT-T1", kept.getString("refund_code"));
        // 199 is not in the request, which sends 159, so market_price does not come from the
        // request line.
        assertEquals(199f, kept.getJSONArray("order_return_goods").getJSONObject(0).getFloatValue("market_price"), 0);
    }

    @Test
    public void supplementSendsPaidOrdersNotYetSent() {
        // Seeded as active, with order_status 0 and pay_status 1, so the supplement is expected to
        // send it.
        order("tbs-supp", "'is_active':'Y','order_status':'0','pay_status':'1'," + ORDER);
        // Called on the service bean directly, not over HTTP.
        baiShenService.supplementOrdersToBsByNotInvoked();
        assertEquals("N-tbs-supp", e3().orders.get(outOrderSn("tbs-supp")).getString("deal_code"));
    }

    @Test
    public void anOrderWhoseVipIsNotStoredFailsAndTheSupplementGoesOn() {
        // Both orders qualify for the supplement, but the first one names a member that is absent
        // from def_vip.
        order("tbs-novip", "'is_active':'Y','order_status':'0','pay_status':'1'," + ORDER.replace("wbvip1", "tbs-vip-none"));
        order("tbs-supp2", "'is_active':'Y','order_status':'0','pay_status':'1'," + ORDER);
        assertEquals("会员不存在", post("/bs/orderDetailAdd", "{\"order_id\":\"tbs-novip\"}").getString("msg"));
        // The failing order must not stop the batch: the other order still reaches E3.
        baiShenService.supplementOrdersToBsByNotInvoked();
        assertEquals("N-tbs-supp2", e3().orders.get(outOrderSn("tbs-supp2")).getString("deal_code"));
    }

    @Test
    public void e3RefusalsAndUnknownOrdersComeBackAsFailures() {
        // Pushing the same order a second time is refused by E3, and E3's text, which names the
        // order_no, comes back as msg.
        pushed("tbs-twice");
        assertEquals("订单已存在: N-tbs-twice", post("/bs/orderDetailAdd", "{\"order_id\":\"tbs-twice\"}").getString("msg"));
        // wbbs3 is held by E3 as shipped: its refusal text is rewritten for the customer
        assertEquals("商品已发货，您可以签收后不满意退回，如有问题联系您的专属客服，谢谢！",
                post("/bs/orderCancelDelivery", "{\"order_id\":\"wbbs3\"}").getString("msg"));
        // Stored locally but never sent, so E3 has no sn for it.
        order("tbs-never", "'order_vip':{'vip_id':'wbvip1'}");
        assertEquals("订单不存在", post("/bs/orderZwx", "{\"order_id\":\"tbs-never\"}").getString("msg"));
        // Orders missing from def_order report under message rather than msg, and the two
        // endpoints' texts differ in their final mark.
        assertEquals("订单不存在！", post("/bs/orderDetailAdd", "{\"order_id\":\"tbs-none\"}").getString("message"));
        assertEquals("订单不存在!", post("/bs/orderHandup", "{\"order_id\":\"tbs-none\"}").getString("message"));
    }

    @Test
    public void aWrongSignIsRefused() {
        // A corp whose bs_secret_key does not match the one E3 checks, so the request's signature
        // fails.
        mongoTemplate.getCollection("def_corp").insert(new BasicDBObject("mini_appid", "wx-wingbs-badsign")
                .append("bs_access_key", "bs-key-wb").append("bs_secret_key", "not-the-secret"));
        mongoTemplate.getCollection("def_vip").insert(new BasicDBObject("vip_id", "tbs-vip-bad").append("mini_appid", "wx-wingbs-badsign"));
        // The order reaches that corp through its member's mini_appid.
        order("tbs-bad", "'order_vip':{'vip_id':'tbs-vip-bad'}");
        JSONObject answer = post("/bs/orderCancelDelivery", "{\"order_id\":\"tbs-bad\"}");
        // A signature failure comes back as code -1, with E3's message as msg.
        assertEquals("-1", answer.getString("code"));
        assertEquals("签名错误", answer.getString("msg"));
    }
}
