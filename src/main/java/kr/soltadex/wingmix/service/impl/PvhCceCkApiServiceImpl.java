/*
 * Implements the member calls of PvhBaseApiService against an external CRM HTTP API whose base URL
 * comes from configuration. addVipInfo loads the Vip by mini_appid and mini_openid and the Corp by
 * mini_appid from MongoDB. It builds an ordered MemberData object, signs it with the upper-case
 * MD5 of its JSON text and posts it. selVipInfo posts a phone lookup signed over a fixed prefix,
 * the phone and a timestamp in seconds. Both treat ErrCode "0" as success and throw
 * ServiceException when the post returns null. Every other interface method throws
 * ServiceException.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kr.soltadex.business.entity.Corp;
import kr.soltadex.business.entity.Vip;
import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.common.util.HttpClientUtils;
import kr.soltadex.common.util.StringUtils;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.service.PvhBaseApiService;
import kr.soltadex.wingmix.utils.MD5Util;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 会员接口
 */
@Service("PvhCceCkApiServiceImpl")
@RequiredArgsConstructor
public class PvhCceCkApiServiceImpl implements PvhBaseApiService {

    private static final Logger log = LoggerFactory.getLogger(PvhCceCkApiServiceImpl.class);

    /**
     * Set through the constructor that RequiredArgsConstructor generates for this final field.
     */
    private final MongoTemplate mongoTemplate;

    @Value("${pvh-cce-ck-api-url}")
    private String pvhCceCkApiUrl;

    /**
     * Paths appended to pvhCceCkApiUrl to form each request URL.
     */
    public interface Api {
        /**
         * 用户注册
         */
        String ADD_USER = "/api/ApiHandler/AddNewUserFoWTK";

        /**
         * 查询会员
         */
        String GET_USER = "/api/ApiHandler/GetCrmUserByPhoneForWTK";
    }

    /**
     * 用户注册
     */
    @Override
    public DataResponse addVipInfo(DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();
        String miniAppid = requestData.getString("mini_appid");
        // The member must match both mini_appid and mini_openid; otherwise a ServiceException
        // stops the call.
        Vip vip = mongoTemplate.findOne(new Query().addCriteria(new Criteria("mini_appid").is(miniAppid)
                .and("mini_openid").is(requestData.getString("mini_openid"))), Vip.class);
        if (vip == null) {
            throw new ServiceException("会员不存在!");
        }
        // The store and center codes come from the corp matched by the same mini_appid.
        Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("mini_appid").is(miniAppid)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }
        // Passing true keeps insertion order, so the signed JSON text follows the order of the
        // puts. A value the documents lack is sent empty.
        JSONObject memberData = new JSONObject(true);
        memberData.put("SurName", StringUtils.valueOf(vip.getSur_name()));
        memberData.put("GivenName", StringUtils.valueOf(vip.getGiven_name()));
        memberData.put("Sex", StringUtils.valueOf(vip.getVip_sex()));
        memberData.put("Mobile", StringUtils.valueOf(vip.getVip_phone()));
        memberData.put("Address", StringUtils.valueOf(vip.getAddress()));
        memberData.put("CenterCode", StringUtils.valueOf(corp.getCenter_code()));
        memberData.put("StoreCode", StringUtils.valueOf(corp.getStore_code()));
        memberData.put("Birthday", StringUtils.valueOf(vip.getBirthday()));
        memberData.put("Email", StringUtils.valueOf(vip.getEmail()));
        // The timestamp is in seconds; for example 12,345 ms becomes 12.
        memberData.put("TimeStamp", System.currentTimeMillis() / 1000);
        // The key order of this outer map does not matter, because the signature covers only the
        // MemberData text.
        Map<String, Object> postData = new HashMap<>(16);
        postData.put("MemberData", memberData);
        // The signature is the upper-cased MD5 of the exact serialized memberData, so changing a
        // key, its order or its value changes the signature.
        postData.put("Signature", MD5Util.getMD5Str32(memberData.toJSONString()).toUpperCase());
        postData.put("Union_Id", StringUtils.valueOf(vip.getUnionid()));
        postData.put("nick_name", StringUtils.valueOf(vip.getNick_name()));
        postData.put("head_image", "");

