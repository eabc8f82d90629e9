/*
 * Carries the eight member update fields as strings, with Lombok getters, setters, builder,
 * toBuilder and both constructors; unset fields stay null.
 */
package kr.soltadex.wingmix.entity.gic;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 修改会员资料 (updateMemberInfo.json)
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class UpdateMemberInfoEntity {

    private String token;

    private String entMicroSignal;

    private String cardNum;

    private String name;

    private String sex;

    private String mobile;

    private String birthday;

    private String birthType;
}
