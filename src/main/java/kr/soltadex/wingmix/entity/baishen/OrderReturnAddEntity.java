/*
 * Lombok builder-and-accessor wrapper around one SellReturnRecordEntity.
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
public class OrderReturnAddEntity {

    /**
     * Package-private, yet Lombok still generates its getter and setter.
     */
    SellReturnRecordEntity sell_return_record;
}