        String response = HttpClientUtils.executePost(pvhCceCkApiUrl + Api.ADD_USER, JSON.toJSONString(postData), null);
        log.info("response:{}", response);
        // A null reply throws ServiceException. Otherwise the reply is parsed, and ErrMsg is
        // passed back whether or not ErrCode is "0".
        return Optional.ofNullable(response).map(res -> {
            JSONObject resObj = JSONObject.parseObject(res);
            String message = resObj.getString("ErrMsg");
            if ("0".equals(resObj.getString("ErrCode"))) {
                return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setMsg(message);
            }
            return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg(message);
        }).orElseThrow(() -> new ServiceException("网络错误!"));
    }

    /**
     * 查询会员信息
     */
    @Override
    public DataResponse selVipInfo(DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();
        String vipPhone = requestData.getString("phone");
        // Despite its name, this holds seconds, and the same value is both signed and sent.
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        Map<String, Object> postData = new HashMap<>(16);
        postData.put("Phone", vipPhone);
        // The signed text is the prefix, then the phone, then the seconds. For example phone "100"
        // at second 5 gives the MD5 of "CCE_WTK_Search1005".
        postData.put("Signature", MD5Util.getMD5Str32("CCE_WTK_Search" + vipPhone + currentTimeMillis).toUpperCase());
        postData.put("Timestamp", currentTimeMillis);

        String response = HttpClientUtils.executePost(pvhCceCkApiUrl + Api.GET_USER, JSON.toJSONString(postData), null);
        log.info("response:{}", response);
        return Optional.ofNullable(response).map(res -> {
            JSONObject resObj = JSONObject.parseObject(res);
            String code = resObj.getString("ErrCode");
            String message = resObj.getString("ErrMsg");
            // Data is kept as a string and placed under "list" without being parsed.
            String data = resObj.getString("Data");
            String count = resObj.getString("TotalCount");
            // Success needs ErrCode "0" and a positive TotalCount, so a code of 0 with no members
            // found still returns FAILED. A TotalCount that is not a number throws.
            if ("0".equals(code) && StringUtils.isNotNull(count) && Integer.parseInt(count) > 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("list", data);
                return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setMsg(message).setData(dataObj);
            }
            return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg(message);
        }).orElseThrow(() -> new ServiceException("网络错误!"));
    }

    /**
     * This and the remaining interface methods always throw ServiceException.
     */
    @Override
    public DataResponse modVipInfo(DataRequest dataRequest) {
        throw new ServiceException("接口暂不支持！");
    }

    @Override
    public DataResponse orderDetailAdd(DataRequest dataRequest) {
        throw new ServiceException("接口暂不支持！");
    }

    @Override
    public DataResponse orderDetailModify(DataRequest dataRequest) {
        throw new ServiceException("接口暂不支持！");
    }

    @Override
    public DataResponse orderDetailCancle(DataRequest dataRequest) {
        throw new ServiceException("接口暂不支持！");
    }

    @Override
    public DataResponse orderDetailRefund(DataRequest dataRequest) {
        throw new ServiceException("接口暂不支持！");
    }

    @Override
    public DataResponse selVouchersInfo(DataRequest dataRequest) {
        throw new ServiceException("接口暂不支持！");
    }


    @Override
    public DataResponse addVerifyCard(DataRequest dataRequest) {
        throw new ServiceException("接口暂不支持！");
    }

    @Override
    public DataResponse selVipIntegral(DataRequest dataRequest) {
        throw new ServiceException("接口暂不支持！");
    }

    /**
     * Builds a sample MemberData with fixed values, signs it as addVipInfo does, logs the text and
     * the payload, and posts it to a fixed URL.
     */
    public static void main(String[] args) {
        JSONObject memberData = new JSONObject(true);
        memberData.put("SurName", "王");
        memberData.put("GivenName", "小明");
        memberData.put("Sex", "M");
        memberData.put("Mobile", "13900000000");
        memberData.put("Address", "江苏/南京");
        memberData.put("CenterCode", "CENTER_CODE");
        memberData.put("StoreCode", "SXEE01");
        memberData.put("Birthday", "");
        memberData.put("Email", "");
        memberData.put("TimeStamp", System.currentTimeMillis() / 1000);
        Map<String, Object> postData = new HashMap<>(16);
        postData.put("MemberData", memberData);
        postData.put("Signature", MD5Util.getMD5Str32(memberData.toJSONString()).toUpperCase());
        postData.put("Union_Id", "uid");
        postData.put("nick_name", "repeat");
        postData.put("head_image", "https://avatar.example/head/132");
        log.info(memberData.toJSONString());
        log.info("postData:{}", JSON.toJSONString(postData));
        String response = HttpClientUtils.executePost("https://crm-api.example/api/ApiHandler/AddNewUserFoWTK", JSON.toJSONString(postData), null);
        log.info("response:{}", response);
    }

}
