/*
 * Tests corps whose member and order calls go to the Tommy ERP (the BurgeonStandIn at
 * /burgeon-tommy/) or to the CCE CRM. Covered are member create, modify, query and points sync;
 * order add, modify, cancel and return; coupon lookup; addVerifyCard called directly on
 * PvhBurgeonTommyApiServiceImpl; and OrderTaskJob pushing the day's paid orders. Before each test,
 * three def_corp documents are upserted that differ in mini_appid, corp_code and bean_name.
 * Members and orders are seeded straight into Mongo. Results are checked both in the ERP tables
 * and in the ids the code writes back, such as vip_tommy_id and order_tommy_id.
 */
package kr.soltadex.wingmix.burgeon;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.wingmix.WingMixTestBase;
import kr.soltadex.wingmix.job.OrderTaskJob;
import kr.soltadex.wingmix.service.impl.PvhBurgeonTommyApiServiceImpl;
import kr.soltadex.wingmix.utils.TimeUtils;
import org.bson.types.ObjectId;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import standin.BurgeonStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Corps on the Tommy ERP and on the CCE CRM: /vip and /order endpoints, addVerifyCard, OrderTaskJob. */
public class PvhVipOrderJobsTest extends WingMixTestBase {
    /**
     * The JSON member for the default Tommy corp, spliced into request bodies.
     */
    private static final String TOMMY = "\"mini_appid\":\"bg-tommy-app\"";

    @Autowired
    PvhBurgeonTommyApiServiceImpl tommyService;

    @Before
    public void corps() {
        corp("bg-tommy-app", "C10031", "PvhBurgeonTommyApiServiceImpl");
        corp("bg-tommy-32", "C10032", "PvhBurgeonTommyApiServiceImpl");
        corp("bg-cce-app", "BG-CCE", "PvhCceCkApiServiceImpl");
    }

    private void corp(String appid, String code, String bean) {
        // An update with upsert true and multi false replaces the whole document for that
        // mini_appid, or inserts it; every corp gets store TH-BG01 and center CC-BG01.
        mongoTemplate.getCollection("def_corp").update(new BasicDBObject("mini_appid", appid), new BasicDBObject("mini_appid", appid)
                .append("corp_code", code).append("store_code", "TH-BG01").append("center_code", "CC-BG01").append("hosting_provider", "TH-ECOM").append("bean_name", bean), true, false);
    }

    private static BurgeonStandIn erp() {
        return (BurgeonStandIn) STAND_IN.system("/burgeon-tommy/");
    }

    private static JSONObject row(String table, String column, Object value) {
        return erp().table(table).stream().filter(r -> value.equals(r.get(column))).findFirst().orElse(null);
    }

    private JSONObject post(String path, String data) {
        // Unlike the other test classes, the caller here passes bare key-value pairs, and this
        // method wraps them in data's braces.
        return http.postForObject(path, JSONObject.parseObject("{\"data\":{" + data + "}}"), JSONObject.class);
    }

    private DBObject one(String collection, String key, String value) {
        return mongoTemplate.getCollection(collection).findOne(new BasicDBObject(key, value));
    }

    /**
     * Members belong to bg-tommy-app and C10031; a null tommyId is stored as a null vip_tommy_id.
     */
    private void vip(String id, String openid, String phone, Integer tommyId) {
        mongoTemplate.getCollection("def_vip").insert(new BasicDBObject("vip_id", id).append("mini_appid", "bg-tommy-app")
                .append("mini_openid", openid).append("corp_code", "C10031").append("sur_name", "张").append("given_name", "三")
                .append("vip_sex", "F").append("birthday", "1990-02-03 00:00:00").append("vip_phone", phone).append("vip_tommy_id", tommyId));
    }

    /**
     * Each order has a single line of 2 units for 300.0 with sku TH- plus the id, belongs to
     * member BG-V-ORDER and carries a delivery address.
     */
    private void order(String id, String corp, String created, String paid, String push) {
        BasicDBObject address = new BasicDBObject("name", "张三").append("phone", "13911110009").append("province_name", "四川省")
                .append("city_name", "成都市").append("country_name", "郫县").append("address", "犀浦1号");
        BasicDBObject line = new BasicDBObject("corp_code", corp).append("sku_code", "TH-" + id).append("product_num", 2)
                .append("product_amount", 300.0).append("product_desc", "衬衫");
        BasicDBObject order = new BasicDBObject("order_id", id).append("order_no", "NO-" + id)
                .append("created_date", created).append("pay_status", paid).append("order_num", 2)
                .append("order_amount_pay", 300.0).append("order_vip", new BasicDBObject("vip_id", "BG-V-ORDER"))
                .append("express_info", new BasicDBObject("address", address)).append("productList", java.util.Arrays.asList(line));
        // When push is null, the is_push field is left out entirely.
        if (push != null) {
            order.append("is_push", push);
        }
        mongoTemplate.getCollection("def_order").insert(order);
    }

