/*
 * Posts order requests wrapped as {"data": ...} to the application's /order endpoints, then checks
 * both the JSON answer and the state left behind. That state is read from the WingStandIn's orders
 * and returns maps and from the log_express collection. Order ids are sent in lower case (wbw3),
 * and the tests expect the upper-case order numbers they map to (WBW0003) on the Wing side. The
 * last two tests cover an id with no def_order row, and a def_order row whose order number the
 * Wing side does not hold.
 */
package kr.soltadex.wingmix.order;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import kr.soltadex.wingmix.WingMixTestBase;
import org.junit.Test;
import standin.WingStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** /order/express, /order/refund and /order/getStatus against the Wing stand-in (orders WBW0001-3 seeded there and in def_order). */
public class WingOrderTest extends WingMixTestBase {

    /**
     * Wraps the raw JSON text in a data field before parsing, so callers pass only the inner
     * object; the text must still be valid JSON once wrapped.
     */
    private JSONObject post(String path, String data) {
        return http.postForObject(path, JSONObject.parseObject("{\"data\":" + data + "}"), JSONObject.class);
    }

    private WingStandIn wing() {
        // Looks the Wing system up by its /wing/ prefix on every call and casts it, so each
        // assertion reads the maps as they stand after the request.
        return (WingStandIn) STAND_IN.system("/wing/");
    }

    @Test
    public void expressShipsTheOnlineOrder() {
        JSONObject answer = post("/order/express", "{\"order_id\":\"wbw3\"}");
        assertEquals("0", answer.getString("code"));
        // The express call is expected to leave ORDERSTATUS "5" on WBW0003 and to return the
        // logistics number in the first row of data.Rows.
        assertEquals("5", wing().orders.get("WBW0003").getString("ORDERSTATUS"));
        assertEquals("WL1003", answer.getJSONObject("data").getJSONArray("Rows").getJSONObject(0).getString("LOGISTICSNUMBER"));
    }

    @Test
    public void refundAddsTheReturnToWing() {
        JSONObject answer = post("/order/refund", "{\"order_id\":\"wbw2\",\"refund_id\":\"RF-T1\",\"refundAmount\":\"99\",\"desc\":\"R1\","
                + "\"logisticsInfo\":{\"logistics_name\":\"SF\",\"logistics_code\":\"SF9\"},\"productList\":[{\"product_num\":1,"
                + "\"product_price\":99,\"product_name\":\"T\",\"product_no\":\"WB-SKU-1\",\"product_amount\":99}]}");
        assertEquals("0", answer.getString("code"));
        // findFirst().get() throws NoSuchElementException when no kept return has refund_id RF-T1,
        // which fails the test before the field checks run.
        JSONObject kept = wing().returns.stream().filter(r -> "RF-T1".equals(r.getString("refund_id"))).findFirst().get();
        // The refund fields arrive under Wing's own names: the order number as sourceCode,
        // logistics_code as Sid, and each product_no as sku in v_OMSRecedeOrderProduct.
        assertEquals("WBW0002", kept.getString("sourceCode"));
        assertEquals("SF9", kept.getString("Sid"));
        assertEquals("WB-SKU-1", kept.getJSONArray("v_OMSRecedeOrderProduct").getJSONObject(0).getString("sku"));
    }

    @Test
    public void getStatusTellsNotShippedOrGivesLogisticsAndLogsEach() {
        JSONObject answer = post("/order/getStatus", "{\"order_id\":\"wbw1\"}");
        assertEquals("暂未发货", answer.getString("msg"));
        // Each getStatus call is also expected to write a log_express document that holds the
        // order_no and the message returned for it.
        assertNotNull(mongoTemplate.getCollection("log_express").findOne(new BasicDBObject("order_no", "WBW0001").append("content", "暂未发货")));

        answer = post("/order/getStatus", "{\"order_id\":\"wbw2\"}");
        assertEquals("0", answer.getString("code"));
        assertEquals("SF1002", answer.getJSONObject("data").getJSONArray("Rows").getJSONObject(0).getString("LOGISTICSNUMBER"));
        // A shipped order returns code 0 with the logistics rows, and its log row holds a
        // different content text than the unshipped one.
        assertNotNull(mongoTemplate.getCollection("log_express").findOne(new BasicDBObject("order_no", "WBW0002").append("content", "已发货")));
    }

    @Test
    public void anOrderIdNotStoredFailsAsNoOrder() {
        // All three endpoints answer the same msg when def_order has no row for the id, before any
        // call to the Wing side matters.
        assertEquals("订单不存在", post("/order/express", "{\"order_id\":\"twx-none\"}").getString("msg"));
        assertEquals("订单不存在", post("/order/getStatus", "{\"order_id\":\"twx-none\"}").getString("msg"));
        assertEquals("订单不存在", post("/order/refund", "{\"order_id\":\"twx-none\",\"productList\":[]}").getString("msg"));
    }

    @Test
    public void anOrderWingDoesNotHoldFails() {
        // Inserted straight into def_order so the local lookup succeeds while Wing holds no
        // TWX-UNKNOWN; the endpoints then answer code -1 instead of the no-order message.
        mongoTemplate.getCollection("def_order").insert(new BasicDBObject("order_id", "twx-unknown").append("order_no", "TWX-UNKNOWN"));
        assertEquals("-1", post("/order/express", "{\"order_id\":\"twx-unknown\"}").getString("code"));
        assertEquals("-1", post("/order/refund", "{\"order_id\":\"twx-unknown\",\"productList\":[]}").getString("code"));
    }
}
