/*
 * Finds paid orders created today for corp codes C10031, C10032 and C10042 that have no is_push
 * field. Each one is handed to PvhBurgeonTommyApiServiceImpl.orderDetailAdd, and the order is then
 * marked is_push "Y" in def_order so later runs skip it. Orders are pushed one after another, with
 * a one-second pause before each push.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.soltadex.business.entity.Order;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.wingmix.service.impl.PvhBurgeonTommyApiServiceImpl;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class OrderTaskJob implements Job, Serializable  {
    private final static Logger log = Logger.getLogger(OrderTaskJob.class);

    private static final long serialVersionUID = 1L;

    @Autowired
    MongoTemplate mongoTemplate;

    @Autowired
    PvhBurgeonTommyApiServiceImpl pvhBurgeonTommyApiService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        //获取今天已支付且未推送的订单
        List<String> corp_codes=new ArrayList<String>();
        corp_codes.add("C10031");
        corp_codes.add("C10032");
        corp_codes.add("C10042");
        // Matching on productList.corp_code selects an order when any of its product entries
        // carries one of the codes.
        Query query=new Query(Criteria.where("productList.corp_code").in(corp_codes));
        query.addCriteria(Criteria.where("pay_status").is("1"));
        query.addCriteria(Criteria.where("is_push").exists(false));
        String nowDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // created_date is compared as text; with the yyyy-MM-dd HH:mm:ss layout, nowDay + "
        // 08:15:00" sorts after nowDay + " 00:00:00", so this keeps today's orders.
        query.addCriteria(Criteria.where("created_date").gte(nowDay+" 00:00:00"));
        List<Order> orders = mongoTemplate.find(query, Order.class);
        for(Order order : orders){
            String order_id = order.getOrder_id();
            DataRequest dataReq=new DataRequest();
            JSONObject data=new JSONObject();
            data.put("order_id",order_id);
            dataReq.setData(data);
            try {
                //默认休息1秒
                Thread.sleep(1000);
            }catch (Exception e){
                // An interrupted sleep is only logged, and the push for this order still happens.
                log.error(e.getLocalizedMessage());
            }
            // If orderDetailAdd throws, execute exits here, so this order and later ones keep no
            // is_push and are picked up on the next run.
            pvhBurgeonTommyApiService.orderDetailAdd(dataReq);
            Query query11=new Query(Criteria.where("order_id").is(order_id));
            //修改是否参与任务标记
            Update update=new Update();
            update.set("is_push","Y");
            // updateFirst changes only the first def_order document with this order_id.
            mongoTemplate.updateFirst(query11,update,"def_order");
        }
    }
}
