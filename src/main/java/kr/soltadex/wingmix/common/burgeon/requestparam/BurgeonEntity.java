/*
 * Mutable holder for a URL, app key and app secret, with Lombok accessors, builder, toBuilder
 * copies and both constructors.
 */
package kr.soltadex.wingmix.common.burgeon.requestparam;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class BurgeonEntity {
    /**
     * Static, so Lombok's generated accessors, equals and toString leave it out.
     */
    private static final Logger log = LoggerFactory.getLogger(BurgeonEntity.class);
    private String url;
    private String sip_appkey;
    private String appSecret;
}
