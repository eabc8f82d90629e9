/*
 * Connects locally stored members, orders, refunds and vouchers to a remote store system reached
 * through Rest. Each public method reads the request's data object, loads related documents
 * through MongoTemplate, and maps them onto the remote table and column names. It sends them with
 * the credentials from getBurgeonConfig and reads the first element of the JSON array that comes
 * back. Code 0 means success: the objectid or rows are returned in a DataResponse, and several
 * methods also write them back onto Vip or Order documents (vip_tommy_id, order_tommy_id,
 * order_tommy_cancle_id, order_tommy_refund_id, points). Any other code becomes a ServiceException
 * carrying the remote message. Ids stored this way link later calls: modVipInfo sends a Vip's
 * vip_tommy_id as ID, and selVouchersInfo and selVipIntegral filter by a vip_tommy_id taken from
 * the request.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import kr.soltadex.business.entity.ApplyRefund;
import kr.soltadex.business.entity.Corp;
import kr.soltadex.business.entity.Order;
import kr.soltadex.business.entity.Store;
import kr.soltadex.business.entity.User;
import kr.soltadex.business.entity.Vip;
import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.common.burgeon.Rest;
import kr.soltadex.wingmix.common.burgeon.requestparam.BurgeonEntity;
import kr.soltadex.wingmix.entity.burgeon.CMemberAddEntity;
import kr.soltadex.wingmix.entity.burgeon.CMemberSelEntity;
import kr.soltadex.wingmix.entity.burgeon.CvVouchersSelEntity;
import kr.soltadex.wingmix.entity.burgeon.WtkOrderAddEntity;
import kr.soltadex.wingmix.entity.burgeon.WtkOrderItemAddEntity;
import kr.soltadex.wingmix.service.PvhBaseApiService;
import kr.soltadex.wingmix.utils.StringUtils;
import kr.soltadex.wingmix.utils.TimeUtils;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Slf4j
@Service("PvhBurgeonTommyApiServiceImpl")
@RequiredArgsConstructor
public class PvhBurgeonTommyApiServiceImpl implements PvhBaseApiService {

    /**
     * Used to load Vip, Corp, User, Store, Order and ApplyRefund documents, to write remote ids
     * and points back after successful calls, and to save failed refunds to a log collection.
     */
    private final MongoTemplate mongoTemplate;

    /**
     * Injected client used by addVipInfo, modVipInfo, the four order methods and addVerifyCard.
     * selVipInfo, selVouchersInfo and selVipIntegral each declare a local Rest created with new
     * and call query on that instead.
     */
    private final Rest rest;

    /**
     * Endpoint, app key and secret come from application properties. No default is given, so
     * Spring cannot create the bean if a key is absent. getBurgeonConfig is the only reader of all
     * three.
     */
    @Value("${pvh-burgeon-tommy-api-url}")
    private String pvhBurgeonTommyApiUrl;

    @Value("${pvh-burgeon-tommy-sipappkey}")
    private String pvhBurgeonTommyApiSipappkey;

    @Value("${pvh-burgeon-tommy-appsecret}")
    private String pvhBurgeonTommyApiAppsecret;

    /**
     * 各个实例化属性初始化
     */
    @PostConstruct
    private void initJavaBean() {
        // 使用下划线赋值
        TypeUtils.compatibleWithFieldName = true;
    }

    /**
     * 新会员录入
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse addVipInfo(DataRequest dataRequest) {
        // The request must carry mini_appid and mini_openid. Together they select the Vip to
        // register remotely, and the same pair is used again for the write-back after success.
        JSONObject jsonObject = dataRequest.getData();
        String mini_appid = jsonObject.getString("mini_appid");
        String mini_openid = jsonObject.getString("mini_openid");
        Vip vip = mongoTemplate.findOne(new Query()
                .addCriteria(new Criteria("mini_appid").is(mini_appid)
                        .and("mini_openid").is(mini_openid)), Vip.class);
        if (vip == null) {
            throw new ServiceException("会员不存在!");
        }
        String storeName = "";

        // The Corp is found by mini_appid alone. Its store_code is the default value sent as
        // C_MEMSTORE_ID__NAME.
        Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("mini_appid").is(mini_appid)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }
        storeName = corp.getStore_code();
        // Only for corp C10042 is that value replaced, by the store_name of the store linked to
        // the request's user_id. If the user or the store is not found, the corp's store_code
        // stays. So for this corp the field carries a store name, and for the others a store code.
        if ("C10042".equals(corp.getCorp_code())) {
            String userId = jsonObject.getString("user_id");
            User user = mongoTemplate.findOne(new Query().addCriteria(new Criteria("user_id").is(userId)), User.class);
            if (null != user) {
                Store store = mongoTemplate.findOne(new Query().addCriteria(new Criteria("store_id").is(user.getStore_id())), Store.class);
                if (null != store) {
                    storeName = store.getStore_name();
                }
            }
        }

        // The name is surname followed by given name with no separator: for example sur_name "A"
        // and given_name "B" give "AB". vip_name is used only when both parts are empty.
        String name = "";
        if (StringUtils.isNotNull(vip.getSur_name())) {
            name = name + vip.getSur_name();
        }
        if (StringUtils.isNotNull(vip.getGiven_name())) {
            name = name + vip.getGiven_name();
        }
        if (StringUtils.isNull(name)) {
            name = StringUtils.valueOf(vip.getVip_name());
        }
        // Emoji are stripped first. If any are still detected after filtering, replace(vipName,
        // "口") swaps the whole string for the single character 口, because the search target is the
        // full name itself.
        String vipName = StringUtils.filterEmoji(name);
        if (StringUtils.containsEmoji(vipName)) {
            vipName = vipName.replace(vipName, "口");
        }
        // Only F is rewritten, to W. Every other value, null included, is sent unchanged.
        String sex = vip.getVip_sex();
        if ("F".equals(sex)) {
            sex = "W";
        }
        String birthday = vip.getBirthday();
        // Keeps only the part before the first space and drops the dashes, so a value shaped
        // yyyy-MM-dd HH:mm:ss becomes yyyyMMdd.
        if (StringUtils.isNotNull(birthday)) {
            birthday = birthday.split(" ")[0].replace("-", "");
        }
        // VIPSOURCE 1, MOBREG Y and the type name 会员 are the same for every member created here.
        // The other fields are copied from the stored Vip, open id and union id included.
        CMemberAddEntity cMemberEntity = CMemberAddEntity.builder()
                .C_VIPTYPE_ID__NAME("会员")
                .VIPSOURCE(1)
                .C_MEMSTORE_ID__NAME(storeName)
                .VIPNAME(vipName)
                .SEX(sex)
                .BIRTHDAY(birthday)
                .ADDRESS(vip.getAddress())
                .MOBIL(vip.getVip_phone())
                .EMAIL(vip.getEmail())
                .OPEN_ID(vip.getMini_openid())
                .UNION_ID(vip.getUnionid())
                .MOBREG("Y")
                .build();

        // Serializing and reparsing turns the builder entity into a JSONObject keyed by its
        // property names, which is the form rest.Add receives.
        JSONObject vipInfo = JSONObject.parseObject(JSON.toJSONString(cMemberEntity));
        String response = rest.Add("C_MEMBER", getBurgeonConfig(), vipInfo);
        log.info("addNewUserFoWtk:{}", response);
        // Every remote reply in this class is read the same way: a JSON array whose first element
        // carries code and message, plus objectid after an insert.
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        // On success, every Vip with this mini_appid and mini_openid gets vip_tommy_id. modVipInfo
        // later sends that id back as ID, and the same value is returned to the caller as
        // data.objectId.
        if (code == 0) {
            int objectid = resObj.getIntValue("objectid");
            JSONObject data = new JSONObject();
            data.put("objectId", objectid);
            // 更新会员主数据信息
            Update update = new Update();
            update.set("vip_tommy_id", objectid);
            mongoTemplate.updateMulti(new Query().addCriteria(new Criteria("mini_appid").is(mini_appid)
                    .and("mini_openid").is(mini_openid)), update, Vip.class);
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setData(data);
        } else {
            // A non-zero code leaves Mongo untouched and surfaces the remote message as a
            // ServiceException.
            throw new ServiceException(message);
        }
    }

    /**
     * 会员信息查询
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse selVipInfo(DataRequest dataRequest) {
        // Looks the member up remotely by phone in C_VIP. No local Vip has to exist first.
        JSONObject jsonObject = dataRequest.getData();
        String phone = jsonObject.getString("phone");

        JSONObject vipInfo = new JSONObject();
        // The requested columns are the declared field names of CMemberSelEntity. Adding, removing
        // or reordering its fields changes both what is asked for and how each reply value is
        // keyed.
        Field[] declaredFields = new CMemberSelEntity().getClass().getDeclaredFields();
        String[] columns = new String[declaredFields.length];
        for (int i = 0; i < declaredFields.length; i++) {
            Field declaredField = declaredFields[i];
            declaredField.setAccessible(true);
            columns[i] = declaredField.getName();
        }
        vipInfo.put("table", "C_VIP");
        vipInfo.put("columns", columns);
        // The single params object keeps only rows whose MOBIL equals the given phone. The 16 is
        // just the map's initial capacity.
        JSONObject params = new JSONObject(16);
        params.put("column", "MOBIL");
        params.put("condition", phone);
        vipInfo.put("params", params);
        Rest rest = new Rest();
        String response = rest.query(getBurgeonConfig(), vipInfo);
        log.info("getCrmUserByPhoneForWTK:{}", response);
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        if (code == 0) {
            JSONArray rows = resObj.getJSONArray("rows");
            // An empty result is reported as a missing member, not as an empty list.
            if (rows.size() == 0) {
                throw new ServiceException("会员不存在！");
            }
            JSONObject data = new JSONObject();
            JSONArray vipArr = new JSONArray();
            for (int i = 0; i < rows.size(); i++) {
                JSONObject vipObj = new JSONObject();
                // Each row is a positional array: value j belongs to columns[j], so the reply must
                // list values in the order the columns were sent. CARDNO becomes card_no and
                // C_VIPTYPE_ID becomes vip_level; other keys keep the remote column name. Every
                // value becomes a string, with a null stored as "null".
                JSONArray row = (JSONArray) rows.get(i);
                for (int j = 0; j < row.size(); j++) {
                    String k = columns[j];
                    String v = String.valueOf(row.get(j));
                    if ("CARDNO".equals(k)) {
                        k = "card_no";
                    }
                    if ("C_VIPTYPE_ID".equals(k)) {
                        k = "vip_level";
                    }
                    vipObj.put(k, v);
                }
                // Each row writes its ID into vip_tommy_id on every Vip of corps C10031 and C10032
                // that has this phone, so with several matching rows the last one processed wins.
                // ID is read back from the stored string with getIntValue, so "123" becomes 123.
                Update update = new Update();
                update.set("vip_tommy_id", vipObj.getIntValue("ID"));
                mongoTemplate.updateMulti(new Query()
                        .addCriteria(new Criteria("corp_code").in(new Object[]{"C10031", "C10032"})
                                .and("vip_phone").is(phone)), update, Vip.class);

                vipArr.add(vipObj);
            }
            data.put("list", vipArr);
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setData(data);
        } else {
            throw new ServiceException(message);
        }
    }

    /**
     * 根据会员ID更新正式会员信息
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse modVipInfo(DataRequest dataRequest) {
        JSONObject jsonObject = dataRequest.getData();
        String mini_appid = jsonObject.getString("mini_appid");
        jsonObject.getString("mini_openid");
        String vip_id = jsonObject.getString("vip_id");
        // Unlike addVipInfo, the member is found by vip_id. The Corp lookup by mini_appid only has
        // to succeed for the call to go on.
        Vip vip = mongoTemplate.findOne(new Query().addCriteria(new Criteria("vip_id").is(vip_id)), Vip.class);
        if (vip == null) {
            throw new ServiceException("会员不存在!");
        }
        Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("mini_appid").is(mini_appid)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }
        // Uses setters so that only fields present in the request are set. fastjson leaves null
        // properties out of toJSONString by default, so fields not given are not sent at all.
        CMemberAddEntity cMemberEntity = new CMemberAddEntity();
        // ID identifies the remote member. It is the vip_tommy_id stored earlier by addVipInfo or
        // selVipInfo.
        cMemberEntity.setID(vip.getVip_tommy_id());
        if ("5f8d6db2ef4df70001bf1800".equals(vip_id)) {
        }
        String vip_name = jsonObject.getString("vip_name");
        if (StringUtils.isNotNull(vip_name)) {
            // Same emoji handling as addVipInfo: anything still detected after filtering turns the
            // whole name into 口.
            String vipName = StringUtils.filterEmoji(StringUtils.valueOf(vip_name));
            if (StringUtils.containsEmoji(vipName)) {
                vipName = vipName.replace(vipName, "口");
            }
            cMemberEntity.setVIPNAME(vipName);
        }
        String sex = jsonObject.getString("vip_sex");
        if (StringUtils.isNotNull(sex)) {
            if ("F".equals(sex)) {
                sex = "W";
            }
            cMemberEntity.setSEX(sex);
        }
        String birthday = jsonObject.getString("birthday");
        if (StringUtils.isNotNull(birthday)) {
            // Same trimming as addVipInfo: the date part only, with dashes removed.
            birthday = birthday.split(" ")[0].replace("-", "");
            cMemberEntity.setBIRTHDAY(birthday);
        }
        String address = jsonObject.getString("address");
        if (StringUtils.isNotNull(address)) {
            cMemberEntity.setADDRESS(address);
        }
        String mobil = jsonObject.getString("vip_phone");
        if (StringUtils.isNotNull(mobil)) {
            cMemberEntity.setMOBIL(mobil);
        }
        String email = jsonObject.getString("email");
        if (StringUtils.isNotNull(email)) {
            cMemberEntity.setEMAIL(email);
        }
        // The open id sent is taken from the request's mini_openid, not from the stored Vip.
        String open_id = jsonObject.getString("mini_openid");
        if (StringUtils.isNotNull(open_id)) {
            cMemberEntity.setOPEN_ID(open_id);
        }
        String union_id = jsonObject.getString("unionid");
        if (StringUtils.isNotNull(union_id)) {
            cMemberEntity.setUNION_ID(union_id);
        }
        JSONObject modViewVip = JSONObject.parseObject(JSON.toJSONString(cMemberEntity));
        // Calls modify on C_MEMBER instead of Add. On success the response carries no data object.
        String response = rest.modify("C_MEMBER", getBurgeonConfig(), modViewVip);
        log.info("modVipInfo:{}", response);
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        if (code == 0) {
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0");
        } else {
            throw new ServiceException(message);
        }
    }

    /**
     * 订单明细信息插入接口
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse orderDetailAdd(DataRequest dataRequest) {
        // Only order_id is read from the request; everything else sent comes from the stored Order
        // and the documents it links to.
        JSONObject requestData = dataRequest.getData();
        String orderId = requestData.getString("order_id");

        Order order = mongoTemplate.findOne(new Query()
                .addCriteria(new Criteria("order_id").is(orderId)), Order.class);
        if (order == null) {
            throw new ServiceException("订单不存在！");
        }
        // The corp comes from the first product's corp_code, so the order needs at least one
        // product. The corp's hosting_provider becomes C_STORE_NAME.
        String corpCode = order.getProductList().getJSONObject(0).getString("corp_code");
        Corp corp = mongoTemplate.findOne(new Query()
                .addCriteria(new Criteria("corp_code").is(corpCode)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }

        // C_ORIG_NAME gets the store_code of the active store linked to the order's active user.
        // If any step along user_id, store_id or store_code is missing, it stays empty.
        String store_code = "";
        String user_id = order.getUser_id();
        if (StringUtils.isNotNull(user_id)) {
            Query userQuery = new Query(Criteria.where("user_id").is(user_id))
                    .addCriteria(Criteria.where("is_active").is("Y"));
            User user = mongoTemplate.findOne(userQuery, User.class);
            if (user != null) {
                String store_id = user.getStore_id();
                if (StringUtils.isNotNull(store_id)) {
                    Query storeQuery = new Query(Criteria.where("store_id").is(store_id))
                            .addCriteria(Criteria.where("is_active").is("Y"));
                    Store store = mongoTemplate.findOne(storeQuery, Store.class);
                    if (store != null) {
                        String store_code1 = store.getStore_code();
                        if (StringUtils.isNotNull(store_code1)) {
                            store_code = store_code1;
                        }
                    }
                }
            }
        }

        // The member's phone is read from the raw def_vip collection using the vip_id in
        // order_vip. If either one is absent, VIP_TEL is sent as an empty string.
        DBCollection collection_v = mongoTemplate.getCollection("def_vip");
        JSONObject temp_vip = order.getOrder_vip();
        String vip_id = "";
        String phone = "";
        if (StringUtils.isNotNull(temp_vip)) {
            vip_id = temp_vip.get("vip_id") != null ? temp_vip.get("vip_id").toString() : "";
        }
        if (StringUtils.isNotNull(vip_id)) {
            DBObject object_vip = collection_v.findOne(new BasicDBObject("vip_id", vip_id));
            if (StringUtils.isNotNull(object_vip)) {
                phone = object_vip.get("vip_phone") != null ? object_vip.get("vip_phone").toString() : "";
            }
        }

        // The district name 郫县 is rewritten to 郫都区 before mapping. This changes only the in-memory
        // address object; the later update sets only order_tommy_id, so the stored address keeps
        // the old name.
        JSONObject addressObj = order.getExpress_info().getJSONObject("address");
        if ("郫县".equals(addressObj.getString("country_name"))) {
            addressObj.put("country_name", "郫都区");
        }
        // table WTK_ORDER with id -1 marks a new header. BILLDATE is the date part of created_date
        // with dashes removed, parsed as a long, so yyyy-MM-dd HH:mm:ss becomes the number
        // yyyyMMdd. The receiver name fills both RECEIVER_NAME and BUYER_NICK.
        WtkOrderAddEntity wtkOrderEntity = WtkOrderAddEntity.builder()
                .ORDER_NO(order.getOrder_no())
                .VIP_TEL(phone)
                .BILLDATE(Long.parseLong(order.getCreated_date().split(" ")[0].replace("-", "")))
                .C_STORE_NAME(corp.getHosting_provider())
                .O2O_RETAIL_CHANNEL_ID("3")
                .DESCRIPTION(order.getOrder_remark())
                .INTERFACE_TYPE("微淘氪")
                .SELLER_MEMO(order.getSeller_remark())
                .RECEIVER_NAME(addressObj.getString("name"))
                .BUYER_NICK(addressObj.getString("name"))
                .C_PROVINCE_ID(addressObj.getString("province_name"))
                .C_CITY_ID(addressObj.getString("city_name"))
                .C_DISTRICT_ID(addressObj.getString("country_name"))
                .RECEIVER_MOBILE(addressObj.getString("phone"))
                .RECEIVER_ADDRESS(addressObj.getString("address"))
                .NUM(order.getOrder_num())
                .TOT_AMT_ACTUAL(order.getOrder_amount_pay())
                .C_ORIG_NAME(store_code)
                .table("WTK_ORDER")
                .id(-1)
                .build();

        // reftables and refobjs are parallel one-element arrays sent side by side in detailobjs.
        // The single refobjs entry carries the WTK_ORDERITEM lines for this header.
        JSONArray reftables = new JSONArray();
        reftables.add(3979);
        List<WtkOrderItemAddEntity> skuArr = new ArrayList<>();
        JSONArray productList = order.getProductList();
        for (int i = 0; i < productList.size(); i++) {
            JSONObject skuObj = productList.getJSONObject(i);
            String sku_code = skuObj.getString("sku_code");
            // When sku_code is empty, the code is taken from skuInfo. Here skuInfo is read as a
            // JSON string and parsed, whereas the cancel and refund methods read it as a nested
            // object.
            if (StringUtils.isNull(sku_code)) {
                String skuInfo = skuObj.getString("skuInfo");
                JSONObject skuOne = JSONObject.parseObject(skuInfo);
                sku_code = skuOne.getString("code");
            }
            // PRICEACTUAL is the unit price product_amount / product_num: for example 300.0 over 3
            // gives 100.0. The division is done in double, so a product_num of 0 gives Infinity
            // rather than an exception.
            WtkOrderItemAddEntity wtkOrderItemEntity = WtkOrderItemAddEntity.builder()
                    .M_PRODUCTALIAS_NAME(sku_code)
                    .QTY(skuObj.getInteger("product_num"))
                    .PRICEACTUAL(skuObj.getDoubleValue("product_amount") / skuObj.getInteger("product_num"))
                    .PAYMENT(skuObj.getDoubleValue("product_amount"))
                    .DESCRIPTION(skuObj.getString("product_desc"))
                    .build();
            skuArr.add(wtkOrderItemEntity);
        }

        JSONObject refobj = new JSONObject();
        refobj.put("table", "WTK_ORDERITEM");
        refobj.put("addList", skuArr);
        JSONArray refobjs = new JSONArray();
        refobjs.add(refobj);
        JSONObject masterobj = JSONObject.parseObject(JSON.toJSONString(wtkOrderEntity));
        JSONObject detailobjs = new JSONObject();
        detailobjs.put("reftables", reftables);
        detailobjs.put("refobjs", refobjs);
        // processOrder sends the header and all item lines together in one call.
        String response = rest.processOrder(getBurgeonConfig(), masterobj, detailobjs);
        log.info("orderDetailAdd:{}", response);
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        // Only the first Order with this order_id gets order_tommy_id. The same id is returned as
        // data.objectId.
        if (code == 0) {
            int objectId = resObj.getIntValue("objectid");
            Update update = new Update();
            update.set("order_tommy_id", objectId);
            mongoTemplate.updateFirst(new Query().addCriteria(new Criteria("order_id").is(orderId)), update, Order.class);
            JSONObject data = new JSONObject();
            data.put("objectId", objectId);
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setData(data);
        } else {
            throw new ServiceException(message);
        }
    }

    /**
     * 订单明细修改接口
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse orderDetailModify(DataRequest dataRequest) {
        // Reads order_id and the optional receiver fields from the request. The Order supplies
        // only order_no, sent as WTK_DOCNO, and must resolve a Corp through its first product.
        JSONObject jsonObject = dataRequest.getData();

        Order order = mongoTemplate.findOne(new Query()
                .addCriteria(new Criteria("order_id").is(jsonObject.getString("order_id"))), Order.class);
        if (order == null) {
            throw new ServiceException("订单不存在！");
        }
        String corpCode = order.getProductList().getJSONObject(0).getString("corp_code");
        Corp corp = mongoTemplate.findOne(new Query()
                .addCriteria(new Criteria("corp_code").is(corpCode)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }
        String seller_remark = jsonObject.getString("seller_remark");
        String name = jsonObject.getString("name");
        String address = jsonObject.getString("address");
        String phone = jsonObject.getString("phone");
        String province_name = jsonObject.getString("province_name");
        String city_name = jsonObject.getString("city_name");
        String country_name = jsonObject.getString("country_name");
        // Each receiver field is added only when given. A request with none of them still sends
        // WTK_DOCNO, the fixed DESCRIPTION and submit.
        JSONObject orderInfo = new JSONObject();
        orderInfo.put("WTK_DOCNO", order.getOrder_no());
        if (StringUtils.isNotNull(name)) {
            orderInfo.put("RECEIVER_NAME", name);
        }
        if (StringUtils.isNotNull(address)) {
            orderInfo.put("RECEIVER_ADDRESS", address);
        }
        if (StringUtils.isNotNull(phone)) {
            orderInfo.put("RECEIVER_MOBILE", phone);
        }
        if (StringUtils.isNotNull(province_name)) {
            orderInfo.put("C_PROVINCE_ID__NAME", province_name);
        }
        if (StringUtils.isNotNull(city_name)) {
            orderInfo.put("C_CITY_ID__NAME", city_name);
        }
        if (StringUtils.isNotNull(country_name)) {
            orderInfo.put("C_DISTRICT_ID__NAME", country_name);
        }
        if (StringUtils.isNotNull(seller_remark)) {
            orderInfo.put("SELLER_MEMO", seller_remark);
        }
        orderInfo.put("DESCRIPTION", "微淘氪");
        orderInfo.put("submit", "true");
        // The change is created as a new O2O_ADDRESS_MODIFY record with Add and then submitted in
        // a second call. Neither step writes anything back to Mongo.
        String response = rest.Add("O2O_ADDRESS_MODIFY", getBurgeonConfig(), orderInfo);
        log.info("orderDetailModify:{}", response);
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        if (code == 0) {
            int objectId = resObj.getIntValue("objectid");
            JSONObject object = new JSONObject();
            object.put("table", "O2O_ADDRESS_MODIFY");
            object.put("id", objectId);
            // Submission uses the id returned by Add. Its reply is only logged and does not change
            // the result: success is decided by the first call's code alone.
            String submitResponse = rest.submitObject(getBurgeonConfig(), object);
            log.info("submitResponse:{}", submitResponse);
            JSONObject data = new JSONObject();
            data.put("objectId", objectId);
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setData(data);
        } else {
            throw new ServiceException(message);
        }
    }

    /**
     * 整单or单品取消
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse orderDetailCancle(DataRequest dataRequest) {
        // The lines to cancel come from the request's productList, not from the stored Order. The
        // Order is needed only for order_no, and no Corp is looked up here.
        JSONObject requestData = dataRequest.getData();
        JSONArray skuArray = requestData.getJSONArray("productList");
        String orderId = requestData.getString("order_id");

        Query query = new Query().addCriteria(new Criteria("order_id").is(orderId));
        Order order = mongoTemplate.findOne(query, Order.class);
        if (order == null) {
            throw new ServiceException("订单不存在！");
        }
        // Header table WTK_ORDER_CANCEL with id -1 marks a new cancel record. The cancel lines go
        // under WTK_ORDER_CANCELITEM in the same processOrder call.
        JSONObject masterobj = new JSONObject();
        masterobj.put("ORDER_NO", order.getOrder_no());
        masterobj.put("table", "WTK_ORDER_CANCEL");
        masterobj.put("id", -1);
        JSONArray reftables = new JSONArray();
        reftables.add(3982);
        JSONArray skuCancleArray = new JSONArray();
        for (int i = 0; i < skuArray.size(); i++) {
            JSONObject skuObject = skuArray.getJSONObject(i);
            JSONObject skuCancle = new JSONObject();

            // sku_code falls back to code inside skuInfo, read as a nested object. If both are
            // missing, SKU_ID is put as null.
            String sku_code = skuObject.getString("sku_code");
            if (StringUtils.isNull(sku_code)) {
                JSONObject skuInfo = skuObject.getJSONObject("skuInfo");
                if (StringUtils.isNotNull(skuInfo)) {
                    sku_code = skuInfo.getString("code");
                }
            }
            skuCancle.put("SKU_ID", sku_code);
            // getIntValue turns a missing product_num into 0.
            skuCancle.put("NUM", skuObject.getIntValue("product_num"));
            skuCancleArray.add(skuCancle);
        }
        JSONObject refobj = new JSONObject();
        refobj.put("table", "WTK_ORDER_CANCELITEM");
        refobj.put("addList", skuCancleArray);
        JSONArray refobjs = new JSONArray();
        refobjs.add(refobj);
        JSONObject detailobjs = new JSONObject();
        detailobjs.put("reftables", reftables);
        detailobjs.put("refobjs", refobjs);
        String response = rest.processOrder(getBurgeonConfig(), masterobj, detailobjs);
        log.info("orderDetailCancle:{}", response);
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        if (code == 0) {
            int objectid = resObj.getIntValue("objectid");
            JSONObject data = new JSONObject();
            data.put("objectId", objectid);
            // 更新订单信息
            Update update = new Update();
            // The remote cancel id is stored as order_tommy_cancle_id on the first matching Order,
            // reusing the order_id query.
            update.set("order_tommy_cancle_id", objectid);
            mongoTemplate.updateFirst(query, update, Order.class);
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setData(data);
        } else {
            throw new ServiceException(message);
        }
    }

    /**
     * 整单or单品退货
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse orderDetailRefund(DataRequest dataRequest) {
        JSONObject requestData = dataRequest.getData();
        // refund_id names the ApplyRefund document and is also sent as RETORDER_NO. It must be a
        // valid ObjectId hex string, or new ObjectId inside the loop throws
        // IllegalArgumentException.
        String orderId = requestData.getString("order_id");
        String refund_code = requestData.getString("refund_id");
        JSONArray skuArray = requestData.getJSONArray("productList");

        Query query = new Query().addCriteria(new Criteria("order_id").is(orderId));
        Order order = mongoTemplate.findOne(query, Order.class);
        if (order == null) {
            throw new ServiceException("订单不存在！");
        }
        // The first product's corp_code must resolve to a Corp; otherwise the refund is rejected
        // before any remote call.
        String corpCode = order.getProductList().getJSONObject(0).getString("corp_code");
        Corp corp = mongoTemplate.findOne(new Query()
                .addCriteria(new Criteria("corp_code").is(corpCode)), Corp.class);
        if (corp == null) {
            throw new ServiceException("企业不存在!");
        }
        JSONObject masterobj = new JSONObject();
        masterobj.put("ORDER_NO", order.getOrder_no());
        masterobj.put("RETORDER_NO", refund_code);
        masterobj.put("table", "WTK_ORDERRET");
        masterobj.put("id", -1);
        JSONArray reftables = new JSONArray();
        reftables.add(3983);
        log.info("order", order);
        JSONArray skuRefundArray = new JSONArray();
        for (int i = 0; i < skuArray.size(); i++) {
            JSONObject skuObject = skuArray.getJSONObject(i);
            JSONObject skuRefund = new JSONObject();

            String sku_code = skuObject.getString("sku_code");
            if (StringUtils.isNull(sku_code)) {
                JSONObject skuInfo = skuObject.getJSONObject("skuInfo");
                if (StringUtils.isNotNull(skuInfo)) {
                    sku_code = skuInfo.getString("code");
                }
            }
            skuRefund.put("SKU_ID", sku_code);
            skuRefund.put("NUM", skuObject.getIntValue("product_num"));
            // The same ApplyRefund is looked up again for each line. When it has an address with a
            // store_code, every line gets that STORE_ID; otherwise STORE_ID is left out.
            Query refund_query = new Query(Criteria.where("_id").is(new ObjectId(refund_code)));
            ApplyRefund refund = mongoTemplate.findOne(refund_query, ApplyRefund.class);
            log.info("ApplyRefund", refund);
            if (refund != null) {
                JSONObject address = refund.getAddress();
                if (address != null) {
                    String store_code = address.getString("store_code");
                    if (StringUtils.isNotNull(store_code)) {
                        skuRefund.put("STORE_ID", store_code);
                    }
                }
            }
            skuRefundArray.add(skuRefund);
        }
        JSONObject refobj = new JSONObject();
        refobj.put("table", "WTK_ORDERRETITEM");
        refobj.put("addList", skuRefundArray);
        JSONArray refobjs = new JSONArray();
        refobjs.add(refobj);
        JSONObject detailobjs = new JSONObject();
        detailobjs.put("reftables", reftables);
        detailobjs.put("refobjs", refobjs);
        // Apart from the table names, is_return Y is the one key that the cancel message does not
        // carry.
        detailobjs.put("is_return", "Y");
        String response = rest.processOrder(getBurgeonConfig(), masterobj, detailobjs);
        log.info("orderDetailRefund:{}", response);
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        if (code == 0) {
            int objectid = resObj.getIntValue("objectid");
            JSONObject data = new JSONObject();
            data.put("objectId", objectid);
            // 更新订单信息
            Update update = new Update();
            update.set("order_tommy_refund_id", objectid);
            mongoTemplate.updateFirst(query, update, Order.class);
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setData(data);
        } else {
            // On failure, the whole Order, the remote message and the current time string are
            // saved to log_erp_refund_error_order before the ServiceException is thrown. On
            // success, order_tommy_refund_id is set instead.
            JSONObject erpRefundErrorObject = new JSONObject();
            erpRefundErrorObject.put("order", order);
            erpRefundErrorObject.put("message", message);
            erpRefundErrorObject.put("created_date", TimeUtils.getCurrentTimeInString());
            mongoTemplate.save(erpRefundErrorObject, "log_erp_refund_error_order");
            throw new ServiceException(message);
        }
    }

    /**
     * 相关优惠券信息查询接口
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse selVouchersInfo(DataRequest dataRequest) {
        // Start and end dates are parsed and reformatted with the same yyyyMMdd pattern. A new
        // SimpleDateFormat per call means that class, which is not thread-safe, is never shared
        // between requests.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        JSONObject jsonObject = dataRequest.getData();
        // vip_tommy_id is the remote member id that addVipInfo or selVipInfo store. getIntValue
        // gives 0 when it is absent.
        int vip_id = jsonObject.getIntValue("vip_tommy_id");
        JSONObject vouchersInfo = new JSONObject();
        // Column names come from CvVouchersSelEntity's declared fields, using the same positional
        // scheme as selVipInfo.
        Field[] declaredFields = new CvVouchersSelEntity().getClass().getDeclaredFields();
        String[] columns = new String[declaredFields.length];
        for (int i = 0; i < declaredFields.length; i++) {
            Field declaredField = declaredFields[i];
            declaredField.setAccessible(true);
            columns[i] = declaredField.getName();
        }
        vouchersInfo.put("table", "C_V_VOUCHERS");
        vouchersInfo.put("columns", columns);
        JSONObject params = new JSONObject(16);
        params.put("column", "C_VIP_ID");
        params.put("condition", vip_id);
        vouchersInfo.put("params", params);
        Rest rest = new Rest();
        String response = rest.query(getBurgeonConfig(), vouchersInfo);
        log.info("selVouchersInfo:{}", response);
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        if (code == 0) {
            JSONArray rows = resObj.getJSONArray("rows");
            if (rows.size() == 0) {
                throw new ServiceException("券不存在！");
            }
            JSONObject data = new JSONObject();
            JSONArray vArr = new JSONArray();
            for (int i = 0; i < rows.size(); i++) {
                JSONArray row = (JSONArray) rows.get(i);
                JSONObject vObj = new JSONObject();
                for (int j = 0; j < row.size(); j++) {
                    String k = columns[j];
                    String v = String.valueOf(row.get(j));
                    // Maps remote column names to the coupon keys returned to the caller. Any
                    // unlisted column keeps its remote name and its string value.
                    switch (k) {
                        case "VOUCHERS_NO":
                            k = "coupon_id";
                            break;
                        // 优惠券 and 现金券 both become type 1 and 折扣券 becomes type 2. Any other type
                        // text is passed through unchanged under coupon_type.
                        case "VOU_TYPE":
                            if ("优惠券".equals(v) || "现金券".equals(v)) {
                                v = "1";
                            } else if ("折扣券".equals(v)) {
                                v = "2";
                            }
                            k = "coupon_type";
                            break;
                        // VOU_DIS and AMT_DISCOUNT both map to coupon_value when the check passes.
                        // If both pass, whichever comes later in columns overwrites the other in
                        // vObj.
                        case "VOU_DIS":
                            if (StringUtils.isNotNull(v)) {
                                k = "coupon_value";
                            }
                            break;
                        case "AMT_DISCOUNT":
                            if (StringUtils.isNotNull(v)) {
                                k = "coupon_value";
                            }
                            break;
                        // On a ParseException the key stays START_DATE and the raw value is kept;
                        // the error is only printed. VALID_DATE below behaves the same way, with
                        // end_date as the key on success.
                        case "START_DATE":
                            try {
                                Date parse = simpleDateFormat.parse(v);
                                v = simpleDateFormat.format(parse);
                                k = "begin_date";
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "VALID_DATE":
                            try {
                                Date parse = simpleDateFormat.parse(v);
                                v = simpleDateFormat.format(parse);
                                k = "end_date";
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "ISACTIVE":
                            k = "is_active";
                            break;
                        case "IS_VALID":
                            k = "is_valid";
                            break;
                        case "ISSHARE_DOUTYPE":
                            k = "is_usemore";
                            break;
                        default:
                            break;
                    }
                    vObj.put(k, v);
                }
                // These four fixed keys are put after all columns, so they replace any column
                // value that maps to the same key.
                vObj.put("pay_type", "2");
                vObj.put("name", "优惠券");
                vObj.put("use_type", "offline");
                vObj.put("verify_way", "1");
                vArr.add(vObj);
            }
            data.put("list", vArr);
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setData(data);
        } else {
            throw new ServiceException(message);
        }
    }

    /**
     * 券核销接口
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse addVerifyCard(DataRequest dataRequest) {
        // Records a voucher write-off as a new WTK_VERIFYCARD row. voucher_no goes in as ORDER_NO,
        // and WRITETIME is the server's current time string. Nothing is read from or written to
        // Mongo.
        JSONObject jsonObject = dataRequest.getData();
        JSONObject verifyCard = new JSONObject();
        verifyCard.put("ORDER_NO", jsonObject.getString("voucher_no"));
        verifyCard.put("WRITETIME", TimeUtils.getCurrentTimeInString());
        verifyCard.put("RESULTS", jsonObject.getString("results"));
        String response = rest.Add("WTK_VERIFYCARD", getBurgeonConfig(), verifyCard);
        log.info("verifyCard:{}", response);
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        if (code == 0) {
            int objectid = resObj.getIntValue("objectid");
            JSONObject data = new JSONObject();
            data.put("objectId", objectid);
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setData(data);
        } else {
            throw new ServiceException(message);
        }
    }

    /**
     * 会员积分信息查询接口
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse selVipIntegral(DataRequest dataRequest) {
        JSONObject jsonObject = dataRequest.getData();
        // Boxes getIntValue's result, so a missing vip_tommy_id becomes 0, not null. The same
        // value is the remote filter and the key for the local points update.
        Integer vip_tommy_id = jsonObject.getIntValue("vip_tommy_id");
        // Unlike the other two queries, the column list is fixed here. Row values are still
        // matched to it by position.
        String[] columns = {"ID", "C_VIP_ID", "AMOUNT", "AMT_ORDER", "INTEGRAL", "INTEGRAL_RANK", "TOT_AMT_ACTUAL"
                , "TOT_AMT_LIST", "AVG_DISCOUNT", "TIMES", "AVG_TIME_ACTUAL", "AVG_QTY_ACTUAL", "TOTQTY"
                , "LASTDATE", "LAST_AMT_ACTUAL", "FIRSTDATE", "FIRST_AMT_ACTUAL"};
        JSONObject vipInfo = new JSONObject();
        vipInfo.put("table", "FA_VIPACC");
        vipInfo.put("columns", columns);
        JSONObject params = new JSONObject(16);
        params.put("column", "C_VIP_ID");
        params.put("condition", vip_tommy_id);
        vipInfo.put("params", params);
        Rest rest = new Rest();
        String response = rest.query(getBurgeonConfig(), vipInfo);
        log.info("selVipIntegral:{}", response);
        JSONArray jsonArray = JSON.parseArray(response);
        JSONObject resObj = jsonArray.getJSONObject(0);
        int code = resObj.getInteger("code");
        String message = resObj.getString("message");
        if (code == 0) {
            JSONArray rows = resObj.getJSONArray("rows");
            if (rows.size() == 0) {
                throw new ServiceException("会员不存在！");
            }
            JSONObject data = new JSONObject();
            JSONArray vipArr = new JSONArray();
            for (int i = 0; i < rows.size(); i++) {
                JSONObject vipObj = new JSONObject();
                JSONArray row = (JSONArray) rows.get(i);
                for (int j = 0; j < row.size(); j++) {
                    String k = columns[j];
                    String v = String.valueOf(row.get(j));
                    // INTEGRAL is the only column renamed, to points.
                    if ("INTEGRAL".equals(k)) {
                        k = "points";
                    }
                    vipObj.put(k, v);
                }
                // Each row stores its points on every Vip with this vip_tommy_id, so with several
                // rows the last one wins. The string value is read back with getIntValue, so "120"
                // becomes 120.
                Update update = new Update();
                update.set("points", vipObj.getIntValue("points"));
                mongoTemplate.updateMulti(new Query()
                        .addCriteria(new Criteria("vip_tommy_id").is(vip_tommy_id)), update, Vip.class);

                vipArr.add(vipObj);
            }
            data.put("list", vipArr);
            return new DataResponse().setMsg(message).setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setData(data);
        } else {
            throw new ServiceException(message);
        }
    }


    /**
     * 获得渠道配置信息<br>
     *
     * @return
     */
    private BurgeonEntity getBurgeonConfig() {
        // Builds a new BurgeonEntity on every call from the three injected properties and logs the
        // URL each time; no configuration object is cached.
        log.info("pvhBurgeonTommyApiUrl:{}", pvhBurgeonTommyApiUrl);
        BurgeonEntity burgeonEntity = BurgeonEntity.builder()
                .sip_appkey(pvhBurgeonTommyApiSipappkey)
                .appSecret(pvhBurgeonTommyApiAppsecret)
                .url(pvhBurgeonTommyApiUrl)
                .build();
        return burgeonEntity;
    }

    public static void main(String[] args) {

    }

}
