/*
 * Exposes five POST endpoints under /bs. Each reads a DataRequest from the JSON body and hands it
 * straight to the BaiShenService method of the same name. The controller adds no checks, mapping
 * or error handling of its own. The reply is whatever DataResponse the service builds, and any
 * exception the service throws goes on to Spring's handling. Each handler also carries a WebLog
 * description and a Swagger operation label.
 */
package kr.soltadex.wingmix.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import kr.soltadex.starter.config.annotation.WebLog;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.service.BaiShenService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "百胜API", description = "百胜API", tags = "百胜API")
@RestController
@RefreshScope
@RequestMapping("/bs")
public class BaiShenController {
    private static final Logger log = LogManager.getLogger(BaiShenController.class);
    /**
     * Field-injected by Spring, and every handler calls it, so the controller only works as a
     * Spring-managed bean.
     */
    @Autowired
    BaiShenService baiShenService;
    @WebLog(description = "销售订单添加")
    @ApiOperation(value = "销售订单添加")
    @RequestMapping(value = "/orderDetailAdd", method = RequestMethod.POST)
    public DataResponse orderDetailAdd(@RequestBody DataRequest dataRequest) {
        // Nothing in the request is checked here before the call; the service alone decides which
        // fields it needs.
        return baiShenService.orderDetailAdd(dataRequest);
    }
    @WebLog(description = "订单取消发货")
    @ApiOperation(value = "订单取消发货")
    @RequestMapping(value = "/orderCancelDelivery", method = RequestMethod.POST)
    public DataResponse orderCancelDelivery(@RequestBody DataRequest dataRequest) {
        return baiShenService.orderCancelDelivery(dataRequest);
    }
    @WebLog(description = "销售订单置无效")
    @ApiOperation(value = "销售订单置无效")
    @RequestMapping(value = "/orderZwx", method = RequestMethod.POST)
    public DataResponse orderZwx(@RequestBody DataRequest dataRequest) {
        return baiShenService.orderZwx(dataRequest);
    }
    @WebLog(description = "销售订单置无效")
    @ApiOperation(value = "销售订单置无效")
    @RequestMapping(value = "/orderHandup", method = RequestMethod.POST)
    public DataResponse orderHandup(@RequestBody DataRequest dataRequest) {
        // Routes to orderHandup, not orderZwx, even though both handlers carry the same WebLog and
        // Swagger labels.
        return baiShenService.orderHandup(dataRequest);
    }
    @WebLog(description = "销售退单添加")
    @ApiOperation(value = "销售退单添加")
    @RequestMapping(value = "/orderReturnAdd", method = RequestMethod.POST)
    public DataResponse orderReturnAdd(@RequestBody DataRequest dataRequest) {
        return baiShenService.orderReturnAdd(dataRequest);
    }
    
}
