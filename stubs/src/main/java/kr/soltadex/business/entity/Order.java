/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_order")
public class Order {
    private String order_id;
    private String order_no;
    private String transaction_id;
    /** "yyyy-MM-dd HH:mm:ss". */
    private String created_date;
    private String pay_date;
    private String modified_date;
    private String pay_status;
    private String is_active;
    private String is_push;
    /** Keys: vip_id, vip_name. */
    private JSONObject order_vip;
    /** Key: address {name, phone, address, province_name, city_name, country_name}. */
    private JSONObject express_info;
    private String order_remark;
    private String seller_remark;
    private Integer order_num;
    private Double order_amount;
    private Double order_amount_pay;
    private Double discount_amount;
    private String flag;
    private String user_id;
    private String exclusive_user;
    /** Items: product_id, sku_id, sku_code, skuInfo, product_num, product_amount, corp_code, team_id, ... */
    private JSONArray productList;
}
