package kr.soltadex.wingmix.entity.burgeon;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 订单主表 WTK_ORDER (processOrder 的 masterobj)。
 * JSONField keeps each key exactly as the ERP column is spelled; fastjson would otherwise lower the
 * first letter of an upper-case field name.
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
public class WtkOrderAddEntity {

    //订单号
    @JSONField(name = "ORDER_NO")
    private String ORDER_NO;

    //会员手机号
    @JSONField(name = "VIP_TEL")
    private String VIP_TEL;

    //单据日期 yyyyMMdd
    @JSONField(name = "BILLDATE")
    private Long BILLDATE;

    //店仓
    @JSONField(name = "C_STORE_NAME")
    private String C_STORE_NAME;

    //渠道
    @JSONField(name = "O2O_RETAIL_CHANNEL_ID")
    private String O2O_RETAIL_CHANNEL_ID;

    //备注
    @JSONField(name = "DESCRIPTION")
    private String DESCRIPTION;

    //接口类型
    @JSONField(name = "INTERFACE_TYPE")
    private String INTERFACE_TYPE;

    //卖家备注
    @JSONField(name = "SELLER_MEMO")
    private String SELLER_MEMO;

    //收货人
    @JSONField(name = "RECEIVER_NAME")
    private String RECEIVER_NAME;

    //买家昵称
    @JSONField(name = "BUYER_NICK")
    private String BUYER_NICK;

    //省
    @JSONField(name = "C_PROVINCE_ID")
    private String C_PROVINCE_ID;

    //市
    @JSONField(name = "C_CITY_ID")
    private String C_CITY_ID;

    //区
    @JSONField(name = "C_DISTRICT_ID")
    private String C_DISTRICT_ID;

    //收货人手机
    @JSONField(name = "RECEIVER_MOBILE")
    private String RECEIVER_MOBILE;

    //收货地址
    @JSONField(name = "RECEIVER_ADDRESS")
    private String RECEIVER_ADDRESS;

    //数量
    @JSONField(name = "NUM")
    private Integer NUM;

    //成交金额
    @JSONField(name = "TOT_AMT_ACTUAL")
    private Double TOT_AMT_ACTUAL;

    //发货店仓
    @JSONField(name = "C_ORIG_NAME")
    private String C_ORIG_NAME;

    //表名
    private String table;

    //新增时为-1
    private Integer id;

    public WtkOrderAddEntity() {
    }
}
