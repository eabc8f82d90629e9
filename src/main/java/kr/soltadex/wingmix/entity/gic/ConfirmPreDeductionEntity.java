/*
 * Lombok-generated holder of four string fields; toBuilder() starts a builder from an existing
 * instance, so changing one field means building a new object.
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
public class ConfirmPreDeductionEntity {

    private String token;

    private String entMicroSignal;

    private String memberCardNo;

    private String preDeductionId;

}
