/*
 * Quartz job that, for corps C10021 and C10022, gives each VIP whose birthday falls in the current
 * month one coupon of the type linked to that VIP's grade for this month. execute first calls
 * initGenerateCouponType. For a corp with no active grade-to-coupon-type links created this month,
 * that method creates two online coupon types through CouponAgent, valid from the first to the
 * last day of the month, and links them to two grades found by name. execute then reads this
 * month's active links and finds the VIPs of each linked grade born in this month. It passes each
 * VIP and coupon type to sendCoupon, which skips VIPs who already hold a coupon of that type.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.soltadex.business.common.agent.CouponAgent;
import kr.soltadex.business.entity.Corp;
import kr.soltadex.business.entity.Vip;
import kr.soltadex.business.entity.coupon.Coupon;
import kr.soltadex.business.entity.coupon.CouponType;
import kr.soltadex.business.entity.vip.VipGrade;
import kr.soltadex.business.entity.vip.VipGradeCoupon;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.utils.TimeUtils;

import org.bson.types.ObjectId;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * Quartz entry point whose only state is the injected MongoTemplate and CouponAgent, so each run
 * starts from what is in the database.
 */
@Component
public class SendCouponJob implements Job, Serializable {
    private static final Logger log = LoggerFactory.getLogger(SendCouponJob.class);
    private static final long serialVersionUID = 1L;

    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private CouponAgent couponAgent;


    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        log.info("===================>>>>>>>SendCouponJob");

