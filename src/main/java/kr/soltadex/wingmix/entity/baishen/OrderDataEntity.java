package kr.soltadex.wingmix.entity.baishen;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 一条订单。Amounts stay strings; line, order_status and pay_status are 0 when not set.
 */
@Builder(toBuilder = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrderDataEntity {
    private int line; //订单明细数量
    private String add_time; //下单时间
    private String order_sn; //订单号
    private String sd_code; //企业编号
    private int order_status; //订单状态
    private int pay_status; //支付状态
    private String consignee; //收件人姓名
    private String province_name; //省
    private String city_name; //市
    private String district_name; //县
    private String address; //收货地址
    private String user_name; //用户姓名
    private String mobile; //联系电话
    private String pay_code; //支付方式
    private String goods_amount; //商品总金额
    private String money_paid; //实付金额
    private String order_amount; //订单总额
    private String total_fee; //支付总金额
    private String postscript; //商家留言
    private String to_buyer; //门店编码
    private String pos_code; //导购编号
    private String order_out_sn; //外部单号
    private String vouchers; //优惠金额
    private List<OrderItemEntity> items; //订单商品
}
