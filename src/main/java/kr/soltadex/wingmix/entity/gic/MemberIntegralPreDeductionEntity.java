package kr.soltadex.wingmix.entity.gic;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Data 提供生成 getter 和 setter 方法
 * 提供equals, canEqual, hashCode, toString方法
 *
 * 增加
 * @Builder 注解的作用就是实现 Builder 模式，生成内部类和对应的构造方法。使用 @Builder 注解的代码会在编译时生成builder模式的
 * 代码并放入 class 文件。
 *
 * 增加
 * @AllArgsConstructor 注解的作用是提供一个全参的构造函数，传所有的参数
 *
 * 增加
 * @NoArgsConstructor 提供一个无参的构造函数
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class MemberIntegralPreDeductionEntity {

    /**
     * 调用接口的令牌
     */
    private String token;

    /**
     * 企业微信号
     */
    private String entMicroSignal;

    /**
     * 会员卡号
     */
    private String memberCardNo;

    /**
     * 积分扣减值
     */
    private String integralVal;

    /**
     * 业务关联ID
     */
    private String relationId;

    /**
     * 超时时长
     */
    private String delay;

    /**
     * 扣减积分的来源编码
     */
    private String sourceCode;

    /**
     * 扣减积分业务流水号
     */
    private String memberIntegralCode;

    /**
     * 积分扣减门店编码
     */
    private String storeCode;

    /**
     * 花费的费用
     */
    private String costFee;

    /**
     * 备注
     */
    private String remark;

    /**
     * 是否做幂等性校验
     */
    private String idempotentCheck;


}
