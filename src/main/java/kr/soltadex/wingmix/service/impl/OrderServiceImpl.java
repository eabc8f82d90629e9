/*
 * Pushes orders stored in MongoDB, and the refund or exchange applications tied to them, out to
 * two external order systems; it also ranks a city's stores by distance from a point. Each order
 * operation first loads the Order by order_id and returns FAILED with code "-1" when none is
 * found. It then builds a request from the order, its OrderDetail rows and the related Vip, User,
 * Store, ApplyRefund and Express documents. The request goes out either through
 * HttpRequestUtils.ecRiBoNet with a path such as "order/save/" or through NetWorkCommon.wingNet
 * with a method name and wingUrl. A null reply, including one left behind by a caught exception,
 * becomes FAILED; otherwise the parsed JSON is returned as data with code "0".
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kr.soltadex.business.entity.ApplyRefund;
import kr.soltadex.business.entity.Express;
import kr.soltadex.business.entity.Order;
import kr.soltadex.business.entity.OrderDetail;
import kr.soltadex.business.entity.Store;
import kr.soltadex.business.entity.User;
import kr.soltadex.business.entity.Vip;
import kr.soltadex.common.util.TecentMapUtils;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.entity.RiBoExchangeGoodsParam;
import kr.soltadex.wingmix.entity.RiBoOrderParam;
import kr.soltadex.wingmix.entity.RiBoRefundParam;
import kr.soltadex.wingmix.network.HttpRequestUtils;
import kr.soltadex.wingmix.network.NetWorkCommon;
import kr.soltadex.wingmix.service.OrderService;
import kr.soltadex.wingmix.utils.StringUtils;
import kr.soltadex.wingmix.utils.TimeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LogManager.getLogger(OrderServiceImpl.class);

    /**
     * Endpoint passed to every NetWorkCommon.wingNet call, that is, the calls made by express,
     * refund and getStatus.
     */
    @Value("${wing.url}")
    String wingUrl;
    @Value("${spring.profiles.active}")
    String path;
    @Value("${department_user_id}")
    String department_user_id;
    /**
     * Depot id sent as the bill depot on every push to ecRiBoNet: orders in add, exchanges in
     * exchangeGoods and refunds in refundMoney.
     */
    @Value("${depot_id}")
    String BillDepotId;

    @Autowired
    MongoTemplate mongoTemplate;
    /**
     * Carries the three ecRiBoNet pushes; the caller picks the endpoint by the path argument
     * ("order/save/", "exchange/save/" or "refund/save/").
     */
    @Autowired
    HttpRequestUtils httpRequestUtils;

    /**
     * Copies one stored order, with its line items, buyer, shipping address and the staff linked
     * to it, into a RiBoOrderParam and posts it to "order/save/". On any reply, it writes that
     * reply back onto the order.
     */
    @Override
    public DataResponse add(DataRequest request) {
        log.info("--同步线下订单---"+request.getData());
        JSONObject orderInfo = request.getData();
        // Read once here for the OrderDetail lookup below; the order lookup and the final update
        // read the same key again from orderInfo, so all three use the same id.
        String order_id = orderInfo.getString("order_id");
        Order order = mongoTemplate.findOne(Query.query(Criteria.where("order_id").is(orderInfo.getString("order_id"))), Order.class);
        if(null == order){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("订单不存在");
        }
        log.info(order);
        RiBoOrderParam riBoOrderParam = new RiBoOrderParam();
        riBoOrderParam.setBillDepotId(BillDepotId);//商店子签
        riBoOrderParam.setBillSetDepotId(null);//开票方
        riBoOrderParam.setBillAlipayPayid(order.getTransaction_id());//支付交易号
        riBoOrderParam.setBillPlatformId(order.getOrder_no());//线上单号
        riBoOrderParam.setBillSetdate(order.getCreated_date());//订单时间
        riBoOrderParam.setBillPayDate(order.getPay_date());//付款时间
        // Expects order_vip to be set on the order. A missing Vip document only leaves the phone
        // number unset and does not stop the push.
        String vip_id = order.getOrder_vip().getString("vip_id");
        Vip vip = mongoTemplate.findOne(Query.query(Criteria.where("vip_id").is(vip_id)), Vip.class);
        if(null != vip){
            riBoOrderParam.setBillVipPhoneNo(vip.getVip_phone());//电话号码
        }
        riBoOrderParam.setBillClientRemark(order.getOrder_remark());//买家备注
        riBoOrderParam.setBillSellerRemark(order.getSeller_remark());//卖家备注
        riBoOrderParam.setBillModifyDate(order.getModified_date());//修改时间
        // These three values are fixed for every order sent from here: online payment, normal
        // transaction and platform state 3. Returns and exchanges go through refundMoney and
        // exchangeGoods instead.
        riBoOrderParam.setBillPayType(1);//1-在线,2-线下
        riBoOrderParam.setBillTransactionType(1);//1:普通,2:换货,3:退货
        riBoOrderParam.setBillPlatformState(3);//平台状态
        riBoOrderParam.setBillNum(order.getOrder_num());//商品数量
        riBoOrderParam.setBillSsum(order.getOrder_amount());//订货金额
        riBoOrderParam.setBillClientPay(order.getOrder_amount_pay());//买家付款
        riBoOrderParam.setBillDiscountSsum(order.getDiscount_amount());//折扣总金额
        riBoOrderParam.setBillIsinvoice(0);//是否需要发票
        riBoOrderParam.setBillSellerRemark(order.getSeller_remark());//卖家备注
        riBoOrderParam.setBillClientRemark(order.getOrder_remark());//买家备注
        riBoOrderParam.setBillFlag(order.getFlag());
        riBoOrderParam.setIsClientPickUp(false);//是否自提

        // Every ClientInfo field below is read from express_info.address. The phone fills both the
        // tel and the mobile field, and country_name is sent as the area.
        JSONObject express_info = order.getExpress_info();
        JSONObject order_vip = order.getOrder_vip();
        //买家信息
        RiBoOrderParam.ClientInfo clientInfo = new RiBoOrderParam.ClientInfo();
        // The buyer id is the VIP's display name taken from the embedded order_vip, not the vip_id
        // used for the phone lookup above.
        clientInfo.setBuyerId(order_vip.getString("vip_name"));
        clientInfo.setClientTel(express_info.getJSONObject("address").getString("phone"));
        clientInfo.setClientAddress(express_info.getJSONObject("address").getString("address"));
        clientInfo.setClientArea(express_info.getJSONObject("address").getString("country_name"));
        clientInfo.setClientCity(express_info.getJSONObject("address").getString("city_name"));
        clientInfo.setClientProvince(express_info.getJSONObject("address").getString("province_name"));
        clientInfo.setClientMobile(express_info.getJSONObject("address").getString("phone"));
        clientInfo.setClientName(express_info.getJSONObject("address").getString("name"));
        riBoOrderParam.setClientInfo(clientInfo);

        //订单明细
        List<RiBoOrderParam.BillSubs> billSubsList = new ArrayList<>();
        // Each OrderDetail document stands for one line item, and its productList is read as a
        // single JSON object rather than an array. Every document becomes one BillSubs entry, in
        // the order MongoDB returns them.
        List<OrderDetail> productList = mongoTemplate.find(Query.query(Criteria.where("order_id").is(order_id)), OrderDetail.class);
        for (int i = 0; i < productList.size(); i++) {
            JSONObject productInfo = productList.get(i).getProductList();
            RiBoOrderParam.BillSubs billSubs = new RiBoOrderParam.BillSubs();
            // Both fsums and ssum take product_amount, while the price field takes product_price.
            // For price 10.0, quantity 2 and amount 18.0, the entry carries 10.0 as price and 18.0
            // as both totals.
            billSubs.setBillsubFsums(productInfo.getDouble("product_amount"));//fsums 最终金额
            // The sub-order id is the detail's MongoDB _id. exchangeGoods and refundMoney send the
            // same value as platformSubId, which lets the receiver tie those requests to this
            // line.
            billSubs.setBillsubPlatformSubid(productList.get(i).get_id().toString());//platformSubId 子单号
            billSubs.setBillsubNum(productInfo.getIntValue("product_num"));//nums  数量
            billSubs.setBillsubPlatClothingId(productInfo.getString("sku_code"));//platClothingId    商品ID
            billSubs.setBillsubPlatformSkuid(productInfo.getString("sku_id"));//platformSkuid sku ID
            billSubs.setBillsubPlatformState(3);//platformState 交易状态
            billSubs.setBillsubSprice(productInfo.getDouble("product_price"));//price 价格
            billSubs.setBillsubSsum(productInfo.getDouble("product_amount"));//ssum 总金额
            billSubsList.add(billSubs);
        }
        riBoOrderParam.setBillSubs(billSubsList);

        //1.专属  2.服务
        String user_id = order.getUser_id();
        String exclusive_id = order.getExclusive_user();

        //会员信息
        RiBoOrderParam.OrderMemberInfo orderMemberInfo = new RiBoOrderParam.OrderMemberInfo();
        // The exclusive user fills the Exclusive* member fields and the order's user_id fills the
        // Service* fields. In each pair the depot number is the user's code and the shopping-guide
        // field is the code of that user's store. Each lookup is optional: a blank id, a missing
        // user or a missing store leaves the fields null.
        if(StringUtils.isNotNull(exclusive_id)){
            User user = mongoTemplate.findOne(Query.query(Criteria.where("user_id").is(exclusive_id)), User.class);
            if(null != user){
                orderMemberInfo.setExclusiveDepotNo(user.getUser_code());
                String store_id = user.getStore_id();
                Store store = mongoTemplate.findOne(Query.query(Criteria.where("store_id").is(store_id)), Store.class);
                if(null != store){
                    orderMemberInfo.setExclusiveShoppingGuide(store.getStore_code());
                }
            }
        }
        if(StringUtils.isNotNull(user_id)){
            User user = mongoTemplate.findOne(Query.query(Criteria.where("user_id").is(user_id)), User.class);
            if(null != user){
                orderMemberInfo.setServiceDepotNo(user.getUser_code());
                String store_id = user.getStore_id();
                Store store = mongoTemplate.findOne(Query.query(Criteria.where("store_id").is(store_id)), Store.class);
                if(null != store){
                    orderMemberInfo.setServiceShoppingGuide(store.getStore_code());
                }
            }
        }
        riBoOrderParam.setOrderMemberInfo(orderMemberInfo);

        // A thrown exception is printed and swallowed, so result stays null. The method then
        // reports FAILED and leaves the order document untouched.
        String result = null;
        try {
            result = httpRequestUtils.ecRiBoNet(JSONObject.parseObject(JSON.toJSONString(riBoOrderParam)),"order/save/");
            log.info(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole parsed reply is stored under outStatus on the first order that matches
        // order_id. Whatever the reply contains, this counts as SUCCESS, so success here only
        // means the remote call returned something.
        if (null != result) {
            JSONObject param = JSONObject.parseObject(result);
            Update update = new Update();
            update.set("outStatus",param);
            mongoTemplate.updateFirst(Query.query(Criteria.where("order_id").is(orderInfo.getString("order_id"))), update, Order.class);
            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(param);
        } else {
            return new DataResponse().setCode("-1").setStatus(Status.FAILED);
        }

    }

    /**
     * 获取最近的一家门店
     * @param city (城市)
     * @param latLng (经纬度信息("40.IOXXX,119.33XXX"))
     * @return 最近的门店，没有时返回null
     */
    public Store getMinNearStore(String city,String latLng){
        // The list comes back sorted nearest first, so its first element is the closest store. A
        // city with no stores, or none with coordinates, yields null.
        List<Store> storeList = getNearStoreList(city,latLng);
        if(storeList.size() > 0){
            return storeList.get(0);
        }
        return null;
    }
    /**
     * 获取门店列表，按照直线距离排列
     * @param city (城市)
     * @param latLngLocal (用户经纬度信息)
     * @return 按距离排序的门店列表
     */
    public List<Store> getNearStoreList(String city, String latLngLocal) {
        // Queries all stores in the city, then asks TecentMapUtils.getDistance for the distance
        // from latLngLocal to every store that has coordinates. It copies each distance back onto
        // the matching Store and sorts the stores nearest first. Stores without latLng are left
        // out of the result.
        Query query = new Query();
        query.addCriteria(Criteria.where("city").is(city));
        List<Store> storeList = mongoTemplate.find(query, Store.class);
        // to gathers the destinations as "lat,lng;lat,lng;". For stores at "40.1,119.3" and
        // "40.2,119.4" it becomes "40.1,119.3;40.2,119.4;" before the trailing semicolon is cut
        // off below.
        String to = "",from = latLngLocal;//使用用户定位距离
        if(storeList.size() > 0){
            for (int i = 0; i < storeList.size(); i++) {
                Store store = storeList.get(i);
                if(StringUtils.isNotNull(store.getLatLng())){
                    to += store.getLatLng() + ";";
                }
            }
            // When no store in the city has coordinates, this returns early so the distance
            // service is never called with an empty destination list.
            if (to.isEmpty()) {
                return new ArrayList<>();
            }
            to = to.substring(0,to.length()-1);
            // The reply is read as result.elements, where each element carries a to object with
            // lat and lng plus a distance. A reply without result or elements is not handled here.
            JSONObject jsonObject = new TecentMapUtils().getDistance(from, to);
            log.info(jsonObject);
            JSONObject result = jsonObject.getJSONObject("result");
            JSONArray array = result.getJSONArray("elements");
            List<Store> stores = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JSONObject object1 = array.getJSONObject(i);
                JSONObject objectTo = object1.getJSONObject("to");
                // The key is rebuilt as "lat,lng" text so that it can be compared with the stored
                // latLng. The match below is exact string equality, so "40.10,119.3" would not
                // match a stored "40.1,119.3".
                String latLng = objectTo.getString("lat") + "," + objectTo.getString("lng");
                String distance = object1.getString("distance");
                Store object2 = new Store();
                object2.setLatLng(latLng);
                object2.setDistance(distance);
                stores.add(object2);
            }
            // Each store with coordinates is given the distance of every element whose rebuilt key
            // equals its latLng; if several match, the last one wins. Stores that share
            // coordinates therefore all get the same distance.
            storeList = storeList.parallelStream().filter(store -> StringUtils.isNotNull(store.getLatLng())).map((store) -> {
                String latLng = store.getLatLng();
                for (int i = 0; i < stores.size(); i++) {
                    if (stores.get(i).getLatLng().equals(latLng)) {
                        store.setDistance(stores.get(i).getDistance());
                    }
                }
                return store;
            }).collect(Collectors.toList());
            // Sorts nearest first by parsing each distance string as a Double. This puts "850"
            // before "1200", where plain text comparison would put "1200" first.
            storeList = storeList.stream().sorted(Comparator.comparing(store -> Double.valueOf(store.getDistance()))).collect(Collectors.toList());
            return storeList;
        }
        // No stores were found in the city at all.
        return new ArrayList<>();
    }

    /**
     * Tells the wing endpoint that the trade is finished, using the order's online number as
     * sourceCode, and returns the parsed reply as data.
     */
    @Override
    public DataResponse express(DataRequest request) {
        JSONObject data = request.getData();

        String orderId = data.getString("order_id");//订单id
        Order order = mongoTemplate.findOne(Query.query(Criteria.where("order_id").is(orderId)), Order.class);
        if(null == order){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("订单不存在");
        }
        JSONObject object = new JSONObject();
        object.put("sourceCode", order.getOrder_no());
        String result = null;
        try {
            result = NetWorkCommon.wingNet(object, "Burgeon.Wing.OnlineOrders.TradeFinished", wingUrl);
            log.info(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != result) {
            JSONObject param = JSONObject.parseObject(result);
            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(param);
        } else {
            return new DataResponse().setCode("-1").setStatus(Status.FAILED);
        }
    }
    /**
     * Builds a refund-only return order from the request's amount, reason, products and optional
     * logistics and sends it to "Burgeon.Wing.ReturnOrder.Add". Nothing is written to MongoDB on
     * either outcome.
     */
    @Override
    public DataResponse refund(DataRequest dataRequest) {
        String s = "{\"created\":\"2019-08-16 10:20:47\",\"goodPrice\":1.100,\"rOWSTATUS\":\"CREATE\",\"refundOtherAmount\":0,\"refundType\":1,\"refund_fee\":1.100,\"refund_id\":\"219081610204706601\",\"returnDesc\":\"R015B\",\"shopId\":\"1\",\"sourceCode\":\"119081514181315907\",\"v_OMSRecedeOrderProduct\":[{\"adjustAmount\":0,\"normsDetailNames\":\"\",\"num\":1,\"price\":1.100,\"rOWSTATUS\":\"CREATE\",\"refundNum\":1,\"refund_fee\":1.100,\"sku\":\"600001\",\"title\":\"\"}]}";

        JSONObject data = dataRequest.getData();
        String orderId = data.getString("order_id");//订单id
        String refund_id = data.getString("refund_id");//退单id
        JSONArray productList = data.getJSONArray("productList");//退款商品
        JSONObject logisticsInfo = data.getJSONObject("logisticsInfo");//物流信息
        // Kept as the caller's raw string and sent unchanged as refund_fee; no parsing or check
        // against the order total takes place.
        String refundAmount = data.getString("refundAmount");
        String desc = data.getString("desc");//退单标注
        Order order = mongoTemplate.findOne(Query.query(Criteria.where("order_id").is(orderId)), Order.class);
        if(null == order){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("订单不存在");
        }

        JSONObject object = new JSONObject();
        // created takes the order's creation date and goodPrice takes the amount paid for the
        // whole order, whichever products are being refunded.
        object.put("created", order.getCreated_date());//退货日期
        object.put("sourceCode", order.getOrder_no());//线上单号
        object.put("goodPrice", order.getOrder_amount_pay());//商品金额
        object.put("rOWSTATUS", "CREATE");//记录状态
        object.put("refundOtherAmount", 0);//退他金额
        object.put("refundType", 1);//退单类型(1:仅退款, 2:退货退款)
        object.put("refund_fee", refundAmount);//申请退款金额
        object.put("refund_id",refund_id);//退款单号
        object.put("returnDesc", desc);//退款原因
        // The shop id is fixed at 1 for every return order built here.
        object.put("shopId", 1);//门店id
        // The buyer nickname is only sent when the order has embedded VIP data, so a missing
        // order_vip leaves the key out instead of failing.
        if(null != order.getOrder_vip()){
            object.put("Buyer_nick", order.getOrder_vip().getString("vip_name"));//买家昵称
        }

        // The logistics name and tracking code are added only when logisticsInfo is present and
        // has at least one key; otherwise both keys are left out.
        if(null != logisticsInfo && !logisticsInfo.isEmpty()){
            object.put("Company_name", logisticsInfo.getString("logistics_name"));//物流公司名称⚠️
            object.put("Sid",logisticsInfo.getString("logistics_code"));//物流公司单号
        }

        JSONArray array = new JSONArray();
        // The null check sits inside the loop condition, so a missing productList sends an empty
        // v_OMSRecedeOrderProduct array instead of failing.
        for (int i = 0; null != productList && i < productList.size(); i++) {
            JSONObject productItem = new JSONObject();
            JSONObject objectProduct = productList.getJSONObject(i);
            productItem.put("adjustAmount", 0);//调整金额
            productItem.put("normsDetailNames", "");//规格细节名称
            productItem.put("rOWSTATUS", "CREATE");//记录状态(增改删 默认增)
            // num and refundNum both take product_num, so each listed item is refunded in its full
            // quantity. getIntValue gives 0 when the key is missing.
            productItem.put("num", Integer.valueOf(objectProduct.getIntValue("product_num")));//购买数量
            productItem.put("refundNum",Integer.valueOf(objectProduct.getIntValue("product_num")));//退货退款数量
            productItem.put("price", objectProduct.getDouble("product_price"));//商品价格
            productItem.put("title", objectProduct.getString("product_name"));//商品名称
            // The SKU sent is the product_no field, not the sku_id that exchangeGoods and
            // refundMoney use.
            productItem.put("sku", objectProduct.getString("product_no"));//平台的商品编号（客户的商品货号）⚠️
            productItem.put("refund_fee",objectProduct.getDouble("product_amount"));//退款金额
            array.add(productItem);
        }
        object.put("v_OMSRecedeOrderProduct",array);//退单详情 ⚠️

        JSONObject jsonObject = new JSONObject();
        // The whole return order is nested as JSON text, not as an object, under AddParams, and
        // that wrapper is what wingNet sends.
        jsonObject.put("AddParams",object.toString());
        String result = null;
        try {
            result = NetWorkCommon.wingNet(jsonObject, "Burgeon.Wing.ReturnOrder.Add", wingUrl);
            log.info(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != result) {
            JSONObject param = JSONObject.parseObject(result);
            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(param);
        } else {
            return new DataResponse().setCode("-1").setStatus(Status.FAILED);
        }
    }

    /**
     * Checks shipping in two calls. OrderStatus.Get runs first, and any first row whose
     * OrderStatus is not "5" stops here with "not yet shipped". Otherwise increment.get is asked
     * for the logistics number. Every outcome after the first reply is recorded in the log_express
     * collection, and every outcome after the order lookup returns the order number as id.
     */
    @Override
    public DataResponse getStatus(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        String orderId = data.getString("order_id");//订单id
        Order order = mongoTemplate.findOne(Query.query(Criteria.where("order_id").is(orderId)), Order.class);
        if(null == order){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("订单不存在");
        }
        JSONObject object = new JSONObject();
        object.put("sourceCode", order.getOrder_no());
        String result = null;
        try {
            result = NetWorkCommon.wingNet(object, "Burgeon.Wing.OnlineOrders.OrderStatus.Get", wingUrl);
            log.info(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //status == 5 是发货
        if (null != result) {
            JSONObject param = JSONObject.parseObject(result);
            // When Rows is absent or empty, or the first row has no OrderStatus, nothing is
            // decided here and the method goes on to the logistics query. Only rows[0] is checked.
            if(param.containsKey("Rows") && !param.getJSONArray("Rows").isEmpty()){
                JSONArray array = param.getJSONArray("Rows");
                JSONObject jsonObject = array.getJSONObject(0);
                if(jsonObject.containsKey("OrderStatus") && !"5".equals(jsonObject.getString("OrderStatus"))){
                    JSONObject object1 = new JSONObject();
                    object1.put("order_no",order.getOrder_no());
                    object1.put("content","暂未发货");
                    object1.put("time",TimeUtils.getTime(System.currentTimeMillis()));
                    // Each check appends a new log_express document; earlier entries for the same
                    // order_no are never replaced.
                    mongoTemplate.save(object1,"log_express");
                    return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg("暂未发货").setId(order.getOrder_no());
                }
            }
        } else {
            // A failed first call returns without writing a log entry, unlike the failures further
            // down.
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("查询失败").setId(order.getOrder_no());
        }
        // The second call reuses the same request object, so it sends sourceCode together with the
        // requested fields and the shipped status 5.
        object.put("fields", "ID,LOGISTICSNUMBER");
        object.put("orderstatus", 5);
        // Reset so that a failure of the second call is not hidden by the first call's reply,
        // which is still in result.
        result = null;
        try {
            result = NetWorkCommon.wingNet(object, "Burgeon.Wing.OnlineOrders.increment.get", wingUrl);
            log.info(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != result) {
            JSONObject param = JSONObject.parseObject(result);
            JSONObject object1 = new JSONObject();
            object1.put("order_no",order.getOrder_no());
            object1.put("content","已发货");
            object1.put("message",param);
            object1.put("time",TimeUtils.getTime(System.currentTimeMillis()));
            // The full increment reply is stored in the log entry and also returned as data; no
            // logistics number is pulled out of it here.
            mongoTemplate.save(object1,"log_express");
            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(param).setId(order.getOrder_no());
        } else {

            JSONObject object1 = new JSONObject();
            object1.put("order_no",order.getOrder_no());
            object1.put("content","查询失败");
            object1.put("message","查询失败");
            object1.put("time",TimeUtils.getTime(System.currentTimeMillis()));
            mongoTemplate.save(object1,"log_express");
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setId(order.getOrder_no());
        }
    }
    //换货
    @Override
    public DataResponse exchangeGoods(DataRequest request) {
        // Turns an ApplyRefund record into a RiBoExchangeGoodsParam and posts it to
        // "exchange/save/". The request supplies the application's MongoDB id and the order_id;
        // the application supplies the products, the target SKU and the return logistics.
        JSONObject orderInfo = request.getData();
        String id = orderInfo.getString("id");
        String order_id = orderInfo.getString("order_id");
        Order order = mongoTemplate.findOne(Query.query(Criteria.where("order_id").is(order_id)), Order.class);
        if(null == order){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("订单不存在");
                   }
        // id must be a 24-character hex ObjectId string; the ObjectId constructor throws
        // IllegalArgumentException otherwise.
        Query query = new Query().addCriteria(Criteria.where("_id").is(new ObjectId(id)));
        ApplyRefund refund = mongoTemplate.findOne(query, ApplyRefund.class);
        if(null == refund){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("退换货申请不存在");
        }
        String change_sku_id = refund.getChange_sku_id();
        JSONArray array = refund.getRefund_product();
        JSONObject jsonObject = refund.getLogistics_info();
        Integer num = 0;
        Double sums = 0D;
        String sku_id = "";
        // Quantities and amounts are summed over every returned product, but sku_id keeps only the
        // last product's SKU. For products A (2, 30.0) and B (1, 15.0), num is 3 and sums is 45.0,
        // with sku_id set to B.
        for (int i = 0; i <array.size() ;i++) {
            JSONObject object = array.getJSONObject(i);
            num += object.getInteger("product_num");
            sums += object.getDoubleValue("product_amount");
            sku_id = object.getString("sku_id");
        }
        // Matches the detail whose embedded productList.sku_id equals that last SKU. Its _id
        // becomes the sub-order id, the same value add sent as the sub-order id.
        OrderDetail orderDetail = mongoTemplate.findOne(Query.query(Criteria.where("order_id").is(order_id).and("productList.sku_id").is(sku_id)), OrderDetail.class);
        if(null == orderDetail){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("订单明细不存在");
        }
        RiBoExchangeGoodsParam riBoExchangeGoodsParam = new RiBoExchangeGoodsParam();
        riBoExchangeGoodsParam.setBillDepotId(BillDepotId);
        // The exchange id sent out is the ApplyRefund document's id from the request, not the
        // order_id.
        riBoExchangeGoodsParam.setExchangePlatformId(id);//换货单id⚠️
        riBoExchangeGoodsParam.setPlatformSubId(orderDetail.get_id().toString());//子订单id非sku_id ⚠️
        riBoExchangeGoodsParam.setPlatformTId(order.getOrder_no());//线上订单单号
        riBoExchangeGoodsParam.setBuyerId(order.getOrder_vip().getString("vip_name"));//买家昵称
        riBoExchangeGoodsParam.setBoughtSku(sku_id);//旧商品编码
        riBoExchangeGoodsParam.setExchangeSku(change_sku_id);//新商品编码
        riBoExchangeGoodsParam.setExchangeNums(num);//数量
        riBoExchangeGoodsParam.setExchangeSums(sums);//金额
        riBoExchangeGoodsParam.setExchangeReason("换货");//换货原因
        if(null != jsonObject){
            // The tracking code and carrier come from the application's logistics_info. The
            // Express collection maps logistics_name to a shipper code, and an unknown name sends
            // null.
            riBoExchangeGoodsParam.setReturnShipId(jsonObject.getString("logistics_code"));//旧物流单号⚠️ 需提供logistics_code字段
            //物流编码
            Express express = mongoTemplate.findOne(Query.query(Criteria.where("logistics_name").is(jsonObject.getString("logistics_name"))), Express.class);
            riBoExchangeGoodsParam.setReturnLogisticsCode(null == express ? null : express.getShipper_code());//旧物流公司编码
        }
        riBoExchangeGoodsParam.setExchangePlatformState(1);//换货平台状态⚠️
        // Creation and modification dates are both set to the current time, so every exchange
        // pushed from here looks newly created.
        riBoExchangeGoodsParam.setCreateDate(TimeUtils.getTime(System.currentTimeMillis()));//创建日期
        riBoExchangeGoodsParam.setModifyDate(TimeUtils.getTime(System.currentTimeMillis()));//改变日期

        //快递
        JSONObject express_info = order.getExpress_info();
        //买家信息
        RiBoExchangeGoodsParam.OldClientInfo oldClientInfo = new RiBoExchangeGoodsParam.OldClientInfo();
        oldClientInfo.setClientTel(express_info.getJSONObject("address").getString("phone"));
        oldClientInfo.setClientAddress(express_info.getJSONObject("address").getString("address"));
        oldClientInfo.setClientArea(express_info.getJSONObject("address").getString("country_name"));
        oldClientInfo.setClientCity(express_info.getJSONObject("address").getString("city_name"));
        oldClientInfo.setClientProvince(express_info.getJSONObject("address").getString("province_name"));
        oldClientInfo.setClientMobile(express_info.getJSONObject("address").getString("phone"));
        oldClientInfo.setClientName(express_info.getJSONObject("address").getString("name"));
        riBoExchangeGoodsParam.setOldClientInfo(oldClientInfo);

        RiBoExchangeGoodsParam.NewClientInfo newClientInfo = new RiBoExchangeGoodsParam.NewClientInfo();
        newClientInfo.setClientTel(express_info.getJSONObject("address").getString("phone"));
        newClientInfo.setClientAddress(express_info.getJSONObject("address").getString("address"));
        newClientInfo.setClientArea(express_info.getJSONObject("address").getString("country_name"));
        newClientInfo.setClientCity(express_info.getJSONObject("address").getString("city_name"));
        newClientInfo.setClientProvince(express_info.getJSONObject("address").getString("province_name"));
        newClientInfo.setClientMobile(express_info.getJSONObject("address").getString("phone"));
        newClientInfo.setClientName(express_info.getJSONObject("address").getString("name"));
        riBoExchangeGoodsParam.setNewClientInfo(newClientInfo);
        String result = null;
        try {
            result = httpRequestUtils.ecRiBoNet(JSONObject.parseObject(JSON.toJSONString(riBoExchangeGoodsParam)),"exchange/save/");
            log.info(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in add, any reply counts as success; unlike add, nothing is written back to the order
        // or the application.
        if (null != result) {
            JSONObject param = JSONObject.parseObject(result);

            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(param);
        } else {
            return new DataResponse().setCode("-1").setStatus(Status.FAILED);
        }

    }
    //退款
    @Override
    public DataResponse refundMoney(DataRequest request) {
        // Sends an ApplyRefund record to "refund/save/" as a refund-only or return-and-refund
        // request, chosen by its refund_kind. It uses the same order, application and detail
        // lookups as exchangeGoods.
        JSONObject orderInfo = request.getData();
        String refund_id = orderInfo.getString("id");
        String order_id = orderInfo.getString("order_id");
        Order order = mongoTemplate.findOne(Query.query(Criteria.where("order_id").is(order_id)), Order.class);
        if(null == order){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("订单不存在");
        }
        Query query = new Query().addCriteria(Criteria.where("_id").is(new ObjectId(refund_id)));
        ApplyRefund refund = mongoTemplate.findOne(query, ApplyRefund.class);
        if(null == refund){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("退换货申请不存在");
        }
        String refund_kind = refund.getRefund_kind();
        JSONArray array = refund.getRefund_product();
        JSONObject jsonObject = refund.getLogistics_info();
        Integer num = 0;
        Double sums = 0D;
        String sku_id = "";
        // Same folding as in exchangeGoods: totals cover all refunded products, while sku_id, used
        // to find the sub-order, is the last product's SKU.
        for (int i = 0; i <array.size() ;i++) {
            JSONObject object = array.getJSONObject(i);
            num += object.getInteger("product_num");
            sums += object.getDoubleValue("product_amount");
            sku_id = object.getString("sku_id");
        }

        OrderDetail orderDetail = mongoTemplate.findOne(Query.query(Criteria.where("order_id").is(order_id).and("productList.sku_id").is(sku_id)), OrderDetail.class);
        if(null == orderDetail){
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("订单明细不存在");
        }


        RiBoRefundParam riBoRefundParam = new RiBoRefundParam();
        riBoRefundParam.setBillDepotId(BillDepotId);
        riBoRefundParam.setRefundPlatformId(refund_id);//退款单id⚠️
        riBoRefundParam.setPlatformSubId(orderDetail.get_id().toString());//子订单id⚠️
        riBoRefundParam.setPlatformTId(order.getOrder_no());//线上单号⚠️


        // refund_kind "0" means refund only and "1" means return and refund, and only the latter
        // carries return logistics. Any other value leaves the type, reason and both states unset,
        // yet the request is still sent.
        if("0".equals(refund_kind)){
            riBoRefundParam.setRefundType(1);//退换货类型 ⚠️ 1:退款 2:退货
            riBoRefundParam.setRefundReason("仅退款");//退款原因(退货原因)⚠️
            riBoRefundParam.setRefundPlatformState(0);//退货平台状态⚠️ 0-默认，1-申请，2-已通过，5-等待到货，6-已退货，9-关闭，12-平台已收
            riBoRefundParam.setClothingState(0);//商品处理状态⚠️ 0-货物未退回，1-等待换货发货，2-等待退货处理，3-等待退款，4-退款完成，5-换货完成，6 -等待客户收货，7-等待OMS入库，8-System 转入待核算状态，11-已关闭，12-OMS 已入库
        }

        if("1".equals(refund_kind)){
            riBoRefundParam.setRefundType(2);//退换货类型 ⚠️ 1:退款 2:退货
            riBoRefundParam.setRefundReason("退款退货");//退款原因(退货原因)⚠️
            riBoRefundParam.setRefundPlatformState(2);//退货平台状态⚠️ 0-默认，1-申请，2-已通过，5-等待到货，6-已退货，9-关闭，12-平台已收
            riBoRefundParam.setClothingState(2);//商品处理状态⚠️ 0-货物未退回，1-等待换货发货，2-等待退货处理，3-等待退款，4-退款完成，5-换货完成，6 -等待客户收货，7-等待OMS入库，8-System 转入待核算状态，11-已关闭，12-OMS 已入库
            if(null != jsonObject){
                // The carrier code is looked up by logistics_name in Express, and null is sent
                // when the carrier is unknown. The tracking number is taken as given from
                // logistics_code.
                Express express = mongoTemplate.findOne(Query.query(Criteria.where("logistics_name").is(jsonObject.getString("logistics_name"))), Express.class);
                riBoRefundParam.setReturnShipId(jsonObject.getString("logistics_code"));//旧物流单号⚠️ 需提供logistics_code字段
                riBoRefundParam.setReturnLogisticsCode(null == express ? null : express.getShipper_code());//旧物流公司编码
            }
        }
        // Expects order_vip on the order; the buyer id is its vip_name, as in add and
        // exchangeGoods.
        riBoRefundParam.setBuyerId(order.getOrder_vip().getString("vip_name"));//买家昵称
        riBoRefundParam.setCreateDate(TimeUtils.getTime(System.currentTimeMillis()));//创建日期
        riBoRefundParam.setModifyDate(TimeUtils.getTime(System.currentTimeMillis()));//编辑日期
        riBoRefundParam.setRefundNums(num);//退货总数量
        riBoRefundParam.setRefundSums(sums);//退换货金额
        String result = null;
        try {
            result = httpRequestUtils.ecRiBoNet(JSONObject.parseObject(JSON.toJSONString(riBoRefundParam)),"refund/save/");
            log.info(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reply counts as SUCCESS and is returned without being inspected; nothing is written
        // back to MongoDB.
        if (null != result) {
            JSONObject param = JSONObject.parseObject(result);
            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(param);
        } else {
            return new DataResponse().setCode("-1").setStatus(Status.FAILED);
        }

    }

}
