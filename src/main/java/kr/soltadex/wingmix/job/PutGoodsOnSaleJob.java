/*
 * Puts unlisted products back on sale when their stock allows. It collects product_ids from
 * def_product with on_sale 0 or 3 for corp codes C10031, C10032 and C10042. It then sums
 * left_stock per product over active def_sku_stock rows and keeps products whose total exceeds 3.
 * Those products get on_sale 1 in def_product and status "1" in def_team_product. Each step feeds
 * the next list, so an empty list at any stage ends the run with no writes, and one timestamp
 * taken at the start is used in every write.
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

@Component
public class PutGoodsOnSaleJob implements Serializable, Job {

    private static final Logger log = LogManager.getLogger(PutGoodsOnSaleJob.class);

    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * 1.找到库存大于3的商品
     * 2.将商品改为已上架
     * 3.刷新商品团状态
     * @param jobExecutionContext
     */
    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        // A single timestamp is used for on_sale_time and for modified_date in both collections.
        String currentTime = TimeUtils.getCurrentTimeInString();
        log.info("开始执行商品上架任务:{}", currentTime);
        DBCollection collection_stock = mongoTemplate.getCollection("def_sku_stock");
        DBCollection collection_product = mongoTemplate.getCollection("def_product");

        //参与上架任务的三个企业编码
        ArrayList<String> corp_list = new ArrayList<>();
        corp_list.add("C10031");
        corp_list.add("C10032");
        corp_list.add("C10042");
        BasicDBObject corp_match = new BasicDBObject("corp_code", new BasicDBObject("$in", corp_list));
        //找到所有不上架的商品
        DBCursor cursor_product = collection_product.find(corp_match.append("on_sale", new BasicDBObject("$in", new int[]{0,3})));
        ArrayList<String> product_ids = new ArrayList<>();
        while (cursor_product.hasNext()) {
            //获取所有的未上架商品
            JSONObject product = JSONObject.parseObject(cursor_product.next().toString());
            // Products without a product_id are left out of the candidate list.
            if (StringUtils.isNotNull(product.getString("product_id"))) {
                product_ids.add(product.getString("product_id"));
            }
        }
        ArrayList<String> left_product_ids = new ArrayList<>();
        if (product_ids.size() > 0) {
            //找到在所有的未上架商品中所有总库存数大于3的商品
            BasicDBObject match = new BasicDBObject("$match", new BasicDBObject("is_active", "Y").append("product_id", new BasicDBObject("$in", product_ids)));
            BasicDBObject sub_group = new BasicDBObject();
            sub_group.put("_id", "$product_id");
            // $sum adds left_stock across all SKU rows of a product and ignores non-numeric
            // values.
            sub_group.put("count", new BasicDBObject("$sum", "$left_stock"));
            BasicDBObject group = new BasicDBObject("$group", sub_group);
            // The threshold is strict: SKUs with 2 and 1 left total 3 and stay off sale, while 2
            // and 2 total 4 and go on sale.
            BasicDBObject match2 = new BasicDBObject("$match", new BasicDBObject("count", new BasicDBObject("$gt", 3)));

            //聚合处理
            ArrayList<BasicDBObject> aggregateList = new ArrayList<BasicDBObject>();
            aggregateList.add(match);
            aggregateList.add(group);
            aggregateList.add(match2);

            //创建一个聚合参数对象，并且设置允许使用硬盘
            AggregationOptions aggregationOptions = AggregationOptions.builder().allowDiskUse(true).build();
            //调用聚合方法
            Cursor cursor = collection_stock.aggregate(aggregateList, aggregationOptions);
            //遍历所有的聚合结果
            while (cursor.hasNext()) {
                //获得某一条聚合结果
                DBObject next = cursor.next();
                JSONObject temp_product = JSONObject.parseObject(next.toString());
                if (StringUtils.isNotNull(temp_product.getString("_id"))) {
                    // The group key _id holds the product_id.
                    left_product_ids.add(temp_product.getString("_id"));
                }
            }
        }
        if (left_product_ids.size() > 0) {
            // The same product_id filter is used for both the product and the team-product
            // updates.
            Query query = new Query(Criteria.where("product_id").in(left_product_ids));
            Update updateProduct = new Update();
            updateProduct.set("on_sale", 1);
            updateProduct.set("on_sale_time", currentTime);
            updateProduct.set("modified_date", currentTime);
            // updateMulti changes every document that matches, including several documents sharing
            // one product_id.
            mongoTemplate.updateMulti(query, updateProduct, "def_product");
            Update updateTeam = new Update();
            updateTeam.set("status", "1");
            updateTeam.set("modified_date", currentTime);
            mongoTemplate.updateMulti(query, updateTeam, "def_team_product");
        }

    }
}
