/*
 * Forwards member and points requests to the GIC HTTP API. Each public method resolves the
 * caller's credentials and store data from def_corp with getSignInfo, gets a fresh token with
 * getToken, builds a request entity and turns it into a Map through fastjson. It then posts the
 * Map to gicApiUrl plus an endpoint path from GicApi, and getDataResponse turns the JSON reply
 * into a DataResponse or throws ServiceException. The three pre-deduction methods first load the
 * member from def_vip by vip_id and take the card number and mini_appid from that document, not
 * from the request. addVip and modifyVip run handleRequestObj on the request data before the
 * builder reads it.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.starter.util.redis.RedisClient;
import kr.soltadex.wingmix.entity.gic.AddPosMemberWithCreateCardEntity;
import kr.soltadex.wingmix.entity.gic.CancelPreDeductionEntity;
import kr.soltadex.wingmix.entity.gic.ConfirmPreDeductionEntity;
import kr.soltadex.wingmix.entity.gic.MemberInfoQueryEntity;
import kr.soltadex.wingmix.entity.gic.MemberIntegralPreDeductionEntity;
import kr.soltadex.wingmix.entity.gic.UpdateMemberInfoEntity;
import kr.soltadex.wingmix.network.HttpClient;
import kr.soltadex.wingmix.service.GicService;
import kr.soltadex.wingmix.utils.StringUtils;

import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * With refresh scope, a context refresh recreates this bean, so a changed gic-api-url property
 * takes effect without a restart.
 */
@RefreshScope
@Service
public class GicServiceImpl implements GicService {
	private static final Logger log = LogManager.getLogger(GicServiceImpl.class);
	
	/**
	 * A single client instance, created here rather than injected, is shared by every call this
	 * bean makes.
	 */
	private HttpClient httpClient = new HttpClient();
	
	@Autowired
	private MongoTemplate mongoTemplate;
	
	@Autowired
	private RedisClient redisClient;
	
	/**
	 * Endpoint paths such as memberInfoQuery.json are appended with no separator, so any trailing
	 * slash has to be part of this value.
	 */
	@Value("${gic-api-url}")
	private String gicApiUrl;		//Gic服务器地址

	@Override
	public DataResponse addVip(DataRequest dataRequest) {
		String addVipUrl = gicApiUrl + GicApi.ADD_POSTMEMBER_WITH_CREATE_CARD;
		
		log.info("gic-addVip-request:{}", JSON.toJSONString(dataRequest));
		
		//获取token
		JSONObject requestData = dataRequest.getData();
		Sign sign = getSignInfo(requestData.getString("mini_appid"));
		// A new token is requested on every call; nothing in this class keeps it between calls.
		String token = getToken(sign.getAppKey(), sign.getAppSecret());
		// handleRequestObj changes the same JSONObject held by dataRequest, so vip_sex and
		// vip_name must be normalized here, before the builder reads them.
		requestData = handleRequestObj(requestData);
		// birthType, storedCardStatus and completeFlag are always sent as "1"; store and factory
		// codes come from the def_corp document, not from the request.
		AddPosMemberWithCreateCardEntity addPosMemberWithCreateCardEntity = AddPosMemberWithCreateCardEntity.builder()
			.token(token)
			.entMicroSignal(sign.getSignal())
			.name(requestData.getString("vip_name"))
			.mobile(requestData.getString("vip_phone"))
			.birthday(requestData.getString("birthday"))
			.birthType("1")
			.storeCode(sign.getGicStoreCode())
			.storeName(sign.getGicStoreName())
			.sex(requestData.getString("vip_sex"))
			.memberDate(requestData.getString("created_date"))
			.storedCardStatus("1")
			.factoryCode(sign.getFactoryCode())
			.appletOpenid(requestData.getString("mini_openid"))
			.unionid(requestData.getString("unionid"))
			.completeFlag("1")
			.build();
		// Serializing and re-parsing turns the entity into a JSONObject, which is the Map that
		// executePost takes; the property names come from the entity's getters.
		Map param = JSONObject.parseObject(JSON.toJSONString(addPosMemberWithCreateCardEntity));
		String result = httpClient.executePost(addVipUrl, null, param);
		log.info("gic-addVip-response:{}", result);
		// The primary result is parsed before the related calls: if it failed, the exception comes
		// before any related member is posted. Example:
		// "addPosMemberWithCreateCard.json" gives method "addPosMemberWithCreateCard".
		DataResponse dataResponse = getDataResponse(GicApi.ADD_POSTMEMBER_WITH_CREATE_CARD.split("\\.")[0], result);
		
		//处理关联微信小程序
		String relMiniAppid = sign.getRelMiniAppid();
		// rel_mini_appid is a comma-separated list, e.g. "a,b" gives two more posts, one per
		// related app, each with its own token.
		if (StringUtils.isNotNull(relMiniAppid)) {
			String[] appids = relMiniAppid.split(",");
			for (int i = 0; i < appids.length; i++) {
				Sign relSign = getSignInfo(appids[i]);
				String relToken = getToken(relSign.getAppKey(), relSign.getAppSecret());
				// toBuilder copies the member fields (name, mobile, birthday, openid, unionid)
				// from the primary entity and replaces only the token, signal, store and factory
				// fields.
				AddPosMemberWithCreateCardEntity relAddPosMemberWithCreateCardEntity = addPosMemberWithCreateCardEntity.toBuilder()
					.token(relToken)
					.entMicroSignal(relSign.getSignal())
					.storeCode(relSign.getGicStoreCode())
					.storeName(relSign.getGicStoreName())
					.factoryCode(relSign.getFactoryCode())
					.build();
				Map relParam = JSONObject.parseObject(JSON.toJSONString(relAddPosMemberWithCreateCardEntity));
				// The related result is only logged, never parsed, so a failed reply from a
				// related app leaves the returned dataResponse unchanged.
				String relResult = httpClient.executePost(addVipUrl, null, relParam);
				log.info("gic-rel-addVip-response:{}", relResult);
			}
		}
		
		return dataResponse;
	}

