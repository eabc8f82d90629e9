/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.stock;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

/** One stock movement. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_sku_flow")
public class SkuFlow {
    private String type;
    private String source;
    private String product_id;
    private String sku_id;
    private Integer stock_num;
    private Integer left_stock;
    private String corp_code;
    private String created_date;
}
