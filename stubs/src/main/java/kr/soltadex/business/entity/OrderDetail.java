/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** One line of an order. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_order_detail")
public class OrderDetail {
    private ObjectId _id;
    private String order_id;
    /** One product: sku_id, sku_code, product_num, product_price, product_amount. */
    private JSONObject productList;
}
