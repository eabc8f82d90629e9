/*
 * Carries one order push body. fastjson writes each field under its JSONField name, so the keys
 * keep the upper-case spelling. Nested ClientInfo, the BillSubs list and OrderMemberInfo are
 * written as nested objects and an array. Every field is boxed or a reference, so an unset value
 * stays null and, with fastjson's default settings, is left out of the output. ClientInfo is also
 * the base of the exchange push's address classes.
 */
package kr.soltadex.wingmix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import lombok.Data;

/**
 * 订单推送 (order/save/)
 */
@Data
public class RiBoOrderParam {

    @JSONField(name = "BillDepotId")
    String BillDepotId;

    @JSONField(name = "BillSetDepotId")
    String BillSetDepotId;

    @JSONField(name = "BillAlipayPayid")
    String BillAlipayPayid;

    /**
     * 线上单号
     */
    @JSONField(name = "BillPlatformId")
    String BillPlatformId;

    @JSONField(name = "BillSetdate")
    String BillSetdate;

    @JSONField(name = "BillPayDate")
    String BillPayDate;

    @JSONField(name = "BillVipPhoneNo")
    String BillVipPhoneNo;

    @JSONField(name = "BillClientRemark")
    String BillClientRemark;

    @JSONField(name = "BillSellerRemark")
    String BillSellerRemark;

    @JSONField(name = "BillModifyDate")
    String BillModifyDate;

    @JSONField(name = "BillPayType")
    Integer BillPayType;

    @JSONField(name = "BillTransactionType")
    Integer BillTransactionType;

    @JSONField(name = "BillPlatformState")
    Integer BillPlatformState;

    /**
     * BillNum is an Integer set on its own; nothing here ties it to the size of BillSubs.
     */
    @JSONField(name = "BillNum")
    Integer BillNum;

    /**
     * Amounts are Double, so a value such as 0.1 is carried as the nearest binary fraction.
     */
    @JSONField(name = "BillSsum")
    Double BillSsum;

    @JSONField(name = "BillClientPay")
    Double BillClientPay;

    @JSONField(name = "BillDiscountSsum")
    Double BillDiscountSsum;

    @JSONField(name = "BillIsinvoice")
    Integer BillIsinvoice;

    @JSONField(name = "BillFlag")
    String BillFlag;

    /**
     * Boolean rather than boolean, so leaving it unset omits the key instead of sending false.
     */
    @JSONField(name = "IsClientPickUp")
    Boolean IsClientPickUp;

    @JSONField(name = "ClientInfo")
    ClientInfo ClientInfo;

    /**
     * An empty list is written as [], while a null one is left out.
     */
    @JSONField(name = "BillSubs")
    List<BillSubs> BillSubs;

    @JSONField(name = "OrderMemberInfo")
    OrderMemberInfo OrderMemberInfo;

    /**
     * 买家信息
     */
    @Data
    public static class ClientInfo {
        /**
         * The exchange push's address classes inherit this key too.
         */
        @JSONField(name = "BuyerId")
        String BuyerId;

        @JSONField(name = "ClientName")
        String ClientName;

        @JSONField(name = "ClientTel")
        String ClientTel;

        @JSONField(name = "ClientMobile")
        String ClientMobile;

        @JSONField(name = "ClientProvince")
        String ClientProvince;

        @JSONField(name = "ClientCity")
        String ClientCity;

        @JSONField(name = "ClientArea")
        String ClientArea;

        @JSONField(name = "ClientAddress")
        String ClientAddress;
    }

    /**
     * 订单明细
     */
    @Data
    public static class BillSubs {
        @JSONField(name = "BillsubPlatformSubid")
        String BillsubPlatformSubid;

        @JSONField(name = "BillsubPlatClothingId")
        String BillsubPlatClothingId;

        @JSONField(name = "BillsubPlatformSkuid")
        String BillsubPlatformSkuid;

        @JSONField(name = "BillsubPlatformState")
        Integer BillsubPlatformState;

        @JSONField(name = "BillsubNum")
        Integer BillsubNum;

        /**
         * Price, sum and BillsubFsums are separate values; nothing here computes them from
         * BillsubNum.
         */
        @JSONField(name = "BillsubSprice")
        Double BillsubSprice;

        @JSONField(name = "BillsubSsum")
        Double BillsubSsum;

        @JSONField(name = "BillsubFsums")
        Double BillsubFsums;
    }

    /**
     * 专属/服务导购
     */
    @Data
    public static class OrderMemberInfo {
        @JSONField(name = "ExclusiveDepotNo")
        String ExclusiveDepotNo;

        @JSONField(name = "ExclusiveShoppingGuide")
        String ExclusiveShoppingGuide;

        @JSONField(name = "ServiceDepotNo")
        String ServiceDepotNo;

        @JSONField(name = "ServiceShoppingGuide")
        String ServiceShoppingGuide;
    }
}
