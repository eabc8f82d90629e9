/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.vip;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** Links a member grade to a coupon type. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_vip_grade_coupon")
public class VipGradeCoupon {
    private ObjectId _id;
    private String corp_code;
    private String coupon_type_id;
    /** Hex text of the VipGrade _id. */
    private String vip_grade_id;
    private String is_active;
    private String created_date;
    private String modified_date;
    private String creator_id;
    private String modifier_id;
}
