/*
 * Seeds MongoDB, triggers either an HTTP endpoint or a scheduled job through runJob, and then
 * reads back the calls the application made to other platform services. calls() fetches the list
 * recorded under STAND_IN.url() + /platform/<service path> and filters it on one data field, so
 * tests can count calls per team, corp or member. Some tests take a count before running and
 * compare against it, so calls recorded by other tests do not disturb them. Documents the code
 * writes, such as def_team_material_group, def_coupon and def_vip_grade_coupon, are checked
 * directly in MongoDB.
 */
package kr.soltadex.wingmix.platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.wingmix.WingMixTestBase;
import kr.soltadex.wingmix.job.EnterPrisePushMsgJob;
import kr.soltadex.wingmix.job.SendCouponJob;
import kr.soltadex.wingmix.job.SysEwUserTaskJob;
import kr.soltadex.wingmix.job.TeamMaterialJob;
import kr.soltadex.wingmix.job.TeamProductJob;
import org.bson.types.ObjectId;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The jobs that call the platform's other services, against PlatformStandIn. */
public class PlatformJobsTest extends WingMixTestBase {

    /** Data of the recorded calls to "service/path" whose data holds key = value. */
    private List<JSONObject> calls(String servicePath, String key, String value) {
        // The endpoint returns a JSON array of call records, each with a data object. A null key
        // keeps every call, and value is only read when key is set. Because the filter uses
        // value.equals, a call whose data lacks the field never matches.
        return JSON.parseArray(http.getForObject(STAND_IN.url() + "/platform/" + servicePath, String.class), JSONObject.class).stream()
                .map(c -> c.getJSONObject("data")).filter(d -> key == null || value.equals(d.getString(key))).collect(Collectors.toList());
    }

    /**
     * Flattens the product_ids array of one publish call into its product_no values in the order
     * sent, so they can be compared with an expected list.
     */
    private List<String> productNos(JSONObject publish) {
        return publish.getJSONArray("product_ids").stream().map(p -> ((JSONObject) p).getString("product_no")).collect(Collectors.toList());
    }

    /**
     * Writes one synchronization row whose user_id is "u-" + team. For example, team tp-parent
     * gives u-tp-parent, which the sysTeamProduct test expects back in the publish call. child is
     * stored as is_team_child, "Y" or "N".
     */
    private void syncRow(String collection, String corp, String team, String child) {
        mongoTemplate.getCollection(collection).insert(new BasicDBObject("corp_code", corp).append("team_id", team)
                .append("user_id", "u-" + team).append("is_team_child", child).append("is_active", "Y"));
    }

    /**
     * on_sale is stored as an int and is_active as a string; the tests vary them to show which
     * products are left out.
     */
    private void product(String corp, String no, int onSale, String active) {
        mongoTemplate.getCollection("def_product").insert(new BasicDBObject("product_no", no).append("corp_code", corp)
                .append("on_sale", onSale).append("is_active", active));
    }

    @Test
    public void sysTeamProductPublishesOnSaleProductsThenChildTeams() {
        // Only tp-1 and tp-2 are both on sale and active. tp-off (on_sale 0) and tp-gone
        // (is_active N) must not appear in the publish call.
        syncRow("def_product_synchronization", "C19061", "tp-parent", "Y");
        product("C19061", "tp-1", 1, "Y");
        product("C19061", "tp-2", 1, "Y");
        product("C19061", "tp-off", 0, "Y");
        product("C19061", "tp-gone", 1, "N");
        assertEquals("SUCCESS", http.postForObject("/product/sysTeamProduct", new DataRequest(), JSONObject.class).getString("status"));
        // The endpoint is expected to publish through data-service, while the job test reads
        // product-service under the same teamProduct/publishV2 path.
        List<JSONObject> published = calls("data-service/teamProduct/publishV2", "team_id", "tp-parent");
        assertEquals(1, published.size());
        assertEquals(Arrays.asList("tp-1", "tp-2"), productNos(published.get(0)));
        assertEquals("u-tp-parent", published.get(0).getString("user_id"));
        List<JSONObject> children = calls("team-service/teamProduct/batchPublishTeamProduct", "parent_team_id", "tp-parent");
        assertEquals(1, children.size());
        // The one child-team batch call for tp-parent carries is_notice "N".
        assertEquals("N", children.get(0).getString("is_notice"));
    }

