/*
 * Lombok data holder for one returned SKU line: quantity plus three prices.
 */
package kr.soltadex.wingmix.entity.baishen;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder(toBuilder = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrderReturnGoodsEntity {

    private String sku;
    private int goods_number;
    /**
     * Prices are floats here, unlike the String prices in OrderItemEntity.
     */
    private float market_price;
    private float shop_price;
    private float goods_price;
}
