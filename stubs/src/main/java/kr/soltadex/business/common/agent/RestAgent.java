/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.common.agent;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import org.springframework.web.client.RestTemplate;

/** Posts a DataRequest as JSON to one of the platform's services (base url + path) and reads its DataResponse. */
public abstract class RestAgent {
    private final RestTemplate restTemplate = new RestTemplate();

    protected abstract String baseUrl();

    public DataResponse callRest(DataRequest request, String path) {
        return restTemplate.postForObject(baseUrl() + path, request, DataResponse.class);
    }
}
