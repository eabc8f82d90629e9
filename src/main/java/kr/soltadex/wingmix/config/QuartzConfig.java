/*
 * Jobs are instantiated by AutowiringJobFactory, which schedulerFactoryBean installs on the
 * scheduler it builds. scheduleListedJobs turns each listed row into a JobDetail plus a cron
 * trigger and registers both. Rows with no class, and job keys already registered, are skipped, so
 * repeat polls add only new pairs. A row that failed to schedule is tried again on the next poll.
 * A changed cron or class for a job key that already exists is not applied by this method.
 */
package kr.soltadex.wingmix.config;

import kr.soltadex.wingmix.entity.QuartzEntity;
import kr.soltadex.wingmix.service.IJobService;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.scheduling.quartz.SpringBeanJobFactory;

/**
 * Runs the Quartz jobs that jobService lists (Mongo job_triggers joined to job_jobs) in an in-memory
 * scheduler. Each job instance gets its @Autowired / @Value fields from the application context.
 * The list is read at start and again every ten seconds, so a pair inserted later is scheduled too.
 */
@Configuration
public class QuartzConfig {
    private static final Logger log = LogManager.getLogger(QuartzConfig.class);

    @Autowired
    IJobService jobService;

    @Autowired
    Scheduler scheduler;

    /** Creates each job instance, then autowires it from the application context. */
    public static class AutowiringJobFactory extends SpringBeanJobFactory {
        private final AutowireCapableBeanFactory beanFactory;

        public AutowiringJobFactory(AutowireCapableBeanFactory beanFactory) {
            this.beanFactory = beanFactory;
        }

        @Override
        protected Object createJobInstance(TriggerFiredBundle bundle) throws Exception {
            // super builds the job by reflection, so the job class needs a no-argument
            // constructor. autowireBean then fills its fields, so job classes need not be Spring
            // beans.
            Object job = super.createJobInstance(bundle);
            beanFactory.autowireBean(job);
            return job;
        }
    }

    @Bean
    public SchedulerFactoryBean schedulerFactoryBean(AutowireCapableBeanFactory beanFactory) {
        SchedulerFactoryBean factory = new SchedulerFactoryBean();
        factory.setJobFactory(new AutowiringJobFactory(beanFactory));
        return factory;
    }

    /**
     * fixedDelay counts 10 s from the end of the previous run, so polls never overlap.
     */
    @Scheduled(fixedDelay = 10000)
    public void scheduleListedJobs() {
        for (QuartzEntity quartz : jobService.listQuartzEntity(null, null, null)) {
            // Without a class name no JobDetail can be built, so the row is skipped without a log
            // line.
            if (quartz.getJobClassName() == null) {
                continue;
            }
            try {
                // Job and trigger share jobGroup, and the trigger is named by triggerName.
                JobKey jobKey = new JobKey(quartz.getJobName(), quartz.getJobGroup());
                // This check keeps each poll from registering the same job again.
                if (scheduler.checkExists(jobKey)) {
                    continue;
                }
                // Class.forName fails for an unknown class, asSubclass for a class that is not a
                // Job, and cronSchedule for a bad expression. Each of these lands in the catch
                // below.
                scheduler.scheduleJob(
                        JobBuilder.newJob(Class.forName(quartz.getJobClassName()).asSubclass(Job.class))
                                .withIdentity(jobKey).withDescription(quartz.getDescription()).build(),
                        TriggerBuilder.newTrigger().withIdentity(quartz.getTriggerName(), quartz.getJobGroup())
                                .withSchedule(CronScheduleBuilder.cronSchedule(quartz.getCronExpression())).build());
                log.info("scheduled {} ({}) at {}", jobKey, quartz.getJobClassName(), quartz.getCronExpression());
            } catch (Exception e) {
                // Only the message is logged, and the loop goes on with the next row.
                log.error("cannot schedule " + quartz.getJobName() + ": " + e.getMessage());
            }
        }
    }
}
