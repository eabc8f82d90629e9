/*
 * Holds one member record; Lombok generates accessors, equals, hashCode, toString and a builder,
 * where toBuilder copies an instance to change some fields.
 */
package kr.soltadex.wingmix.entity.burgeon;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder(toBuilder = true)
@AllArgsConstructor
public class CMemberSelEntity {

    private Integer ID;

    private String CARDNO;

    private String C_VIPTYPE_ID;

    private String VIPSOURCE;

    private String C_MEMSTORE_ID;

    private String VIPNAME;

    private String SEX;

    private String BIRTHDAY;

    private String AGE;

    private String INTEGRAL;

    private String ADDRESS;

    private String MOBIL;

    private String EMAIL;

    private String ISACTIVE;

    /**
     * Declared because the all-args constructor removes Java's implicit empty one.
     */
    public CMemberSelEntity() {
    }
}
