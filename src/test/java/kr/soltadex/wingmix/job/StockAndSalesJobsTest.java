/*
 * Seeds Mongo collections directly, runs one scheduled job at a time through runJob, and reads the
 * written fields back. field() takes the first document matching one key and value and would throw
 * a NullPointerException if none exists. The sales test expects only paid orders of the previous
 * day to be summed into every achievement interval. The stock test runs the put-on-sale job before
 * the take-down job and checks that each only moves the products its own case covers.
 */
package kr.soltadex.wingmix.job;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import kr.soltadex.wingmix.WingMixTestBase;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class StockAndSalesJobsTest extends WingMixTestBase {

    private DBCollection collection(String name) {
        return mongoTemplate.getCollection(name);
    }

    private Object field(String collection, String key, String value, String field) {
        return collection(collection).findOne(new BasicDBObject(key, value)).get(field);
    }

    @Test
    public void sysUserSalesJobSumsPaidOrdersOfYesterday() throws Exception {
        // Yesterday is now minus 86400000 ms (24 hours), formatted as yyyy-MM-dd to match the
        // created_date prefix.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        collection("def_user").insert(new BasicDBObject("user_id", "U-SALES-1").append("corp_code", "C10041").append("is_active", "Y"));
        collection("def_order").insert(new BasicDBObject("user_id", "U-SALES-1").append("is_active", "Y").append("pay_status", "1")
                .append("created_date", yesterday + " 10:00:00").append("order_amount_pay", 10.1));
        collection("def_order").insert(new BasicDBObject("user_id", "U-SALES-1").append("is_active", "Y").append("pay_status", "1")
                .append("created_date", yesterday + " 23:59:59").append("order_amount_pay", 20.2));
        // Unpaid order (pay_status "0") of 99.0 that must not be counted.
        collection("def_order").insert(new BasicDBObject("user_id", "U-SALES-1").append("is_active", "Y").append("pay_status", "0")
                .append("created_date", yesterday + " 11:00:00").append("order_amount_pay", 99.0));
        runJob(SysUserSalesJob.class, "test", "userSales");
        DBObject achievement = (DBObject) field("def_user", "user_id", "U-SALES-1", "achievement");
        for (String interval : new String[]{"DAY", "WEEK", "MONTH"}) {
            // 10.1 + 20.2 is 30.299999999999997 in double arithmetic, so the 1e-9 delta is needed;
            // the interval name is the failure message.
            assertEquals(interval, 30.3, ((Number) achievement.get(interval)).doubleValue(), 1e-9);
        }
    }

    @Test
    public void sysTeamProductQtyJobCopiesQtyOfTodaysProducts() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        BasicDBList products = new BasicDBList();
        products.add(new BasicDBObject("product_id", "P-QTY-1"));
        collection("def_order").insert(new BasicDBObject("is_active", "Y").append("created_date", today + " 09:00:00").append("productList", products));
        collection("def_product").insert(new BasicDBObject("product_id", "P-QTY-1").append("qty", 7));
        collection("def_team_product").insert(new BasicDBObject("product_id", "P-QTY-1").append("is_active", "Y").append("team_id", "T1"));
        // Inactive row for the same product, which the job must leave without a qty.
        collection("def_team_product").insert(new BasicDBObject("product_id", "P-QTY-1").append("is_active", "N").append("team_id", "T2"));
        runJob(SysTeamProductQtyJob.class, "test", "teamProductQty");
        // The literal 7 boxes to Integer, so the job must store qty as an Integer for equals to
        // hold.
        assertEquals(7, field("def_team_product", "team_id", "T1", "qty"));
        assertEquals(null, field("def_team_product", "team_id", "T2", "qty"));
    }

    @Test
    public void goodsGoOnAndOffSaleBySummedActiveStock() throws Exception {
        collection("def_product").insert(new BasicDBObject("product_id", "P-SALE-ON").append("corp_code", "C10031").append("on_sale", 3));
        collection("def_product").insert(new BasicDBObject("product_id", "P-SALE-3").append("corp_code", "C10031").append("on_sale", 0));
        collection("def_product").insert(new BasicDBObject("product_id", "P-SALE-OFF").append("corp_code", "C10042").append("on_sale", 1));
        collection("def_team_product").insert(new BasicDBObject("product_id", "P-SALE-ON").append("status", "2"));
        collection("def_team_product").insert(new BasicDBObject("product_id", "P-SALE-OFF").append("status", "1"));
        // Active stock sums: P-SALE-ON 2 + 2 = 4, P-SALE-3 3 active plus one inactive row of 5,
        // P-SALE-OFF 3.
        stock("P-SALE-ON", 2, "Y");
        stock("P-SALE-ON", 2, "Y");
        stock("P-SALE-3", 3, "Y");
        stock("P-SALE-3", 5, "N");
        stock("P-SALE-OFF", 3, "Y");

        runJob(PutGoodsOnSaleJob.class, "test", "putOnSale");
        // P-SALE-ON goes from on_sale 3 to 1 and its team product from status "2" to "1".
        assertEquals(1, field("def_product", "product_id", "P-SALE-ON", "on_sale"));
        assertEquals("1", field("def_team_product", "product_id", "P-SALE-ON", "status"));
        // P-SALE-3 keeps on_sale 0 after this job.
        assertEquals(0, field("def_product", "product_id", "P-SALE-3", "on_sale"));

        runJob(TakeDownGoodsJob.class, "test", "takeDown");
        // P-SALE-OFF goes from on_sale 1 to 3 and its team product from status "1" to "2".
        assertEquals(3, field("def_product", "product_id", "P-SALE-OFF", "on_sale"));
        assertEquals("2", field("def_team_product", "product_id", "P-SALE-OFF", "status"));
        // The take-down job leaves the product just put on sale at on_sale 1.
        assertEquals(1, field("def_product", "product_id", "P-SALE-ON", "on_sale"));
    }

    /**
     * One def_sku_stock row per call; repeated calls for a product add rows rather than replace
     * them.
     */
    private void stock(String productId, int leftStock, String active) {
        collection("def_sku_stock").insert(new BasicDBObject("product_id", productId).append("left_stock", leftStock).append("is_active", active));
    }
}