    @Test
    public void vipCreateAddsTheMemberToTheErp() {
        vip("BG-V1", "bg-open-1", "13911110001", null);
        // objectId is the id of the new C_VIP row in the ERP.
        int id = post("/vip/create", TOMMY + ",\"mini_openid\":\"bg-open-1\"").getJSONObject("data").getIntValue("objectId");
        JSONObject member = row("C_VIP", "ID", id);
        assertEquals("张三", member.getString("VIPNAME"));
        // Sex F is sent as W, and the stored birthday goes out as yyyyMMdd text without its time.
        assertEquals("W", member.getString("SEX"));
        assertEquals("19900203", member.getString("BIRTHDAY"));
        // The member's store is the corp's store_code.
        assertEquals("TH-BG01", member.getString("C_MEMSTORE_ID"));
        assertEquals("13911110001", member.getString("MOBIL"));
        // The ERP id is written back onto the member as vip_tommy_id.
        assertEquals(id, one("def_vip", "vip_id", "BG-V1").get("vip_tommy_id"));
        JSONObject found = post("/vip/vipQuery", TOMMY + ",\"phone\":\"13911110001\"").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // card_no is T plus the id padded to seven digits; for example, 2001 gives T0002001.
        assertEquals(String.format("T%07d", id), found.getString("card_no"));
        assertEquals("会员", found.getString("vip_level"));
        // An openid with no def_vip member fails with a fixed message.
        assertEquals("会员不存在!", post("/vip/create", TOMMY + ",\"mini_openid\":\"bg-nobody\"").getString("message"));
    }

    @Test
    public void vipCreateForC10042KeepsTheCorpStoreWhenTheGuidesStoreIsNotStored() {
        // Corp C10042 differs from the default corp, and the guide's store_id BG-NO-STORE is
        // absent from def_store.
        corp("bg-tommy-42", "C10042", "PvhBurgeonTommyApiServiceImpl");
        vip("BG-V42", "bg-open-42", "13911110042", null);
        // Moves the member to the C10042 corp's mini_appid.
        mongoTemplate.getCollection("def_vip").update(new BasicDBObject("vip_id", "BG-V42"), new BasicDBObject("$set", new BasicDBObject("mini_appid", "bg-tommy-42")));
        mongoTemplate.getCollection("def_user").insert(new BasicDBObject("user_id", "BG-U42").append("store_id", "BG-NO-STORE"));
        int id = post("/vip/create", "\"mini_appid\":\"bg-tommy-42\",\"mini_openid\":\"bg-open-42\",\"user_id\":\"BG-U42\"").getJSONObject("data").getIntValue("objectId");
        // Because the guide's store is not found, C_MEMSTORE_ID stays at the corp's TH-BG01.
        assertEquals("TH-BG01", row("C_VIP", "ID", id).getString("C_MEMSTORE_ID"));
    }

    @Test
    public void vipModifyChangesTheErpRow() {
        // ERP member 2901 is seeded directly, then linked to BG-V2 through vip_tommy_id.
        erp().table("C_VIP").add(new JSONObject().fluentPut("ID", 2901).fluentPut("VIPNAME", "旧名").fluentPut("MOBIL", "13911110002"));
        vip("BG-V2", "bg-open-2", "13911110002", 2901);
        // The name and address in the request overwrite that row's VIPNAME and ADDRESS.
        assertEquals("0", post("/vip/modify", TOMMY + ",\"vip_id\":\"BG-V2\",\"vip_name\":\"新名\",\"address\":\"新地址\"").getString("code"));
        assertEquals("新名", row("C_VIP", "ID", 2901).getString("VIPNAME"));
        assertEquals("新地址", row("C_VIP", "ID", 2901).getString("ADDRESS"));
        vip("BG-V2X", "bg-open-2x", "13911110003", 999999);
        // A vip_tommy_id that the ERP does not hold fails, with the ERP's own text as message.
        assertEquals("no C_MEMBER row 999999", post("/vip/modify", TOMMY + ",\"vip_id\":\"BG-V2X\",\"vip_name\":\"x\"").getString("message"));
    }

