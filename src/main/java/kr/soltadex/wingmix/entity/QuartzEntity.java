/*
 * Holds one job row as QuartzConfig reads it: identity, class name, cron expression and trigger
 * name, plus state and earlier identity.
 */
package kr.soltadex.wingmix.entity;

import lombok.Data;

/**
 * 定时任务 (job_triggers + job_jobs)
 */
@Data
public class QuartzEntity {
    private String jobName;
    private String jobGroup;
    private String description;
    private String jobClassName;
    private String cronExpression;
    private String triggerName;
    private String triggerState;
    private String oldJobName;
    private String oldJobGroup;
}
