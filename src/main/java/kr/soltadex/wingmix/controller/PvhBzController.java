/*
 * Exposes POST endpoints under /pvh that pass the request body straight to PvhBzService or
 * PvhBzTaskService and return their DataResponse unchanged. The one endpoint with its own logic is
 * sysAllProductByCategoryId. It reads the category records for one corp_code from the
 * def_product_category collection and calls PvhBzService.sysProductByCategoryId once per usable
 * record, building each call's request from that record. The two services arrive through the
 * Lombok-generated constructor, while the MongoTemplate is field-injected.
 */
package kr.soltadex.wingmix.controller;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import kr.soltadex.starter.config.annotation.WebLog;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.service.PvhBzService;
import kr.soltadex.wingmix.service.PvhBzTaskService;
import kr.soltadex.wingmix.utils.StringUtils;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "PVHAPI", description = "PVHAPI", tags = {"PVHAPI"})
@RestController
@RefreshScope
@RequestMapping("/pvh")
@RequiredArgsConstructor
public class PvhBzController {
	private static final Logger log = LoggerFactory.getLogger(PvhBzController.class);

	// Final, so the Lombok-generated constructor takes it; the MongoTemplate below is not final
	// and is left to @Autowired field injection after construction.
	private final PvhBzService pvhBzService;
	private final PvhBzTaskService pvhBzTaskService;
	@Autowired
	MongoTemplate mongoTemplate;

	@WebLog(description = "商品同步到临时表")
	@ApiOperation("商品同步到临时表")
	@RequestMapping(value = "/syncProduct", method = RequestMethod.POST)
	public DataResponse syncProduct(@RequestBody DataRequest dataRequest) {
		return pvhBzService.syncProduct(dataRequest);
	}

	@WebLog(description = "立即执行商品同步")
	@ApiOperation("立即执行商品同步")
	@RequestMapping(value = "/executionSyncProduct", method = RequestMethod.POST)
	public DataResponse executionSyncProduct(@RequestBody DataRequest dataRequest) {
		return pvhBzTaskService.executionSyncProduct(dataRequest);
	}

	@WebLog(description = "立即执行商品同步V2")
	@ApiOperation("立即执行商品同步V2")
	@RequestMapping(value = "/executionSyncProductV2", method = RequestMethod.POST)
	public DataResponse executionSyncProductV2(@RequestBody DataRequest dataRequest) {
		return pvhBzTaskService.executionSyncProductV2(dataRequest);
	}
	@WebLog(description = "立即执行商品同步V2ByCorp")
	@ApiOperation("立即执行商品同步V2ByCorp")
	@RequestMapping(value = "/executionSyncProductV2ByCorp", method = RequestMethod.POST)
	public DataResponse executionSyncProductV2ByCorp(@RequestBody DataRequest dataRequest) {
		return pvhBzTaskService.executionSyncProductV2ByCorp(dataRequest);
	}

	@WebLog(description = "同步分类")
	@ApiOperation("同步分类")
	@RequestMapping(value = "/syncCategory", method = RequestMethod.POST)
	public DataResponse syncCategory(@RequestBody DataRequest dataRequest) {
		return pvhBzService.syncCategory(dataRequest);
	}

	@WebLog(description = "查询分类")
	@ApiOperation("查询分类")
	@RequestMapping(value = "/queryCategory", method = RequestMethod.POST)
	public DataResponse queryCategory(@RequestBody DataRequest dataRequest) {
		return pvhBzService.queryCategory(dataRequest);
	}

	@WebLog(description = "查询分类下的商品")
	@ApiOperation("查询分类下的商品")
	@RequestMapping(value = "/queryProductByCategoryId", method = RequestMethod.POST)
	public DataResponse queryProductByCategoryId(@RequestBody DataRequest dataRequest) {
		return pvhBzService.queryProductByCategoryId(dataRequest);
	}

	@WebLog(description = "同步某个分类下的商品")
	@ApiOperation("同步某个分类下的商品")
	@RequestMapping(value = "/sysProductByCategoryId", method = RequestMethod.POST)
	public DataResponse sysProductByCategoryId(@RequestBody DataRequest dataRequest) {
		return pvhBzService.sysProductByCategoryId(dataRequest);
	}

	@WebLog(description = "同步全部分类下的商品")
	@ApiOperation("同步全部分类下的商品")
	@RequestMapping(value = "/sysAllProductByCategoryId", method = RequestMethod.POST)
	public void sysAllProductByCategoryId(@RequestBody DataRequest dataRequest) {
		log.info("刷新全部分类下的商品任务");
		// One request and one data object are reused for every category. Each iteration overwrites
		// all four keys, so no value from an earlier record carries over.
		DataRequest request = new DataRequest();
		JSONObject dataParam = dataRequest.getData();
		JSONObject data = new JSONObject();
		String out_id;
		String category_id;
		String corp_code;
		// Only categories whose corp_code equals the one in the request body are visited, in
		// whatever order the cursor yields them.
		DBCollection productCategoryCollection = mongoTemplate.getCollection("def_product_category");
		BasicDBObject basicDBObject = new BasicDBObject();
		basicDBObject.append("corp_code", dataParam.getString("corp_code"));
		DBCursor  productCategoryCursor = productCategoryCollection.find(basicDBObject);
		while(productCategoryCursor.hasNext()) {
			DBObject product_category = productCategoryCursor.next();
			// Absent fields become empty strings rather than null, and the StringUtils.isNull
			// check below decides whether the record is skipped.
			out_id = product_category.get("out_id")!=null?product_category.get("out_id").toString():"";
			category_id = product_category.get("category_id")!=null?product_category.get("category_id").toString():"";
			corp_code = product_category.get("corp_code")!=null?product_category.get("corp_code").toString():"";
			if(!StringUtils.isNull(out_id)&&!StringUtils.isNull(category_id)&&!StringUtils.isNull(corp_code)) {
				// The record's out_id, not its category_id, is sent under the id key; category_id
				// goes separately.
				data.put("id",out_id);
				data.put("category_id",category_id);
				// these corp codes are synced as "ck", all others as "tommy"
				if (!( "C10021".equals(corp_code) || "C10022".equals(corp_code) || "C10041".equals(corp_code))) {
					data.put("type","tommy");
				}else{
					data.put("type","ck");
				}
				// For a record with corp_code C10041, the request data becomes id, category_id,
				// type ck and corp_code C10041; with C10001 the type would be tommy.
				data.put("corp_code",corp_code);
				request.setData(data);
				DataResponse response = pvhBzService.sysProductByCategoryId(request);
				// Any code other than the string "0" counts as failure. It is logged, and the loop
				// moves on to the next category instead of stopping.
				if(!"0".equals(response.getCode())) {
					log.warn(data.toString()+"更新失败");
				}
			}
		}
	}
}
