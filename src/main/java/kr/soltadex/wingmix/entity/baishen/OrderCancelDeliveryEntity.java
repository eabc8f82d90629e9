/*
 * Lombok bean with a deal code and ly_type; toBuilder turns an existing instance into an editable
 * builder.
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
public class OrderCancelDeliveryEntity {

    private String deal_code;
    private String ly_type;
}