	@Override
	public DataResponse queryVip(DataRequest dataRequest) {
		log.info("gic-queryVip-request:{}", JSON.toJSONString(dataRequest));
		
		//获取token
		Sign sign = getSignInfo(dataRequest.getData().getString("mini_appid"));
		String token = getToken(sign.getAppKey(), sign.getAppSecret());
		MemberInfoQueryEntity memberInfoQueryEntity = MemberInfoQueryEntity.builder()
			.token(token)
			.entMicroSignal(sign.getSignal())
			.mobile(dataRequest.getData().getString("phone"))
			.version("1")
			.build();
		Map param = JSONObject.parseObject(JSON.toJSONString(memberInfoQueryEntity));
		// The member is looked up by the request's phone field, and version is always "1".
		String result = httpClient.executePost(gicApiUrl + GicApi.MEMBER_INFO_QUERY, null, param);
		log.info("gic-queryVip-response:{}", result);
		DataResponse dataResponse = getDataResponse(GicApi.MEMBER_INFO_QUERY.split("\\.")[0], result);
		return dataResponse;
	}

	@Override
	public DataResponse modifyVip(DataRequest dataRequest) {
		log.info("gic-modifyVip-request:{}", JSON.toJSONString(dataRequest));
		
		//获取token
		JSONObject requestData = dataRequest.getData();
		Sign sign = getSignInfo(requestData.getString("mini_appid"));
		String token = getToken(sign.getAppKey(), sign.getAppSecret());
		requestData = handleRequestObj(requestData);
		// cardNum comes from the request's card_id; unlike addVip, no store or factory fields are
		// sent.
		UpdateMemberInfoEntity updateMemberInfoEntity = UpdateMemberInfoEntity.builder()
			.token(token)
			.entMicroSignal(sign.getSignal())
			.cardNum(requestData.getString("card_id"))
			.name(requestData.getString("vip_name"))
			.sex(requestData.getString("vip_sex"))
			.mobile(requestData.getString("vip_phone"))
			.birthday(requestData.getString("birthday"))
			.birthType("1")
			.build();
		Map param = JSONObject.parseObject(JSON.toJSONString(updateMemberInfoEntity));
		String result = httpClient.executePost(gicApiUrl + GicApi.UPDATE_MEMBERINFO, null, param);
		log.info("gic-modifyVip-response:{}", result);
		DataResponse dataResponse = getDataResponse(GicApi.UPDATE_MEMBERINFO.split("\\.")[0], result);
		return dataResponse;
	}
	
