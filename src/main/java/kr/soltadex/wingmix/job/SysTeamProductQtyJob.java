/*
 * Quartz job that copies product sales quantities into team products for today's orders. It
 * collects the distinct product_ids from the product lists of active orders whose created_date
 * contains today's yyyy-MM-dd. It loads those Products, and then for each one sets qty on every
 * active TeamProduct with the same product_id. No orders or no matching products end the run
 * without writes.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.soltadex.business.entity.Order;
import kr.soltadex.business.entity.data.Product;
import kr.soltadex.business.entity.data.TeamProduct;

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
import org.springframework.util.CollectionUtils;

@Component
public class SysTeamProductQtyJob implements Job, Serializable {
    private static final Logger log = LoggerFactory.getLogger(SysTeamProductQtyJob.class);
    private static final long serialVersionUID = 1L;
    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        log.info("进入同步团队商品销量任务=======================");
        String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The date regex is unanchored, so any created_date containing today's yyyy-MM-dd text
        // matches.
        Query query = new Query(Criteria.where("created_date").regex(now));
        query.addCriteria(Criteria.where("is_active").is("Y"));
        List<Order> orders = mongoTemplate.find(query, Order.class);
        // A set keeps each product_id once, so a product ordered many times is looked up and
        // copied only once.
        Set<String> productsIds = new HashSet<>();
        for (Order o : orders) {
            JSONArray productList = o.getProductList();
            if (null == productList) continue;
            for (int i = 0; i < productList.size(); i++) {
                String product_id = productList.getJSONObject(i).getString("product_id");
                if (null == product_id) continue;
                productsIds.add(product_id);
            }
        }
        // With no ids, the $in over an empty set matches nothing, so the emptiness check below
        // ends the run.
        Query queryProduct = new Query(Criteria.where("product_id").in(productsIds));
        List<Product> products = mongoTemplate.find(queryProduct, Product.class);
        if (CollectionUtils.isEmpty(products)) return;
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            String product_id = product.getProduct_id();
            Integer qty = product.getQty();
            Query teamProductQuery = new Query(Criteria.where("product_id").is(product_id)).addCriteria(Criteria.where("is_active").is("Y"));
            Update update = new Update();
            // The value written is the Product's qty as stored, not a count taken from today's
            // orders; a null qty is written as is.
            update.set("qty", qty);
            mongoTemplate.updateMulti(teamProductQuery, update, TeamProduct.class);
        }
    }
}
