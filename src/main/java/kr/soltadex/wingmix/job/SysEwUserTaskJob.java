/*
 * Quartz job that, for each corp code in corp_codes, posts the corp code to a UiAgent REST
 * endpoint that syncs enterprise WeChat departments and users.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import kr.soltadex.business.common.agent.UiAgent;
import kr.soltadex.starter.model.DataRequest;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class SysEwUserTaskJob implements Job, Serializable {
    private static final Logger log = LoggerFactory.getLogger(SysEwUserTaskJob.class);
    @Autowired
    MongoTemplate mongoTemplate;
    @Autowired
    UiAgent uiAgent;

    /**
     * The corps are called one after another, each with a fresh request, and any response is
     * ignored.
     */
    String[] corp_codes = {"C10041", "C10042"};

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        for (String corp_code : corp_codes) {
            DataRequest request = new DataRequest();
            JSONObject data = new JSONObject();
            data.put("corp_code", corp_code);
            request.setData(data);
            uiAgent.callRest(request, "/management/enterpriseWechat/api/sysEwPartAndUserInfo");
        }
    }
}
