/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.product;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** One value of a spec. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_spec_item")
public class SpecItem {
    private ObjectId _id;
    /** Hex text of _id. */
    private String spec_item_id;
    private String spec_id;
    private String name;
    private String code;
    private String corp_code;
    private String is_active;
    private String created_date;
    private String modified_date;
    private String creator_id;
    private String modifier_id;
}
