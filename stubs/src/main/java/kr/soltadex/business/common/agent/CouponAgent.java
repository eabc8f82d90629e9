/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.common.agent;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CouponAgent extends RestAgent {
    @Value("${coupon-service-url}")
    private String url;

    @Override
    protected String baseUrl() {
        return url;
    }
}