    @Test
    public void teamProductJobPublishesInBatchesOf100AndSkipsTeamsWithoutChildren() throws Exception {
        syncRow("def_product_synchronization", "C19062", "tpj-parent", "Y");
        syncRow("def_product_synchronization", "C19062", "tpj-alone", "N");
        // 101 products make the batching show. The first call holds 100 numbers and a second call
        // holds only tpj-100, which also assumes products are sent in insertion order.
        for (int i = 0; i < 101; i++) {
            product("C19062", "tpj-" + i, 1, "Y");
        }
        runJob(TeamProductJob.class, "platform-test", "teamProduct");
        // Both teams get the product publish whatever their is_team_child value; only the
        // child-team batch call depends on it, as the two counts after the loop show.
        for (String team : new String[]{"tpj-parent", "tpj-alone"}) {
            List<JSONObject> published = calls("product-service/teamProduct/publishV2", "team_id", team);
            assertEquals(2, published.size());
            assertEquals(100, productNos(published.get(0)).size());
            assertEquals(Arrays.asList("tpj-100"), productNos(published.get(1)));
        }
        assertEquals(1, calls("team-service/teamProduct/batchPublishTeamProduct", "parent_team_id", "tpj-parent").size());
        assertEquals(0, calls("team-service/teamProduct/batchPublishTeamProduct", "parent_team_id", "tpj-alone").size());
    }

    /** A corp group with a plain material, a type-6 material shown in the app and a type-6 one without can_app_show. */
    private void materials(String corp, String group) {
        // A fresh ObjectId per call lets each test own its group. Materials refer to the group by
        // its hex string inside a list of material_group_id objects.
        ObjectId id = new ObjectId();
        mongoTemplate.getCollection("def_material_group").insert(new BasicDBObject("_id", id).append("corp_code", corp)
                .append("is_active", "Y").append("material_group_name", group).append("level", 2));
        // Each row is suffix, material_type and can_app_show. A null means the field is not
        // written at all, which is the type-6 case the copy must drop.
        String[][] rows = {{"-plain", "1", "N"}, {"-app", "6", "Y"}, {"-hidden", "6", null}};
        for (String[] row : rows) {
            BasicDBObject material = new BasicDBObject("material_id", group + row[0]).append("material_name", row[0])
                    .append("material_type", row[1]).append("user_id", "mu").append("created_date", "2024-01-02 03:04:05")
                    .append("is_active", "Y").append("material_group_id", Arrays.asList(new BasicDBObject("material_group_id", id.toHexString())));
            if (row[2] != null) {
                material.append("can_app_show", row[2]);
            }
            mongoTemplate.getCollection("def_material").insert(material);
        }
    }

    private void assertTeamGroupFilled(String team, String group) {
        DBObject filled = mongoTemplate.getCollection("def_team_material_group").findOne(new BasicDBObject("team_id", team).append("name", group));
        // Reads def_material_id of each copied entry in stored order. The expected list is plain
        // then app, so the material without can_app_show must be absent.
        List<String> ids = ((List<?>) filled.get("materials")).stream().map(m -> (String) ((DBObject) m).get("def_material_id")).collect(Collectors.toList());
        assertEquals(Arrays.asList(group + "-plain", group + "-app"), ids);
        // material_count is compared with the int 2 but level with the string "2". The group was
        // seeded with the int level 2, so the copy is expected to store level as text.
        assertEquals(2, filled.get("material_count"));
        assertEquals("2", filled.get("level"));
    }

    @Test
    public void sysTeamMaterialFillsTeamGroupsWithoutHiddenType6AndAsksChildTeams() {
        materials("C19063", "tm-group");
        syncRow("def_material_synchronization", "C19063", "tm-parent", "Y");
        // The endpoint copies materials for every sync row; because tm-parent has child teams, it
        // must also ask batchSetTeamMaterial once.
        assertEquals("SUCCESS", http.postForObject("/product/sysTeamMaterial", new DataRequest(), JSONObject.class).getString("status"));
        assertTeamGroupFilled("tm-parent", "tm-group");
        assertEquals(1, calls("data-service/teamMaterial/batchSetTeamMaterial", "parent_team_id", "tm-parent").size());
    }

