/*
 * Recomputes paid order totals for each active user of two fixed corps, for three periods that all
 * end yesterday, and writes them onto the user record. For each user, DAY, WEEK and MONTH are
 * taken in turn. A start and end string are built, and the user's active orders with pay_status
 * "1" created between them are summed and rounded. The three sums are gathered in one achievement
 * object, which then replaces the user's achievement field in def_user.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.soltadex.business.entity.Order;
import kr.soltadex.business.entity.User;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class SysUserSalesJob implements Job, Serializable {

    private static final Logger log = LoggerFactory.getLogger(SysUserSalesJob.class);

    @Autowired
    MongoTemplate mongoTemplate;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // 获取所有的员工
        String[] corps = {"C10041","C10042"};
        for (String corp_code : corps) {
            List<User> users = mongoTemplate.find(new Query(Criteria.where("corp_code").is(corp_code).and("is_active").is("Y")), User.class);
            for (User user : users) {
                String user_id = user.getUser_id();
                String[] interval = {"DAY", "WEEK", "MONTH"};
                JSONObject achievement = new JSONObject();
                for (String time_interval : interval) {
                    String start_time = "";
                    String end_time = "";
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    //  查询订单
                    if ("MONTH".equals(time_interval)) {
                        // Every period ends with yesterday. For MONTH the day of month is then set
                        // to 1, so a run on 1 March covers 1 February 00:00:00 to the last day of
                        // February 23:59:59, the whole month before.
                        calendar.add(Calendar.DATE, -1);
                        end_time = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 23:59:59";
                        calendar.set(Calendar.DATE, 1);
                        start_time = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";
                    } else if ("WEEK".equals(time_interval)) {
                        calendar.add(Calendar.DAY_OF_WEEK, -1);
                        end_time = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 23:59:59";
                        // Setting MONDAY moves within the calendar's current week, and where weeks
                        // start on Sunday a Sunday would jump to the next day. Stepping back to
                        // Saturday first keeps the start on the Monday before, whichever day
                        // starts the week. A run on Monday, with yesterday a Sunday, spans the
                        // previous Monday to Sunday; a run on Tuesday spans just Monday.
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            calendar.add(Calendar.DAY_OF_WEEK, -1);
                        }
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        start_time = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";
                    } else {
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        String time = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                        start_time = time + " 00:00:00";
                        end_time = time + " 23:59:59";
                    }
                    // The bounds are text, so this range holds only while created_date is stored
                    // as yyyy-MM-dd HH:mm:ss text, where text order is time order.
                    Query queryOrder = new Query(Criteria.where("created_date").gte(start_time).lte(end_time));
                    queryOrder.addCriteria(Criteria.where("is_active").is("Y"));
                    queryOrder.addCriteria(Criteria.where("user_id").is(user_id));
                    queryOrder.addCriteria(Criteria.where("pay_status").is("1"));
                    List<Order> orders = mongoTemplate.find(queryOrder, Order.class);
                    double orderAmountPay = orders.stream().mapToDouble(Order::getOrder_amount_pay).sum();
                    // Rounds half up to two places, so a sum of 0.30000000000000004 is stored as
                    // 0.3; a user with no matching orders gets 0.0.
                    orderAmountPay = BigDecimal.valueOf(orderAmountPay).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    achievement.put(time_interval, orderAmountPay);
                }

                // 更新用户的业绩数据
                Query queryUser = new Query(Criteria.where("user_id").is(user.getUser_id()));
                Update updateUser = new Update();
                updateUser.set("achievement", achievement);
                // Only the first def_user document with this user_id changes, and its achievement
                // is overwritten whole, e.g. {"DAY":12.5,"WEEK":40.0,"MONTH":130.0}.
                mongoTemplate.updateFirst(queryUser, updateUser, "def_user");
            }
        }

    }
}
