/*
 * Carries the member card creation fields as plain strings. Lombok supplies getters, setters, a
 * builder, toBuilder copies and both constructors. It can be built in one expression or filled
 * field by field, and unset fields stay null.
 */
package kr.soltadex.wingmix.entity.gic;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 会员建卡 (addPosMemberWithCreateCard.json)
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class AddPosMemberWithCreateCardEntity {

    private String token;

    private String entMicroSignal;

    private String name;

    private String mobile;

    private String birthday;

    private String birthType;

    private String storeCode;

    private String storeName;

    private String sex;

    private String memberDate;

    private String storedCardStatus;

    private String factoryCode;

    private String appletOpenid;

    private String unionid;

    private String completeFlag;
}