    @Test
    public void vipQueryFindsErpMembersByPhone() {
        vip("BG-V3", "bg-open-3", "13900002001", null);
        // The member has no vip_tommy_id, so the query finds ERP member 2001 by phone.
        JSONObject member = post("/vip/vipQuery", TOMMY + ",\"phone\":\"13900002001\"").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("T0002001", member.getString("card_no"));
        assertEquals("会员", member.getString("vip_level"));
        // The found ERP id 2001 is then stored back on the Mongo member.
        assertEquals(2001, one("def_vip", "vip_id", "BG-V3").get("vip_tommy_id"));
        assertEquals("会员不存在！", post("/vip/vipQuery", TOMMY + ",\"phone\":\"10000000000\"").getString("message"));
    }

    @Test
    public void pointsSyncCopiesErpPoints() {
        vip("BG-V4", "bg-open-4", "13911110004", 2001);
        // points comes back in the list as the text 120 for ERP member 2001, and is stored on the
        // member as the number 120.
        assertEquals("120", post("/vip/pointsSync", TOMMY + ",\"vip_tommy_id\":2001").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("points"));
        assertEquals(120, one("def_vip", "vip_id", "BG-V4").get("points"));
        // An unknown ERP member, 777, fails.
        assertEquals("会员不存在！", post("/vip/pointsSync", TOMMY + ",\"vip_tommy_id\":777").getString("message"));
    }

    @Test
    public void orderDetailAddSendsOrderAndLines() {
        // The order's member BG-V-ORDER, whose phone becomes VIP_TEL.
        mongoTemplate.getCollection("def_vip").insert(new BasicDBObject("vip_id", "BG-V-ORDER").append("vip_phone", "13911110008"));
        order("BG-O1", "C10031", "2024-03-01 10:00:00", "1", null);
        int id = post("/order/orderDetailAdd", "\"order_id\":\"BG-O1\"").getJSONObject("data").getIntValue("objectId");
        JSONObject master = row("WTK_ORDER", "ID", id);
        assertEquals("NO-BG-O1", master.getString("ORDER_NO"));
        assertEquals("13911110008", master.getString("VIP_TEL"));
        // BILLDATE is the created date as a yyyyMMdd number.
        assertEquals(20240301L, master.getLongValue("BILLDATE"));
        // The stored country_name is not sent unchanged: the ERP gets a different district name.
        assertEquals("郫都区", master.getString("C_DISTRICT_ID"));
        JSONObject line = row("WTK_ORDERITEM", "WTK_ORDER_ID", id);
        assertEquals("TH-BG-O1", line.getString("M_PRODUCTALIAS_NAME"));
        assertEquals(2, line.getIntValue("QTY"));
        // PRICEACTUAL is the line amount over its count: 300.0 / 2 = 150.0.
        assertEquals(150.0, line.getDoubleValue("PRICEACTUAL"), 0);
        // The ERP order id is written back as order_tommy_id.
        assertEquals(id, one("def_order", "order_id", "BG-O1").get("order_tommy_id"));
        assertEquals("订单不存在！", post("/order/orderDetailAdd", "\"order_id\":\"BG-NONE\"").getString("message"));
    }

