package kr.soltadex.wingmix.entity.burgeon;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 优惠券查询 C_V_VOUCHERS: the field names, in this order, are the columns asked for, and each
 * reply row's cells are read back by position. So no other (static) field may be declared here.
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
public class CvVouchersSelEntity {

    private String VOUCHERS_NO;

    private String VOU_TYPE;

    private String VOU_DIS;

    private String AMT_DISCOUNT;

    private String START_DATE;

    private String VALID_DATE;

    private String ISACTIVE;

    private String IS_VALID;

    private String ISSHARE_DOUTYPE;

    public CvVouchersSelEntity() {
    }
}
