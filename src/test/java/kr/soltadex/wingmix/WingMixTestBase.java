/*
 * Base class for the integration tests. A static block starts a MongoStandIn and an HttpStandIn
 * once per JVM and passes their addresses to the application through system properties. Spring
 * Boot then starts the whole application on a random port and injects the HTTP client, Mongo
 * access, the Quartz scheduler and QuartzConfig. runJob ties these together: it stores a job
 * through mongoTemplate, has QuartzConfig schedule it, and runs it through the scheduler while
 * waiting on a listener.
 */
package kr.soltadex.wingmix;

import com.mongodb.BasicDBObject;
import kr.soltadex.wingmix.config.QuartzConfig;
import org.junit.runner.RunWith;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import standin.HttpStandIn;
import standin.MongoStandIn;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.quartz.impl.matchers.KeyMatcher.keyEquals;

/**
 * Starts the stand-ins in this JVM on free ports (seeded from stubs/data) and the application against them.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = WingMixApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class WingMixTestBase {
    /**
     * Shared by every subclass. Tests reach a backing system through system(path) and change its
     * tables or keys in place, so a change stays visible to later tests unless the test undoes it.
     */
    protected static final HttpStandIn STAND_IN;

    static {
        // A static initialiser cannot throw a checked exception, so any failure is wrapped and the
        // class fails to load.
        try {
            File data = new File("stubs/data");
            MongoStandIn mongo = new MongoStandIn();
            // Port 0 lets the system choose a port; uri() then reports the one taken.
            mongo.start("127.0.0.1", 0, new File(data, "mongo"));
            // The HTTP server gets the Mongo URI as well as the data folder.
            STAND_IN = new HttpStandIn(data, mongo.uri());
            STAND_IN.start("127.0.0.1", 0);
            // These properties are set when the test class loads, before Spring builds its
            // context. As a result, spring.data.mongodb.uri and the standin property point at the
            // ports just chosen.
            System.setProperty("spring.data.mongodb.uri", mongo.uri());
            System.setProperty("standin", STAND_IN.url());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected TestRestTemplate http;

    @Autowired
    protected MongoTemplate mongoTemplate;

    @Autowired
    protected Scheduler scheduler;

    @Autowired
    protected QuartzConfig quartzConfig;

    /**
     * Stores a job_jobs + job_triggers pair for the job (a cron that never fires on its own), lets the
     * application schedule it, fires it once through the scheduler and waits for it; a job's exception is thrown.
     */
    protected void runJob(Class<? extends Job> jobClass, String group, String name) throws Exception {
        // The id is used as the _id of both documents and as the listener's name.
        String id = group + "." + name;
        // save replaces a document by _id, so the same job can be run again in later tests without
        // duplicate documents.
        mongoTemplate.getCollection("job_jobs").save(new BasicDBObject("_id", id).append("jobClass", jobClass.getName())
                .append("keyName", name).append("keyGroup", group).append("jobDescription", jobClass.getSimpleName()));
        mongoTemplate.getCollection("job_triggers").save(new BasicDBObject("_id", id).append("jobId", id)
                .append("keyName", name + "_trigger").append("cronExpression", "0 0 0 1 1 ? 2099").append("state", "WAITING"));
        // Called after both documents are saved, so the scheduling step sees the new pair;
        // triggerJob below needs the job registered under this key.
        quartzConfig.scheduleListedJobs();
        JobKey key = new JobKey(name, group);
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the anonymous listener hand its exception back to this method.
        JobExecutionException[] failure = new JobExecutionException[1];
        JobListenerSupport listener = new JobListenerSupport() {
            @Override
            public String getName() {
                return id;
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                failure[0] = e;
                done.countDown();
            }
        };
        // Registered before the job is triggered, so a quick run cannot finish unseen; keyEquals
        // limits the listener to this one job.
        scheduler.getListenerManager().addJobListener(listener, keyEquals(key));
        try {
            scheduler.triggerJob(key);
            // Sixty seconds bounds the wait, so a job that never ends fails the test instead of
            // hanging it.
            if (!done.await(60, TimeUnit.SECONDS)) {
                throw new AssertionError(jobClass.getSimpleName() + " did not finish");
            }
        } finally {
            // Removed by name in every case, so listeners do not pile up across tests.
            scheduler.getListenerManager().removeJobListener(id);
        }
        // jobWasExecuted passes in the job's JobExecutionException, which is null when the job
        // succeeded.
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
