/*
 * Offers POST endpoints under /vip for creating, modifying and querying members and for a points
 * call, choosing the handling service per enterprise at request time. Every method reads
 * mini_appid from the request data and loads the matching Corp document, throwing ServiceException
 * if none exists. It then takes the Spring bean named by that Corp's bean_name, casts it to
 * PvhBaseApiService and passes it the untouched request. Which implementation runs is therefore
 * decided by stored Corp data, not by wiring in this class.
 */
package kr.soltadex.wingmix.controller;

import com.alibaba.fastjson.JSONObject;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import kr.soltadex.business.entity.Corp;
import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.common.util.spring.SpringUtils;
import kr.soltadex.starter.config.annotation.WebLog;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.service.PvhBaseApiService;

import lombok.AllArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "线下会员管理", description = "线下会员管理", tags = {"vip"})
@RestController
@RefreshScope
@RequestMapping("/vip")
@AllArgsConstructor
public class VipController {
    private static final Logger log = LogManager.getLogger(VipController.class);
    // The only injected dependency; services are looked up on each call instead, because each Corp
    // names its own bean.
    private final MongoTemplate mongoTemplate;

    @WebLog(description = "新增会员")
    @ApiOperation(value = "新增")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public DataResponse create(@RequestBody DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();
        String mini_appid = requestData.getString("mini_appid");
        // findOne yields at most one Corp, so if several share a mini_appid only the first
        // returned is used. A missing mini_appid queries with null, which in MongoDB also matches
        // documents lacking the field.
        Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("mini_appid").is(mini_appid)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }
        // The cast assumes the named bean implements PvhBaseApiService; any other bean type fails
        // here with ClassCastException. The whole request body, mini_appid included, is forwarded.
        PvhBaseApiService pvhBaseApiService = (PvhBaseApiService)SpringUtils.getBean(corp.getBean_name());
        return pvhBaseApiService.addVipInfo(dataRequest);
    }

    @WebLog(description = "修改会员")
    @ApiOperation(value = "修改")
    @RequestMapping(value = "/modify", method = RequestMethod.POST)
    public DataResponse modify(@RequestBody DataRequest dataRequest) {
        // The Corp lookup is repeated verbatim in all four endpoints, so a change to how a Corp is
        // resolved must be made in each.
        JSONObject requestData = dataRequest.getData();
        String mini_appid = requestData.getString("mini_appid");
        Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("mini_appid").is(mini_appid)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }
        PvhBaseApiService pvhBaseApiService = (PvhBaseApiService)SpringUtils.getBean(corp.getBean_name());
        return pvhBaseApiService.modVipInfo(dataRequest);
    }

    @WebLog(description = "会员查询")
    @ApiOperation(value = "会员查询")
    @RequestMapping(value = "/vipQuery", method = RequestMethod.POST)
    public DataResponse vipQuery(@RequestBody DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();
        String mini_appid = requestData.getString("mini_appid");
        Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("mini_appid").is(mini_appid)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }
        PvhBaseApiService pvhBaseApiService = (PvhBaseApiService)SpringUtils.getBean(corp.getBean_name());
        return pvhBaseApiService.selVipInfo(dataRequest);
    }

    @WebLog(description = "积分同步")
    @ApiOperation(value = "积分同步")
    @RequestMapping(value = "/pointsSync", method = RequestMethod.POST)
    public DataResponse pointsSync(@RequestBody DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();
        String mini_appid = requestData.getString("mini_appid");
        Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("mini_appid").is(mini_appid)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }
        PvhBaseApiService pvhBaseApiService = (PvhBaseApiService)SpringUtils.getBean(corp.getBean_name());
        // Delegates to selVipIntegral; this controller writes no points itself, so whatever the
        // sync does happens in the Corp's service.
        return pvhBaseApiService.selVipIntegral(dataRequest);
    }
}
