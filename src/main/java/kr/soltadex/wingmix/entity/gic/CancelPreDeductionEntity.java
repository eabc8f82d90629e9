/*
 * Mutable holder of six string fields, all null after the no-argument constructor; Lombok
 * generates accessors, equals, hashCode, toString, an all-fields constructor and a builder.
 */
package kr.soltadex.wingmix.entity.gic;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class CancelPreDeductionEntity  {

    private String token;

    private String entMicroSignal;

    private String preDeductionId;

    private String memberCardNo;

    private String sourceCode;

    private String memberIntegralCode;

}
