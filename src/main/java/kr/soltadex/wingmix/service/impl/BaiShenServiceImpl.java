/*
 * Pushes orders stored in MongoDB to an external order API, and forwards cancel-delivery,
 * problem-flag, hold and return requests for those orders. Each of the five order operations works
 * the same way. It loads the def_order document by order_id, resolves the member in def_vip, and
 * builds a payload entity. It then passes that payload through getRequestBody, which signs it with
 * per-mini-app credentials from def_corp, posts it, and turns the reply into a DataResponse with
 * commonReponse. orderDetailAdd stores the first returned success entry as out_order_sn, and
 * orderZwx, orderHandup and orderReturnAdd send that value back. supplementOrdersToBsByNotInvoked
 * re-runs orderDetailAdd for paid orders that still have no out_order_sn.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kr.soltadex.business.entity.Order;
import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.common.util.MD5Util;
import kr.soltadex.common.util.StringUtils;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.entity.baishen.OrderCancelDeliveryEntity;
import kr.soltadex.wingmix.entity.baishen.OrderDataEntity;
import kr.soltadex.wingmix.entity.baishen.OrderDetailAddEntity;
import kr.soltadex.wingmix.entity.baishen.OrderHandupEntity;
import kr.soltadex.wingmix.entity.baishen.OrderItemEntity;
import kr.soltadex.wingmix.entity.baishen.OrderReturnAddEntity;
import kr.soltadex.wingmix.entity.baishen.OrderReturnGoodsEntity;
import kr.soltadex.wingmix.entity.baishen.OrderZwxEntity;
import kr.soltadex.wingmix.entity.baishen.SellReturnRecordEntity;
import kr.soltadex.wingmix.network.HttpClient;
import kr.soltadex.wingmix.service.BaiShenService;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class BaiShenServiceImpl implements BaiShenService {
    private final static Logger log = LoggerFactory.getLogger(BaiShenServiceImpl.class);

    /**
     * One static client instance is shared by every request this service sends.
     */
    private static HttpClient httpClient = new HttpClient();

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Endpoint used by orderDetailAdd, orderZwx and orderHandup.
     */
    @Value("${baishen-api-url}")
    private String baishenApiUrl;

    /**
     * Endpoint used by orderCancelDelivery and orderReturnAdd.
     */
    @Value("${baishen-api-v2-url}")
    private String baishenApiV2Url;

    /**
     * Builds a single-order payload from the stored order, its SKUs, the member, the guide user
     * and the team's store, then signs and posts it. On a code "0" reply it records the returned
     * external order number on the order. An unknown order_id throws ServiceException, and a
     * missing member is returned as a FAILED response instead of being sent.
     */
    @Override
    public DataResponse orderDetailAdd(DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();

        String orderId = requestData.getString("order_id");
        DBObject dbObject = mongoTemplate.getCollection("def_order").findOne(new BasicDBObject("order_id", orderId));
        return Optional.ofNullable(dbObject)
                .map(orderObj -> {
                    // productList is converted to its JSON text and parsed again so it can be read
                    // as a fastjson JSONArray, whatever type the Mongo driver returned.
                    JSONArray skuArray = JSONObject.parseArray(JSONObject.toJSONString(orderObj.get("productList")));
                    List<OrderItemEntity> orderItemEntityList = new ArrayList<>();
                    Double orderAmount = 0D;
                    for (int j = 0; j < skuArray.size(); j++) {
                        JSONObject skuObj = skuArray.getJSONObject(j);

                        // Each line's sku_id must be a valid ObjectId hex string, because the
                        // ObjectId constructor throws on any other text. The SKU document supplies
                        // the list price and, for non-gift lines, the transaction price.
                        DBObject skuDbObj = mongoTemplate.getCollection("def_sku").findOne(new BasicDBObject("_id", new ObjectId(skuObj.getString("sku_id"))));

                        String commissionScale = skuObj.getString("commission_scale");

                        // A line whose product_amount is 0 (or missing, since getDoubleValue then
                        // yields 0) is a gift with transaction price "0". Otherwise the def_sku
                        // price is used. customed_str is product_amount times commission_scale,
                        // formatted with at most two decimals. For example, 60 times 0.1 gives
                        // "6", and 59.9 times 0.15 gives "8.98".
                        OrderItemEntity orderItemEntity = OrderItemEntity.builder()
                                //商品sku
                                .sku_sn(skuObj.getString("sku_code"))
                                //定价
                                .goods_price(skuDbObj.get("original_price").toString())
                                //成交价 赠品为0元
                                .transaction_price(skuObj.getDoubleValue("product_amount") == 0 ? "0" : skuDbObj.get("price").toString())
                                //商品数量
                                .goods_number(skuObj.getIntValue("product_num"))
                                //是赠品 商品金额为0 即为赠品
                                .is_gift(skuObj.getDoubleValue("product_amount") == 0 ? 1 : 0)
                                //返现金额 返佣金额不为null
                                .customed_str(StringUtils.isNotNull(commissionScale) ?
                                         new DecimalFormat("#.##").format(skuObj.getDoubleValue("product_amount") * Double.parseDouble(commissionScale)) : null)
                                .build();
                        orderItemEntityList.add(orderItemEntity);
                        // The running total adds transaction price times quantity using
                        // BigDecimal, so the decimal strings are not summed as doubles. For
                        // example, a line at 30.00 with quantity 2 plus a gift line with quantity
                        // 1 gives 60.0.
                        orderAmount = BigDecimal.valueOf(orderAmount).add(new BigDecimal(orderItemEntity.getTransaction_price()).multiply(BigDecimal.valueOf(skuObj.getIntValue("product_num")))).doubleValue();
                    }
                    // The shipping address is read from express_info.address. Its name, region,
                    // street and phone fields fill the consignee fields of the order payload.
                    JSONObject addressObj = JSONObject.parseObject(JSONObject.toJSONString(orderObj.get("express_info"))).getJSONObject("address");
                    JSONObject orderVip = JSONObject.parseObject(JSONObject.toJSONString(orderObj.get("order_vip")));

                    // The member is found through the vip_id held in the order's embedded
                    // order_vip object, not through a field on the order itself.
                    DBObject vipObj = mongoTemplate.getCollection("def_vip").findOne(new BasicDBObject("vip_id", orderVip.get("vip_id")));

                    String vipName = "";

                    // An order whose VIP has no def_vip record is not sent: the corp code, the sign
                    // and user_name below read from vipObj.
                    if(vipObj != null){
                        // Emoji are stripped first. If the result still contains emoji, the whole
                        // name is replaced by the single character "口", not just the offending
                        // characters.
                        vipName = kr.soltadex.wingmix.utils.StringUtils.filterEmoji(StringUtils.valueOf(vipObj.get("vip_name")));
                        if(kr.soltadex.wingmix.utils.StringUtils.containsEmoji(vipName)){
                            vipName = vipName.replace(vipName, "口");
                        }
                    } else {
                        return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg("会员不存在");
                    }

                    String storeCode = "";
                    String userCode = "";
                    String userName = "";
                    // When no def_user record matches, the guide code and name stay empty strings.
                    // pos_code and the order_out_sn segments are then blank rather than absent.
                    DBObject userObj = mongoTemplate.getCollection("def_user").findOne(new BasicDBObject("user_id", orderObj.get("user_id")));
                    if(userObj != null) {
                        userCode = StringUtils.valueOf(userObj.get("user_code"));
                        userName = StringUtils.valueOf(userObj.get("user_name"));
                    }

                    //取第一个带team_id的商品所属团队的门店编码
                    JSONArray productList = JSONObject.parseArray(JSONObject.toJSONString(orderObj.get("productList")));
                    if(productList != null){
                        String teamId = "";
                        // The loop stops at the first product with a team_id. If none has one,
                        // teamId ends holding the last product's value, and the isNotNull check
                        // below then skips the store lookup.
                        for (int i=0; i < productList.size(); i++){
                            JSONObject proObj = productList.getJSONObject(i);
                            teamId = proObj.getString("team_id");
                            if(StringUtils.isNotNull(teamId)){
                                break;
                            }
                        }

                        // The store code is reached through def_team (by ObjectId) and then
                        // def_store (by store_id). A miss at any step leaves storeCode as "".
                        if(StringUtils.isNotNull(teamId)){
                            DBObject teamObj = mongoTemplate.getCollection("def_team").findOne(new BasicDBObject("_id", new ObjectId(teamId)));
                            if(teamObj != null){
                                DBObject storeObj = mongoTemplate.getCollection("def_store").findOne(new BasicDBObject("store_id", teamObj.get("store_id")));
                                if(storeObj != null){
                                    storeCode = StringUtils.isNull(storeObj.get("store_code")) ? "" : storeObj.get("store_code").toString();
                                }
                            }
                        }
                    }

                    // With the 60.0 line total above and order_amount_pay of 50, the vouchers
                    // value below comes out as "10.0". If the paid amount exceeds the line total,
                    // vouchers is negative.
                    Double orderAmountPay = Double.parseDouble(orderObj.get("order_amount_pay").toString());
                    //优惠券金额  整单下单金额减去实付金额
                    Double vouchers = BigDecimal.valueOf(orderAmount).subtract(BigDecimal.valueOf(orderAmountPay)).doubleValue();

                    // The line count, order status 1 and pay status 2 are fixed, because exactly
                    // one paid order is sent per call. sd_code triggers a def_corp lookup here,
                    // and getRequestBody repeats it. order_out_sn joins four parts with "-". For
                    // example, transaction T, store S01, guide U7 and name Lee give
                    // "T-S01-U7-Lee". With no store or guide found the result is "T---".
                    OrderDataEntity orderDataEntity = OrderDataEntity.builder()
                            //订单明细数量
                            .line(1)
                            //下单时间
                            .add_time(orderObj.get("created_date").toString())
                            //订单号
                            .order_sn(orderObj.get("order_no").toString())
                            //企业编号 需根据会员所属小程序进行判断
                            .sd_code(getPropertiesInfo(vipObj.get("mini_appid").toString()).getCorpCode())
                            //订单状态
                            .order_status(1)
                            //支付状态
                            .pay_status(2)
                            //收件人姓名
                            .consignee(addressObj.getString("name"))
                            //省
                            .province_name(addressObj.getString("province_name"))
                            //市
                            .city_name(addressObj.getString("city_name"))
                            //县
                            .district_name(addressObj.getString("country_name"))
                            //收货地址
                            .address(addressObj.getString("address"))
                            //用户姓名 微信昵称和会员卡号
                            .user_name(vipName + "-" + vipObj.get("card_id"))
                            //联系电话
                            .mobile(addressObj.getString("phone"))
                            //支付方式 默认weixin
                            .pay_code("weixin")
                            //商品总金额 同total_fee
                            .goods_amount(String.valueOf(orderAmount))
                            // 实付金额 订单表中的order_amount_pay
                            .money_paid( StringUtils.valueOf(orderAmountPay))
                            //订单总额 order_amount_pay
                            .order_amount( StringUtils.valueOf(orderAmountPay))
                            //支付总金额
                            .total_fee(String.valueOf(orderAmount))
                            //商家留言
                            .postscript( StringUtils.valueOf(orderObj.get("order_remark")))
                            //门店编码
                            .to_buyer(storeCode)
                            //导购编号
                            .pos_code(userCode)
                            //交易号、门店编码、导购编号和导购名称
                            .order_out_sn(orderObj.get("transaction_id") + "-" + storeCode + "-" + userCode + "-" + userName)
                            //优惠金额金额
                            .vouchers(String.valueOf(vouchers))
                            //订单商品
                            .items(orderItemEntityList).build();

                    List<OrderDataEntity> orderDataEntityList = new ArrayList<>();
                    orderDataEntityList.add(orderDataEntity);

                    OrderDetailAddEntity orderDetailAddEntity = OrderDetailAddEntity.builder()
                            //订单总数
                            .total(1)
                            //订单数据
                            .data(orderDataEntityList)
                            .build();
                    // The member's mini_appid decides which def_corp credentials sign the request.
                    // The payload is passed in as JSON text, because the signature covers that
                    // exact text.
                    Map map = getRequestBody(vipObj.get("mini_appid").toString(),
                            BaiShenApi.ORDER_DETAIL_ADD,
                            JSONObject.toJSONString(orderDetailAddEntity));
                    String response = httpClient.executePost(baishenApiUrl, null, map);
                    DataResponse dataResponse = commonReponse(response);
                    // Only a code "0" reply, which commonReponse produces for an "api-success"
                    // status, leads to a write on the order.
                    if(dataResponse.getCode().equals("0")){
                        JSONObject jsonObject = dataResponse.getData();
                        JSONObject responseInfo = jsonObject.getJSONObject("responseInfo");
                        JSONArray jsonArray = responseInfo.getJSONArray("success");
                        Update update = new Update();
                        // The first element of responseInfo.success becomes out_order_sn. The
                        // problem-flag, hold and return calls later read this field back. If the
                        // success array is empty or missing, this line throws instead of writing.
                        update.set("out_order_sn", jsonArray.get(0));
                        mongoTemplate.updateFirst(
                                new Query().addCriteria(
                                        new Criteria("order_id").is(orderId)
                                ), update, Order.class);
                    }
                    return dataResponse;
                }).orElseThrow(() -> new ServiceException("订单不存在！"));
    }

    /**
     * Marks an order for delivery cancellation on the v2 endpoint. The payload carries only the
     * order number and the fixed ly_type "openshop", so this call does not depend on out_order_sn
     * having been stored.
     */
    @Override
    public DataResponse orderCancelDelivery(DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();

        String orderId = requestData.getString("order_id");
        DBObject dbObject = mongoTemplate.getCollection("def_order").findOne(new BasicDBObject("order_id", orderId));
        return Optional.ofNullable(dbObject)
                .map(orderObj -> {
                    JSONObject orderVip = JSONObject.parseObject(JSONObject.toJSONString(orderObj.get("order_vip")));
                    DBObject vipObj = mongoTemplate.getCollection("def_vip").findOne(new BasicDBObject("vip_id", orderVip.get("vip_id")));
                    if(vipObj == null){
                        return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg("会员不存在");
                    }
                    String miniAppid = vipObj.get("mini_appid").toString();
                    OrderCancelDeliveryEntity orderCancelDeliveryEntity = OrderCancelDeliveryEntity.builder()
                            .deal_code(orderObj.get("order_no").toString())
                            .ly_type("openshop")
                            .build();
                    Map map = getRequestBody(miniAppid,
                            BaiShenApi.ORDER_CANCEL_DELIVERY,
                            JSONObject.toJSONString(orderCancelDeliveryEntity));
                    String response = httpClient.executePost(baishenApiV2Url, null, map);
                    return commonReponse(response);
                }).orElseThrow(() -> new ServiceException("订单不存在!"));
    }

    /**
     * Flags an order as a problem order. Both the external number (out_order_sn) and the local
     * order number are sent.
     */
    @Override
    public DataResponse orderZwx(DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();

        String orderId = requestData.getString("order_id");
        DBObject dbObject = mongoTemplate.getCollection("def_order").findOne(new BasicDBObject("order_id", orderId));
        return Optional.ofNullable(dbObject)
                .map(orderObj -> {
                    JSONObject orderVip = JSONObject.parseObject(JSONObject.toJSONString(orderObj.get("order_vip")));

                    DBObject vipObj = mongoTemplate.getCollection("def_vip").findOne(new BasicDBObject("vip_id", orderVip.get("vip_id")));
                    if(vipObj == null){
                        return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg("会员不存在");
                    }

                    String miniAppid = vipObj.get("mini_appid").toString();

                    // When out_order_sn was never stored because orderDetailAdd did not succeed,
                    // order_sn is sent as null and only deal_code identifies the order.
                    OrderZwxEntity orderCancelDeliveryEntity = OrderZwxEntity.builder()
                            .order_sn(
                                    StringUtils.isNull(orderObj.get("out_order_sn")) ?
                                    null :orderObj.get("out_order_sn").toString())
                            .deal_code(orderObj.get("order_no").toString())
                            .build();

                    Map map = getRequestBody(miniAppid,
                            BaiShenApi.ORDER_ZWX,
                            JSONObject.toJSONString(orderCancelDeliveryEntity));
                    String response = httpClient.executePost(baishenApiUrl, null, map);
                    return commonReponse(response);
                }).orElseThrow(() -> new ServiceException("订单不存在!"));
    }

    /**
     * Asks for an order to be intercepted, identified only by its external number.
     */
    @Override
    public DataResponse orderHandup(DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();

        String orderId = requestData.getString("order_id");
        DBObject dbObject = mongoTemplate.getCollection("def_order").findOne(new BasicDBObject("order_id", orderId));
        return Optional.ofNullable(dbObject)
                .map(orderObj -> {
                    JSONObject orderVip = JSONObject.parseObject(JSONObject.toJSONString(orderObj.get("order_vip")));

                    DBObject vipObj = mongoTemplate.getCollection("def_vip").findOne(new BasicDBObject("vip_id", orderVip.get("vip_id")));
                    if(vipObj == null){
                        return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg("会员不存在");
                    }

                    String miniAppid = vipObj.get("mini_appid").toString();

                    // When out_order_sn is absent, orderCode is null, so the payload names no
                    // order at all.
                    OrderHandupEntity orderHandupEntity = OrderHandupEntity.builder()
                            .orderCode(StringUtils.isNull(orderObj.get("out_order_sn")) ?
                                    null : orderObj.get("out_order_sn").toString())
                            .build();

                    Map map = getRequestBody(miniAppid,
                            BaiShenApi.ORDER_HANDUP,
                            JSONObject.toJSONString(orderHandupEntity));
                    String response = httpClient.executePost(baishenApiUrl, null, map);
                    return commonReponse(response);
                }).orElseThrow(() -> new ServiceException("订单不存在!"));
    }

    /**
     * Sends an after-sales return for the lines listed in the request, not for the lines stored on
     * the order. The request's id becomes the return's refund_code.
     */
    @Override
    public DataResponse orderReturnAdd(DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();

        String orderId = requestData.getString("order_id");
        String refund_code = requestData.getString("id");
        // The returned lines come from the request's own productList, so a partial return lists
        // only the SKUs and quantities being sent back.
        JSONArray skuArray = requestData.getJSONArray("productList");
        DBObject dbObject = mongoTemplate.getCollection("def_order").findOne(new BasicDBObject("order_id", orderId));
        return Optional.ofNullable(dbObject)
                .map(orderObj -> {
                    JSONObject orderVip = JSONObject.parseObject(JSONObject.toJSONString(orderObj.get("order_vip")));

                    DBObject vipObj = mongoTemplate.getCollection("def_vip").findOne(new BasicDBObject("vip_id", orderVip.get("vip_id")));
                    if(vipObj == null){
                        return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg("会员不存在");
                    }

                    String miniAppid = vipObj.get("mini_appid").toString();

                    List<OrderReturnGoodsEntity> returnGoodsEntityList = new ArrayList<>();
                    // Each returned line still needs a def_sku record, which supplies the original
                    // list price.
                    for (int j = 0; j < skuArray.size(); j++) {
                        JSONObject skuObj = skuArray.getJSONObject(j);

                        DBObject skuDbObj = mongoTemplate.getCollection("def_sku").findOne(new BasicDBObject("_id", new ObjectId(skuObj.getString("sku_id"))));


                        // goods_price is the line's product_amount divided by its quantity, worked
                        // in float. For example, 60 over 2 gives 30.0. A quantity of 0 yields
                        // Infinity or NaN instead of an exception.
                        OrderReturnGoodsEntity orderReturnGoodsEntity = OrderReturnGoodsEntity.builder()
                                //商品sku
                                .sku(skuObj.getString("sku_code"))
                                //退货数量
                                .goods_number(skuObj.getIntValue("product_num"))
                                //商品原售价
                                .market_price(Float.parseFloat(skuDbObj.get("original_price").toString()))
                                //商品实售价
                                .shop_price(skuObj.getFloat("product_price"))
                                //商品单价
                                .goods_price(skuObj.getFloat("product_amount") / skuObj.getIntValue("product_num"))
                                .build();
                        returnGoodsEntityList.add(orderReturnGoodsEntity);
                    }


                    // return_type 1 is fixed for every return sent from here. The original order
                    // is referenced by the stored out_order_sn.
                    SellReturnRecordEntity sellReturnRecordEntity = SellReturnRecordEntity.builder()
                            //原订单号
                            .order_sn(StringUtils.valueOf(orderObj.get("out_order_sn")))
                            //退货方式
                            .return_type(1)
                            //退货单号 取请求中的id
                            .refund_code(refund_code)
                            //退货商品
                            .order_return_goods(returnGoodsEntityList)
                            .build();

                    OrderReturnAddEntity orderReturnAddEntity = OrderReturnAddEntity.builder()
                            .sell_return_record(sellReturnRecordEntity)
                            .build();

                    Map map = getRequestBody(miniAppid,
                            BaiShenApi.ORDER_RETURN_ADD,
                            JSONObject.toJSONString(orderReturnAddEntity));
                    String response = httpClient.executePost(baishenApiV2Url, null, map);
                    return commonReponse(response);
                }).orElseThrow(() -> new ServiceException("订单不存在!"));
    }

    /**
     * Turns the raw reply text into a DataResponse. A null reply throws ServiceException. A reply
     * whose status equals "api-success" becomes SUCCESS with code "0" and its data placed under
     * responseInfo. Any other status becomes FAILED with code "-1" and the remote message.
     */
    private DataResponse commonReponse(String response){
        log.info("commonReponse:{}", response);
        return Optional.ofNullable(response)
                .map(res -> {
                    log.info("res:{}", res);
                    ResponseBody responseBody = JSONObject.parseObject(res, ResponseBody.class);
                    // Only this exact status string counts as success. Any other value, including
                    // a missing status, takes the failure branch below.
                    if ("api-success".equals(responseBody.getStatus())) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("responseInfo", responseBody.getData());
                        return new DataResponse()
                                .setStatus(Status.SUCCESS)
                                .setCode("0")
                                .setMsg(responseBody.getMessage())
                                .setData(jsonObject);
                    }
                    String msg = responseBody.getMessage();
                    // A refusal saying the order cannot be cancelled because goods have shipped
                    // but are not yet written back is replaced with a customer-facing message. All
                    // other failure messages pass through unchanged.
                    if(StringUtils.isNotNull(msg) && msg.contains("不允许取消订单，E3存在单据已发货但尚未回写")){
                        responseBody.setMessage("商品已发货，您可以签收后不满意退回，如有问题联系您的专属客服，谢谢！");
                    }
                    return new DataResponse()
                            .setStatus(Status.FAILED)
                            .setCode("-1")
                            .setMsg(responseBody.getMessage());
                }).orElseThrow(() -> new ServiceException("网络错误!"));
    }

    /**
     * Loads the access key, secret key and corp code stored for a mini-program in def_corp. With
     * no matching record all three stay null, and the caller still gets an object back. Only the
     * key and corp code are logged.
     */
    private PropertiesInfo getPropertiesInfo(String  miniAppid) {
        String appKey = null;
        String appSecret = null;
        String corpCode = null;
        DBObject dbObject = mongoTemplate.getCollection("def_corp").findOne(new BasicDBObject("mini_appid", miniAppid));
        if(dbObject != null){
            appKey = StringUtils.valueOf(dbObject.get("bs_access_key"));
            appSecret = StringUtils.valueOf(dbObject.get("bs_secret_key"));
            corpCode = StringUtils.valueOf(dbObject.get("bs_corp_code"));
        }
        PropertiesInfo propertiesInfo = new PropertiesInfo();
        propertiesInfo.setAppKey(appKey);
        propertiesInfo.setAppSecret(appSecret);
        propertiesInfo.setCorpCode(corpCode);
        log.info("propertiesInfo: appKey={}, corpCode={}", appKey, corpCode);
        return propertiesInfo;
    }


    /**
     * Builds the signed form for one API call. The timestamp uses the pattern yyyyMMddHHmmss, and
     * a new formatter per call means no formatter state is shared between concurrent calls.
     */
    private Map getRequestBody(String miniAppid, String serviceType, String data) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(new Date());
        PropertiesInfo propertiesInfo = getPropertiesInfo(miniAppid);

        //签名参数 按插入顺序拼接
        JSONObject signObj = new JSONObject(true);

        // A null key or secret, as happens when def_corp has no record, is appended as the text
        // "null" in the signed string.
        signObj.put("key", propertiesInfo.getAppKey());
        signObj.put("requestTime", time);
        signObj.put("secret", propertiesInfo.getAppSecret());
        signObj.put("version", "2.0");
        signObj.put("serviceType", serviceType);
        signObj.put("data", data);
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> set = signObj.keySet();
        // Produces text such as
        // "key=K&requestTime=T&secret=S&version=2.0&serviceType=order.zwx&data={...}&", with the
        // data value embedded exactly as passed in.
        for (String k : set) {
            stringBuilder.append(k).append("=").append(signObj.get(k)).append("&");
        }
        String param = stringBuilder.toString();
        // The loop leaves one trailing "&", which must be removed before hashing so the signed
        // text has no separator after the data value.
        if (param.endsWith("&")) {
            param = param.substring(0, param.length() - 1);
        }
        // The 32-character MD5 hex digest is lower-cased before it is sent.
        String sign = MD5Util.getMD5Str32(param).toLowerCase();
        log.info("sign:{}", sign);

        // The body carries the same key, time, version, service type and data as the signed
        // string, plus the signature. The secret is used only inside the signature.
        RequestBody requestBody = new RequestBody();
        requestBody.setKey(propertiesInfo.getAppKey());
        requestBody.setRequestTime(time);
        requestBody.setSign(sign);
        requestBody.setServiceType(serviceType);
        requestBody.setData(data);
        requestBody.setVersion("2.0");
        log.info("requestBody:{}", JSONObject.toJSONString(requestBody));
        // Serializing the body and parsing it again turns the bean into the Map that the client's
        // executePost takes as its parameters.
        return JSONObject.parseObject(JSONObject.toJSONString(requestBody));
    }

    /**
     * 补录百胜模式未创建的订单
     */
    public void supplementOrdersToBsByNotInvoked(){
        // Finds paid orders that were never created remotely and sends each one through
        // orderDetailAdd.
        DBCollection dbCollection = mongoTemplate.getCollection("def_order");
        // The filter matches active orders with order status "0" and pay status "1" whose
        // out_order_sn is missing or null, created at or after a fixed cutoff. created_date is
        // compared as text, which orders correctly only because the stored values use a
        // zero-padded year-first format.
        BasicDBObject basicDBObject = new BasicDBObject()
                .append("is_active", "Y")
                .append("order_status", "0")
                .append("pay_status", "1")
                .append("out_order_sn", null)
                .append("created_date", new BasicDBObject("$gte", "2020-04-27 03:30:00"));
        // The cursor is closed in finally, so it is released even when one order's push throws.
        DBCursor dbCursor = dbCollection.find(basicDBObject);
        try {
            while (dbCursor.hasNext()){
                DBObject dbObject = dbCursor.next();
                DataRequest dataRequest = new DataRequest();
                JSONObject data = new JSONObject();
                data.put("order_id", StringUtils.valueOf(dbObject.get("order_id")));
                dataRequest.setData(data);
                // Each order is pushed one at a time. An order whose VIP is missing is answered as a
                // failure; an exception from one order, such as a missing SKU, stops the loop for the rest.
                DataResponse dataResponse = orderDetailAdd(dataRequest);
                // On success this sets out_order_sn again to the first success entry, the same
                // value orderDetailAdd has just written for that order.
                if(dataResponse.getCode().equals("0")){
                    JSONObject jsonObject = dataResponse.getData();
                    JSONObject responseInfo = jsonObject.getJSONObject("responseInfo");
                    JSONArray jsonArray = responseInfo.getJSONArray("success");
                    Update update = new Update();
                    update.set("out_order_sn", jsonArray.get(0));
                    mongoTemplate.updateFirst(
                            new Query().addCriteria(
                                    new Criteria("order_id").is(dbObject.get("order_id").toString())
                            ), update, Order.class);
                }
            }
        } finally {
            dbCursor.close();
        }
    }

    /**
     * Credentials and corp code read from one def_corp record, used both for signing and for the
     * order payload's sd_code.
     */
    private static class PropertiesInfo{
        private String appKey;
        private String appSecret;
        private String corpCode;

        public String getCorpCode() {
            return corpCode;
        }

        public void setCorpCode(String corpCode) {
            this.corpCode = corpCode;
        }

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
    }

    /**
     * Shape of the signed request before it is turned into a Map. Every field except sign also
     * feeds the signature string.
     */
    private static class RequestBody {
        private String key;
        private String requestTime;
        private String sign;
        private String serviceType;
        private String data;
        private String version;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getRequestTime() {
            return requestTime;
        }

        public void setRequestTime(String requestTime) {
            this.requestTime = requestTime;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getServiceType() {
            return serviceType;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * Shape of the API reply as parsed by commonReponse.
     */
    private static class ResponseBody{
        private String status;
        /**
         * data is kept as text. On success it is placed under responseInfo, and callers then read
         * its success array.
         */
        private String data;
        private String message;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * serviceType values. Each one is sent in the request and is also part of the signed string,
     * so the signature changes with the operation.
     */
    public interface BaiShenApi{
        /**
         * 订单明细添加
         */
        String ORDER_DETAIL_ADD = "order.detail.add";

        /**
         * 取消订单打标
         */
        String ORDER_CANCEL_DELIVERY = "order.cancel.delivery";

        /**
         * 置问题单
         */
        String ORDER_ZWX = "order.zwx";

        /**
         * 订单拦截
         */
        String ORDER_HANDUP = "order.handup";

        /**
         * 售后单添加
         */
        String ORDER_RETURN_ADD = "order.return.add";
    }
}
