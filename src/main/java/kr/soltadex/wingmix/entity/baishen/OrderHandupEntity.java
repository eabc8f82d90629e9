/*
 * Lombok bean holding one order code, created through the builder, toBuilder, or the no-arg
 * constructor plus setter.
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
public class OrderHandupEntity {

    private String orderCode;
}
