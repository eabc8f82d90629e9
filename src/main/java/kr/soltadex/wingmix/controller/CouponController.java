/*
 * Exposes six POST endpoints under /coupon. Each binds the JSON body to a DataRequest and returns
 * whatever DataResponse the CouponService produces. The controller is a thin pass-through that
 * validates nothing and catches nothing, so request rules and failure replies live in the service.
 * Unlike the /bs controller, these handlers carry no WebLog annotation, only Swagger labels.
 */
package kr.soltadex.wingmix.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.service.CouponService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * tags属性声明分组，方便在swagger中分组显示
 */
@Api(value="第三方券管理",description="第三方券管理",tags={"coupon"})
@RestController
@RefreshScope
@RequestMapping("/coupon")
public class CouponController {

    private static final Logger log = LogManager.getLogger(CouponController.class);


	// Injected by Spring and shared by every handler; the controller does no work without it.
	@Autowired
	CouponService couponService;
	
	/**
	 * 新增
	 */
	@ApiOperation(value="新增")
	@RequestMapping(value = "/create",method = {RequestMethod.POST})
	public DataResponse create(@RequestBody DataRequest dataRequest) {
		// The /create path maps to the service's add method, so the path and the method names
		// differ.
		return couponService.add(dataRequest);
	}

	/**
	 * 新增条件类优惠券
	 */
	@ApiOperation(value="新增")
	@RequestMapping(value = "/createConditions",method = {RequestMethod.POST})
	public DataResponse createConditions(@RequestBody DataRequest dataRequest) {
		// Shares the Swagger label of /create, so the generated docs tell the two apart only by
		// path.
		return couponService.addConditions(dataRequest);
	}

	/**
	* @Description 会员查询卡券
	**/
	@ApiOperation(value="会员查询券")
	@RequestMapping(value = "/query",method = {RequestMethod.POST})
	public DataResponse query(@RequestBody DataRequest dataRequest) {
		return couponService.query(dataRequest);
	}

	/**
	 * @Description 会员查询卡券数量
	 **/
	@ApiOperation(value="会员查询券")
	@RequestMapping(value = "/queryCount",method = {RequestMethod.POST})
	public DataResponse queryCount(@RequestBody DataRequest dataRequest) {
		// Has the same Swagger label as /query; only the path marks this as the count lookup.
		return couponService.queryCount(dataRequest);
	}

	/**
	 * @Description 查询订单券
	 **/
	@ApiOperation(value="查询订单券")
	@RequestMapping(value = "/queryByOrder",method = {RequestMethod.POST})
	public DataResponse queryByOrder(@RequestBody DataRequest dataRequest) {
		return couponService.queryByOrder(dataRequest);
	}

	/**
	 * @Description 券核销
	 **/
	@ApiOperation(value="券核销")
	@RequestMapping(value = "/verify",method = {RequestMethod.POST})
	public DataResponse verify(@RequestBody DataRequest dataRequest) {
		return couponService.verify(dataRequest);
	}

}
