/*
 * Drives VipService end to end: each test builds requests from lenient JSON text, calls the
 * service and checks the returned message, status or data. The added helper registers a member and
 * reads it back through vipQuery, so most tests start from a member the service itself created.
 * Failure cases are checked by their message text, with phone 13911119999 used as a number no test
 * registers. The retail test instead relies on records already present for phone 13900000001, and
 * the tag test writes a def_vip document straight to Mongo.
 */
package kr.soltadex.wingmix.vip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.WingMixTestBase;
import kr.soltadex.wingmix.job.VipRetailJob;
import kr.soltadex.wingmix.service.VipService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** VipService's public calls against the RiBo X3 stand-in; each test adds its own member (phones 1391111000x). */
public class VipRiBoTest extends WingMixTestBase {
    @Autowired
    VipService vipService;

    /**
     * Builds a request whose data is the parsed JSON; fastjson accepts the unquoted keys and
     * single quotes used throughout.
     */
    private static DataRequest data(String json) {
        return new DataRequest().setData(JSON.parseObject(json));
    }

    private JSONObject added(String phone) {
        // Asserting the add message first makes a failed add stop the test here, not later on a
        // null from the query.
        assertEquals("新增成功", vipService.add(data("{vip_name:'测试',vip_phone:'" + phone + "',vip_sex:'M',birthday:'1990-02-03'}")).getMsg());
        return vipService.vipQuery(data("{phone:'" + phone + "'}")).getData();
    }

    @Test
    public void addedMemberIsFoundByVipQuery() {
        JSONObject member = added("13911110001");
        assertEquals("测试", member.getString("vip_name"));
        // The birthday '1990-02-03' is expected back as the two-digit month "02".
        assertEquals("02", member.getString("vip_birthday_month"));
        // Adding the same phone a second time must fail, even with different fields.
        assertEquals("新增失败", vipService.add(data("{vip_name:'测试',vip_phone:'13911110001'}")).getMsg());
        assertEquals("会员未注册", vipService.vipQuery(data("{phone:'13911119999'}")).getMsg());
        // A request with no phone gives a different message from an unregistered phone.
        assertEquals("查询失败", vipService.vipQuery(data("{}")).getMsg());
    }

    @Test
    public void modifyChangesTheMember() {
        added("13911110002");
        assertEquals("修改成功", vipService.modify(data("{vip_phone:'13911110002',vip_name:'改名',hobbies:'跑步'}")).getMsg());
        JSONObject member = vipService.vipQuery(data("{phone:'13911110002'}")).getData();
        assertEquals("改名", member.getString("vip_name"));
        // The modify request's hobbies value is read back under vip_like.
        assertEquals("跑步", member.getString("vip_like"));
        assertEquals("修改失败", vipService.modify(data("{vip_phone:'13911119999',vip_name:'x'}")).getMsg());
    }

    @Test
    public void pointsAdjustedShowInPointsRecord() {
        added("13911110003");
        DataResponse adjusted = vipService.vipPointsAdjust(data("{phone:'13911110003',points:50,DESCRIPTION:'测试积分'}"));
        assertEquals("SUCCESS", adjusted.getStatus().toString());
        // The adjustment response data must not carry a userKey entry.
        assertFalse(adjusted.getData().containsKey("userKey"));
        assertEquals("积分调整失败", vipService.vipPointsAdjust(data("{phone:'13911119999',points:50,DESCRIPTION:'测试积分'}")).getMsg());
        // The records come back under "message"; page_number 0 with page_size 10 asks for the
        // first page.
        JSONArray records = vipService.queryVipPointsRecord(data("{phone:'13911110003',page_size:10,page_number:0}")).getData().getJSONArray("message");
        assertEquals(1, records.size());
        assertEquals(50, records.getJSONObject(0).getIntValue("score_change"));
        assertEquals("测试积分", records.getJSONObject(0).getString("score_remark"));
        // The fresh member's balance after one adjustment of 50 is expected to be exactly 50.
        assertEquals(50, vipService.vipQuery(data("{phone:'13911110003'}")).getData().getIntValue("vip_integral"));
        assertEquals("查询失败", vipService.queryVipPointsRecord(data("{phone:'13911119999',page_size:10,page_number:0}")).getMsg());
    }

    @Test
    public void queryVipRetailListsConsumptionNewestFirst() {
        JSONArray rows = vipService.queryVipRetail(data("{phone:'13900000001'}")).getData().getJSONArray("message");
        // Expects the two existing bills for this phone, with RT0002 listed first.
        assertEquals("RT0002", rows.getJSONObject(0).getString("bill_no"));
        assertEquals(2, rows.size());
        assertEquals("查询失败", vipService.queryVipRetail(data("{phone:'13911119999'}")).getMsg());
    }

    @Test
    public void vipRetailJobRunsThroughTheScheduler() throws Exception {
        // Has no assertions: it passes as long as runJob completes without throwing.
        runJob(VipRetailJob.class, "ribo", "vipRetail");
    }

    @Test
    public void tagsSetAreReadBackAndGoneAfterDelete() {
        String card = added("13911110004").getString("card_no");
        // vipLabelOperate looks members up by vip_id, so a def_vip document is inserted tying this
        // id to the new member's card and phone.
        mongoTemplate.getCollection("def_vip").insert(new BasicDBObject("vip_id", "ribo-t-vip-4").append("card_id", card).append("vip_phone", "13911110004"));
        assertEquals("SUCCESS", vipService.vipLabelOperate(data("{vip_id:'ribo-t-vip-4',label_id:'66aa00000000000000000f01'}")).getStatus().toString());
        DataResponse tags = vipService.vipLabelQuery(data("{phone:'13911110004'}"));
        assertEquals("运动风", tags.getData().getJSONArray("data").getJSONObject(0).getString("label_name"));
        assertEquals("SUCCESS", vipService.vipLabelDel(data("{vip_id:'ribo-t-vip-4'}")).getStatus().toString());
        // After the tags are deleted, the same query is expected to answer with the
        // unregistered-member message.
        assertEquals("会员未注册", vipService.vipLabelQuery(data("{phone:'13911110004'}")).getMsg());
    }
}
