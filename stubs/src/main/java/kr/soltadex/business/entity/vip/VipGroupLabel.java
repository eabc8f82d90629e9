/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.vip;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** A member tag group. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_vip_group_label")
public class VipGroupLabel {
    private ObjectId _id;
    /** Hex text of _id; VipLabel.label_group_id holds it. */
    private String label_group_id;
    /** Type code of the group in the offline (X3) system. */
    private String out_label_group_id;
}
