/*
 * Calls GicService directly rather than over HTTP and checks the effects in the member and
 * pre-deduction records held by the GicStandIn that STAND_IN serves under "/gic/". member()
 * returns the live record object, so a reference taken before a service call shows the changes
 * that call makes. failure() turns the expected ServiceException into its message, so tests assert
 * on exact error text. Pre-deduction tests follow the freeze-then-confirm or freeze-then-cancel
 * order and check both the record status and the member's points.
 */
package kr.soltadex.wingmix.gic;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.wingmix.WingMixTestBase;
import kr.soltadex.wingmix.service.GicService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import standin.GicStandIn;

import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** GicService's public calls against the GIC stand-in; corps wx-wingbs (rel wx-wingbs-rel), members GC-WB-001/002 seeded. */
public class GicTest extends WingMixTestBase {
    @Autowired
    private GicService gic;

    /**
     * Single-quoted JSON is accepted by fastjson's lenient parser.
     */
    private static DataRequest request(String data) {
        return new DataRequest().setData(JSONObject.parseObject(data));
    }

    private GicStandIn crm() {
        return (GicStandIn) STAND_IN.system("/gic/");
    }

    private JSONObject member(String signal, String mobile) {
        // Returns null when no record matches signal and mobile, so callers then fail with a
        // NullPointerException rather than an assertion message.
        return crm().members.stream().filter(m -> signal.equals(m.getString("signal")) && mobile.equals(m.getString("mobile"))).findFirst().orElse(null);
    }

    /**
     * Only ServiceException is caught; any other exception propagates and fails the test.
     */
    private String failure(Function<DataRequest, DataResponse> call, String data) {
        try {
            call.apply(request(data));
        } catch (ServiceException e) {
            return e.getMessage();
        }
        // Reached when the call returns normally; fail() throws, and the return exists only to
        // satisfy the compiler.
        fail("no ServiceException");
        return null;
    }

    @Test
    public void addVipCreatesTheMemberAlsoUnderTheRelatedApp() {
        DataResponse answer = gic.addVip(request("{'mini_appid':'wx-wingbs','vip_name':'王五','vip_phone':'13900000111','vip_sex':'F','birthday':'1990-01-02'}"));
        // The card number returned must be the one stored under signal ENTWB.
        assertEquals(member("ENTWB", "13900000111").getString("cardNum"), answer.getData().getString("cardNum"));
        // Sex "F" is stored as "2"; modifyVip below expects "M" as "1".
        assertEquals("2", member("ENTWB", "13900000111").getString("sex"));
        // The same member is also created under ENTWB2 with store GS02.
        assertEquals("GS02", member("ENTWB2", "13900000111").getString("storeCode"));
    }

    @Test
    public void queryVip() {
        assertEquals("GC-WB-001", gic.queryVip(request("{'mini_appid':'wx-wingbs','phone':'13900000001'}")).getData().getString("cardNum"));
    }

    @Test
    public void modifyVip() {
        gic.modifyVip(request("{'mini_appid':'wx-wingbs','card_id':'GC-WB-002','vip_name':'李四改','vip_sex':'M','vip_phone':'13900000002','birthday':'1991-03-04'}"));
        JSONObject held = member("ENTWB", "13900000002");
        assertEquals("李四改", held.getString("name"));
        assertEquals("1", held.getString("sex"));
    }

    @Test
    public void preDeductionFreezesThenConfirms() {
        String id = gic.memberIntegralPreDeduction(request("{'vip_id':'wbvip1','points':'30','order_no':'TG-1'}"))
                .getData().getString("memberIntegralPreDeduction_id");
        JSONObject held = member("ENTWB", "13900000001");
        // Points are read after the freeze, so the confirm step must be what removes the 30
        // points.
        int points = held.getIntValue("points");
        assertEquals("frozen", crm().preDeductions.get(id).getString("status"));
        gic.confirmPreDeduction(request("{'vip_id':'wbvip1','preDeductionId':'" + id + "'}"));
        assertEquals(points - 30, held.getIntValue("points"));
        assertEquals("confirmed", crm().preDeductions.get(id).getString("status"));
        // A confirmed record can no longer be cancelled and is reported as missing.
        assertEquals("冻结记录不存在", failure(gic::cancelPreDeduction, "{'vip_id':'wbvip1','preDeductionId':'" + id + "'}"));
    }

    @Test
    public void preDeductionFreezesThenCancels() {
        JSONObject held = member("ENTWB", "13900000002");
        String id = gic.memberIntegralPreDeduction(request("{'vip_id':'wbvip2','points':'50','order_no':'TG-2'}"))
                .getData().getString("memberIntegralPreDeduction_id");
        // A second 50-point freeze for the same member fails because the first freeze already
        // holds that balance.
        assertEquals("积分不足", failure(gic::memberIntegralPreDeduction, "{'vip_id':'wbvip2','points':'50','order_no':'TG-3'}"));
        gic.cancelPreDeduction(request("{'vip_id':'wbvip2','preDeductionId':'" + id + "'}"));
        assertEquals("cancelled", crm().preDeductions.get(id).getString("status"));
        // Cancelling releases all frozen points and leaves the balance at 80.
        assertEquals(0, held.getIntValue("frozenPoints"));
        assertEquals(80, held.getIntValue("points"));
    }

    @Test
    public void unknownMembersAndWrongKeysFail() {
        assertEquals("会员不存在", failure(gic::queryVip, "{'mini_appid':'wx-wingbs','phone':'13900000999'}"));
        // The two not-found messages differ by a trailing full-width mark, and the assertions
        // compare exact text.
        assertEquals("会员不存在！", failure(gic::confirmPreDeduction, "{'vip_id':'tg-none','preDeductionId':'PD1'}"));
        // Adds a corp whose secret key is wrong, so token retrieval for it must fail.
        mongoTemplate.getCollection("def_corp").insert(new BasicDBObject("mini_appid", "wx-wingbs-badkey")
                .append("access_key", "gic-key-wb").append("secret_key", "wrong").append("signal", "ENTWB"));
        assertEquals("token无效", failure(gic::queryVip, "{'mini_appid':'wx-wingbs-badkey','phone':'13900000001'}"));
    }
}
