/*
 * Issues, lists, counts and redeems member coupons by pairing a remote coupon service with member
 * and coupon-template records stored in MongoDB. `add` looks up the member (`Vip`) and template
 * (`CouponType`) locally, then posts an issue request through `httpRequestUtils.x3RiBoNet`.
 * `query`, `queryCount` and `queryByOrder` fetch a member's coupons from the remote side by phone.
 * They keep only usable ones whose remote type id matches a local template's
 * `outdoor_coupon_type_id`, and merge each with that template while working out its validity
 * dates. `verify` marks a coupon used against an order, and `addConditions` creates a limit record
 * through `rest.Add`. The only shared state is the injected configuration values and clients; no
 * method depends on another having been called first.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import kr.soltadex.business.entity.Vip;
import kr.soltadex.business.entity.coupon.Coupon;
import kr.soltadex.business.entity.coupon.CouponType;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.common.burgeon.Rest;
import kr.soltadex.wingmix.network.HttpRequestUtils;
import kr.soltadex.wingmix.service.CouponService;
import kr.soltadex.wingmix.utils.StringUtils;
import kr.soltadex.wingmix.utils.TimeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class CouponServiceImpl implements CouponService {

    private static final Logger log = LogManager.getLogger(CouponServiceImpl.class);

    @Autowired
    Rest rest;

    @Autowired
    HttpRequestUtils httpRequestUtils;

    /**
     * Sent as `departmentUserId` in every remote coupon query built by `query`, `queryCount` and
     * `queryByOrder`.
     */
    @Value("${department_user_id}")
    String department_user_id;

    /**
     * Placed in the request bodies of `add` and `verify`; `add` strips it again before returning
     * its request body to the caller.
     */
    @Value("${userKey}")
    String userKey;
    /**
     * Copied into each issued coupon by `add`, together with `COUPON_CUSTOMER` below.
     */
    @Value("${COUPON_COMPANY}")
    String COUPON_COMPANY;
    @Value("${COUPON_CUSTOMER}")
    String COUPON_CUSTOMER;

    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * Fails with code -1 when either the member or the coupon type is missing locally, or when the
     * remote reply is not a success. On success it returns the request body it sent, minus
     * `userKey`.
     */
    @Override

    public DataResponse add(DataRequest request) {
        JSONObject data = request.getData();
        String jsonString = JSON.toJSONString(data);
        // The serialize-then-parse round trip turns the loosely typed request map into a `Coupon`,
        // so its getters can be used below.
        Coupon coupon = JSONObject.parseObject(jsonString, Coupon.class);
        JSONObject object = new JSONObject();
        String vip_id = coupon.getVip_id();
        // The member is matched on `vip_id` and the template on `coupon_type_id`, each with
        // `findOne`, so only the first match is used if several exist.
        Vip vip = mongoTemplate.findOne(new Query().addCriteria(Criteria.where("vip_id").is(vip_id)), Vip.class);
        String coupon_type_id = coupon.getCoupon_type_id();
        CouponType couponType = mongoTemplate.findOne(new Query().addCriteria(Criteria.where("coupon_type_id").is(coupon_type_id)), CouponType.class);
        if (null == vip || null == couponType) {
            // When both lookups fail, the member-missing message is the one returned, because the
            // `vip` check is evaluated first.
            return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg(null == vip ? "会员不存在" : "优惠券类型不存在");
        }
        // The remote system knows the type by the template's `outdoor_coupon_type_id`, not by the
        // local `coupon_type_id` the caller sent.
        String outdoor_coupon_type_id = couponType.getOutdoor_coupon_type_id();
        String card_id = vip.getCard_id();
        JSONObject dataJson = new JSONObject();
        JSONObject v1 = new JSONObject();
        v1.put("COUPON_COMPANY", COUPON_COMPANY);
        v1.put("COUPON_CUSTOMER", COUPON_CUSTOMER);
        // The approval code is simply the current time formatted with
        // `TimeUtils.DATE_FORMAT_DATE_NO`, so two issues in the same time unit share it.
        v1.put("COUPON_APPROVE_CODE", TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE_NO));
        v1.put("COUPON_VOUCHER", "伯俊系统");
        v1.put("COUPON_RECEIVER", vip.getNick_name());
        v1.put("COUPON_RECEIVER_TEL", vip.getVip_phone());
        v1.put("COUPONTYPE_ID", outdoor_coupon_type_id);
        v1.put("COUPONTYPE_NAME", couponType.getName());
        v1.put("COUPON_CNT", "1");
        v1.put("COUPON_NAME", couponType.getName());
        v1.put("USE_CONDITION", couponType.getMin_amount());
        v1.put("COUPON_VALUE", couponType.getCoupon_value());
        // Issue window and validity window are both taken from the caller's begin and end dates,
        // so they are always identical.
        v1.put("COUPON_ISSUE_BEGDATE", coupon.getBegin_date());
        v1.put("COUPON_ISSUE_ENDDATE", coupon.getEnd_date());
        v1.put("COUPON_VALIDATE_TYPE", "2");
        v1.put("COUPON_VALID_BEGDATE", coupon.getBegin_date());
        v1.put("COUPON_VALID_ENDDATE", coupon.getEnd_date());
        v1.put("COUPON_REMARK", couponType.getRemark());
        // Remaining fixed values (`FS_SUMS` 0, use range "3", verify flag "0") are constants sent
        // with every coupon regardless of template.
        v1.put("FS_SUMS", 0);
        v1.put("COUPON_USE_RANGE", "3");
        v1.put("VIP_CARD", card_id);
        v1.put("IS_VERIFY", "0");
        log.info(v1);
        dataJson.put("v1", v1);
        object.put("dataJson", dataJson);
        object.put("userKey", userKey);
        object.put("method", "x3BillsVipService.vip.coupon.AddSendCouponService");


        // The endpoint path and the `method` field name the same remote operation; both are sent.
        String info = httpRequestUtils.x3RiBoNet(object, "vip/x3BillsVipService.vip.coupon.AddSendCouponService/", "X3");
        log.info("---发券到线下-" + info);
        // Removing the key after the call means the returned `object` echoes the request without
        // exposing `userKey` to the caller.
        object.remove("userKey");
        JSONObject result_data = JSONObject.parseObject(info);
        // Only a parseable reply whose `status` field reads exactly the string "true" counts as
        // success; anything else, including an empty reply, yields the generic failure.
        if (null == result_data || !"true".equals(result_data.getString("status"))) {
            return new DataResponse().setStatus(Status.FAILED).setCode("-1").setMsg("发券失败");
        }
        return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(object);
    }

    /**
     * 添加核销条件限制
     */
    @Override
    public DataResponse addConditions(DataRequest request) {
        JSONObject vipInfoMap = request.getData();
        log.info("CouponAddCondition" + vipInfoMap);
        String info = rest.Add("C_VOUDISLIMIT", null, vipInfoMap);
        System.out.println("info...." + info);
        JSONArray jsonArray = JSONArray.parseArray(info);
        int code = (int) jsonArray.getJSONObject(0).get("code");
        // A code of -1 passes the remote element back as the failure payload. Any other code is
        // treated as success and its `objectid` is returned as `out_coupon_limit_id`.
        if (code == -1) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            return new DataResponse().setStatus(Status.FAILED).setCode("-1").setData(jsonObject);
        } else {
            int id = (int) jsonArray.getJSONObject(0).get("objectid");
            JSONObject vip = new JSONObject();
            vip.put("out_coupon_limit_id", id);
            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(vip);
        }
    }

    /**
     * 优惠券查询
     */
    @Override
    public DataResponse query(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        String phone = data.getString("phone");
        Integer couponUsed = data.getInteger("couponUsed");
        JSONObject object = new JSONObject();
        object.put("departmentUserId", department_user_id);
        object.put("queryType", 2);
        object.put("queryValue", phone);
        // `couponUsed` is forwarded only when the caller supplied it, leaving the remote default
        // otherwise.
        if (StringUtils.isNotNull(couponUsed)) {
            object.put("couponUsed", couponUsed);
        }
        JSONObject object1 = new JSONObject();
        String result = httpRequestUtils.x3RiBoNet(object, "bills/x3BillsVipService.vip.coupon.QueryVipCoupon/", "X3");
        if (StringUtils.isNull(result)) {
            object1.put("message", new JSONArray());
            return new DataResponse().setStatus(Status.SUCCESS).setData(object1).setCode("0");
        }
        JSONArray array = JSONArray.parseArray(result);
        JSONArray couponList = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            JSONObject couponInfo = array.getJSONObject(i);
            Integer coupon_validity = couponInfo.getInteger("coupon_validity");//状态（1为领取，2为使用，3为退回，4为签收，5为过期）
            Integer coupon_validate_type = couponInfo.getInteger("coupon_validate_type");//根据优惠券属性字段值 判断优惠券是否有效 0：全部有效
            Integer coupon_issue = couponInfo.getInteger("coupon_issue");//是否发出（0为否，1为是，2为一次性）
            String coupon_issue_date = couponInfo.getString("coupon_issue_date");//发出时间
            Integer coupon_sort = couponInfo.getInteger("coupon_sort");//类别（0为现金，2为折扣）
            Integer coupon_used = couponInfo.getInteger("coupon_used");//是否使用
            String coupon_type_id = couponInfo.getString("coupontype_id");
            // Coupons not issued (`coupon_issue` 0) or already used (`coupon_used` 1) are skipped
            // before any database lookup is spent on them.
            if (0 == coupon_issue || 1 == coupon_used) {
                continue;
            }
            // Remote coupons are joined to local templates by `outdoor_coupon_type_id`; a coupon
            // without a matching template is dropped from the result.
            CouponType couponType = mongoTemplate.findOne(new Query().addCriteria(Criteria.where("outdoor_coupon_type_id").is(coupon_type_id)), CouponType.class);
            if (null != couponType) {
                // Copying every template field first lets the specific puts below overwrite
                // same-named keys such as `begin_date`, `end_date` and `coupon_value`, while the
                // other template fields pass through.
                jsonObject.putAll(JSONObject.parseObject(JSON.toJSONString(couponType)));
            } else {
                continue;
            }
            String coupon_value = couponInfo.getString("coupon_value");//面值
            String coupon_remark = couponInfo.getString("coupon_remark");//优惠券说明
            String coupon_name = couponInfo.getString("coupon_name");//优惠劵名称
            String coupon_type = "";
            // Only cash (sort 0) and discount (sort 2) coupons survive; any other sort skips the
            // coupon.
            if (coupon_sort == 0) {
                //代金卡券
                coupon_type = "1";
            } else if (coupon_sort == 2) {
                //折扣卡券
                coupon_type = "2";
            } else {
                continue;
            }
            String coupon_id = couponInfo.getString("coupon_code");//优惠卷券码

            /** 优惠券有效期先查询模板，模板没有，在按照规则计算，最后按照默认一天*/
            String begin_date = "";
            String end_date = "";
            LocalDate now = LocalDate.now();
            LocalDate begin_dateL = null;
            LocalDate end_dateL = null;
            // `verify_way` "1" takes the template's fixed date strings as they stand. Otherwise
            // dates are counted from today: with `verify_day` 3, "Y" gives today through today+2,
            // and "N" gives today+1 through today+3.
            if ("1".equals(couponType.getVerify_way())) {
                begin_date = couponType.getBegin_date();
                end_date = couponType.getEnd_date();
            } else {
                DateTimeFormatter dt_format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                //推迟天数
                int verify_day = couponType.getVerify_day();
                //推迟天数如果小于等于0，默认是一天
                verify_day = verify_day <= 0 ? 1 : verify_day;
                //是否领券当天有效
                String is_today = couponType.getIs_today();
                if ("Y".equals(is_today)) {
                    //立即生效  开始时间当天，结束时间开始时间加上推迟天数
                    begin_dateL = now;
                    // Adding the day count and then subtracting one makes the range inclusive. A
                    // `verify_day` of 0 or less, forced to 1 above, yields a single-day range.
                    end_dateL = now.plus(verify_day, ChronoUnit.DAYS).plusDays(-1);
                } else if ("N".equals(is_today)) {
                    //次日生效  开始时间是领券的第二天，结束时间是开始时间加推迟天数
                    begin_dateL = now.plusDays(1);
                    end_dateL = begin_dateL.plus(verify_day, ChronoUnit.DAYS).plusDays(-1);
                } else {
                    //未设置是否当天有效，默认当天一天
                    begin_dateL = now;
                    // Any `is_today` other than "Y" or "N", including null, gives a one-day range
                    // of today only.
                    end_dateL = now;
                }
                begin_date = begin_dateL.format(dt_format);
                end_date = end_dateL.format(dt_format);
            }
            // These overwrite the template's own `begin_date` and `end_date` copied in earlier, so
            // the computed window wins.
            jsonObject.put("begin_date", begin_date);
            jsonObject.put("end_date", end_date);
            jsonObject.put("channel_code", "");
            jsonObject.put("coupon_id", coupon_id);
            // `coupon_type` and `coupon_type_id` come from the local template, not from the remote
            // `coupon_sort`.
            jsonObject.put("coupon_type", couponType.getCoupon_type());
            jsonObject.put("coupon_type_id", couponType.getCoupon_type_id());
            jsonObject.put("coupon_value", coupon_value);
            jsonObject.put("description", coupon_remark);
            jsonObject.put("name", coupon_name);
            jsonObject.put("user_type", couponType.getUse_type());
            couponList.add(jsonObject);
        }
        // Response shape is `{message: [...]}` with status success and code "0", even when every
        // coupon was filtered out.
        object1.put("message", couponList);
        return new DataResponse().setStatus(Status.SUCCESS).setData(object1).setCode("0");
    }


    /**
     * 优惠券数量查询
     */
    @Override
    public DataResponse queryCount(DataRequest dataRequest) {

        JSONObject data = dataRequest.getData();
        String phone = data.getString("phone");
        Integer couponUsed = data.getInteger("couponUsed");
        JSONObject object = new JSONObject();
        object.put("departmentUserId", department_user_id);
        object.put("queryType", 2);
        object.put("queryValue", phone);
        if (StringUtils.isNotNull(couponUsed)) {
            object.put("couponUsed", couponUsed);
        }
        JSONObject object1 = new JSONObject();
        String result = httpRequestUtils.x3RiBoNet(object, "bills/x3BillsVipService.vip.coupon.QueryVipCoupon/", "X3");
        if (StringUtils.isNull(result)) {
            // An empty remote reply counts as zero coupons rather than an error.
            object1.put("message", 0);
            return new DataResponse().setStatus(Status.SUCCESS).setData(object1).setCode("0");
        }
        JSONArray array = JSONArray.parseArray(result);
        JSONArray couponList = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            JSONObject couponInfo = array.getJSONObject(i);
            Integer coupon_validity = couponInfo.getInteger("coupon_validity");//状态（1为领取，2为使用，3为退回，4为签收，5为过期）
            Integer coupon_validate_type = couponInfo.getInteger("coupon_validate_type");//根据优惠券属性字段值 判断优惠券是否有效 0：全部有效
            Integer coupon_issue = couponInfo.getInteger("coupon_issue");//是否发出（0为否，1为是，2为一次性）
            String coupon_issue_date = couponInfo.getString("coupon_issue_date");//发出时间
            Integer coupon_sort = couponInfo.getInteger("coupon_sort");//类别（0为现金，2为折扣）
            Integer coupon_used = couponInfo.getInteger("coupon_used");//是否使用
            String coupon_type_id = couponInfo.getString("coupontype_id");
            if (0 == coupon_issue || 1 == coupon_used) {
                continue;
            }
            CouponType couponType = mongoTemplate.findOne(new Query().addCriteria(Criteria.where("outdoor_coupon_type_id").is(coupon_type_id)), CouponType.class);
            if (null != couponType) {
                jsonObject.putAll(JSONObject.parseObject(JSON.toJSONString(couponType)));
            } else {
                continue;
            }
            String coupon_value = couponInfo.getString("coupon_value");//面值
            String coupon_remark = couponInfo.getString("coupon_remark");//优惠券说明
            String coupon_name = couponInfo.getString("coupon_name");//优惠劵名称
            String coupon_type = "";
            if (coupon_sort == 0) {
                //代金卡券
                coupon_type = "1";
            } else if (coupon_sort == 2) {
                //折扣卡券
                coupon_type = "2";
            } else {
                continue;
            }
            String coupon_id = couponInfo.getString("coupon_code");//优惠卷券码

            /** 优惠券有效期先查询模板，模板没有，在按照规则计算，最后按照默认一天*/
            String begin_date = "";
            String end_date = "";
            LocalDate now = LocalDate.now();
            LocalDate begin_dateL = null;
            LocalDate end_dateL = null;
            if ("1".equals(couponType.getVerify_way())) {
                begin_date = couponType.getBegin_date();
                end_date = couponType.getEnd_date();
            } else {
                DateTimeFormatter dt_format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                //推迟天数
                int verify_day = couponType.getVerify_day();
                //推迟天数如果小于等于0，默认是一天
                verify_day = verify_day <= 0 ? 1 : verify_day;
                //是否领券当天有效
                String is_today = couponType.getIs_today();
                if ("Y".equals(is_today)) {
                    //立即生效  开始时间当天，结束时间开始时间加上推迟天数
                    begin_dateL = now;
                    end_dateL = now.plus(verify_day, ChronoUnit.DAYS).plusDays(-1);
                } else if ("N".equals(is_today)) {
                    //次日生效  开始时间是领券的第二天，结束时间是开始时间加推迟天数
                    begin_dateL = now.plusDays(1);
                    end_dateL = begin_dateL.plus(verify_day, ChronoUnit.DAYS).plusDays(-1);
                } else {
                    //未设置是否当天有效，默认当天一天
                    begin_dateL = now;
                    end_dateL = now;
                }
                begin_date = begin_dateL.format(dt_format);
                end_date = end_dateL.format(dt_format);
            }
            jsonObject.put("begin_date", begin_date);
            jsonObject.put("end_date", end_date);
            jsonObject.put("channel_code", "");
            jsonObject.put("coupon_id", coupon_id);
            jsonObject.put("coupon_type", couponType.getCoupon_type());
            jsonObject.put("coupon_type_id", couponType.getCoupon_type_id());
            jsonObject.put("coupon_value", coupon_value);
            jsonObject.put("description", coupon_remark);
            jsonObject.put("name", coupon_name);
            jsonObject.put("user_type", couponType.getUse_type());
            couponList.add(jsonObject);
        }

        // Only the size is returned; the merged objects are built purely so the same filters
        // apply.
        object1.put("message", couponList.size());
        return new DataResponse().setStatus(Status.SUCCESS).setData(object1).setCode("0");
    }

    /**
     * 优惠券核销接口
     */
    @Override
    public DataResponse verify(DataRequest dataRequest) {

        JSONObject data = dataRequest.getData();
        String coupon_code = data.getString("coupon_code");
        String order_no = data.getString("order_no");
        JSONObject object = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject v1 = new JSONObject();
        v1.put("coupon_code", coupon_code);
        v1.put("requiredbill_id", order_no);
        dataJson.put("v1", v1);
        object.put("dataJson", dataJson);
        object.put("userKey", userKey);
        object.put("method", "x3BillsVipService.conversion.UpdateIntegralVoucherUsed");
        String result = httpRequestUtils.x3RiBoNet(object, "vip/x3BillsVipService.conversion.UpdateIntegralVoucherUsed", "X3");
        JSONObject result_data = JSONObject.parseObject(result);
        // Success needs both a "true" status and a non-empty `dataJson.data` object; a "true"
        // status with empty data still falls through to failure.
        if (null != result_data && "true".equals(result_data.getString("status"))) {
            JSONObject dataJsons = result_data.getJSONObject("dataJson");
            if (dataJsons.containsKey("data") && null != dataJsons.getJSONObject("data") && !dataJsons.getJSONObject("data").isEmpty()) {
                JSONObject vipInfo = dataJsons.getJSONObject("data");
                return new DataResponse().setStatus(Status.SUCCESS).setData(vipInfo);
            }
        }
        // Failure responses here carry no code, unlike the other methods, which set "-1".
        return new DataResponse().setStatus(Status.FAILED).setMsg("核销失败");
    }

    /**
     * 订单优惠券查询
     */
    @Override
    public DataResponse queryByOrder(DataRequest dataRequest) {

        JSONObject data = dataRequest.getData();
        String phone = data.getString("phone");
        JSONArray productList = data.getJSONArray("productList");
        JSONObject object = new JSONObject();
        object.put("departmentUserId", department_user_id);
        object.put("queryType", 2);
        object.put("queryValue", phone);
        JSONArray array = new JSONArray();
        // Each product becomes one bill line whose total is price times quantity; price 12.5 with
        // quantity 4 gives `billsub_ssum` 50.0.
        for (int i = 0; i < productList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            JSONObject product = productList.getJSONObject(i);
            jsonObject.put("billsub_num", product.getInteger("product_num"));
            jsonObject.put("billsub_ssum", product.getDouble("product_price") * product.getInteger("product_num"));
            array.add(jsonObject);
        }
        object.put("billSubs", array);
        log.info("orderCoupon---" + object);
        JSONObject object1 = new JSONObject();
        String result = httpRequestUtils.x3RiBoNet(object, "bills/x3BillsVipService.vip.coupon.QueryAvalibleVipCoupon/", "X3");
        JSONObject coupon = new JSONObject();
        log.info(result);
        JSONArray discount_list = new JSONArray();
        JSONArray full_list = new JSONArray();
        // The two lists are placed in `coupon` before they are filled. Later adds therefore show
        // up in the response, and the empty-reply path returns both lists present but empty.
        coupon.put("discount_list", discount_list);
        coupon.put("full_list", full_list);
        if (StringUtils.isNull(result)) {
            object1.put("message", coupon);
            return new DataResponse().setStatus(Status.SUCCESS).setData(object1).setCode("0");
        }
        // Unlike `query`, the date formatter is built once here and reused for every coupon in the
        // loop.
        DateTimeFormatter dt_format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        JSONArray couponList = JSONArray.parseArray(result);
        for (int i = 0; i < couponList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            JSONObject couponInfo = couponList.getJSONObject(i);
            Integer coupon_validity = couponInfo.getInteger("coupon_validity");//状态（1为领取，2为使用，3为退回，4为签收，5为过期）
            Integer coupon_validate_type = couponInfo.getInteger("coupon_validate_type");//根据优惠券属性字段值 判断优惠券是否有效 0：全部有效
            Integer coupon_issue = couponInfo.getInteger("coupon_issue");//是否发出（0为否，1为是，2为一次性）
            String coupon_issue_date = couponInfo.getString("coupon_issue_date");//发出时间
            Integer coupon_sort = couponInfo.getInteger("coupon_sort");//类别（0为现金，2为折扣）
            Integer coupon_used = couponInfo.getInteger("coupon_used");//是否使用
            String coupon_type_id = couponInfo.getString("coupontype_id");
            if (0 == coupon_issue || 1 == coupon_used) {
                continue;
            }
            CouponType couponType = mongoTemplate.findOne(new Query().addCriteria(Criteria.where("outdoor_coupon_type_id").is(coupon_type_id)), CouponType.class);
            if (null != couponType) {
                jsonObject.putAll(JSONObject.parseObject(JSON.toJSONString(couponType)));
            } else {
                continue;
            }
            String coupon_value = couponInfo.getString("coupon_value");//面值
            String coupon_remark = couponInfo.getString("coupon_remark");//优惠券说明
            String coupon_name = couponInfo.getString("coupon_name");//优惠劵名称
            String coupon_type = "";
            if (coupon_sort == 0) {
                //代金卡券
                coupon_type = "1";
            } else if (coupon_sort == 2) {
                //折扣卡券
                coupon_type = "2";
            } else {
                continue;
            }
            String coupon_id = couponInfo.getString("coupon_code");//优惠卷券码
            // Only templates whose `use_type` is "common" are offered for an order; all other
            // coupons are silently left out.
            if ("common".equals(couponType.getUse_type())) {

                /** 优惠券有效期先查询模板，模板没有，在按照规则计算，最后按照默认一天*/
                String begin_date = "";
                String end_date = "";
                LocalDate now = LocalDate.now();
                LocalDate begin_dateL = null;
                LocalDate end_dateL = null;
                // Same validity rules as in `query`: fixed template dates when `verify_way` is
                // "1", otherwise an inclusive window of `verify_day` days starting today or
                // tomorrow.
                if ("1".equals(couponType.getVerify_way())) {
                    begin_date = couponType.getBegin_date();
                    end_date = couponType.getEnd_date();
                } else {
                    //推迟天数
                    int verify_day = couponType.getVerify_day();
                    //推迟天数如果小于等于0，默认是一天
                    verify_day = verify_day <= 0 ? 1 : verify_day;
                    //是否领券当天有效
                    String is_today = couponType.getIs_today();
                    if ("Y".equals(is_today)) {
                        //立即生效  开始时间当天，结束时间开始时间加上推迟天数
                        begin_dateL = now;
                        end_dateL = now.plus(verify_day, ChronoUnit.DAYS).plusDays(-1);
                    } else if ("N".equals(is_today)) {
                        //次日生效  开始时间是领券的第二天，结束时间是开始时间加推迟天数
                        begin_dateL = now.plusDays(1);
                        end_dateL = begin_dateL.plus(verify_day, ChronoUnit.DAYS).plusDays(-1);
                    } else {
                        //未设置是否当天有效，默认当天一天
                        begin_dateL = now;
                        end_dateL = now;
                    }
                    begin_date = begin_dateL.format(dt_format);
                    end_date = end_dateL.format(dt_format);
                }
                jsonObject.put("begin_date", begin_date);
                jsonObject.put("end_date", end_date);
                jsonObject.put("channel_code", "");
                jsonObject.put("coupon_id", coupon_id);
                // `id` duplicates `coupon_id`, so callers can read the code under either key.
                jsonObject.put("id", coupon_id);
                jsonObject.put("coupon_type", couponType.getCoupon_type());
                jsonObject.put("coupon_type_id", couponType.getCoupon_type_id());
                jsonObject.put("coupon_value", coupon_value);
                jsonObject.put("description", coupon_remark);
                jsonObject.put("name", coupon_name);
                jsonObject.put("user_type", couponType.getUse_type());
                // Template `coupon_type` "1" goes to `full_list` and "2" to `discount_list`. A
                // merged object with any other type is built but added to neither list.
                if ("1".equals(couponType.getCoupon_type())) {
                    full_list.add(jsonObject);
                }
                if ("2".equals(couponType.getCoupon_type())) {
                    discount_list.add(jsonObject);
                }
            }
        }
        object1.put("message", coupon);
        return new DataResponse().setStatus(Status.SUCCESS).setData(object1).setCode("0");
    }

    /**
     * Standalone check of the inclusive end-date arithmetic: with a one-day span, the end date
     * comes out equal to the start date.
     */
    public static void main(String[] args) {
        String begin_date = "";
        String end_date = "";
        LocalDate now = LocalDate.now();
        LocalDate begin_dateL = null;
        LocalDate end_dateL = null;
        //设置格式
        DateTimeFormatter dt_format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        //字符串转时间
        begin_dateL = LocalDate.parse("2019-10-11", dt_format);
        // Plus one day then minus one returns the same date, matching the single-day case in the
        // query methods.
        end_dateL = begin_dateL.plus(1, ChronoUnit.DAYS).plusDays(-1);

        begin_date = dt_format.format(begin_dateL);
        end_date = dt_format.format(end_dateL);
        // The two formatted dates are logged back to back with no separator.
        log.info(begin_date + end_date);
    }
}
