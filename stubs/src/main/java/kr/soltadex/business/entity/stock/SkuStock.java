/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.stock;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_sku_stock")
public class SkuStock {
    private ObjectId _id;
    /** Hex text of _id. */
    private String sku_stock_id;
    private String sku_id;
    private String product_id;
    private Integer original_stock;
    private Integer left_stock;
    private String corp_code;
    private String is_active;
    private String created_date;
    private String modified_date;
}
