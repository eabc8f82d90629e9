/*
 * Exposes seven POST endpoints under /order. Each reads a DataRequest from the JSON body and
 * returns the OrderService result untouched. Every handler is a single delegating call, with no
 * validation, mapping or exception handling here. How empty or malformed requests are treated is
 * therefore decided entirely by the service.
 */
package kr.soltadex.wingmix.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.service.OrderService;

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
@Api(value="第三方订单管理",description="第三方订单管理",tags={"order"})
@RestController
@RefreshScope
@RequestMapping("/order")
public class OrderController {

    private static final Logger log = LogManager.getLogger(OrderController.class);


	// Field-injected by Spring; all seven handlers use this one OrderService reference.
	@Autowired
	OrderService orderService;
	
	/**
	 * 新增
	 */
	@ApiOperation(value="新增")
	@RequestMapping(value = "/create",method = {RequestMethod.POST})
	public DataResponse create(@RequestBody DataRequest dataRequest) {
		return orderService.add(dataRequest);
	}

	/**
	 * 修改
	 */
	@ApiOperation(value="修改")
	@RequestMapping(value = "/modify",method = {RequestMethod.POST})
	public DataResponse modify(@RequestBody DataRequest dataRequest) {
		return orderService.add(dataRequest);
	}

	/**
	 * @Description 发货
	 **/
	@ApiOperation(value="发货")
	@RequestMapping(value = "/express",method = {RequestMethod.POST})
	public DataResponse express(@RequestBody DataRequest dataRequest) {
		// Shipping, return and status lookups each reach their own service method, chosen only by
		// the request path.
		return orderService.express(dataRequest);
	}

	/**
	 * @Description 退货
	 **/
	@ApiOperation(value="退货")
	@RequestMapping(value = "/refund",method = {RequestMethod.POST})
	public DataResponse refund(@RequestBody DataRequest dataRequest) {
		return orderService.refund(dataRequest);
	}

	/**
	 * @Description 查询订单物流状态
	 **/
	@ApiOperation(value="查询订单物流状态")
	@RequestMapping(value = "/getStatus",method = {RequestMethod.POST})
	public DataResponse getStatus(@RequestBody DataRequest dataRequest) {
		return orderService.getStatus(dataRequest);
	}

	/**
	 * @Description 换货
	 **/
	@ApiOperation(value="换货")
	@RequestMapping(value = "/exchangeGoods",method = {RequestMethod.POST})
	public DataResponse exchangeGoods(@RequestBody DataRequest request) {
		// The parameter is named request here, but it binds the JSON body exactly as in the other
		// handlers.
		return orderService.exchangeGoods(request);
	}

	/**
	 * 仅退款或退货退款
	 */
	@ApiOperation(value="仅退款或退货退款")
	@RequestMapping(value = "/refundMoney",method = {RequestMethod.POST})
	public DataResponse refundMoney(@RequestBody DataRequest request) {
		// The controller does not choose between refund-only and return-with-refund; the whole
		// request goes to refundMoney unchanged.
		return orderService.refundMoney(request);
	}
}
