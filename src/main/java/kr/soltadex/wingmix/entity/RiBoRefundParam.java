/*
 * Holds one refund record as sixteen mutable properties: eleven strings, four integers and one
 * double. Each property is read and written through a plain getter and setter. Fastjson
 * annotations on the fields fix the JSON keys to the capitalized field names. equals and hashCode
 * compare every property by value, null-safely and in the same order. toString prints them all in
 * that order, so two instances that print alike also compare equal.
 */
package kr.soltadex.wingmix.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The fields are package-private, so code in this package can also read and write them directly,
 * bypassing the setters. No constructor is declared, so the implicit no-arg one is used and an
 * instance starts with every property null until it is filled field by field.
 */
public class RiBoRefundParam {

    /**
     * 保税仓订单id
     */
    @JSONField(name = "BillDepotId")
    String BillDepotId;

    /**
     * 退款单id
     */
    @JSONField(name = "RefundPlatformId")
    String RefundPlatformId;

    /**
     * 接入平台的子平台id
     */
    @JSONField(name = "PlatformSubId")
    String PlatformSubId;

    /**
     * 原单id
     */
    @JSONField(name = "PlatformTId")
    String PlatformTId;

    /**
     * 退款类型
     */
    @JSONField(name = "RefundType")
    Integer RefundType;

    /**
     * 退款原因
     */
    @JSONField(name = "RefundReason")
    String RefundReason;

    /**
     * 退款原平台状态
     */
    @JSONField(name = "RefundPlatformState")
    Integer RefundPlatformState;

    /**
     * 买家id
     */
    @JSONField(name = "BuyerId")
    String BuyerId;

    /**
     * 退款单创建时间
     */
    @JSONField(name = "CreateDate")
    String CreateDate;

    /**
     * 退款单修改状态时间
     */
    @JSONField(name = "ModifyDate")
    String ModifyDate;

    /**
     * 收货状态
     */
    @JSONField(name = "ClothingState")
    Integer ClothingState;

    /**
     * 退款件数
     */
    @JSONField(name = "RefundNums")
    Integer RefundNums;

    /**
     * 退款总额
     */
    @JSONField(name = "RefundSums")
    Double RefundSums;

    /**
     * 退款描述
     */
    @JSONField(name = "RefundDesc")
    String RefundDesc;

    /**
     * 退货运单id
     */
    @JSONField(name = "ReturnShipId")
    String ReturnShipId;

    /**
     * 退货运单号
     */
    @JSONField(name = "ReturnLogisticsCode")
    String ReturnLogisticsCode;

    /**
     * Each getter returns the stored reference with no default substituted. An unset property
     * comes back as null.
     */
    public String getBillDepotId() {
        return this.BillDepotId;
    }

    public String getRefundPlatformId() {
        return this.RefundPlatformId;
    }

    public String getPlatformSubId() {
        return this.PlatformSubId;
    }

    public String getPlatformTId() {
        return this.PlatformTId;
    }

    /**
     * The Integer and Double getters can return null, so unboxing their result into an int or
     * double throws a NullPointerException when the property was never set.
     */
    public Integer getRefundType() {
        return this.RefundType;
    }

    public String getRefundReason() {
        return this.RefundReason;
    }

    public Integer getRefundPlatformState() {
        return this.RefundPlatformState;
    }

    public String getBuyerId() {
        return this.BuyerId;
    }

    /**
     * Both dates are kept as unparsed strings with no format check. Ordering or comparing them as
     * times depends entirely on the text the caller supplied.
     */
    public String getCreateDate() {
        return this.CreateDate;
    }

    public String getModifyDate() {
        return this.ModifyDate;
    }

    public Integer getClothingState() {
        return this.ClothingState;
    }

    public Integer getRefundNums() {
        return this.RefundNums;
    }

    /**
     * The total is a binary floating-point Double, so a sum such as 0.1 + 0.2 is stored as
     * 0.30000000000000004 rather than exactly 0.3.
     */
    public Double getRefundSums() {
        return this.RefundSums;
    }

    public String getRefundDesc() {
        return this.RefundDesc;
    }

    public String getReturnShipId() {
        return this.ReturnShipId;
    }

    public String getReturnLogisticsCode() {
        return this.ReturnLogisticsCode;
    }

    /**
     * Setters store the argument exactly as given, with no validation or trimming. Passing null
     * clears a property back to its initial state.
     */
    public void setBillDepotId(String BillDepotId) {
        this.BillDepotId = BillDepotId;
    }

    public void setRefundPlatformId(String RefundPlatformId) {
        this.RefundPlatformId = RefundPlatformId;
    }

    public void setPlatformSubId(String PlatformSubId) {
        this.PlatformSubId = PlatformSubId;
    }

    public void setPlatformTId(String PlatformTId) {
        this.PlatformTId = PlatformTId;
    }

    public void setRefundType(Integer RefundType) {
        this.RefundType = RefundType;
    }

    public void setRefundReason(String RefundReason) {
        this.RefundReason = RefundReason;
    }

    public void setRefundPlatformState(Integer RefundPlatformState) {
        this.RefundPlatformState = RefundPlatformState;
    }