    @Test
    public void orderModifyCancelAndReturnWorkOnTheErpOrder() {
        order("BG-O2", "C10031", "2024-03-01 10:00:00", "1", null);
        // Seeds WTK_ORDER row 2950 with this order's ORDER_NO, so the later calls can find it.
        erp().table("WTK_ORDER").add(new JSONObject().fluentPut("ID", 2950).fluentPut("ORDER_NO", "NO-BG-O2"));
        // The address change is matched by order number and stored as a new O2O_ADDRESS_MODIFY
        // row.
        int changed = post("/order/orderDetailModify", TOMMY + ",\"order_id\":\"BG-O2\",\"name\":\"李四\",\"address\":\"新路2号\"")
                .getJSONObject("data").getIntValue("objectId");
        JSONObject change = row("O2O_ADDRESS_MODIFY", "ID", changed);
        assertEquals("NO-BG-O2", change.getString("WTK_DOCNO"));
        assertEquals("新路2号", change.getString("RECEIVER_ADDRESS"));
        assertEquals(2, change.getIntValue("STATUS"));

        // Items are identified by skuInfo.code, which reaches the ERP as SKU_ID.
        String items = ",\"productList\":[{\"skuInfo\":{\"code\":\"TH-SKU-9\"},\"product_num\":1}]";
        int cancel = post("/order/orderCancelDelivery", TOMMY + ",\"order_id\":\"BG-O2\"" + items).getJSONObject("data").getIntValue("objectId");
        assertEquals("NO-BG-O2", row("WTK_ORDER_CANCEL", "ID", cancel).getString("ORDER_NO"));
        assertEquals("TH-SKU-9", row("WTK_ORDER_CANCELITEM", "WTK_ORDER_CANCEL_ID", cancel).getString("SKU_ID"));
        // The cancel row's id is written back as order_tommy_cancle_id.
        assertEquals(cancel, one("def_order", "order_id", "BG-O2").get("order_tommy_cancle_id"));

        ObjectId refund = new ObjectId();
        // A refund application whose address store, TH-BG09, becomes the store of the return
        // lines.
        mongoTemplate.getCollection("def_apply_refund").insert(new BasicDBObject("_id", refund).append("address", new BasicDBObject("store_code", "TH-BG09")));
        int ret = post("/order/orderReturnAdd", TOMMY + ",\"order_id\":\"BG-O2\",\"refund_id\":\"" + refund + "\"" + items).getJSONObject("data").getIntValue("objectId");
        // The refund id becomes the return's RETORDER_NO.
        assertEquals(refund.toString(), row("WTK_ORDERRET", "ID", ret).getString("RETORDER_NO"));
        assertEquals("TH-BG09", row("WTK_ORDERRETITEM", "WTK_ORDERRET_ID", ret).getString("STORE_ID"));
        assertEquals(ret, one("def_order", "order_id", "BG-O2").get("order_tommy_refund_id"));

        // BG-O3 is never in WTK_ORDER, so both the return and the address change fail with the
        // ERP's text.
        order("BG-O3", "C10031", "2024-03-01 10:00:00", "1", null);
        String message = post("/order/orderReturnAdd", TOMMY + ",\"order_id\":\"BG-O3\",\"refund_id\":\"" + refund + "\"" + items).getString("message");
        assertEquals("ORDER_NO NO-BG-O3 not found in WTK_ORDER", message);
        // The failure is also logged once in log_erp_refund_error_order, under the same message.
        assertEquals(1, mongoTemplate.getCollection("log_erp_refund_error_order").count(new BasicDBObject("message", message)));
        // The address change names WTK_DOCNO where the return named ORDER_NO.
        assertEquals("WTK_DOCNO NO-BG-O3 not found in WTK_ORDER", post("/order/orderDetailModify", TOMMY + ",\"order_id\":\"BG-O3\"").getString("message"));
    }

    @Test
    public void selVouchersInfoMapsTheMembersCoupons() {
        JSONArray list = post("/order/selVouchersInfo", TOMMY + ",\"vip_tommy_id\":2001").getJSONObject("data").getJSONArray("list");
        assertEquals("TV2001-50", list.getJSONObject(0).getString("coupon_id"));
        // The first coupon, TV2001-50, is type 1 with value 50; the second is type 2 with value
        // 0.85.
        assertEquals("1", list.getJSONObject(0).getString("coupon_type"));
        assertEquals("50", list.getJSONObject(0).getString("coupon_value"));
        assertEquals("20991231", list.getJSONObject(0).getString("end_date"));
        assertEquals("2", list.getJSONObject(1).getString("coupon_type"));
        assertEquals("0.85", list.getJSONObject(1).getString("coupon_value"));
        // Member 777 fails rather than returning an empty list.
        assertEquals("券不存在！", post("/order/selVouchersInfo", TOMMY + ",\"vip_tommy_id\":777").getString("message"));
    }

    @Test
    public void addVerifyCardRecordsTheWriteOff() {
        JSONObject data = new JSONObject().fluentPut("voucher_no", "TV2001-50").fluentPut("results", "核销成功");
        // Called on the implementation bean. The new WTK_VERIFYCARD row id comes back as objectId,
        // with the voucher number as ORDER_NO.
        int id = tommyService.addVerifyCard(new DataRequest().setData(data)).getData().getIntValue("objectId");
        assertEquals("TV2001-50", row("WTK_VERIFYCARD", "ID", id).getString("ORDER_NO"));
        try {
            // An unknown voucher throws ServiceException out of the method, so fail() catches any
            // call that returns normally.
            tommyService.addVerifyCard(new DataRequest().setData(data.fluentPut("voucher_no", "TV-NONE")));
            fail();
        } catch (ServiceException e) {
            assertEquals("ORDER_NO TV-NONE not found in C_V_VOUCHERS", e.getMessage());
        }
    }

