/*
 * Lombok data holder for one order line, with builder, toBuilder copies, accessors and
 * constructors.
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
public class OrderItemEntity {

    private String sku_sn;
    private String shop_price;
    private String goods_price;
    private String transaction_price;
    private String discount;
    /**
     * Ints here default to 0 in a no-args instance, while the String prices default to null.
     */
    private int goods_number;
    private int is_gift;
    private String customed_str;
}
