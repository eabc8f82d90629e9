/*
 * Carries the four member query fields as strings, with Lombok getters, setters, builder and both
 * constructors; unset fields stay null.
 */
package kr.soltadex.wingmix.entity.gic;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询会员信息 (memberInfoQuery.json)
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class MemberInfoQueryEntity {

    private String token;

    private String entMicroSignal;

    private String mobile;

    private String version;
}
