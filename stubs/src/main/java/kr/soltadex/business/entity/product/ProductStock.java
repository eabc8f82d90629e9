/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.product;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

/** A manual stock setting of one SKU. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_product_stock")
public class ProductStock {
    private String product_id;
    private String sku_id;
    private Integer stock_num;
    private String type;
    private String corp_code;
    private String is_active;
    private String created_date;
    private String modified_date;
    private String creator_id;
    private String modifier_id;
}