	@Override
	public DataResponse cancelPreDeduction(DataRequest dataRequest) {
		JSONObject jsonObject = dataRequest.getData();
		String vipId = jsonObject.getString("vip_id");
		String preDeductionId = jsonObject.getString("preDeductionId");
		// An empty Optional means no def_vip document has this vip_id, and orElseThrow then raises
		// the member-not-found ServiceException.
		DBObject dbObject = mongoTemplate.getCollection("def_vip").findOne(new BasicDBObject("vip_id", vipId));
		return Optional.ofNullable(dbObject)
				.map(obj -> {
					// A member document without card_id sends an empty card number rather than
					// failing here.
					String cardId = StringUtils.isNull(obj.get("card_id")) ? "" : obj.get("card_id").toString();
					// Credentials come from the member's own mini_appid, so the token matches the
					// app the member was registered under.
					String miniAppid = obj.get("mini_appid").toString();
					Sign sign = getSignInfo(miniAppid);
					String token = getToken(sign.getAppKey(), sign.getAppSecret());
					// sourceCode "30" and memberIntegralCode "1210" are the same fixed values that
					// memberIntegralPreDeduction sends.
					CancelPreDeductionEntity cancelPreDeductionEntity = CancelPreDeductionEntity.builder()
						.token(token)
						.entMicroSignal(sign.getSignal())
						.preDeductionId(preDeductionId)
						.memberCardNo(cardId)
						.sourceCode("30")
						.memberIntegralCode("1210")
						.build();
					Map param = JSONObject.parseObject(JSON.toJSONString(cancelPreDeductionEntity));
					String result = httpClient.executePost(gicApiUrl + GicApi.CANCEL_PREDEDUCTION, null, param);
					log.info("gic-cancelPreDeduction-response:{}", result);
					DataResponse dataResponse = getDataResponse(GicApi.CANCEL_PREDEDUCTION.split("\\.")[0], result);
					return dataResponse;
				}).orElseThrow(() -> new ServiceException("会员不存在！"));
	}
	
	@Override
	public DataResponse confirmPreDeduction(DataRequest dataRequest) {
		JSONObject jsonObject = dataRequest.getData();
		String vipId = jsonObject.getString("vip_id");
		String preDeductionId = jsonObject.getString("preDeductionId");
		DBObject dbObject = mongoTemplate.getCollection("def_vip").findOne(new BasicDBObject("vip_id", vipId));
		return Optional.ofNullable(dbObject)
				.map(obj -> {
					String cardId = StringUtils.isNull(obj.get("card_id")) ? "" : obj.get("card_id").toString();
					String miniAppid = obj.get("mini_appid").toString();
					Sign sign = getSignInfo(miniAppid);
					String token = getToken(sign.getAppKey(), sign.getAppSecret());
					// Only the card number and the request's preDeductionId identify the record to
					// confirm.
					ConfirmPreDeductionEntity confirmPreDeductionEntity = ConfirmPreDeductionEntity.builder()
						.token(token)
						.entMicroSignal(sign.getSignal())
						.memberCardNo(cardId)
						.preDeductionId(preDeductionId)
						.build();
					Map param = JSONObject.parseObject(JSON.toJSONString(confirmPreDeductionEntity));
					String result = httpClient.executePost(gicApiUrl + GicApi.CONFIRMP_REDEDUCTION, null, param);
					log.info("gic-confirmPreDeduction-response:{}", result);
					DataResponse dataResponse = getDataResponse(GicApi.CONFIRMP_REDEDUCTION.split("\\.")[0], result);
					return dataResponse;
				}).orElseThrow(() -> new ServiceException("会员不存在！"));
	}
	
	@Override
	public DataResponse memberIntegralPreDeduction(DataRequest dataRequest) {
		JSONObject jsonObject = dataRequest.getData();
		String vipId = jsonObject.getString("vip_id");
		// points is passed on as a string in integralVal, and order_no becomes relationId.
		String points = jsonObject.getString("points");
		String orderNo = jsonObject.getString("order_no");
		DBObject dbObject = mongoTemplate.getCollection("def_vip").findOne(new BasicDBObject("vip_id", vipId));
		return Optional.ofNullable(dbObject)
				.map(obj -> {
					String cardId = StringUtils.isNull(obj.get("card_id")) ? "" : obj.get("card_id").toString();
					String miniAppid = obj.get("mini_appid").toString();
					Sign sign = getSignInfo(miniAppid);
					String token = getToken(sign.getAppKey(), sign.getAppSecret());
					// delay is always "30", and the store code comes from the member's def_corp
					// document.
					MemberIntegralPreDeductionEntity memberIntegralPreDeductionEntity = MemberIntegralPreDeductionEntity.builder()
						.token(token)
						.entMicroSignal(sign.getSignal())
						.memberCardNo(cardId)
						.integralVal(points)
						.relationId(orderNo)
						.delay("30")
						.sourceCode("30")
						.memberIntegralCode("1210")
						.storeCode(sign.getGicStoreCode())
						.remark("扣减积分")
						.build();
					Map param = JSONObject.parseObject(JSON.toJSONString(memberIntegralPreDeductionEntity));
					String result = httpClient.executePost(gicApiUrl + GicApi.MEMBER_INTEGRAL_PREDEDUCTION, null, param);
					log.info("gic-memberIntegralPreDeduction-response:{}", result);
					DataResponse dataResponse = getDataResponse(GicApi.MEMBER_INTEGRAL_PREDEDUCTION.split("\\.")[0], result);
					return dataResponse;
				}).orElseThrow(() -> new ServiceException("会员不存在！"));
	}
	
