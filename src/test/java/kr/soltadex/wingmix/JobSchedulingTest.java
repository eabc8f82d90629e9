/*
 * Runs scheduled work against the Mongo collections. The product discount job is fired through the
 * scheduler and the rates it writes are read back. The job service's listing of triggers joined to
 * their jobs is also checked, including paging and the count overload. Each test seeds its
 * documents directly with mongoTemplate before calling the code.
 */
package kr.soltadex.wingmix;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import kr.soltadex.wingmix.entity.QuartzEntity;
import kr.soltadex.wingmix.job.SysProductDiscountJob;
import kr.soltadex.wingmix.service.IJobService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JobSchedulingTest extends WingMixTestBase {
    @Autowired
    IJobService jobService;

    @Test
    public void sysProductDiscountJobWritesDiscountRate() throws Exception {
        // 80 over 100 gives the expected rate of 0.8.
        mongoTemplate.getCollection("def_product").insert(new BasicDBObject("product_id", "P-DISCOUNT-1")
                .append("is_active", "Y").append("lowest_product_price", 80.0).append("original_price", 100.0));
        // A zero original price is expected to leave discount_rate unset.
        mongoTemplate.getCollection("def_product").insert(new BasicDBObject("product_id", "P-DISCOUNT-0")
                .append("is_active", "Y").append("lowest_product_price", 80.0).append("original_price", 0));
        // A product with no original price at all is also seeded; the job must get through it,
        // because runJob rethrows any job failure.
        mongoTemplate.getCollection("def_product").insert(new BasicDBObject("product_id", "P-DISCOUNT-NONE")
                .append("is_active", "Y").append("lowest_product_price", 80.0));
        runJob(SysProductDiscountJob.class, "test", "discount");
        DBObject rated = mongoTemplate.getCollection("def_product").findOne(new BasicDBObject("product_id", "P-DISCOUNT-1"));
        assertEquals(0.8, ((Number) rated.get("discount_rate")).doubleValue(), 1e-9);
        assertNull(mongoTemplate.getCollection("def_product").findOne(new BasicDBObject("product_id", "P-DISCOUNT-0")).get("discount_rate"));
    }

    @Test
    public void listQuartzEntityJoinsTriggersToJobs() {
        mongoTemplate.getCollection("job_jobs").insert(new BasicDBObject("_id", "list-job").append("jobClass", "a.B")
                .append("keyName", "listName").append("keyGroup", "listGroup").append("jobDescription", "d"));
        mongoTemplate.getCollection("job_triggers").insert(new BasicDBObject("jobId", "list-job").append("keyName", "t1")
                .append("cronExpression", "0 0 0 1 1 ? 2099").append("state", "WAITING"));
        // This trigger's jobId matches no job, yet it is still expected in the listing, with empty
        // job fields.
        mongoTemplate.getCollection("job_triggers").insert(new BasicDBObject("jobId", "missing").append("keyName", "t2")
                .append("cronExpression", "0 0 0 1 1 ? 2099").append("state", "PAUSED"));
        // A null filter and null paging are expected to list every trigger.
        List<QuartzEntity> listed = jobService.listQuartzEntity(null, null, null);
        QuartzEntity joined = listed.stream().filter(q -> "t1".equals(q.getTriggerName())).findFirst().get();
        assertEquals("a.B", joined.getJobClassName());
        assertEquals("listGroup", joined.getJobGroup());
        assertEquals("listName", joined.getJobName());
        QuartzEntity alone = listed.stream().filter(q -> "t2".equals(q.getTriggerName())).findFirst().get();
        assertNull(alone.getJobClassName());
        assertEquals("PAUSED", alone.getTriggerState());
        // The count overload must agree with the number of trigger documents.
        assertEquals(mongoTemplate.getCollection("job_triggers").count(), jobService.listQuartzEntity(null));
        // Page 2 of size 1 must be the second item of the full list, so pages count from 1.
        List<QuartzEntity> page = jobService.listQuartzEntity(null, 2, 1);
        assertEquals(1, page.size());
        assertEquals(listed.get(1).getTriggerName(), page.get(0).getTriggerName());
    }
}
