/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.common.feignclient;

import feign.Headers;
import feign.Param;
import feign.RequestLine;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import org.springframework.cloud.netflix.feign.FeignClient;

@FeignClient(name = "data-service", url = "${data-service-url}", configuration = FeignClientConfig.class)
public interface DataService {
    @RequestLine("POST {path}")
    @Headers("Content-Type: application/json")
    DataResponse getData(@Param("path") String path, DataRequest request);
}
