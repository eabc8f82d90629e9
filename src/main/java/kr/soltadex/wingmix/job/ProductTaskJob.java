/*
 * Quartz job that asks PvhBzTaskService.executionSyncProductV2 to sync products for a time window
 * ending now. Both window ends are strings in DATETIME_FORMAT_DATE. The main method prints the
 * computed start so that expression can be checked without a scheduler.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.wingmix.service.PvhBzTaskService;
import kr.soltadex.wingmix.utils.TimeUtils;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

public class ProductTaskJob implements Job, Serializable  {
	private final static Logger log = Logger.getLogger(ProductTaskJob.class);
	private static final long serialVersionUID = 1L;
	
	@Autowired
	PvhBzTaskService pvhBzTaskService;

	@Autowired
	MongoTemplate mongoTemplate;

	@SneakyThrows
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		DataRequest dataRequest = new DataRequest();
		JSONObject object=new JSONObject();
		// The start is derived by passing -0.5 and the formatted current time to
		// TimeUtils.getHourAfter.
		object.put("start_time", TimeUtils.getHourAfter(-0.5,TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATETIME_FORMAT_DATE),TimeUtils.DATETIME_FORMAT_DATE));
		// The end reads the clock again, separately from the start, so the two readings can differ
		// by a few milliseconds.
		object.put("end_time",TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATETIME_FORMAT_DATE));
		dataRequest.setData(object);
		pvhBzTaskService.executionSyncProductV2(dataRequest);
	}

	/**
	 * main prints the same start_time expression that execute uses.
	 */
	public static void main(String[] args) throws Exception{
		System.out.println(TimeUtils.getHourAfter(-0.5,TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATETIME_FORMAT_DATE),TimeUtils.DATETIME_FORMAT_DATE));
	}

}