    @Test
    public void teamMaterialJobSyncsNewsForNewsSynKeysAndCopiesMaterialsOtherwise() throws Exception {
        materials("C19064", "tmj-group");
        syncRow("def_material_synchronization", "C19064", "tmj-alone", "N");
        // Takes the newsSyn call count before the run, since other tests may already have recorded
        // some.
        int news = calls("data-service/material/newsSyn", null, null).size();
        // A job key containing newsSyn must send exactly one newsSyn call and, as the null check
        // after it shows, copy no materials.
        runJob(TeamMaterialJob.class, "queue_19", "queue_item_newsSyn19");
        assertEquals(news + 1, calls("data-service/material/newsSyn", null, null).size());
        assertNull(mongoTemplate.getCollection("def_team_material_group").findOne(new BasicDBObject("team_id", "tmj-alone")));
        // A plain queue item copies materials for tmj-alone. The unchanged newsSyn count and zero
        // batchSetTeamMaterial calls show that this path neither syncs news nor asks for child
        // teams of a team without children.
        runJob(TeamMaterialJob.class, "queue_19", "queue_item_19");
        assertTeamGroupFilled("tmj-alone", "tmj-group");
        assertEquals(news + 1, calls("data-service/material/newsSyn", null, null).size());
        assertEquals(0, calls("data-service/teamMaterial/batchSetTeamMaterial", "parent_team_id", "tmj-alone").size());
    }

    @Test
    public void teamMaterialCopiesHoldEachCurrentMaterialOnce() throws Exception {
        materials("C19065", "tmr-group");
        syncRow("def_material_synchronization", "C19065", "tmr-team", "N");
        // First copy, then a rename in def_material and a resync through the endpoint. The copy
        // must show the new name and still hold two entries, so entries are replaced rather than
        // appended.
        runJob(TeamMaterialJob.class, "queue_19", "queue_item_20");
        DBCollection material = mongoTemplate.getCollection("def_material");
        material.update(new BasicDBObject("material_id", "tmr-group-plain"), new BasicDBObject("$set", new BasicDBObject("material_name", "-renamed")));
        http.postForObject("/product/sysTeamMaterial", new DataRequest(), JSONObject.class);
        assertEquals(Arrays.asList("-renamed", "-app"), materialNames("tmr-team", "tmr-group"));
        // Deactivating the app material and running the job again must drop it from the copy,
        // leaving only the renamed plain material.
        material.update(new BasicDBObject("material_id", "tmr-group-app"), new BasicDBObject("$set", new BasicDBObject("is_active", "N")));
        runJob(TeamMaterialJob.class, "queue_19", "queue_item_20");
        assertEquals(Arrays.asList("-renamed"), materialNames("tmr-team", "tmr-group"));
    }

    private List<Object> materialNames(String team, String group) {
        DBObject filled = mongoTemplate.getCollection("def_team_material_group").findOne(new BasicDBObject("team_id", team).append("name", group));
        return ((List<?>) filled.get("materials")).stream().map(m -> ((DBObject) m).get("material_name")).collect(Collectors.toList());
    }

    private void birthdayVip(String vipId, String gradeId) {
        // The pattern keeps 1991- and -28 as literal text and fills in today's month. In March it
        // gives 1991-03-28, so the member always has a birthday in the current month whatever the
        // run date.
        mongoTemplate.getCollection("def_vip").insert(new BasicDBObject("vip_id", vipId).append("corp_code", "C10021")
                .append("vip_grade_id", gradeId).append("birthday", new SimpleDateFormat("1991-MM-28").format(new Date())));
    }

    private long coupons(String vipId) {
        return mongoTemplate.getCollection("def_coupon").count(new BasicDBObject("vip_id", vipId));
    }

