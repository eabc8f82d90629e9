/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.product;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_sku")
public class Sku {
    /** Hex text of the ObjectId; filled in by save() when unset. */
    private String _id;
    private String product_id;
    /** External SKU id. */
    private String code;
    private String outter_id;
    private String itemCode;
    private String color_code;
    /** Items: spec_id, spec_item_id. */
    private JSONArray spec_array;
    private Double price;
    private Double original_price;
    private Double market_price;
    private Double cost_price;
    private Double current_price;
    private Integer stock;
    private String corp_code;
    private String is_active;
    private String created_date;
    private String modified_date;
    private String creator_id;
    private String modifier_id;
}
