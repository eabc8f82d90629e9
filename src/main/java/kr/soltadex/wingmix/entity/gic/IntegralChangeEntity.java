/*
 * Holds one points change for a card; Lombok generates accessors, equality, both constructors and
 * a builder whose toBuilder copies an instance for edits.
 */
package kr.soltadex.wingmix.entity.gic;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>Title:积分变动对象</p>
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class IntegralChangeEntity {

    private String token;

    private String entMicroSignal;

    private String cardNo;

    private String factoryCode;

    /**
     * A primitive, so it reads 0 whenever the no-args constructor or builder leaves it unset.
     */
    private int integral;

    private int type;

    private int changeType;

    private String remark;

    private String storeCode;

    private String integralFlow;

    private double amount;

    private String sourceCode;

    private String orelationId;

    private Date effectTime;

    private Date effectLimitTime;
}
