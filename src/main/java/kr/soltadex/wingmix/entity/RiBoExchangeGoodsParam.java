package kr.soltadex.wingmix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 换货单推送 (exchange/save/)
 */
@Data
public class RiBoExchangeGoodsParam {

    @JSONField(name = "BillDepotId")
    String BillDepotId;

    /**
     * 换货单id
     */
    @JSONField(name = "ExchangePlatformId")
    String ExchangePlatformId;

    @JSONField(name = "PlatformSubId")
    String PlatformSubId;

    @JSONField(name = "PlatformTId")
    String PlatformTId;

    @JSONField(name = "BuyerId")
    String BuyerId;

    @JSONField(name = "BoughtSku")
    String BoughtSku;

    @JSONField(name = "ExchangeSku")
    String ExchangeSku;

    @JSONField(name = "ExchangeNums")
    Integer ExchangeNums;

    @JSONField(name = "ExchangeSums")
    Double ExchangeSums;

    @JSONField(name = "ExchangeReason")
    String ExchangeReason;

    @JSONField(name = "ExchangePlatformState")
    Integer ExchangePlatformState;

    @JSONField(name = "ReturnShipId")
    String ReturnShipId;

    @JSONField(name = "ReturnLogisticsCode")
    String ReturnLogisticsCode;

    @JSONField(name = "CreateDate")
    String CreateDate;

    @JSONField(name = "ModifyDate")
    String ModifyDate;

    @JSONField(name = "OldClientInfo")
    OldClientInfo OldClientInfo;

    @JSONField(name = "NewClientInfo")
    NewClientInfo NewClientInfo;

    /** The address before the exchange: the order push's address keys (BuyerId stays unset, so it is not sent). */
    public static class OldClientInfo extends RiBoOrderParam.ClientInfo {
    }

    /** The address after the exchange, with the same keys as the old one. */
    public static class NewClientInfo extends OldClientInfo {
    }
}
