/*
 * Checks over HTTP that the health endpoint answers a fixed JSON text, and that a member query for
 * an unknown mini_appid fails with the service's message.
 */
package kr.soltadex.wingmix;

import com.alibaba.fastjson.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HealthAndVipTest extends WingMixTestBase {

    @Test
    public void healthCheckAnswers() {
        // The answer is compared as raw text, so its key order and spacing must match exactly.
        assertEquals("{\"status\":\"SUCCESS\",\"code\":\"0\",\"msg\":\"health check ok!\"}",
                http.getForObject("/health/check", String.class));
    }

    @Test
    public void vipQueryOfUnknownCorpFailsWithServiceMessage() {
        JSONObject answer = http.postForObject("/vip/vipQuery",
                JSONObject.parseObject("{\"data\":{\"mini_appid\":\"none\"}}"), JSONObject.class);
        assertEquals("企业不存在!", answer.getString("message"));
    }
}
