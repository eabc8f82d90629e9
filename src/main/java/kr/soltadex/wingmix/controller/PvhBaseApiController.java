/*
 * Routes five order and voucher endpoints to the corp's own PvhBaseApiService. Each handler reads
 * data from the request and finds the Corp in Mongo, throwing ServiceException when it is missing.
 * It then fetches the Spring bean named by bean_name, casts it and hands it the whole DataRequest;
 * the lookups here only choose the bean and change nothing. orderDetailAdd finds the corp through
 * the stored order, while the other four match mini_appid. Corp is read on every request, so a
 * changed bean_name takes effect on the next call.
 */
package kr.soltadex.wingmix.controller;

import com.alibaba.fastjson.JSONObject;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import kr.soltadex.business.entity.Corp;
import kr.soltadex.business.entity.Order;
import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.common.util.spring.SpringUtils;
import kr.soltadex.starter.config.annotation.WebLog;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.service.PvhBaseApiService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Sends each /order call to a per-corp PvhBaseApiService bean, whose name is read from
 * Corp.bean_name at request time.
 */
@Slf4j
@Api(value = "orderApi", description = "orderApi", tags = "orderApi")
@RestController
@RefreshScope
@RequestMapping(value = "/order")
@RequiredArgsConstructor
public class PvhBaseApiController {

    /**
     * The field is final, so it is injected through the Lombok-generated constructor.
     */
    private final MongoTemplate mongoTemplate;//mongodb操作工具


    /**
     * 线下销售订单
     * @param dataRequest
     * @return
     */
    @WebLog(description = "销售订单添加")
    @ApiOperation("销售订单添加")
    @RequestMapping(value = "/orderDetailAdd", method = RequestMethod.POST)
    public DataResponse orderDetailAdd(@RequestBody DataRequest dataRequest){
        JSONObject dataJson = dataRequest.getData();
        String order_id = dataJson.getString( "order_id" );
        // A missing order_id gives null here, and a Mongo equality on null also matches an order
        // whose order_id is null or absent.
        Order order = mongoTemplate.findOne( new Query().addCriteria(new Criteria("order_id").is(order_id)), Order.class );
        // Thrown before any corp lookup, so an unknown order never reaches a service bean.
        if(order==null){
            throw new ServiceException( "订单不存在！" );
        }
        // Here the corp comes from the first product line of the stored order, not from mini_appid
        // as in the other endpoints. An order with an empty product list throws here.
        String corp_code = order.getProductList().getJSONObject( 0).getString( "corp_code" );
        // If several corps share this corp_code, findOne returns the first match.
        Corp corp = mongoTemplate.findOne( new Query().addCriteria( new Criteria("corp_code").is( corp_code )),Corp.class);
        if(corp==null){
            throw new ServiceException( "企业不存在!" );
        }
        // The named bean must implement PvhBaseApiService, otherwise the cast throws
        // ClassCastException.
        PvhBaseApiService pvhBaseApiService = (PvhBaseApiService) SpringUtils.getBean( corp.getBean_name() );
        // The service gets the original request, not the order loaded above.
        return pvhBaseApiService.orderDetailAdd(dataRequest);
    }


    /**
     * 销售订单修改
     * @param dataRequest
     * @return
     */
    @WebLog(description = "销售订单修改")
    @ApiOperation("销售订单修改")
    @RequestMapping(value = "/orderDetailModify", method = RequestMethod.POST)
    public DataResponse orderDetailModify(@RequestBody DataRequest dataRequest){
        JSONObject dataJson = dataRequest.getData();
        String mini_appid = dataJson.getString( "mini_appid" );
        // findOne returns the first corp with this mini_appid. A missing mini_appid ends in the
        // "企业不存在" error.
        Corp corp = mongoTemplate.findOne( new Query().addCriteria( new Criteria("mini_appid").is( mini_appid )),Corp.class);
        // The same not-found rule as in orderDetailAdd, but keyed on mini_appid.
        if(corp==null){
            throw new ServiceException( "企业不存在!" );
        }
        // Same bean lookup and cast as in orderDetailAdd.
        PvhBaseApiService pvhBaseApiService = (PvhBaseApiService) SpringUtils.getBean( corp.getBean_name() );
        return pvhBaseApiService.orderDetailModify(dataRequest);
    }


    /**
     * 订单取消发货
     * @param dataRequest
     * @return
     */
    @WebLog(description = "订单取消发货")
    @ApiOperation("订单取消发货")
    @RequestMapping(value = "/orderCancelDelivery", method = RequestMethod.POST)
    public DataResponse orderCancelDelivery(@RequestBody DataRequest dataRequest){
        JSONObject dataJson = dataRequest.getData();
        String mini_appid = dataJson.getString( "mini_appid" );
        // The corp is matched by mini_appid, as in orderDetailModify.
        Corp corp = mongoTemplate.findOne( new Query().addCriteria( new Criteria("mini_appid").is( mini_appid )),Corp.class);
        if(corp==null){
            throw new ServiceException( "企业不存在!" );
        }
        // The bean choice depends only on the corp, so every corp bean must offer all five
        // operations.
        PvhBaseApiService pvhBaseApiService = (PvhBaseApiService) SpringUtils.getBean( corp.getBean_name() );
        // Cancelling delivery maps to the service's orderDetailCancle method.
        return pvhBaseApiService.orderDetailCancle(dataRequest);
    }



    /**
     *线下商户销售退单
     * @param dataRequest
     * @return
     */
    @WebLog(description = "销售退单添加")
    @ApiOperation("销售退单添加")
    @RequestMapping(value = "/orderReturnAdd", method = RequestMethod.POST)
    public DataResponse orderReturnAdd(@RequestBody DataRequest dataRequest){
        JSONObject dataJson = dataRequest.getData();
        String mini_appid = dataJson.getString( "mini_appid" );
        // The corp is again chosen by mini_appid, not by anything in the return order itself.
        Corp corp = mongoTemplate.findOne( new Query().addCriteria( new Criteria("mini_appid").is( mini_appid )),Corp.class);
        if(corp==null){
            throw new ServiceException( "企业不存在!" );
        }
        // Same lookup and cast; a wrong bean type fails here with ClassCastException.
        PvhBaseApiService pvhBaseApiService = (PvhBaseApiService) SpringUtils.getBean( corp.getBean_name() );
        // A return order maps to the service's orderDetailRefund method.
        return pvhBaseApiService.orderDetailRefund(dataRequest);
    }

    /**
     * 查询会员券信息
     * @param dataRequest
     * @return
     */
    @WebLog(description = "查询会员券信息")
    @ApiOperation("查询会员券信息")
    @RequestMapping(value = "/selVouchersInfo", method = RequestMethod.POST)
    public DataResponse selVouchersInfo(@RequestBody DataRequest dataRequest) {
        JSONObject dataJson = dataRequest.getData();
        String mini_appid = dataJson.getString( "mini_appid" );
        // The voucher query uses the same corp routing as the order endpoints.
        Corp corp = mongoTemplate.findOne( new Query().addCriteria( new Criteria("mini_appid").is( mini_appid )),Corp.class);
        if(corp==null){
            throw new ServiceException( "企业不存在!" );
        }
        PvhBaseApiService pvhBaseApiService = (PvhBaseApiService) SpringUtils.getBean( corp.getBean_name() );
        // Here the endpoint and the service method share the name selVouchersInfo, unlike the
        // cancel and return endpoints.
        return pvhBaseApiService.selVouchersInfo(dataRequest);
    }


}
