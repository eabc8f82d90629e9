/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** A refund or exchange request. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_apply_refund")
public class ApplyRefund {
    private ObjectId _id;
    private String refund_kind;
    private String change_sku_id;
    /** Items: product_num, product_amount, sku_id. */
    private JSONArray refund_product;
    /** Keys: logistics_name, logistics_code. */
    private JSONObject logistics_info;
    /** Key: store_code. */
    private JSONObject address;
}
