/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.common.feignclient;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(name = "team-service", url = "${team-service-url}")
public interface TeamService {
    @RequestMapping(value = "{path}", method = RequestMethod.POST)
    DataResponse getData(@PathVariable("path") String path, @RequestBody DataRequest request);
}
