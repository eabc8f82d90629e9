/*
 * Reads Quartz scheduler data kept in MongoDB for display: trigger documents from job_triggers,
 * each joined with its job document from job_jobs. It also counts the triggers so a caller can
 * page through the list.
 */
package kr.soltadex.wingmix.service.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.soltadex.wingmix.entity.QuartzEntity;
import kr.soltadex.wingmix.service.IJobService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Service("jobService")
public class JobServiceImpl implements IJobService {
    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * Lists one entry per trigger document, with no filter applied; given pageNo (from 1) and
     * pageSize, only that page of triggers. Job fields are joined by matching the trigger's jobId
     * against job_jobs _id. With no match, only cron, trigger name and state are set.
     */
    @Override
    public List<QuartzEntity> listQuartzEntity(QuartzEntity quartz, Integer pageNo, Integer pageSize) {
        List<QuartzEntity> quartzEntityList = new ArrayList<>();

        //job_triggers时间表达式
        DBCollection collection = mongoTemplate.getCollection("job_triggers");
        DBCollection collection_job_jobs = mongoTemplate.getCollection("job_jobs");
        DBCursor dbObjects = collection.find();
        if (pageNo != null && pageSize != null) {
            // Page numbers start at 1, e.g. pageNo 3 with pageSize 10 skips 20 documents and
            // returns at most 10; if either is null, every trigger is read.
            dbObjects.skip((pageNo - 1) * pageSize).limit(pageSize);
        }
        while (dbObjects.hasNext()){
            DBObject dbObject = dbObjects.next();
            Map<String, String> map = dbObject.toMap();
            QuartzEntity quartzEntity = new QuartzEntity();
            quartzEntity.setCronExpression(map.get("cronExpression"));

            BasicDBObject basicDBObject = new BasicDBObject("_id",map.get("jobId"));
            DBObject dbObject_job = collection_job_jobs.findOne(basicDBObject);
            if(null != dbObject_job){
                // String.valueOf turns a missing field into the text "null", not a null value.
                quartzEntity.setDescription(String.valueOf(dbObject_job.get("jobDescription")));
                quartzEntity.setJobClassName(String.valueOf(dbObject_job.get("jobClass")));
                quartzEntity.setJobGroup(String.valueOf(dbObject_job.get("keyGroup")));
                // The old group and name start equal to the current ones, so a caller can tell
                // when an edit changes the job key.
                quartzEntity.setOldJobGroup(String.valueOf(dbObject_job.get("keyGroup")));
                quartzEntity.setOldJobName(String.valueOf(dbObject_job.get("keyName")));
                quartzEntity.setJobName(String.valueOf(dbObject_job.get("keyName")));

            }
            quartzEntity.setTriggerName(map.get("keyName"));//设置trigger的名字
            quartzEntity.setTriggerState(map.get("state"));
            quartzEntityList.add(quartzEntity);
        }
        return quartzEntityList;
    }

    @Override
    public int listQuartzEntity(QuartzEntity quartz) {
        DBCollection collection = mongoTemplate.getCollection("job_triggers");
        return collection.find().count();
    }
}
