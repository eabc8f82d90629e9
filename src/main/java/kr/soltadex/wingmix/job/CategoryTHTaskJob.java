/*
 * Quartz job that first inserts a run record into def_log_category and then asks
 * PvhBzService.syncCategory to synchronise categories of type "tommy" with sorting on. The insert
 * comes before the sync, so a record is written even when the sync then throws. The service and
 * template fields come from Spring's @Autowired and stay null unless the scheduler's job factory
 * autowires job instances.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import java.io.Serializable;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.wingmix.service.PvhBzService;
import kr.soltadex.wingmix.service.PvhBzTaskService;
import kr.soltadex.wingmix.utils.TimeUtils;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

public class CategoryTHTaskJob implements Job, Serializable {
    private final static Logger log = Logger.getLogger(CategoryTHTaskJob.class);
    private static final long serialVersionUID = 1L;

    @Autowired
    PvhBzTaskService pvhBzTaskService;

    @Autowired
    MongoTemplate mongoTemplate;


    @Autowired
    PvhBzService pvhBzService;

    @SneakyThrows
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        DataRequest dataRequest = new DataRequest();
        JSONObject object=new JSONObject();
        /*跑此任务时记录执行记录*/
        DBCollection collection_log = mongoTemplate.getCollection("def_log_category");
        // The run record holds only the start time, in DATETIME_FORMAT_DATE, and the same type
        // value that is sent to the sync below.
        BasicDBObject temp_object = new BasicDBObject();
        String now = TimeUtils.getCurrentTimeInString(TimeUtils.DATETIME_FORMAT_DATE);
        temp_object.put("created_date", now);
        temp_object.put("type", "tommy");
        collection_log.insert(temp_object);
        object.put("type","tommy");
        object.put("syncSort","true");
        dataRequest.setData(object);
        pvhBzService.syncCategory(dataRequest);

    }

}