	/**
	 * method is the endpoint name without ".json", which selects the reply wrapper:
	 * {"memberInfoQuery_response":{"result":"1","cause":"ok","memberInfo":{..}}} with method
	 * memberInfoQuery gives SUCCESS, code "0", msg "ok" and memberInfo as data. A null result
	 * throws the network-error ServiceException.
	 */
	private DataResponse getDataResponse(String method, String result){
		DataResponse dataResponse = Optional.ofNullable(result).map(res -> {
			JSONObject resultObj = JSONObject.parseObject(res);
			JSONObject response = resultObj.getJSONObject(method + "_response");
			String resultCode = response.getString("result");
			String msg = response.getString("cause");
			String successCode = "1";
			// Only the string "1" counts as success; any other result, or none, throws
			// ServiceException with the reply's cause as its message.
			if (successCode.equals(resultCode)) {
				// For replies without memberInfo, data is null, except in the pre-deduction case
				// below.
				JSONObject memberInfo = response.getJSONObject("memberInfo");
				// For the points pre-deduction, the reply's data value is returned under the key
				// memberIntegralPreDeduction_id. When memberInfo is absent, the result is just
				// {"memberIntegralPreDeduction_id": data}.
				if (GicApi.MEMBER_INTEGRAL_PREDEDUCTION.split("\\.")[0].equals(method)) {
					String data = response.getString("data");
					if (memberInfo == null) {
						memberInfo = new JSONObject();
					}
					memberInfo.put(GicApi.MEMBER_INTEGRAL_PREDEDUCTION.split("\\.")[0] + "_id", data);
				}
				return new DataResponse()
						.setStatus(Status.SUCCESS)
						.setCode("0")
						.setMsg(msg)
						.setData(memberInfo);
			}else {
				// This exception is thrown inside map and propagates out of it, so the orElseThrow
				// message is used only when result is null.
				throw new ServiceException(msg);
			}
		}).orElseThrow(()-> new ServiceException("网络异常！"));
		
		return dataResponse;
	}
	
	/**
	 * Finds the def_corp document with this mini_appid. When none matches, it returns a Sign with
	 * every field null instead of throwing.
	 */
	private Sign getSignInfo(String miniAppid) {
		String appKey = null;
		String appSecret = null;
		String signal = null;
		String factoryCode = null;
		String gicStoreCode = null;
		String gicStoreName = null;
		String relMiniAppid = null;
		DBCollection dbCollection = mongoTemplate.getCollection("def_corp");
		BasicDBObject basicDbObject = new BasicDBObject();
		basicDbObject.put("mini_appid", miniAppid);
		DBObject dbObject = dbCollection.findOne(basicDbObject);
		if (dbObject != null) {
			appKey = kr.soltadex.common.util.StringUtils.valueOf(dbObject.get("access_key"));
			appSecret = kr.soltadex.common.util.StringUtils.valueOf(dbObject.get("secret_key"));
			signal = kr.soltadex.common.util.StringUtils.valueOf(dbObject.get("signal"));
			factoryCode = kr.soltadex.common.util.StringUtils.valueOf(dbObject.get("factoryCode"));
			gicStoreCode = kr.soltadex.common.util.StringUtils.valueOf(dbObject.get("gicStoreCode"));
			gicStoreName = kr.soltadex.common.util.StringUtils.valueOf(dbObject.get("gicStoreName"));
			relMiniAppid = kr.soltadex.common.util.StringUtils.valueOf(dbObject.get("rel_mini_appid"));
		}
		Sign sign = new Sign();
		sign.setAppKey(appKey);
		sign.setAppSecret(appSecret);
		sign.setSignal(signal);
		sign.setFactoryCode(factoryCode);
		sign.setGicStoreCode(gicStoreCode);
		sign.setGicStoreName(gicStoreName);
		sign.setRelMiniAppid(relMiniAppid);
		//日志中不输出AppSecret
		SimplePropertyPreFilter signLogFilter = new SimplePropertyPreFilter();
		signLogFilter.getExcludes().add("appSecret");
		log.info("sign:{}", JSON.toJSONString(sign, signLogFilter));
		return sign;
	}

