/*
 * Quartz job that rebuilds product category assignments for six hard-coded corps. For each corp it
 * first resets category_id to an empty array on every Product of that corp. It then walks the
 * corp's documents in def_product_category and, for each one that has both out_id and category_id,
 * calls PvhBzService.sysProductByCategoryId with the corp, the type label and both ids. Failures
 * reported by the service are only logged, and processing moves on to the next category.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;

import java.io.Serializable;

import kr.soltadex.business.entity.data.Product;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.service.PvhBzService;
import kr.soltadex.wingmix.utils.StringUtils;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class SysCategoryProductJob implements Job, Serializable {

    private static final Logger log = Logger.getLogger(SysCategoryProductJob.class);
    @Autowired
    MongoTemplate mongoTemplate;
    @Autowired
    PvhBzService pvhBzService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        DBCollection collection_c = mongoTemplate.getCollection("def_product_category");
        DataRequest request = new DataRequest();
        DataResponse response = new DataResponse();
        JSONObject temp_object = new JSONObject();
        // The corps are handled one after another, and each corp's reset runs before any of its
        // categories are processed.
        String[] corp_codes = {"C10031", "C10032", "C10021", "C10022", "C10041", "C10042"};
        String corp_code = "", type = "";
        for (int i = 0; i < corp_codes.length; i++) {
            corp_code = corp_codes[i];
            // C10021, C10022 and C10041 use type "ck", the others "tommy".
            type = ("C10021".equals(corp_code) || "C10022".equals(corp_code) || "C10041".equals(corp_code)) ? "ck" : "tommy";

            // The reset uses updateMulti, so every Product of the corp loses its previous
            // category_id contents, not just the first match.
            Update update = new Update();
            update.set("category_id", new JSONArray());
            mongoTemplate.updateMulti(new Query().addCriteria(new Criteria("corp_code").is(corp_code))
                    , update, Product.class);

            // The raw collection is read through a cursor and each document is turned into a
            // JSONObject through its string form.
            DBCursor category_cursor = collection_c.find(new BasicDBObject("corp_code", corp_code));
            while (category_cursor.hasNext()) {
                JSONObject category = JSONObject.parseObject(category_cursor.next().toString());
                String out_id = "", category_id = "";
                if (StringUtils.isNotNull(category)) {
                    out_id = category.getString("out_id");
                    category_id = category.getString("category_id");
                }
                if (StringUtils.isNotNull(out_id) && StringUtils.isNotNull(category_id)) {
                    // temp_object and request are reused for every call, but all four keys are
                    // overwritten each time, so no value carries over from the previous category.
                    temp_object.put("id", out_id);
                    temp_object.put("corp_code", corp_code);
                    temp_object.put("type", type);
                    temp_object.put("category_id", category_id);
                    request.setData(temp_object);
                    response = pvhBzService.sysProductByCategoryId(request);
                    // A "-1" code is logged as a warning and the loop continues, so one failing
                    // category does not stop the remaining categories or corps.
                    if ("-1".equals(response.getCode())) {
                        log.warn(response.getMsg());
                    }
                }
            }
        }
    }
}
