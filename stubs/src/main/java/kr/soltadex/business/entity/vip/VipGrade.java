/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.vip;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** A member grade. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_vip_grade")
public class VipGrade {
    private ObjectId _id;
    private String corp_code;
    private String vip_grade_name;
}
