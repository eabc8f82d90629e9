/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.common.feignclient;

import feign.Contract;
import org.springframework.context.annotation.Bean;

/**
 * Configuration of the Feign clients here (not scanned): Feign's own contract, so "POST {path}" appends the
 * caller's path ("/teamProduct/publishV2") to the service url as it is, slashes kept.
 */
public class FeignClientConfig {
    @Bean
    public Contract feignContract() {
        return new Contract.Default();
    }
}
