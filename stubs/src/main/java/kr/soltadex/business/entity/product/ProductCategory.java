/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.product;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_product_category")
public class ProductCategory {
    private ObjectId _id;
    /** Hex text of _id. */
    private String category_id;
    /** category_id of the parent; unset on top-level categories. */
    private String parent_id;
    /** Id of the category in the brand API. */
    private String out_id;
    private String name;
    private Integer level;
    private String display;
    private String corp_code;
    private String is_active;
    private String created_date;
    private String modified_date;
    private String creator_id;
    private String modifier_id;
}
