/*
 * Drives the /order endpoints over HTTP and inspects the bills recorded by the RiBoEcStandIn that
 * STAND_IN serves under "/ribo-ec/", keyed first by push path and then by bill id. Every exchange
 * and refund test posts /order/create first, so the order is already held before anything is
 * pushed against it. EXCHANGE and REFUND are ids of seeded apply-refund records; EXCHANGE is
 * pushed both as an exchange and as a refund.
 */
package kr.soltadex.wingmix.order;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import kr.soltadex.wingmix.WingMixTestBase;
import org.junit.Test;
import standin.RiBoEcStandIn;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Orders, exchanges and refunds pushed to the RiBo EC stand-in (seeded order ribo-order-1, apply-refunds a01/a02). */
public class OrderRiBoTest extends WingMixTestBase {
    /**
     * The a01 record yields a money-only refund and the a02 record a refund with returned goods.
     */
    private static final String EXCHANGE = "66aa00000000000000000a01", REFUND = "66aa00000000000000000a02";

    private JSONObject post(String path, String data) {
        return JSON.parseObject(http.postForObject(path, JSON.parseObject("{\"data\":" + data + "}"), String.class));
    }

    /**
     * Returns the bills pushed under one path, mapped by bill id.
     */
    private Map<String, JSONObject> held(String path) {
        return ((RiBoEcStandIn) STAND_IN.system("/ribo-ec/")).bills.get(path);
    }

    @Test
    public void createPushesOrderAndModifyUpdatesIt() {
        assertEquals("SUCCESS", post("/order/create", "{order_id:'ribo-order-1'}").getString("status"));
        // The pushed order is keyed by its bill number, not by order_id.
        JSONObject bill = held("order/save/").get("RB20240001");
        assertEquals("13900000001", bill.getString("BillVipPhoneNo"));
        assertEquals("S001", bill.getJSONObject("OrderMemberInfo").getString("ServiceShoppingGuide"));
        // This sub-line id reappears as PlatformSubId in the exchange bill.
        assertEquals("66aa00000000000000000d01", bill.getJSONArray("BillSubs").getJSONObject(0).getString("BillsubPlatformSubid"));
        assertEquals("更新成功", post("/order/modify", "{order_id:'ribo-order-1'}").getJSONObject("data").getString("message"));
        // Modify stores the remote reply in the order's outStatus, so its message must match the
        // one returned.
        DBObject outStatus = (DBObject) mongoTemplate.getCollection("def_order").findOne(new BasicDBObject("order_id", "ribo-order-1")).get("outStatus");
        assertEquals("更新成功", outStatus.get("message"));
        // An unknown order_id fails with this message in msg.
        assertEquals("订单不存在", post("/order/create", "{order_id:'ribo-no-order'}").getString("msg"));
    }

    @Test
    public void exchangeGoodsPushesExchangeOfHeldOrder() {
        post("/order/create", "{order_id:'ribo-order-1'}");
        assertEquals(Boolean.TRUE, post("/order/exchangeGoods", "{order_id:'ribo-order-1',id:'" + EXCHANGE + "'}").getJSONObject("data").getBoolean("status"));
        JSONObject bill = held("exchange/save/").get(EXCHANGE);
        assertEquals("ribo-sku-2", bill.getString("ExchangeSku"));
        assertEquals("EXP", bill.getString("ReturnLogisticsCode"));
        assertEquals("66aa00000000000000000d01", bill.getString("PlatformSubId"));
    }

    @Test
    public void refundMoneyPushesRefundOfEitherKind() {
        post("/order/create", "{order_id:'ribo-order-1'}");
        assertEquals(Boolean.TRUE, post("/order/refundMoney", "{order_id:'ribo-order-1',id:'" + EXCHANGE + "'}").getJSONObject("data").getBoolean("status"));
        assertEquals(Boolean.TRUE, post("/order/refundMoney", "{order_id:'ribo-order-1',id:'" + REFUND + "'}").getJSONObject("data").getBoolean("status"));
        JSONObject moneyOnly = held("refund/save/").get(EXCHANGE), withGoods = held("refund/save/").get(REFUND);
        // Money-only refunds are type 1 and carry no return shipment id.
        assertEquals(1, moneyOnly.getIntValue("RefundType"));
        assertNull(moneyOnly.get("ReturnShipId"));
        // Refunds with goods are type 2 and carry the shipment id, logistics code and a total of
        // 199.0.
        assertEquals(2, withGoods.getIntValue("RefundType"));
        assertEquals("SF0002", withGoods.getString("ReturnShipId"));
        assertEquals("EXP", withGoods.getString("ReturnLogisticsCode"));
        assertEquals(199.0, withGoods.getDoubleValue("RefundSums"), 1e-9);
    }
}
