/*
 * Quartz job that asks StoreService to query with a "time" value built by TimeUtils.getHourAfter
 * from -1.0 and the current time formatted with DATE_FORMAT_DATE_DATE.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.wingmix.service.StoreService;
import kr.soltadex.wingmix.utils.TimeUtils;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

public class StoreTaskJob implements Job,Serializable{
    private static final Logger log = Logger.getLogger(StoreTaskJob.class);
    private static final long serialVersionUID = 1L;
    @Autowired
    StoreService storeService;
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        DataRequest dataRequest = new DataRequest();
        JSONObject object = new JSONObject();
        // If the time cannot be built, the trace is printed and the request still goes out, but
        // without a "time" entry.
        try {
            object.put("time", TimeUtils.getHourAfter(-1.0, TimeUtils.getTime(System.currentTimeMillis(),
                    TimeUtils.DATE_FORMAT_DATE_DATE), TimeUtils.DATE_FORMAT_DATE_DATE));
        }catch (Exception e){
             e.printStackTrace();
        }
        dataRequest.setData(object);
        storeService.query(dataRequest);
    }

}
