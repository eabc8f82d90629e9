/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.product;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** A spec (e.g. colour, size) of a corp. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_spec")
public class Spec {
    private ObjectId _id;
    /** Hex text of _id. */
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
