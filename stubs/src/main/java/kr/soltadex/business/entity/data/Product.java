/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.ToStringSerializer;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "def_product")
public class Product {
    /** Serialized by fastjson as its hex text (whole products are posted to the team service). */
    @JSONField(serializeUsing = ToStringSerializer.class)
    private ObjectId _id;
    /** Hex text of _id. */
    private String product_id;
    private String out_product_id;
    private String product_no;
    private String product_name;
    private String product_short_name;
    private String brand;
    private String brand_name;
    private String category_name;
    private String sku_no;
    private Double original_price;
    private Double product_price;
    /** Item code -> sorted sale prices. */
    private JSONObject saleTempObj;
    private JSONArray itemCode;
    private JSONArray attribute;
    private String first_image_url;
    private JSONArray product_image_url;
    private JSONArray product_temp_image_url;
    private JSONArray product_temp_size_image_url;
    private String graphic_desc;
    private String product_type;
    /** 1 on sale; 0 and 3 off sale. */
    private Integer on_sale;
    private Integer qty;
    private String stock_num;
    private String is_group;
    private String pay_type;
    private String can_mini_show;
    private String is_presell;
    private String set_type;
    private String refresh;
    private String is_to_outer;
    private String corp_code;
    private String is_active;
    private String created_date;
    private String modified_date;
    private String creator_id;
    private String modifier_id;
}
