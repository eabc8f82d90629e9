/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import com.alibaba.fastjson.JSONArray;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** One SKU inside a ProductSyncLog (embedded, no collection of its own). */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SkuVo {
    private Double salesPrice;
    private Double listPrice;
    private String skuId;
    /** Items: propertyName, propertyValue. */
    private JSONArray propertyVOList;
}
