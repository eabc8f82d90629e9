package kr.soltadex.wingmix.network;

import com.alibaba.fastjson.JSONObject;
import kr.soltadex.common.util.HttpClientUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * JSON POSTs to the RiBo EC and RiBo X3 systems. Each returns the reply body, or null when the call fails.
 */
@Component
public class HttpRequestUtils {

    @Value("${ribo-ec-api-url}")
    private String riboEcApiUrl;

    @Value("${ribo-x3-api-url}")
    private String riboX3ApiUrl;

    public String ecRiBoNet(JSONObject param, String path) {
        return HttpClientUtils.executePost(riboEcApiUrl + path, param.toJSONString(), null);
    }

    /** system names the target ("X3", the only one there is), so it selects nothing. */
    public String x3RiBoNet(JSONObject param, String path, String system) {
        return HttpClientUtils.executePost(riboX3ApiUrl + path, param.toJSONString(), null);
    }
}
