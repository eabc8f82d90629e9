/*
 * Pushes each corp's on-sale products to a team. For every active row of
 * def_product_synchronization, the corp's active products with on_sale 1 are read. They are sent
 * to /teamProduct/publishV2 in slices of 100, together with the row's user_id and team_id. When
 * the row marks is_team_child "Y", the team service is then asked to publish them on to child
 * teams, with is_notice "N".
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kr.soltadex.business.common.feignclient.ProductService;
import kr.soltadex.business.common.feignclient.TeamService;
import kr.soltadex.business.entity.data.Product;
import kr.soltadex.common.exception.CommonException;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class TeamProductJob implements Job, Serializable
{

    private static final Logger log = LogManager.getLogger(TeamProductJob.class);

    @Autowired
    MongoTemplate mongoTemplate;

    @Autowired
    ProductService productService;

    @Autowired
    TeamService teamService;

    @Override
    public void execute(JobExecutionContext jec) throws CommonException
    {
        try
        {
            log.info("---执行商品同步-----");
        } catch (Exception e)
        {
        }
        DBCollection collection = mongoTemplate.getCollection("def_product_synchronization");
        BasicDBObject basicDBObject = new BasicDBObject();
        basicDBObject.put("is_active", "Y");
        DBCursor dbObjects = collection.find(basicDBObject);
        DataRequest dataRequest;
        while (dbObjects.hasNext())
        {
            DBObject object = dbObjects.next();
            Map map = object.toMap();
            // Each of these fields must be present; a missing one makes toString throw and stops
            // the job for all later rows.
            String corp_code = map.get("corp_code").toString();
            String team_id = map.get("team_id").toString();
            String user_id = map.get("user_id").toString();
            String is_team_child = map.get("is_team_child").toString();

            Query query = new Query();
            query.addCriteria(Criteria.where("corp_code").is(corp_code));
            query.addCriteria(Criteria.where("is_active").is("Y"));
            // on_sale is matched as the number 1, so a document holding the text "1" is not picked
            // up.
            query.addCriteria(Criteria.where("on_sale").is(1));

            List<Product> productList = mongoTemplate.find(query, Product.class);
            int total_results = productList.size();
            JSONArray array = new JSONArray();
            // One call per started 100. 250 products give 0–100, 100–200 and 200–250; 0 products
            // give no call.
            for (int k = 0; k * 100 < total_results; k++)
            {
                List<Product> product = null;
                if ((k + 1) * 100 <= total_results)
                {
                    // subList gives a view without copying; the last slice ends at total_results,
                    // not at a multiple of 100.
                    product = productList.subList(k * 100, (k + 1) * 100);
                } else
                {
                    product = productList.subList(k * 100, total_results);
                }
                // product_ids holds the slice's whole Product objects as fastjson serializes them,
                // not bare ids.
                array = JSONArray.parseArray(JSON.toJSONString(product));
                JSONObject object2 = new JSONObject();
                object2.put("user_id", user_id);
                object2.put("product_ids", array);
                object2.put("team_id", team_id);
                object2.put("from_team_id", "");

                dataRequest = new DataRequest();
                dataRequest.setData(object2);
                DataResponse dataResponse = productService.getData("/teamProduct/publishV2", dataRequest);
                log.info("团队商品同步结果：{}", dataResponse);
                try
                {
                    // A 50 ms pause follows each call, so 250 products add about 150 ms of pauses
                    // per row. An interrupt only ends the pause early, and the loop goes on.
                    Thread.sleep(50);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // Runs after all slices for this team are sent, once per row however many products
            // there were.
            if ("Y".equals(is_team_child))
            {
                JSONObject object1 = new JSONObject();
                object1.put("user_id", user_id);
                object1.put("parent_team_id", team_id);
                object1.put("is_notice", "N");
                dataRequest = new DataRequest();
                dataRequest.setData(object1);
                // 子团队的商品同步
                DataResponse dataResponse = teamService.getData("/teamProduct/batchPublishTeamProduct", dataRequest);
                log.info("子团队商品同步结果：{}", dataResponse);

            }
        }
    }
}
