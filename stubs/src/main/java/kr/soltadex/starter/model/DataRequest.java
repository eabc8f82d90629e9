/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.starter.model;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DataRequest {
    private String sign;
    private String access_key;
    private JSONObject data;
}
