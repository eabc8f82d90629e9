/*
 * Tests the default Burgeon ERP integration: store and product imports over /shop/query and
 * /product/query, the StoreTaskJob, stock and coupon-condition calls, members' retail orders
 * through VipService, a wrong signature, and OrderServiceImpl's nearest-store lookup. ERP rows
 * live in the tables of the BurgeonStandIn registered at /burgeon/, and tests read and change
 * those tables in place. The imported results are read back from Mongo.
 */
package kr.soltadex.wingmix.burgeon;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import kr.soltadex.business.entity.Store;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.WingMixTestBase;
import kr.soltadex.wingmix.job.StoreTaskJob;
import kr.soltadex.wingmix.service.VipService;
import kr.soltadex.wingmix.service.impl.OrderServiceImpl;
import kr.soltadex.wingmix.utils.TimeUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import standin.BurgeonStandIn;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The default Burgeon ERP (stores, products, stock, coupon conditions, retail orders) and the map. */
public class BurgeonErpJobsTest extends WingMixTestBase {
    @Autowired
    VipService vipService;

    @Autowired
    OrderServiceImpl orderService;

    /**
     * The ERP under /burgeon/, shared by every test in the JVM, so changes made here must be
     * undone.
     */
    private static BurgeonStandIn erp() {
        return (BurgeonStandIn) STAND_IN.system("/burgeon/");
    }

    private JSONObject post(String path, String data) {
        return http.postForObject(path, JSONObject.parseObject("{\"data\":" + data + "}"), JSONObject.class);
    }

    private DBObject one(String collection, String key, String value) {
        return mongoTemplate.getCollection(collection).findOne(new BasicDBObject(key, value));
    }

    /**
     * Returns the first row of the ERP table whose column equals value, or null when none does.
     */
    private static JSONObject row(String table, String column, Object value) {
        return erp().table(table).stream().filter(r -> value.equals(r.get(column))).findFirst().orElse(null);
    }

    @Test
    public void shopQueryGeocodesNewStoresAndUpdatesKnownOnes() {
        // time is given in the yyyyMMdd HH:mm:ss form.
        assertEquals("0", post("/shop/query", "{\"time\":\"20240101 00:00:00\"}").getString("code"));
        DBObject store = one("def_store", "store_code", "BJ-SZ01");
        assertEquals("深圳科技园店", store.get("store_name"));
        assertEquals("Y", store.get("is_active"));
        // A new store gets its coordinates as "lat,lng" text.
        assertEquals("22.540503,113.953201", store.get("latLng"));
        // A store with no district is expected to be stored inactive and without coordinates.
        DBObject noDistrict = one("def_store", "store_code", "BJ-GZ01");
        assertEquals("N", noDistrict.get("is_active"));
        assertNull(noDistrict.get("latLng"));
        // BJ-OLD1 is in the ERP table but must not be imported.
        assertNull(one("def_store", "store_code", "BJ-OLD1"));

        // Renaming the ERP row in place and importing again exercises the update path.
        row("C_STORE", "CODE", "BJ-SZ01").put("NAME", "深圳科技园旗舰店");
        post("/shop/query", "{\"time\":\"20240101 00:00:00\"}");
        // Still one document: a known store code is updated rather than inserted again, and its
        // latLng is kept.
        assertEquals(1, mongoTemplate.getCollection("def_store").count(new BasicDBObject("store_code", "BJ-SZ01")));
        store = one("def_store", "store_code", "BJ-SZ01");
        assertEquals("深圳科技园旗舰店", store.get("store_name"));
        assertEquals("22.540503,113.953201", store.get("latLng"));
    }