        // This has to run before the lookup below, because it creates this month's links for a
        // corp that has none, so the first run of a month already finds coupon types to send.
        initGenerateCouponType();
        // time is the two-digit month used in the birthday pattern, and monthday is the "yyyy-MM"
        // text matched against created_date.
        String time = new SimpleDateFormat("MM").format(new Date());
        String monthday = new SimpleDateFormat("yyyy-MM").format(new Date());
        String[] corpCodeArr = {"C10021", "C10022"};
        for (String corpCode : corpCodeArr) {
            // The regex is unanchored, so any created_date containing the current year-month
            // matches; only links created this month count, and last month's coupon types are
            // never picked up again.
            List<VipGradeCoupon> vipGradeCoupons = mongoTemplate.find(new Query().addCriteria(new Criteria("corp_code").is(corpCode))
                    .addCriteria(new Criteria("is_active").is("Y")).addCriteria(new Criteria("created_date").regex(monthday)), VipGradeCoupon.class);
            log.info(JSON.toJSONString(vipGradeCoupons));
            for (int i = 0; i < vipGradeCoupons.size(); i++) {
                VipGradeCoupon vipGradeCoupon = vipGradeCoupons.get(i);
                String coupon_type_id = vipGradeCoupon.getCoupon_type_id();
                String vip_grade_id = vipGradeCoupon.getVip_grade_id();
                // For month "03" the pattern becomes "[0-9]{4}-03-[0-9]{2}", which matches any
                // birthday of the form yyyy-03-dd, whatever the day or year.
                Query vipQuery = new Query().addCriteria(new Criteria("vip_grade_id").is(vip_grade_id))
                        .addCriteria(new Criteria("corp_code").is(corpCode)).addCriteria(new Criteria("birthday").regex("[0-9]{4}-" + time + "-[0-9]{2}"));
                // Only vip_id is read from each result, so the projection limits the fetched
                // fields to it.
                vipQuery.fields().include("vip_id");
                List<Vip> vipList = mongoTemplate.find(vipQuery, Vip.class);
                log.info(vipQuery.toString());
                log.info(vipList.toString());

                // Each matching VIP gets its own sendCoupon call, which means one database check
                // and at most one REST call per VIP.
                for (int j = 0; j < vipList.size(); j++) {
                    Vip vip = vipList.get(j);
                    String vip_id = vip.getVip_id();
                    sendCoupon(vip_id, coupon_type_id);
                }
            }

        }

    }

    /**
     * Creates this month's two coupon types per corp and links them to grades, but only when the
     * corp has no active link created this month.
     */
    private void initGenerateCouponType() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM");
        Calendar cale = null;
        String monthday = format1.format(new Date());
        cale = Calendar.getInstance();
        // Adding zero months changes nothing; setting day 1 gives begin_date as the first day of
        // the current month.
        cale.add(Calendar.MONTH, 0);
        cale.set(Calendar.DAY_OF_MONTH, 1);
        String firstday = format.format(cale.getTime());

        cale = Calendar.getInstance();
        // One month forward and then day 0 rolls back under the lenient Calendar to the last day
        // of the current month, so end_date is the 30th in a 30-day month and the 28th or 29th in
        // February.
        cale.add(Calendar.MONTH, 1);
        cale.set(Calendar.DAY_OF_MONTH, 0);
        String lastday = format.format(cale.getTime());

        String[] corpCodeArr = {"C10021", "C10022"};
        for (String corpCode : corpCodeArr) {
            List<VipGradeCoupon> vipGradeCoupons = mongoTemplate.find(new Query().addCriteria(new Criteria("corp_code").is(corpCode))
                    .addCriteria(new Criteria("is_active").is("Y")).addCriteria(new Criteria("created_date").regex(monthday)), VipGradeCoupon.class);
            // Any active link this month blocks creation, so the two types and their links are
            // made together on the first run of each month.
            if (vipGradeCoupons.size() == 0) {
                Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("corp_code").is(corpCode)), Corp.class);
                DataRequest dataRequest = new DataRequest();
                JSONObject data = new JSONObject();
                data.put("user_id", corp.getCreator_id());
                data.put("corp_code", corp.getCorp_code());
                data.put("name", "8折券");
                data.put("coupon_type", "2");
                data.put("use_type", "online");
                data.put("description", "8折券");

                data.put("verify_way", "1");

                data.put("product_count", 1);
                data.put("product_array", new JSONArray());
                data.put("team_array", new JSONArray());
                data.put("remark", "8折券");
                data.put("is_exclude_product", "N");
                data.put("coupon_value", 0.8);
                data.put("begin_date", firstday);
                data.put("end_date", lastday);

                dataRequest.setData(data);
                DataResponse dataResponse = couponAgent.callRest(dataRequest, "/coupon/addCouponType");
                // The id of the new coupon type is taken from the "message" entry of the response
                // data and stored as coupon_type_id in the link below.
                String couponTypeId = dataResponse.getData().get("message").toString();

                // Second coupon type, identical to the first except for its name, remark and a
                // coupon_value of 0.9 instead of 0.8.
                DataRequest dataReques1 = new DataRequest();
                JSONObject data1 = new JSONObject();
                data1.put("user_id", corp.getCreator_id());
                data1.put("corp_code", corp.getCorp_code());
                data1.put("name", "9折券");
                data1.put("coupon_type", "2");
                data1.put("use_type", "online");
                data1.put("description", "9折券");

                data1.put("verify_way", "1");

                data1.put("product_count", 1);
                data1.put("product_array", new JSONArray());
                data1.put("team_array", new JSONArray());
                data1.put("remark", "9折券");
                data1.put("is_exclude_product", "N");
                data1.put("coupon_value", 0.9);
                data1.put("begin_date", firstday);
                data1.put("end_date", lastday);
                dataReques1.setData(data1);
                DataResponse dataResponse1 = couponAgent.callRest(dataReques1, "/coupon/addCouponType");
                String couponTypeId1 = dataResponse1.getData().get("message").toString();

                // Grades are matched by exact name within the corp; if one is not found its link
                // is skipped, although its coupon type was already created above.
                VipGrade vipGrade = mongoTemplate.findOne(new Query().addCriteria(new Criteria("corp_code").is(corpCode).and("vip_grade_name").is("黑卡"))
                        , VipGrade.class);
                VipGrade vipGrade1 = mongoTemplate.findOne(new Query().addCriteria(new Criteria("corp_code").is(corpCode).and("vip_grade_name").is("蓝卡"))
                        , VipGrade.class);
                if (vipGrade != null) {
                    VipGradeCoupon vipGradeCoupon = new VipGradeCoupon();
                    // A fresh ObjectId makes save insert a new link document rather than overwrite
                    // one.
                    ObjectId objectId = new ObjectId();
                    vipGradeCoupon.set_id(objectId);
                    vipGradeCoupon.setCorp_code(corpCode);
                    vipGradeCoupon.setCoupon_type_id(couponTypeId);
                    vipGradeCoupon.setVip_grade_id(vipGrade.get_id().toString());
                    vipGradeCoupon.setIs_active("Y");
                    // execute finds this link again only if this string contains the year-month in
                    // yyyy-MM form.
                    vipGradeCoupon.setCreated_date(TimeUtils.getCurrentTimeInString());
                    vipGradeCoupon.setModified_date(TimeUtils.getCurrentTimeInString());
                    vipGradeCoupon.setCreator_id(corp.getCreator_id());
                    vipGradeCoupon.setModifier_id(corp.getCreator_id());
                    mongoTemplate.save(vipGradeCoupon);
                }
                if (vipGrade1 != null) {
                    VipGradeCoupon vipGradeCoupon = new VipGradeCoupon();
                    ObjectId objectId = new ObjectId();
                    vipGradeCoupon.set_id(objectId);
                    vipGradeCoupon.setCorp_code(corpCode);
                    vipGradeCoupon.setCoupon_type_id(couponTypeId1);
                    vipGradeCoupon.setVip_grade_id(vipGrade1.get_id().toString());
                    vipGradeCoupon.setIs_active("Y");
                    vipGradeCoupon.setCreated_date(TimeUtils.getCurrentTimeInString());
                    vipGradeCoupon.setModified_date(TimeUtils.getCurrentTimeInString());
                    vipGradeCoupon.setCreator_id(corp.getCreator_id());
                    vipGradeCoupon.setModifier_id(corp.getCreator_id());
                    mongoTemplate.save(vipGradeCoupon);
                }
            }
        }
    }


    /**
     * Sends one coupon of the given type to one VIP through the batch endpoint, unless the VIP
     * already holds one or the type is not an online type.
     */
    private void sendCoupon(String vipId, String couponTypeId) {
        // The same Query serves both lookups: with only coupon_type_id it loads the type, and
        // after vip_id is added it looks for that VIP's coupon; swapping the order would also
        // filter the type lookup by vip_id.
        Query query = new Query(Criteria.where("coupon_type_id").is(couponTypeId));
        CouponType couponType = mongoTemplate.findOne(query, CouponType.class);
        query.addCriteria(Criteria.where("vip_id").is(vipId));
        Coupon coupon = mongoTemplate.findOne(query, Coupon.class);
        // An existing coupon ends the call, so running the job again in the same month does not
        // send a second coupon of that type.
        if (coupon != null) {
            return;
        }
        // Types whose use_type is not "online" are skipped without a log entry.
        if ("online".equals(couponType.getUse_type())) {
            JSONArray targetVipIds = new JSONArray();
            targetVipIds.add(vipId);
            JSONObject couponInfo = new JSONObject();
            couponInfo.put("id", couponTypeId);
            couponInfo.put("count", 1);
            JSONArray couponTypes = new JSONArray();
            couponTypes.add(couponInfo);
            JSONObject send_info = new JSONObject();
            // The sender user_id is fixed and the channel is "initiative", and both are the same
            // for every corp.
            send_info.put("user_id", "5a7c2050ca2d3c7baf85efd7");
            send_info.put("vip_array", targetVipIds);
            send_info.put("channel_code", "initiative");
            send_info.put("remarks", "活动送券");
            JSONObject param = new JSONObject();
            param.put("send_info", send_info);
            param.put("coupon_type_array", couponTypes);
            // The batch payload carries one VIP in vip_array and one coupon type with count 1.
            DataRequest dataRequest1 = new DataRequest();
            dataRequest1.setSign("");
            dataRequest1.setData(param);
            log.info("/coupon/batchSendCoupon" + param.toString());
            // The response is not checked, so a failed send leaves no record here and the next run
            // tries again.
            couponAgent.callRest(dataRequest1, "/coupon/batchSendCoupon");
        }
    }
}
