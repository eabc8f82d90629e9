/*
 * Exposes POST /shop/query and returns StoreService.query's response for the unchanged request
 * body; no checks are made here.
 */
package kr.soltadex.wingmix.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.service.StoreService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "第三方店铺管理", description = "第三方店铺管理", tags = {"shop"})
@RestController
@RefreshScope
@RequestMapping("/shop")
public class ShopController {
    private static final Logger log = LogManager.getLogger(ShopController.class);

    @Autowired
    StoreService storeService;

    @ApiOperation(value = "店铺查询")
    @RequestMapping(value = "/query", method = RequestMethod.POST)
    public DataResponse query(@RequestBody DataRequest dataRequest) {
        // Exceptions from the service are not caught here.
        return storeService.query(dataRequest);
    }

}
