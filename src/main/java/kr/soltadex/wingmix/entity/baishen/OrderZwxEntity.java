/*
 * Lombok data holder pairing two String identifiers, order_sn and deal_code, with builder and
 * accessors.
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
public class OrderZwxEntity {

    private String order_sn;
    private String deal_code;
}
