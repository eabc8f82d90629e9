/*
 * Quartz job that asks PvhBzService.syncCategory to synchronise categories of type "ck" with
 * sorting on, building a fresh JSON payload on every run. The service fields are filled by
 * Spring's @Autowired, so they stay null unless the scheduler's job factory autowires job
 * instances.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.wingmix.service.PvhBzService;
import kr.soltadex.wingmix.service.PvhBzTaskService;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

public class CategoryCKTaskJob implements Job, Serializable {
	private final static Logger log = Logger.getLogger(CategoryCKTaskJob.class);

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
		object.put("type","ck");
		// syncSort is sent as the string "true", not as a boolean.
		object.put("syncSort","true");
		dataRequest.setData(object);
		pvhBzService.syncCategory(dataRequest);

	}

}
