/*
 * Refreshes the products of every category. It walks all of def_product_category and, for each
 * document with out_id, category_id and corp_code present, calls
 * PvhBzService.sysProductByCategoryId. The type is "ck" for C10021, C10022 and C10041 and "tommy"
 * for any other corp code. A response code other than "0" is logged and the loop moves on. All
 * calls share one sys_update_time taken before the loop.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.io.Serializable;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.service.PvhBzService;
import kr.soltadex.wingmix.utils.StringUtils;
import kr.soltadex.wingmix.utils.TimeUtils;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

/**
 * 刷新全部分类下的商品
 */
@Component
public class RenewalProductByCategoryJob implements Job,Serializable {
    private final static Logger log = Logger.getLogger(RenewalProductByCategoryJob.class);
    @Autowired
    PvhBzService pvhBzService;

    @Autowired
    MongoTemplate mongoTemplate;
    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        log.info("刷新全部分类下的商品任务");
        // The request and its JSON object are reused across iterations; each pass overwrites all
        // five keys before the call, so no value carries over from the previous category.
        DataRequest request=new DataRequest();
        DataResponse response=new DataResponse();
        JSONObject data=new JSONObject();
        //找到所有的product_category
        DBCollection collection_p_c = mongoTemplate.getCollection("def_product_category");
        BasicDBObject basicDBObject = new BasicDBObject();
        // The empty filter returns every category of every corp.
        DBCursor cursor_p_c = collection_p_c.find(basicDBObject);
        String sys_update_time=TimeUtils.getCurrentTimeInString();
        while(cursor_p_c.hasNext()){
            DBObject product_category =cursor_p_c.next();
            // Missing fields become empty strings so toString is never called on null; the isNull
            // check below decides whether to skip the category.
            String out_id=product_category.get("out_id")!=null?product_category.get("out_id").toString():"";
            String category_id=product_category.get("category_id")!=null?product_category.get("category_id").toString():"";
            String corp_code=product_category.get("corp_code")!=null?product_category.get("corp_code").toString():"";
            if(StringUtils.isNull(out_id)||StringUtils.isNull(category_id)||StringUtils.isNull(corp_code)){
                //跳过字段不全的分类
                continue;
            }
            data.put("id",out_id);
            data.put("category_id",category_id);
            if("C10021".equals(corp_code) || "C10022".equals(corp_code) || "C10041".equals(corp_code)){
                data.put("type","ck");
            }else{
                data.put("type","tommy");
            }
            data.put("corp_code",corp_code);
            data.put("sys_update_time",sys_update_time);
            request.setData(data);
            response=pvhBzService.sysProductByCategoryId(request);
            // Only a code other than "0" counts as failure; it is logged at warn level and not
            // retried.
            if(!"0".equals(response.getCode())){
                log.warn(data.toString()+"更新失败");
            }
        }
    }
}