    @Test
    public void orderTaskJobPushesTodaysPaidOrdersOnce() throws Exception {
        // The current time in the platform's default text, so BG-T1, BG-T2 and BG-T4 count as
        // created today.
        String today = TimeUtils.getCurrentTimeInString();
        // Only BG-T1 qualifies: T2 is already pushed, T3 is from an earlier year and T4 is unpaid.
        order("BG-T1", "C10032", today, "1", null);
        order("BG-T2", "C10031", today, "1", "Y");
        order("BG-T3", "C10031", "2020-01-01 10:00:00", "1", null);
        order("BG-T4", "C10042", today, "0", null);
        runJob(OrderTaskJob.class, "burgeon", "orders");
        // The job marks the pushed order Y, and T2, already marked Y, is skipped.
        assertEquals("Y", one("def_order", "order_id", "BG-T1").get("is_push"));
        // The written-back order_tommy_id leads to the ERP row, which must hold this order's
        // number.
        assertEquals("NO-BG-T1", row("WTK_ORDER", "ID", one("def_order", "order_id", "BG-T1").get("order_tommy_id")).getString("ORDER_NO"));
        for (String skipped : new String[]{"NO-BG-T2", "NO-BG-T3", "NO-BG-T4"}) {
            assertNull(row("WTK_ORDER", "ORDER_NO", skipped));
        }
    }

    @Test
    public void wrongSignIsTheServicesFailure() {
        // Changes the shared tommy key; the finally block restores it so later tests sign
        // correctly.
        erp().keys().put("tommy", "another-secret");
        try {
            // The signature failure reaches the caller as message.
            assertEquals("sip_sign error", post("/vip/vipQuery", TOMMY + ",\"phone\":\"13900002001\"").getString("message"));
        } finally {
            erp().keys().put("tommy", "tommy-secret");
        }
    }

    @Test
    public void cceCreateRegistersTheMemberInTheCrmOnce() {
        // The CCE member has a unionid and no email.
        mongoTemplate.getCollection("def_vip").insert(new BasicDBObject("vip_id", "BG-CCE-V1").append("mini_appid", "bg-cce-app")
                .append("mini_openid", "bg-cce-open-1").append("sur_name", "周").append("given_name", "杰").append("vip_sex", "M")
                .append("vip_phone", "13611110001").append("unionid", "bg-cce-union-1"));
        String create = "\"mini_appid\":\"bg-cce-app\",\"mini_openid\":\"bg-cce-open-1\"";
        JSONObject created = post("/vip/create", create);
        assertEquals("SUCCESS", created.getString("status"));
        assertEquals("0", created.getString("code"));
        // list comes back as JSON text and is parsed separately; its fields use the CRM's
        // capitalised names.
        JSONObject member = JSONArray.parseArray(post("/vip/vipQuery", "\"mini_appid\":\"bg-cce-app\",\"phone\":\"13611110001\"")
                .getJSONObject("data").getString("list")).getJSONObject(0);
        // The CRM issues a card number starting with CK.
        assertTrue(member.getString("CardNo").startsWith("CK"));
        assertEquals("周", member.getString("SurName"));
        assertEquals("CC-BG01", member.getString("CenterCode"));
        // The center and store codes are the corp's CC-BG01 and TH-BG01.
        assertEquals("TH-BG01", member.getString("StoreCode"));
        // An unset email comes back as empty text, not null.
        assertEquals("", member.getString("Email"));
        // Creating the same member again is refused, and the refusal text reaches the caller as
        // msg.
        JSONObject again = post("/vip/create", create);
        assertEquals("FAILED", again.getString("status"));
        assertEquals("手机号已注册", again.getString("msg"));
        // A missing def_vip member fails with the same message the Tommy corp gives.
        assertEquals("会员不存在!", post("/vip/create", "\"mini_appid\":\"bg-cce-app\",\"mini_openid\":\"bg-nobody\"").getString("message"));
    }

    @Test
    public void cceCorpFindsMembersByPhoneAndDeclinesTheRest() {
        JSONObject found = post("/vip/vipQuery", "\"mini_appid\":\"bg-cce-app\",\"phone\":\"13600003001\"");
        assertEquals("SUCCESS", found.getString("status"));
        assertEquals("CK0003001", JSONArray.parseArray(found.getJSONObject("data").getString("list")).getJSONObject(0).getString("CardNo"));
        JSONObject missing = post("/vip/vipQuery", "\"mini_appid\":\"bg-cce-app\",\"phone\":\"10000000000\"");
        assertEquals("FAILED", missing.getString("status"));
        // An unknown phone gives a FAILED answer with a msg rather than an empty list.
        assertEquals("未找到会员", missing.getString("msg"));
        // Points sync is declined for the CCE corp with a fixed message.
        assertEquals("接口暂不支持！", post("/vip/pointsSync", "\"mini_appid\":\"bg-cce-app\"").getString("message"));
    }
}