	/**
	 * Paths relative to gicApiUrl. The part before the first "." is also the prefix of the reply's
	 * "_response" key, except GET_TOKEN, whose reply key getToken reads directly.
	 */
	public interface GicApi {
		//获取token
		String GET_TOKEN = "user/getToken.json";
		//查询会员信息
		String MEMBER_INFO_QUERY = "memberInfoQuery.json";
		//会员建卡
		String ADD_POSTMEMBER_WITH_CREATE_CARD = "addPosMemberWithCreateCard.json";
		//修改会员资料接
		String UPDATE_MEMBERINFO = "updateMemberInfo.json";
		//冻结积分撤销接口
		String CANCEL_PREDEDUCTION = "cancelPreDeduction.json";
		//确认冻结积分接口
		String CONFIRMP_REDEDUCTION = "confirmPreDeduction.json";
		//会员积分冻结接口
		String MEMBER_INTEGRAL_PREDEDUCTION = "memberIntegralPreDeduction.json";
	}
	
	/**
	 * Holds the per-app values read from def_corp; getSignInfo is the only place that fills one.
	 */
	private class Sign {
		private String appKey;			//AppKey
		private String appSecret;		//AppSecret
		private String signal;			//企业标识
		private String factoryCode;		//企业编码
		private String gicStoreCode;	//门店编码
		private String gicStoreName;	//门店名称
		private String relMiniAppid;	//关联微信小程序
		
		public String getAppKey() {
			return appKey;
		}
		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}
		public String getAppSecret() {
			return appSecret;
		}
		public void setAppSecret(String appSecret) {
			this.appSecret = appSecret;
		}
		public String getSignal() {
			return signal;
		}
		public void setSignal(String signal) {
			this.signal = signal;
		}
		public String getFactoryCode() {
			return factoryCode;
		}
		public void setFactoryCode(String factoryCode) {
			this.factoryCode = factoryCode;
		}
		public String getGicStoreCode() {
			return gicStoreCode;
		}
		public void setGicStoreCode(String gicStoreCode) {
			this.gicStoreCode = gicStoreCode;
		}
		public String getGicStoreName() {
			return gicStoreName;
		}
		public void setGicStoreName(String gicStoreName) {
			this.gicStoreName = gicStoreName;
		}
		public String getRelMiniAppid() {
			return relMiniAppid;
		}
		public void setRelMiniAppid(String relMiniAppid) {
			this.relMiniAppid = relMiniAppid;
		}
	}
	
	/**
	 * The token is read from getToken_response.token. An IOException throws ServiceException, so no
	 * caller goes on with an empty token.
	 */
	private String getToken(String appKey, String appSecret) {
		String token = "";
		StringBuilder stringBuilder = new StringBuilder();
		// Credentials go in the query string of a GET, for example gicApiUrl +
		// "user/getToken.json?appKey=K&appSecret=S".
		stringBuilder.append(gicApiUrl).append(GicApi.GET_TOKEN)
				.append("?")
				.append("appKey=").append(appKey).append("&")
				.append("appSecret=").append(appSecret);
		try {
			Response response = httpClient.get(stringBuilder.toString());
			// OkHttp's body().string() reads the whole body into memory and closes it.
			String result = response.body().string();
			log.info("gic-getToken-response:{}", result);
			JSONObject object = JSONObject.parseObject(result);
			JSONObject tokenResponse = object.getJSONObject("getToken_response");
			token = tokenResponse.getString("token");
		} catch (IOException e) {
            throw new ServiceException("获取token失败！");
        }
		return token;
	}
	
	/**
	 * Normalizes the request in place and returns the same object. vip_sex "M" becomes "1" and "F"
	 * becomes "2"; anything else, null included, becomes "0".
	 */
	private JSONObject handleRequestObj(JSONObject requestData) {
		//处理性别
		String vipSex = requestData.getString("vip_sex");
		String man = "M";
		String woman = "F";
		if (man.equals(vipSex)) {
			vipSex = "1";
		} else if (woman.equals(vipSex)) {
			vipSex = "2";
		} else {
			vipSex = "0";
		}
		requestData.put("vip_sex", vipSex);
		
		//处理emoji
		String vipName = requestData.getString("vip_name");
		// Emoji are filtered out first. If any are still detected, replacing the whole string with
		// itself as the target turns the entire name into the single character 口, e.g. any such
		// name becomes "口".
		vipName = StringUtils.filterEmoji(vipName);
		if (StringUtils.containsEmoji(vipName)) {
			vipName = vipName.replace(vipName, "口");
		}
		requestData.put("vip_name", vipName);
		
		return requestData;
	}
}
