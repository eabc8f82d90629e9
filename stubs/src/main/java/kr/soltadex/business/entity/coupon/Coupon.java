/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.coupon;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

/** A coupon held by a member. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_coupon")
public class Coupon {
    private String coupon_type_id;
    private String vip_id;
    /** "yyyy-MM-dd". */
    private String begin_date;
    private String end_date;
}
