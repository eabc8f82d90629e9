/*
 * Asks VipService for a VIP retail query once per run, passing a single time value derived from
 * the current time as the request data.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.wingmix.service.VipService;
import kr.soltadex.wingmix.utils.TimeUtils;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

public class VipRetailJob implements Job, Serializable
{
    private static final Logger log = Logger.getLogger(StoreTaskJob.class);
    private static final long serialVersionUID = 1L;

    @Autowired
    VipService vipService;


    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException
    {
        DataRequest dataRequest = new DataRequest();
        JSONObject object = new JSONObject();
        try
        {
            // The current time, formatted with DATE_FORMAT_DATE_DATE, is passed to getHourAfter
            // with -1.0 and the same format, and the result is stored as the time value.
            object.put("time", TimeUtils.getHourAfter(-1.0, TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE_DATE), TimeUtils.DATE_FORMAT_DATE_DATE));
        } catch (Exception e)
        {
            // If that throws, the stack trace is printed and the request still goes out, with no
            // time key.
            e.printStackTrace();
        }
        dataRequest.setData(object);
        vipService.queryVipRetail(dataRequest);
    }
}
