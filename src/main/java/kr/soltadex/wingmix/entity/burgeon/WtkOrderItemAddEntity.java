/*
 * Holds one order item row, with Lombok accessors, equality and a copy-capable builder.
 */
package kr.soltadex.wingmix.entity.burgeon;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder(toBuilder = true)
@AllArgsConstructor
public class WtkOrderItemAddEntity {

    private Integer ID;

    private String M_PRODUCTALIAS_NAME;

    private Integer QTY;

    private Double PRICEACTUAL;

    private Double PAYMENT;

    private String DESCRIPTION;

    /**
     * Restores the empty constructor that the all-args one suppresses.
     */
    public WtkOrderItemAddEntity() {
    }
}