    public void setBuyerId(String BuyerId) {
        this.BuyerId = BuyerId;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public void setClothingState(Integer ClothingState) {
        this.ClothingState = ClothingState;
    }

    public void setRefundNums(Integer RefundNums) {
        this.RefundNums = RefundNums;
    }

    public void setRefundSums(Double RefundSums) {
        this.RefundSums = RefundSums;
    }

    public void setRefundDesc(String RefundDesc) {
        this.RefundDesc = RefundDesc;
    }

    public void setReturnShipId(String ReturnShipId) {
        this.ReturnShipId = ReturnShipId;
    }

    public void setReturnLogisticsCode(String ReturnLogisticsCode) {
        this.ReturnLogisticsCode = ReturnLogisticsCode;
    }

    /**
     * Two instances are equal only when both accept each other as comparable and all sixteen
     * properties match pairwise. Properties are checked in declaration order and the method
     * returns at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RiBoRefundParam)) {
            return false;
        }
        RiBoRefundParam other = (RiBoRefundParam) o;
        // Asking the other object's canEqual, not just this one's, keeps equals symmetric. A
        // subclass that overrides canEqual to require its own type refuses equality with a plain
        // instance in both directions.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$BillDepotId = getBillDepotId();
        Object other$BillDepotId = other.getBillDepotId();
        // The same null-safe test repeats for every property: two nulls count as equal, a null
        // against a value does not, and otherwise the value's own equals decides.
        if (this$BillDepotId == null ? other$BillDepotId != null : !this$BillDepotId.equals(other$BillDepotId)) {
            return false;
        }
        Object this$RefundPlatformId = getRefundPlatformId();
        Object other$RefundPlatformId = other.getRefundPlatformId();
        if (this$RefundPlatformId == null ? other$RefundPlatformId != null : !this$RefundPlatformId.equals(other$RefundPlatformId)) {
            return false;
        }
        Object this$PlatformSubId = getPlatformSubId();
        Object other$PlatformSubId = other.getPlatformSubId();
        if (this$PlatformSubId == null ? other$PlatformSubId != null : !this$PlatformSubId.equals(other$PlatformSubId)) {
            return false;
        }
        Object this$PlatformTId = getPlatformTId();
        Object other$PlatformTId = other.getPlatformTId();
        if (this$PlatformTId == null ? other$PlatformTId != null : !this$PlatformTId.equals(other$PlatformTId)) {
            return false;
        }
        Object this$RefundType = getRefundType();
        Object other$RefundType = other.getRefundType();
        if (this$RefundType == null ? other$RefundType != null : !this$RefundType.equals(other$RefundType)) {
            return false;
        }
        Object this$RefundReason = getRefundReason();
        Object other$RefundReason = other.getRefundReason();
        if (this$RefundReason == null ? other$RefundReason != null : !this$RefundReason.equals(other$RefundReason)) {
            return false;
        }
        Object this$RefundPlatformState = getRefundPlatformState();
        Object other$RefundPlatformState = other.getRefundPlatformState();
        if (this$RefundPlatformState == null ? other$RefundPlatformState != null : !this$RefundPlatformState.equals(other$RefundPlatformState)) {
            return false;
        }
        Object this$BuyerId = getBuyerId();
        Object other$BuyerId = other.getBuyerId();
        if (this$BuyerId == null ? other$BuyerId != null : !this$BuyerId.equals(other$BuyerId)) {
            return false;
        }
        // Dates are compared as text, so the same moment written in two different formats makes
        // the records unequal.
        Object this$CreateDate = getCreateDate();
        Object other$CreateDate = other.getCreateDate();
        if (this$CreateDate == null ? other$CreateDate != null : !this$CreateDate.equals(other$CreateDate)) {
            return false;
        }
        Object this$ModifyDate = getModifyDate();
        Object other$ModifyDate = other.getModifyDate();
        if (this$ModifyDate == null ? other$ModifyDate != null : !this$ModifyDate.equals(other$ModifyDate)) {
            return false;
        }
        Object this$ClothingState = getClothingState();
        Object other$ClothingState = other.getClothingState();
        if (this$ClothingState == null ? other$ClothingState != null : !this$ClothingState.equals(other$ClothingState)) {
            return false;
        }
        Object this$RefundNums = getRefundNums();
        Object other$RefundNums = other.getRefundNums();
        if (this$RefundNums == null ? other$RefundNums != null : !this$RefundNums.equals(other$RefundNums)) {
            return false;
        }
        // Double.equals compares bit patterns. Two NaN totals therefore count as equal, while 0.0
        // and -0.0 do not, unlike the == operator.
        Object this$RefundSums = getRefundSums();
        Object other$RefundSums = other.getRefundSums();
        if (this$RefundSums == null ? other$RefundSums != null : !this$RefundSums.equals(other$RefundSums)) {
            return false;
        }
        Object this$RefundDesc = getRefundDesc();
        Object other$RefundDesc = other.getRefundDesc();
        if (this$RefundDesc == null ? other$RefundDesc != null : !this$RefundDesc.equals(other$RefundDesc)) {
            return false;
        }
        Object this$ReturnShipId = getReturnShipId();
        Object other$ReturnShipId = other.getReturnShipId();
        if (this$ReturnShipId == null ? other$ReturnShipId != null : !this$ReturnShipId.equals(other$ReturnShipId)) {
            return false;
        }
        Object this$ReturnLogisticsCode = getReturnLogisticsCode();
        Object other$ReturnLogisticsCode = other.getReturnLogisticsCode();
        // Reaching this line means the first fifteen properties matched, so the last comparison
        // alone decides the result.
        return !(this$ReturnLogisticsCode == null ? other$ReturnLogisticsCode != null : !this$ReturnLogisticsCode.equals(other$ReturnLogisticsCode));
    }

    /**
     * Accepts any RiBoRefundParam, including subclasses. It is meant to be overridden together
     * with equals by a subclass that adds state.
     */
    protected boolean canEqual(Object other) {
        return other instanceof RiBoRefundParam;
    }

    @Override
    public int hashCode() {
        // The hash folds the properties in the same order equals checks them. Every property that
        // equals compares also feeds the hash, which keeps equal objects hashing alike.
        int PRIME = 59;
        int result = 1;
        Object $BillDepotId = getBillDepotId();
        // Each step multiplies the running result by 59 and adds the property's hash, or 43 for
        // null. With only nulls, the first step gives 1*59+43=102 and the second gives
        // 102*59+43=6061.
        result = result * 59 + ($BillDepotId == null ? 43 : $BillDepotId.hashCode());
        Object $RefundPlatformId = getRefundPlatformId();
        result = result * 59 + ($RefundPlatformId == null ? 43 : $RefundPlatformId.hashCode());
        Object $PlatformSubId = getPlatformSubId();
        result = result * 59 + ($PlatformSubId == null ? 43 : $PlatformSubId.hashCode());
        Object $PlatformTId = getPlatformTId();
        result = result * 59 + ($PlatformTId == null ? 43 : $PlatformTId.hashCode());
        Object $RefundType = getRefundType();
        result = result * 59 + ($RefundType == null ? 43 : $RefundType.hashCode());
        Object $RefundReason = getRefundReason();
        result = result * 59 + ($RefundReason == null ? 43 : $RefundReason.hashCode());
        Object $RefundPlatformState = getRefundPlatformState();
        result = result * 59 + ($RefundPlatformState == null ? 43 : $RefundPlatformState.hashCode());
        Object $BuyerId = getBuyerId();
        result = result * 59 + ($BuyerId == null ? 43 : $BuyerId.hashCode());
        Object $CreateDate = getCreateDate();
        result = result * 59 + ($CreateDate == null ? 43 : $CreateDate.hashCode());
        Object $ModifyDate = getModifyDate();
        result = result * 59 + ($ModifyDate == null ? 43 : $ModifyDate.hashCode());
        Object $ClothingState = getClothingState();
        result = result * 59 + ($ClothingState == null ? 43 : $ClothingState.hashCode());
        Object $RefundNums = getRefundNums();
        result = result * 59 + ($RefundNums == null ? 43 : $RefundNums.hashCode());
        Object $RefundSums = getRefundSums();
        // Double.hashCode is derived from the same bits that Double.equals compares. That keeps
        // NaN and -0.0 hashing consistently with how equals treats them.
        result = result * 59 + ($RefundSums == null ? 43 : $RefundSums.hashCode());
        Object $RefundDesc = getRefundDesc();
        result = result * 59 + ($RefundDesc == null ? 43 : $RefundDesc.hashCode());
        Object $ReturnShipId = getReturnShipId();
        result = result * 59 + ($ReturnShipId == null ? 43 : $ReturnShipId.hashCode());
        Object $ReturnLogisticsCode = getReturnLogisticsCode();
        result = result * 59 + ($ReturnLogisticsCode == null ? 43 : $ReturnLogisticsCode.hashCode());
        // The repeated multiplication overflows int and wraps silently. That is harmless because
        // only agreement between equal objects matters, not the magnitude of the result.
        return result;
    }

    @Override
    public String toString() {
        // Concatenates every property in declaration order, and null values appear as the text
        // null. The output includes BuyerId and the refund reason, so it carries whatever those
        // values hold wherever it is logged.
        return "RiBoRefundParam(BillDepotId=" + getBillDepotId() + ", RefundPlatformId=" + getRefundPlatformId() + ", PlatformSubId=" + getPlatformSubId() + ", PlatformTId=" + getPlatformTId() + ", RefundType=" + getRefundType() + ", RefundReason=" + getRefundReason() + ", RefundPlatformState=" + getRefundPlatformState() + ", BuyerId=" + getBuyerId() + ", CreateDate=" + getCreateDate() + ", ModifyDate=" + getModifyDate() + ", ClothingState=" + getClothingState() + ", RefundNums=" + getRefundNums() + ", RefundSums=" + getRefundSums() + ", RefundDesc=" + getRefundDesc() + ", ReturnShipId=" + getReturnShipId() + ", ReturnLogisticsCode=" + getReturnLogisticsCode() + ")";
    }
}
