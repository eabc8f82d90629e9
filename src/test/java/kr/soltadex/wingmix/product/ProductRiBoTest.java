/*
 * Posts product requests to the application's /product endpoints. It then reads the items the
 * RiBoEcStandIn recorded under product/singlesave, keyed by product id, together with the def_sku,
 * def_product_stock and def_product documents the calls write. Answers are fetched as a String and
 * parsed with JSON.parseObject before fields are read.
 */
package kr.soltadex.wingmix.product;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import kr.soltadex.wingmix.WingMixTestBase;
import org.junit.Test;
import standin.RiBoEcStandIn;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Items pushed to the RiBo EC stand-in's product/singlesave. */
public class ProductRiBoTest extends WingMixTestBase {

    private JSONObject post(String path, String data) {
        // The data text may use unquoted keys and single quotes, such as {product_id:'x'}, which
        // fastjson's parser accepts once wrapped in {"data": ...}.
        return JSON.parseObject(http.postForObject(path, JSON.parseObject("{\"data\":" + data + "}"), String.class));
    }

    private Map<String, JSONObject> items() {
        // bills holds one map per RiBo path; under product/singlesave each pushed item is keyed by
        // the product id sent.
        return ((RiBoEcStandIn) STAND_IN.system("/ribo-ec/")).bills.get("product/singlesave");
    }

    @Test
    public void singleSavePushesProductWithItsActiveSkus() {
        assertEquals("SUCCESS", post("/product/singleSave", "{product_id:'66aa00000000000000000b01'}").getString("status"));
        JSONObject item = items().get("66aa00000000000000000b01");
        assertEquals("RB001", item.getString("ItemNo"));
        // The SkuList is checked as text, so this only proves that an entry with that SkuId was
        // sent.
        assertTrue(item.getJSONArray("SkuList").toJSONString().contains("\"SkuId\":\"66aa00000000000000000c01\""));
        // An id with no product in the database answers the not-found msg instead of pushing
        // anything.
        assertEquals("商品不存在", post("/product/singleSave", "{product_id:'ribo-no-product'}").getString("msg"));
    }

    @Test
    public void singleSaveByZpSavesSkuAndStockAndPushesItem() {
        // The answer's data carries the new sku_id, which must equal the _id of the def_sku row
        // written for ribo-t-zp.
        JSONObject data = post("/product/singleSaveByZp", "{product_id:'ribo-t-zp',sku_code:'ZP1§M',product_name:'T',product_amount:99.0}").getJSONObject("data");
        String skuId = data.getString("sku_id");
        DBObject sku = mongoTemplate.getCollection("def_sku").findOne(new BasicDBObject("product_id", "ribo-t-zp"));
        // From sku_code ZP1§M, the stored outter_id is ZP1M, while the pushed ItemNo is ZP1.
        assertEquals("ZP1M", sku.get("outter_id"));
        assertEquals(skuId, sku.get("_id").toString());
        // A SKU created this way gets stock_num 9999 in def_product_stock under its new id.
        assertEquals(9999, mongoTemplate.getCollection("def_product_stock").findOne(new BasicDBObject("sku_id", skuId)).get("stock_num"));
        JSONObject item = items().get("ribo-t-zp");
        assertEquals("ZP1", item.getString("ItemNo"));
        assertEquals(skuId, item.getJSONArray("SkuList").getJSONObject(0).getString("SkuId"));
    }

    @Test
    public void sysProductPushesUnsentProductsAndFlagsThem() {
        // is_to_outer N marks a product not yet pushed. After sysProduct it must read Y, and the
        // item must be pushed with out_product_id as ItemNo.
        mongoTemplate.getCollection("def_product").insert(new BasicDBObject("product_id", "ribo-t-sys").append("is_to_outer", "N")
                .append("out_product_id", "SYS1").append("on_sale", 1));
        assertEquals("SUCCESS", post("/product/sysProduct", "{}").getString("status"));
        assertEquals("Y", mongoTemplate.getCollection("def_product").findOne(new BasicDBObject("product_id", "ribo-t-sys")).get("is_to_outer"));
        assertEquals("SYS1", items().get("ribo-t-sys").getString("ItemNo"));
    }
}