    @Test
    public void storeTaskJobTakesStoresModifiedInTheLastHour() throws Exception {
        // MODIFIEDDATE is the current time in the ERP's text form, so this row falls inside the
        // job's last-hour window while BJ-OLD1 stays outside it.
        JSONObject fresh = new JSONObject().fluentPut("ID", 190).fluentPut("CODE", "BJ-NEW1").fluentPut("NAME", "新店")
                .fluentPut("ISACTIVE", "是").fluentPut("MODIFIEDDATE", TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE_DATE));
        erp().table("C_STORE").add(fresh);
        runJob(StoreTaskJob.class, "burgeon", "stores");
        assertEquals("新店", one("def_store", "store_code", "BJ-NEW1").get("store_name"));
        assertNull(one("def_store", "store_code", "BJ-OLD1"));
    }

    @Test
    public void productQueryTakesOnlineProductsAndRefreshesPrices() {
        assertEquals("0", post("/product/query", "{\"time\":\"20240101 00:00:00\"}").getString("code"));
        DBObject product = one("def_product", "product_no", "P1001");
        assertEquals("棉质T恤", product.get("product_name"));
        // The price is read as a Number, so it passes whether Mongo holds an integer or a double.
        assertEquals(199.0, ((Number) product.get("product_price")).doubleValue(), 0);
        assertEquals("上衣", product.get("category_name"));
        assertEquals("P1001-01", product.get("sku_no"));
        // P1002 is imported but marked inactive; P1003 is not imported at all.
        assertEquals("N", one("def_product", "product_no", "P1002").get("is_active"));
        assertNull(one("def_product", "product_no", "P1003"));

        // Setting this alias row's price column to 159 must reach product_price on the next
        // import, while sku_no stays the same.
        row("M_V_PRODUCT_ALIAS", "NO", "P1001-01").put("M_PRODUCT_ID;PRICELIST", 159);
        post("/product/query", "{\"time\":\"20240101 00:00:00\"}");
        product = one("def_product", "product_no", "P1001");
        assertEquals(159.0, ((Number) product.get("product_price")).doubleValue(), 0);
        assertEquals("P1001-01", product.get("sku_no"));
    }

    @Test
    public void queryStockAnswersTheAskedSkus() {
        // The sku codes are comma-separated. A code containing a quote must not break the query,
        // and unknown codes are simply left out.
        JSONObject answer = post("/product/queryStock", "{\"skuIds\":\"P1001-01,P1003-01,NO'NE\"}");
        // rows are [sku code, quantity] pairs.
        assertEquals("[[P1001-01, 12], [P1003-01, 5]]", answer.getJSONObject("data").get("rows").toString());
        // No match gives an empty rows list rather than a failure.
        assertEquals("[]", post("/product/queryStock", "{\"skuIds\":\"NONE\"}").getJSONObject("data").get("rows").toString());
    }

    @Test
    public void createConditionsAddsTheLimitRow() {
        JSONObject answer = post("/coupon/createConditions", "{\"VOUCHERTYPE\":\"BG-LIMIT-1\",\"AMT_LIMIT\":100}");
        // The new ERP row id comes back as out_coupon_limit_id.
        int id = answer.getJSONObject("data").getIntValue("out_coupon_limit_id");
        assertEquals("BG-LIMIT-1", row("C_VOUDISLIMIT", "ID", id).getString("VOUCHERTYPE"));
    }

    @Test
    public void queryVipOrderListsTheMembersRetailRows() {
        // Called on the service bean and looked up by phone.
        DataResponse answer = vipService.queryVipOrder(new DataRequest().setData(new JSONObject().fluentPut("phone", "13700001001")));
        JSONObject line = answer.getData().getJSONArray("list").getJSONObject(0);
        assertEquals("RE2403010001", line.getString("out_order_no"));
        assertEquals("深圳科技园店", line.getString("shop_name"));
        // tot_amount is compared as text, so 358.2 must come back with no stray floating-point
        // digits.
        assertEquals("358.2", line.getString("tot_amount"));
        answer = vipService.queryVipOrder(new DataRequest().setData(new JSONObject().fluentPut("phone", "10000000000")));
        // An unknown phone gives an empty list rather than a failure.
        assertEquals(0, answer.getData().getJSONArray("list").size());
    }

    @Test
    public void wrongSignIsCodeMinusOne() {
        // Changing the shared key makes the application's signature mismatch the ERP; the finally
        // block restores it for later tests.
        erp().keys().put("wingmix", "another-secret");
        try {
            JSONObject answer = post("/product/query", "{}");
            // The product import reports FAILED with the ERP's message inside data, while the
            // coupon and shop calls report code -1.
            assertEquals("FAILED", answer.getString("status"));
            assertEquals("sip_sign error", answer.getJSONObject("data").getString("message"));
            assertEquals("-1", post("/coupon/createConditions", "{\"VOUCHERTYPE\":\"BG-LIMIT-2\"}").getString("code"));
            assertEquals("-1", post("/shop/query", "{}").getString("code"));
        } finally {
            erp().keys().put("wingmix", "wingmix-secret");
        }
    }

    @Test
    public void nearStoresComeBackNearestFirst() {
        String city = "BG测试市";
        // BG-NONE has no latLng and must be left out of the result.
        String[][] stores = {{"BG-FAR", "22.630000,113.950000"}, {"BG-NEAR", "22.541000,113.950000"}, {"BG-NONE", null}};
        for (String[] store : stores) {
            mongoTemplate.getCollection("def_store").insert(new BasicDBObject("store_code", store[0]).append("city", city).append("latLng", store[1]));
        }
        // The origin is at latitude 22.540. BG-NEAR lies 0.001 degree north of it and BG-FAR 0.090
        // degree north, both at the same longitude.
        List<Store> near = orderService.getNearStoreList(city, "22.540000,113.950000");
        assertEquals("[BG-NEAR, BG-FAR]", near.stream().map(Store::getStore_code).collect(Collectors.toList()).toString());
        // 0.001 degree of latitude is about 111 metres, and the code gives "111", so distance is
        // in whole metres as text.
        assertEquals("111", near.get(0).getDistance());
        assertEquals("BG-NEAR", orderService.getMinNearStore(city, "22.540000,113.950000").getStore_code());
        // A city with no stores gives null rather than an exception.
        assertNull(orderService.getMinNearStore("BG无店市", "22.540000,113.950000"));
    }
}
