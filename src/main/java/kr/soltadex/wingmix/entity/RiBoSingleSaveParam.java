/*
 * Carries one product push: item fields plus SkuList, an array of skuList entries, each key
 * written under its JSONField name. Boxed types let unset values stay null, so fastjson leaves
 * them out.
 */
package kr.soltadex.wingmix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import lombok.Data;

/**
 * 单个商品推送 (product/singlesave)
 */
@Data
public class RiBoSingleSaveParam {

    @JSONField(name = "PlatformCode")
    String PlatformCode;

    @JSONField(name = "BillDepotId")
    String BillDepotId;

    /**
     * 商品id
     */
    @JSONField(name = "ItemId")
    String ItemId;

    @JSONField(name = "ItemNo")
    String ItemNo;

    @JSONField(name = "ItemName")
    String ItemName;

    @JSONField(name = "IsIsvalid")
    Boolean IsIsvalid;

    @JSONField(name = "IsDelete")
    Boolean IsDelete;

    /**
     * 上下架状态
     */
    @JSONField(name = "ItemState")
    Integer ItemState;

    @JSONField(name = "ModifyDate")
    String ModifyDate;

    @JSONField(name = "SkuList")
    List<skuList> SkuList;

    /**
     * The class name skuList never appears in the JSON, because JSONField fixes the key names, so
     * renaming the class does not change the output.
     */
    @Data
    public static class skuList {
        @JSONField(name = "SkuId")
        String SkuId;

        @JSONField(name = "SkuCode")
        String SkuCode;

        @JSONField(name = "SkuIsvalid")
        Boolean SkuIsvalid;

        @JSONField(name = "MallNums")
        Integer MallNums;

        @JSONField(name = "MallPrice")
        Double MallPrice;

        @JSONField(name = "SingleProductId")
        String SingleProductId;
    }
}
