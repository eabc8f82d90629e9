/*
 * Quartz job that stores on each active product in def_product a discount_rate equal to
 * lowest_product_price divided by original_price, rounded to two decimals. Products are streamed
 * from a cursor, and each one is updated by product_id with updateFirst.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;

import java.io.Serializable;
import java.math.BigDecimal;

import kr.soltadex.common.util.StringUtils;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class SysProductDiscountJob implements Job, Serializable {
    private static final Logger log = LoggerFactory.getLogger(SysProductDiscountJob.class);
    private static final long serialVersionUID = 1L;
    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        log.info("进入同步商品折扣率定时任务=======================");
        BasicDBObject queryFirst = new BasicDBObject("is_active", "Y");
        // Products with a null lowest price are left out by the query, so the price passed to
        // BigDecimal.valueOf below is never null.
        queryFirst.put("lowest_product_price", new BasicDBObject("$ne", null));
        DBCursor product_cursor = mongoTemplate.getCollection("def_product").find(queryFirst);
        while (product_cursor.hasNext()) {
            JSONObject temp_product = JSONObject.parseObject(product_cursor.next().toString());
            String product_id = temp_product.getString("product_id");
            Double lowest_product_price = temp_product.getDouble("lowest_product_price");
            Double product_price = temp_product.getDouble("original_price");
            // A missing or zero original price would make the BigDecimal division throw, so that
            // product is skipped.
            if (null == product_price || 0d == product_price) continue;

            // Rounding is HALF_DOWN to two places: 85 / 120 = 0.7083... gives 0.71, while 70.5 /
            // 100 = 0.705 exactly gives 0.70 because a tie rounds down.
            Double discount_rate = BigDecimal.valueOf(lowest_product_price).divide(new BigDecimal(product_price),2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
            if (StringUtils.isNotNull(discount_rate) && StringUtils.isNotNull(product_id)) {
                Query query = new Query(Criteria.where("product_id").is(product_id));
                Update update = new Update();
                update.set("discount_rate", discount_rate);
                // Only the first def_product document with this product_id is updated.
                mongoTemplate.updateFirst(query, update, "def_product");
            }
        }
    }
}
