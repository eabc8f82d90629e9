/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** One product detail fetched from the brand API. Collection name chosen: no raw access in the service names it. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "def_product_sync_log")
public class ProductSyncLog {
    private ObjectId _id;
    private String brand;
    private String style;
    private String itemCode;
    private String title;
    private String sketch;
    private Double listPrice;
    private JSONArray imgTypeItemV2;
    private List<SkuVo> skuVOList;
    private JSONArray productCategoryVOList;
    private JSONArray productAllCategoryVOList;
    private JSONArray propertyValueVOList;
    private JSONArray imgTypeSize;
    private String corp_code;
    private String is_sys;
    private String created_date;
    private String modified_date;
    private String creator_id;
    private String modifier_id;
}
