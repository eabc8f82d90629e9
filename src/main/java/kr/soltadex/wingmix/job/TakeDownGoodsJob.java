/*
 * Takes products off sale when their remaining stock is low. On-sale products of three fixed corps
 * are collected, and an aggregation sums the active def_sku_stock rows for them per product. Each
 * product whose total is 3 or less is set to on_sale 3 in def_product, and the matching
 * def_team_product rows are set to status "2". One timestamp, read at the start, is written as
 * off_sale_time and modified_date in both updates.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.io.Serializable;
import java.util.ArrayList;

import kr.soltadex.wingmix.utils.StringUtils;
import kr.soltadex.wingmix.utils.TimeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

/**
 * 商品下架定时任务
 */
@Component
public class TakeDownGoodsJob implements Job, Serializable
{

    private static final Logger log = LogManager.getLogger(TakeDownGoodsJob.class);

    @Autowired
    MongoTemplate mongoTemplate;

    public void execute(JobExecutionContext jobExecutionContext)
    {
        DBCollection collection_stock = mongoTemplate.getCollection("def_sku_stock");
        String currentTime = TimeUtils.getCurrentTimeInString();
        log.info("开始执行商品下架任务:{}", currentTime);
        // 过滤出指定企业的在售商品
        DBCollection collection_product = mongoTemplate.getCollection("def_product");
        ArrayList<String> corp_list = new ArrayList<>();
        corp_list.add("C10031");
        corp_list.add("C10032");
        corp_list.add("C10042");
        BasicDBObject corp_match = new BasicDBObject("corp_code", new BasicDBObject("$in", corp_list));
        corp_match.append("on_sale", 1);
        DBCursor cursor_product = collection_product.find(corp_match);
        ArrayList<String> product_ids = new ArrayList<>();
        while (cursor_product.hasNext()) {
            // Each document is turned into JSON through its text form; products without a
            // product_id are left out.
            JSONObject product = JSONObject.parseObject(cursor_product.next().toString());
            if (StringUtils.isNotNull(product.getString("product_id"))) {
                product_ids.add(product.getString("product_id"));
            }
        }
        ArrayList<String> left_product_ids = new ArrayList<>();
        // With no on-sale products the aggregation is skipped, and nothing is updated below.
        if (product_ids.size() > 0) {
            // 过滤出在售商品的有效库存
            BasicDBObject match = new BasicDBObject("$match", new BasicDBObject("is_active", "Y")
                    .append("product_id", new BasicDBObject("$in", product_ids)));
            // 按商品汇总库存
            BasicDBObject sub_group = new BasicDBObject();
            sub_group.put("_id", "$product_id");
            // Stock rows are summed per product_id. A product with no active stock row produces no
            // group, so it never reaches the threshold test and stays on sale.
            sub_group.put("count", new BasicDBObject("$sum", "$left_stock"));
            BasicDBObject group = new BasicDBObject("$group", sub_group);
            // 过滤出库存不超过3的商品
            BasicDBObject match2 = new BasicDBObject("$match", new BasicDBObject("count", new BasicDBObject("$lte", 3)));
            ArrayList<BasicDBObject> aggregateList = new ArrayList<>();
            aggregateList.add(match);
            aggregateList.add(group);
            aggregateList.add(match2);
            // allowDiskUse lets the $group stage spill to temporary files instead of failing when
            // it goes past the server's per-stage memory limit.
            AggregationOptions aggregationOptions = AggregationOptions.builder().allowDiskUse(true).build();
            Cursor cursor = collection_stock.aggregate(aggregateList, aggregationOptions);
            while (cursor.hasNext()) {
                JSONObject temp_product = JSONObject.parseObject(cursor.next().toString());
                if (StringUtils.isNotNull(temp_product.getString("_id"))) {
                    left_product_ids.add(temp_product.getString("_id"));
                }
            }
        }

        if (left_product_ids.size() > 0) {
            // 批量下架库存不足的商品
            Query query = new Query(Criteria.where("product_id").in(left_product_ids));
            Update updateProduct = new Update();
            updateProduct.set("on_sale", 3);
            updateProduct.set("off_sale_time", currentTime);
            updateProduct.set("modified_date", currentTime);
            mongoTemplate.updateMulti(query, updateProduct, "def_product");
            // 将商品对应的团队商品下架
            Update updateTeam = new Update();
            updateTeam.set("status", "2");
            updateTeam.set("modified_date", currentTime);
            mongoTemplate.updateMulti(query, updateTeam, "def_team_product");
        }
    }

}