    @Test
    public void sendCouponJobCreatesMonthTypesAndSendsBirthdayMembersOneCouponEach() throws Exception {
        // Takes the _id of C10021's seeded grade with that name as text, the form in which
        // vip_grade_id is stored for members and rules.
        String black = mongoTemplate.getCollection("def_vip_grade").findOne(new BasicDBObject("corp_code", "C10021")
                .append("vip_grade_name", "黑卡")).get("_id").toString();
        birthdayVip("vp-test-1", black);
        runJob(SendCouponJob.class, "platform-test", "coupon");
        // The job must create a rule for the grade whose coupon type is online, worth the double
        // 0.8, and begins on the first day of the current month.
        DBObject rule = mongoTemplate.getCollection("def_vip_grade_coupon").findOne(new BasicDBObject("corp_code", "C10021").append("vip_grade_id", black));
        DBObject type = mongoTemplate.getCollection("def_coupon_type").findOne(new BasicDBObject("coupon_type_id", rule.get("coupon_type_id")));
        assertEquals("online", type.get("use_type"));
        assertEquals(0.8, type.get("coupon_value"));
        assertEquals(new SimpleDateFormat("yyyy-MM-01").format(new Date()), type.get("begin_date"));
        // Exactly two rule rows exist for C10021 after the run.
        assertEquals(2, mongoTemplate.getCollection("def_vip_grade_coupon").count(new BasicDBObject("corp_code", "C10021")));
        DBObject coupon = mongoTemplate.getCollection("def_coupon").findOne(new BasicDBObject("vip_id", "vp-test-1"));
        assertEquals(rule.get("coupon_type_id"), coupon.get("coupon_type_id"));
        // Counts only the batchSendCoupon calls whose vip_array contains vp-test-1, so the member
        // must be sent in exactly one call even if other members share it.
        assertEquals(1, calls("coupon-service/coupon/batchSendCoupon", null, null).stream()
                .filter(d -> d.getJSONObject("send_info").getJSONArray("vip_array").contains("vp-test-1")).count());
        // Coupon types created for C10021 so far; the second run must not add any.
        int types = calls("coupon-service/coupon/addCouponType", "corp_code", "C10021").size();

        birthdayVip("vp-test-2", black);
        // In the second run, vp-test-1 must not get a second coupon and vp-test-2 must get one. No
        // new coupon type may be created, because this month's types already exist.
        runJob(SendCouponJob.class, "platform-test", "coupon");
        assertEquals(1, coupons("vp-test-1"));
        assertEquals(1, coupons("vp-test-2"));
        assertEquals(types, calls("coupon-service/coupon/addCouponType", "corp_code", "C10021").size());
    }

    @Test
    public void enterPrisePushMsgJobSendsYesterdaysSalesAndTheReportLink() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        ObjectId seller = new ObjectId();
        mongoTemplate.getCollection("def_user").insert(new BasicDBObject("_id", seller).append("corp_code", "C10041").append("user_code", "pm-seller").append("is_active", "Y"));
        mongoTemplate.getCollection("def_user").insert(new BasicDBObject("corp_code", "C10042").append("user_code", "pm-idle").append("is_active", "Y"));
        // Each row is pay_status, day and amount. Only paid orders of yesterday count, so the
        // expected total is 100.5 + 20.0 = 120.5 over 2 orders; the unpaid 9.0 and the 2000-01-01
        // order are left out.
        Object[][] orders = {{"1", yesterday, 100.5}, {"1", yesterday, 20.0}, {"0", yesterday, 9.0}, {"1", "2000-01-01", 7.0}};
        for (Object[] order : orders) {
            mongoTemplate.getCollection("def_order").insert(new BasicDBObject("user_id", seller.toHexString()).append("pay_status", order[0])
                    .append("is_active", "Y").append("created_date", order[1] + " 10:00:00").append("order_amount_pay", order[2]));
        }
        runJob(EnterPrisePushMsgJob.class, "platform-test", "pushMsg");
        List<JSONObject> sent = calls("wechat-service/wxAuth/sendQYMsg", "userIds", "pm-seller");
        // The seller gets two messages, the sales summary first and then the report link carrying
        // user_code and corp_code. pm-idle has no orders and gets only a link message.
        assertEquals(2, sent.size());
        assertEquals("您在ALPHA小程序商城【" + yesterday + "】当天成交总业绩为:【120.5】 总成交单数为:【2】", sent.get(0).getString("content"));
        assertTrue(sent.get(1).getString("content").contains("https://shop-alpha.example/qyWechat/pages/index/index?user_id=pm-seller&corp_code=C10041"));
        List<JSONObject> idle = calls("wechat-service/wxAuth/sendQYMsg", "userIds", "pm-idle");
        assertEquals(1, idle.size());
        // The link host differs between C10041 and C10042, so the base address is chosen per corp,
        // and the message carries that corp_code.
        assertTrue(idle.get(0).getString("content").contains("https://shop-beta.example/"));
        assertEquals("C10042", idle.get(0).getString("corp_code"));
    }

    @Test
    public void sysEwUserTaskJobAsksTheUiServiceToSyncEachCorp() throws Exception {
        String path = "ui-service/management/enterpriseWechat/api/sysEwPartAndUserInfo";
        // Other tests may have called the same path, so only the calls from index before onward
        // are checked.
        int before = calls(path, null, null).size();
        runJob(SysEwUserTaskJob.class, "platform-test", "ewUser");
        List<JSONObject> synced = calls(path, null, null);
        assertEquals(before + 2, synced.size());
        // Exactly two new calls, one per corp, with C10041 first and C10042 second.
        assertEquals("C10041", synced.get(before).getString("corp_code"));
        assertEquals("C10042", synced.get(before + 1).getString("corp_code"));
    }
}
