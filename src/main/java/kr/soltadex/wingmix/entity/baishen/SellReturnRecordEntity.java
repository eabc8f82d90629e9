/*
 * Lombok data object for one sales return: the order number, return warehouse and location codes,
 * return type, tracking number and returned goods.
 */
package kr.soltadex.wingmix.entity.baishen;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
@Data
public class SellReturnRecordEntity {

    private String order_sn; //订单编号
    private String return_ck_code;//返回的仓库编码
    private String return_kw_code;//如果是商城仓则是工厂编码，门店则是门店编码
    private int return_type; //退货类型
    private String refund_code;//如果是快递退货则退货快递单号
    List<OrderReturnGoodsEntity> order_return_goods; //返回的商品信息


}
