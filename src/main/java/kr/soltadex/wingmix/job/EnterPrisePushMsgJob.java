/*
 * For every active user of corp codes C10041 and C10042, totals that user's paid orders from
 * yesterday and sends a WeChat work message with the amount and order count. It then sends a
 * second message linking to yesterday's KPI report. Yesterday is a yyyy-MM-dd string matched as a
 * regex against def_order.created_date, so it finds orders whose created_date text contains that
 * date. Link hosts depend on the corp code and on whether the active Spring profile is "dev". Each
 * message is one WechatAgent.callRest call to /wxAuth/sendQYMsg, so a user can receive zero, one
 * or two calls per run.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.soltadex.business.common.agent.WechatAgent;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.wingmix.utils.StringUtils;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * 导购商城推送导购昨日的成交总业绩和成交总单数
 */
public class EnterPrisePushMsgJob implements Job, Serializable {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private WechatAgent wechatAgent;

    /**
     * Defaults to an empty string when no profile is set, which selects the non-dev links below.
     */
    @Value("${spring.profiles.active:}")
    private String active;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        Date now = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Calendar.add rolls over month and year boundaries, so a run on the first day of a month
        // reports the last day of the previous month.
        cal.add(Calendar.DATE, -1);

        Date date = cal.getTime();
        String format = new SimpleDateFormat("yyyy-MM-dd").format(date);

        String[] corp_codes = {"C10041", "C10042"};
        BasicDBObject basicDBObject = new BasicDBObject("corp_code", new BasicDBObject("$in", corp_codes));
        basicDBObject.put("is_active", "Y");
        // Only users in the two corp codes with is_active "Y" are read; the cursor is walked one
        // document at a time.
        DBCursor find = mongoTemplate.getCollection("def_user").find(basicDBObject);

        while (find.hasNext()) {
            Map<String, Object> source = find.next().toMap();
            // A user without user_code gets no message at all, since user_code is the recipient
            // sent as userIds.
            if(StringUtils.isNull(source.get("user_code"))){ continue;}
            String corp_code = source.get("corp_code").toString();
            String active_code = source.get("user_code").toString();
            // Orders are tied to the user through the user's _id as a string, not through
            // user_code.
            String user_id = source.get("_id").toString();

            /*只统计导购本人昨日已支付订单的业绩*/

            Aggregation aggregation = Aggregation.newAggregation(
                    new AggregationOperation[]{
                    Aggregation.match(Criteria.where("user_id").is(user_id).and("pay_status").is("1").and("is_active").is("Y").and("created_date").regex(format)),
                    Aggregation.group("user_id").sum("order_amount_pay").as("order_amount_pay").count().as("count")}
            );
            // Match then group on user_id yields at most one document, holding the summed
            // order_amount_pay and the order count. When the user had no paid orders that day the
            // list is empty and the performance message is not sent.
            AggregationResults<JSONObject> json_results = mongoTemplate.aggregate(aggregation, "def_order", JSONObject.class);
            List<JSONObject> dataList = json_results.getMappedResults();
            if (dataList.size() > 0) {
                JSONObject jsonObject = dataList.get(0);
                BigDecimal orderAmountPay = jsonObject.getBigDecimal("order_amount_pay");
                Integer count = jsonObject.getInteger("count");

                StringBuilder msg = new StringBuilder();
                msg.append("您在");
                // Any corp code other than C10041 gets "BETA"; given the query, only C10042
                // reaches that branch.
                if ("C10041".equals(source.get("corp_code").toString())) {
                    msg.append("ALPHA");
                } else {
                    msg.append("BETA");
                }
                msg.append("小程序商城【");
                msg.append(format).append("】当天成交总业绩为:【").append(orderAmountPay).append("】 总成交单数为:【").append(count).append("】");
                //发送消息
                DataRequest msgRequest = new DataRequest();
                JSONObject msgData = new JSONObject();
                msgData.put("userIds", active_code);
                msgData.put("content", msg.toString());
                msgData.put("corp_code", corp_code);
                msgRequest.setData(msgData);
                wechatAgent.callRest(msgRequest, "/wxAuth/sendQYMsg");
            }

            /*发送昨日业绩报表链接给每个导购*/
            DataRequest msgRequest = new DataRequest();
            JSONObject msgData = new JSONObject();
            msgData.put("userIds", active_code);
            msgData.put("corp_code", corp_code);

            // The query admits only C10041 and C10042, so one of the branches below always
            // replaces this empty text.
            String msg = "";
            if ("C10041".equals(corp_code)) {
                if ("dev".equals(active)) {
                    msg = "【直营商城】:昨日的业绩报表已生成，点击可查看<a href=\"https://dev.shop-alpha.example/qyWechat/pages/index/index?user_id="+active_code+"&corp_code="+corp_code+"\">【KPI报表链接】</a>";
                } else {
                    msg = "【直营商城】:昨日的业绩报表已生成，点击可查看<a href=\"https://shop-alpha.example/qyWechat/pages/index/index?user_id="+active_code+"&corp_code="+corp_code+"\">【KPI报表链接】</a>";
                }
            } else if ("C10042".equals(corp_code)) {
                if ("dev".equals(active)) {
                    msg = "【直营商城】:昨日的业绩报表已生成，点击可查看<a href=\"https://dev.shop-beta.example/qyWechat/pages/index/index?user_id="+active_code+"&corp_code="+corp_code+"\">【KPI报表链接】</a>";
                } else {
                    msg = "【直营商城】:昨日的业绩报表已生成，点击可查看<a href=\"https://shop-beta.example/qyWechat/pages/index/index?user_id="+active_code+"&corp_code="+corp_code+"\">【KPI报表链接】</a>";
                }
            }
            msgData.put("content", msg);
            msgRequest.setData(msgData);
            wechatAgent.callRest(msgRequest, "/wxAuth/sendQYMsg");
        }

    }
}
