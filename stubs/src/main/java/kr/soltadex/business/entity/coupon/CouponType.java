/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.coupon;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

/** A coupon template. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_coupon_type")
public class CouponType {
    private String coupon_type_id;
    /** Id of the same type in the offline (X3) system. */
    private String outdoor_coupon_type_id;
    private String name;
    /** "1" cash, "2" discount. */
    private String coupon_type;
    /** "online", "common", ... */
    private String use_type;
    private Double coupon_value;
    private Double min_amount;
    private String remark;
    /** "1": valid from begin_date to end_date; otherwise verify_day days from today or tomorrow (is_today "Y"/"N"). */
    private String verify_way;
    private String begin_date;
    private String end_date;
    private Integer verify_day;
    private String is_today;
}
