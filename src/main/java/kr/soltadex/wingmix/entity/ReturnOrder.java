/*
 * Holds one return order as a mutable bean with string-typed fields and two lists of line items,
 * each item an inner ReturnOrderProduct. Callers fill it through setters and read it through
 * getters, and toString turns the whole object into JSON with fastjson, which reads those getters.
 * equals and hashCode in both the outer and inner class cover every declared field. Two orders are
 * therefore equal only when all header fields and both item lists match, with the inner equality
 * deciding how list items compare.
 */
package kr.soltadex.wingmix.entity;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * ERP退货单实体类
 **/
public class ReturnOrder {
    /**
     * All fields are package-private Strings, amounts included, so prices and counts are kept as
     * text exactly as set. Code that adds or compares them numerically has to parse them first,
     * and a field never set stays null.
     */
    String ROWSTATUS;
    String RefundType;
    // 创建时间
    String Created;
    // 退款金额(P)，退货商品金额 - 调整金额 (可以为负数)
    String GoodPrice;
    // 退运费(P)
    String RefundShipAmount;
    // 其他费用 (可以为负数)
    String RefundOtherAmount;
    // 原交易订单号
    String RefundSourceId;
    // 店铺名称
    String ShopId;
    // 退货订单商品列表
    List<ReturnOrder.ReturnOrderProduct> ReturnOrderProductList;
    // 退货订单商品列表
    List<ReturnOrder.ReturnOrderProduct> V_OMSRecedeOrderProduct;

    @Override
    public String toString() {
        // fastjson builds the JSON from the public getters, so a field without a getter would be
        // left out; by fastjson's default, fields that are null are omitted from the output.
        return JSON.toJSONString(this);
    }

    public String getROWSTATUS() {
        return ROWSTATUS;
    }

    public String getRefundType() {
        return RefundType;
    }

    public String getCreated() {
        return Created;
    }

    public String getGoodPrice() {
        return GoodPrice;
    }

    public String getRefundShipAmount() {
        return RefundShipAmount;
    }

    public String getRefundOtherAmount() {
        return RefundOtherAmount;
    }

    public String getRefundSourceId() {
        return RefundSourceId;
    }

    public String getShopId() {
        return ShopId;
    }

    /**
     * Returns the stored list reference, not a copy, so a caller that adds or removes items
     * changes this order and also its equals and hashCode results.
     */
    public List<ReturnOrder.ReturnOrderProduct> getReturnOrderProductList() {
        return ReturnOrderProductList;
    }

    /**
     * Same element type as the other list but a separate field; neither getter falls back to the
     * other, so an order filled through only one list returns null from the other.
     */
    public List<ReturnOrder.ReturnOrderProduct> getV_OMSRecedeOrderProduct() {
        return V_OMSRecedeOrderProduct;
    }

    public void setROWSTATUS(String ROWSTATUS) {
        this.ROWSTATUS = ROWSTATUS;
    }

    public void setRefundType(String RefundType) {
        this.RefundType = RefundType;
    }

    public void setCreated(String Created) {
        this.Created = Created;
    }

    public void setGoodPrice(String GoodPrice) {
        this.GoodPrice = GoodPrice;
    }

    public void setRefundShipAmount(String RefundShipAmount) {
        this.RefundShipAmount = RefundShipAmount;
    }

    public void setRefundOtherAmount(String RefundOtherAmount) {
        this.RefundOtherAmount = RefundOtherAmount;
    }

    public void setRefundSourceId(String RefundSourceId) {
        this.RefundSourceId = RefundSourceId;
    }

    public void setShopId(String ShopId) {
        this.ShopId = ShopId;
    }

    /**
     * Stores the caller's list as is, so later changes the caller makes to that list show up in
     * this order.
     */
    public void setReturnOrderProductList(List<ReturnOrder.ReturnOrderProduct> ReturnOrderProductList) {
        this.ReturnOrderProductList = ReturnOrderProductList;
    }

    public void setV_OMSRecedeOrderProduct(List<ReturnOrder.ReturnOrderProduct> V_OMSRecedeOrderProduct) {
        this.V_OMSRecedeOrderProduct = V_OMSRecedeOrderProduct;
    }

    /**
     * Compares fields in declaration order and returns false at the first mismatch. Each pair is
     * null-safe: two null fields count as equal, and null against a non-null value counts as
     * unequal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ReturnOrder)) return false;
        final ReturnOrder other = (ReturnOrder) o;
        // Asking the other object whether it accepts this one keeps equality symmetric. A subclass
        // that overrides canEqual to demand its own type is then unequal to a plain ReturnOrder,
        // whichever side equals is called on.
        if (!other.canEqual(this)) return false;
        final Object this$ROWSTATUS = this.getROWSTATUS();
        final Object other$ROWSTATUS = other.getROWSTATUS();
        if (this$ROWSTATUS == null ? other$ROWSTATUS != null : !this$ROWSTATUS.equals(other$ROWSTATUS)) return false;
        final Object this$RefundType = this.getRefundType();
        final Object other$RefundType = other.getRefundType();
        if (this$RefundType == null ? other$RefundType != null : !this$RefundType.equals(other$RefundType))
            return false;
        final Object this$Created = this.getCreated();
        final Object other$Created = other.getCreated();
        if (this$Created == null ? other$Created != null : !this$Created.equals(other$Created)) return false;
        final Object this$GoodPrice = this.getGoodPrice();
        final Object other$GoodPrice = other.getGoodPrice();
        // Amounts compare as text, so GoodPrice values "10.0" and "10.00" make two orders unequal
        // even though the numbers match.
        if (this$GoodPrice == null ? other$GoodPrice != null : !this$GoodPrice.equals(other$GoodPrice)) return false;
        final Object this$RefundShipAmount = this.getRefundShipAmount();
        final Object other$RefundShipAmount = other.getRefundShipAmount();
        if (this$RefundShipAmount == null ? other$RefundShipAmount != null : !this$RefundShipAmount.equals(other$RefundShipAmount))
            return false;
        final Object this$RefundOtherAmount = this.getRefundOtherAmount();
        final Object other$RefundOtherAmount = other.getRefundOtherAmount();
        if (this$RefundOtherAmount == null ? other$RefundOtherAmount != null : !this$RefundOtherAmount.equals(other$RefundOtherAmount))
            return false;
        final Object this$RefundSourceId = this.getRefundSourceId();
        final Object other$RefundSourceId = other.getRefundSourceId();
        if (this$RefundSourceId == null ? other$RefundSourceId != null : !this$RefundSourceId.equals(other$RefundSourceId))
            return false;
        final Object this$ShopId = this.getShopId();
        final Object other$ShopId = other.getShopId();
        if (this$ShopId == null ? other$ShopId != null : !this$ShopId.equals(other$ShopId)) return false;
        final Object this$ReturnOrderProductList = this.getReturnOrderProductList();
        final Object other$ReturnOrderProductList = other.getReturnOrderProductList();
        // List.equals compares sizes and then elements pairwise in order, using
        // ReturnOrderProduct.equals, so the same items in a different order make the orders
        // unequal.
        if (this$ReturnOrderProductList == null ? other$ReturnOrderProductList != null : !this$ReturnOrderProductList.equals(other$ReturnOrderProductList))
            return false;
        final Object this$V_OMSRecedeOrderProduct = this.getV_OMSRecedeOrderProduct();
        final Object other$V_OMSRecedeOrderProduct = other.getV_OMSRecedeOrderProduct();
        // The second list is checked separately, so two orders holding identical items in
        // different lists are unequal.
        if (this$V_OMSRecedeOrderProduct == null ? other$V_OMSRecedeOrderProduct != null : !this$V_OMSRecedeOrderProduct.equals(other$V_OMSRecedeOrderProduct))
            return false;
        return true;
    }

    /**
     * A subclass that adds fields to equality can override this to accept only its own type, which
     * the check in equals then applies in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ReturnOrder;
    }

    /**
     * Non-static inner class: each instance is tied to an enclosing ReturnOrder, so code outside
     * an instance method must create one as order.new ReturnOrderProduct(). It is also
     * package-private, so only code in this package can name the type.
     */
    class ReturnOrderProduct {
        /**
         * As in the outer class, every item field, including quantity and prices, is a String kept
         * exactly as set.
         */
        String ROWSTATUS;
        // 数量
        String RefundNum;
        // 售价
        String Price;
        // 调整金额
        String AdjustAmount;
        // 商品名称
        String Title;
        // ERP编码
        String ProductCode;
        // SKUCODE
        String Sku;
        // 辅助计价（量）
        String NormsDetailNames;

        public String getROWSTATUS() {
            return this.ROWSTATUS;
        }

        public String getRefundNum() {
            return this.RefundNum;
        }

        public String getPrice() {
            return this.Price;
        }

        public String getAdjustAmount() {
            return this.AdjustAmount;
        }

        public String getTitle() {
            return this.Title;
        }

        public String getProductCode() {
            return this.ProductCode;
        }

        public String getSku() {
            return this.Sku;
        }

        public String getNormsDetailNames() {
            return this.NormsDetailNames;
        }

        public void setROWSTATUS(String ROWSTATUS) {
            this.ROWSTATUS = ROWSTATUS;
        }

        public void setRefundNum(String RefundNum) {
            this.RefundNum = RefundNum;
        }

        public void setPrice(String Price) {
            this.Price = Price;
        }

        public void setAdjustAmount(String AdjustAmount) {
            this.AdjustAmount = AdjustAmount;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public void setProductCode(String ProductCode) {
            this.ProductCode = ProductCode;
        }

        public void setSku(String Sku) {
            this.Sku = Sku;
        }

        public void setNormsDetailNames(String NormsDetailNames) {
            this.NormsDetailNames = NormsDetailNames;
        }

        /**
         * Leaves every field null; as an inner-class constructor it still takes the enclosing
         * ReturnOrder implicitly.
         */
        public ReturnOrderProduct() {
        }

        /**
         * Follows the same null-safe, field-by-field pattern as the outer equals over all eight
         * item fields. The enclosing ReturnOrder is not compared, so items belonging to two
         * different orders can be equal.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ReturnOrder.ReturnOrderProduct)) return false;
            final ReturnOrder.ReturnOrderProduct other = (ReturnOrder.ReturnOrderProduct) o;
            if (!other.canEqual(this)) return false;
            final Object this$ROWSTATUS = this.getROWSTATUS();
            final Object other$ROWSTATUS = other.getROWSTATUS();
            if (this$ROWSTATUS == null ? other$ROWSTATUS != null : !this$ROWSTATUS.equals(other$ROWSTATUS))
                return false;
            final Object this$RefundNum = this.getRefundNum();
            final Object other$RefundNum = other.getRefundNum();
            if (this$RefundNum == null ? other$RefundNum != null : !this$RefundNum.equals(other$RefundNum))
                return false;
            final Object this$Price = this.getPrice();
            final Object other$Price = other.getPrice();
            if (this$Price == null ? other$Price != null : !this$Price.equals(other$Price)) return false;
            final Object this$AdjustAmount = this.getAdjustAmount();
            final Object other$AdjustAmount = other.getAdjustAmount();
            if (this$AdjustAmount == null ? other$AdjustAmount != null : !this$AdjustAmount.equals(other$AdjustAmount))
                return false;
            final Object this$Title = this.getTitle();
            final Object other$Title = other.getTitle();
            if (this$Title == null ? other$Title != null : !this$Title.equals(other$Title)) return false;
            final Object this$ProductCode = this.getProductCode();
            final Object other$ProductCode = other.getProductCode();
            if (this$ProductCode == null ? other$ProductCode != null : !this$ProductCode.equals(other$ProductCode))
                return false;
            final Object this$Sku = this.getSku();
            final Object other$Sku = other.getSku();
            if (this$Sku == null ? other$Sku != null : !this$Sku.equals(other$Sku)) return false;
            final Object this$NormsDetailNames = this.getNormsDetailNames();
            final Object other$NormsDetailNames = other.getNormsDetailNames();
            if (this$NormsDetailNames == null ? other$NormsDetailNames != null : !this$NormsDetailNames.equals(other$NormsDetailNames))
                return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof ReturnOrder.ReturnOrderProduct;
        }

        /**
         * Folds the eight fields in the same order as equals, so equal items always hash alike.
         * Each step multiplies the running value by 59 and adds the field's hash, or 43 for null,
         * and int overflow wraps silently. For an item with every field null, the value starts at
         * 1, becomes 1*59+43=102, then 102*59+43=6061, and so on through the eighth field.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $ROWSTATUS = this.getROWSTATUS();
            result = result * PRIME + ($ROWSTATUS == null ? 43 : $ROWSTATUS.hashCode());
            final Object $RefundNum = this.getRefundNum();
            result = result * PRIME + ($RefundNum == null ? 43 : $RefundNum.hashCode());
            final Object $Price = this.getPrice();
            result = result * PRIME + ($Price == null ? 43 : $Price.hashCode());
            final Object $AdjustAmount = this.getAdjustAmount();
            result = result * PRIME + ($AdjustAmount == null ? 43 : $AdjustAmount.hashCode());
            final Object $Title = this.getTitle();
            result = result * PRIME + ($Title == null ? 43 : $Title.hashCode());
            final Object $ProductCode = this.getProductCode();
            result = result * PRIME + ($ProductCode == null ? 43 : $ProductCode.hashCode());
            final Object $Sku = this.getSku();
            result = result * PRIME + ($Sku == null ? 43 : $Sku.hashCode());
            final Object $NormsDetailNames = this.getNormsDetailNames();
            result = result * PRIME + ($NormsDetailNames == null ? 43 : $NormsDetailNames.hashCode());
            return result;
        }

        /**
         * Unlike the outer class, builds fixed text by concatenation rather than JSON, and null
         * fields appear as the word null.
         */
        public String toString() {
            return "ReturnOrder.ReturnOrderProduct(ROWSTATUS=" + this.getROWSTATUS() + ", RefundNum=" + this.getRefundNum() + ", Price=" + this.getPrice() + ", AdjustAmount=" + this.getAdjustAmount() + ", Title=" + this.getTitle() + ", ProductCode=" + this.getProductCode() + ", Sku=" + this.getSku() + ", NormsDetailNames=" + this.getNormsDetailNames() + ")";
        }
    }


    /**
     * Uses the same ten fields as equals, so equal orders give equal hashes. The two lists
     * contribute List.hashCode, which combines each item's hashCode. If an item or list changes
     * after the order is put in a HashSet or used as a HashMap key, its hash changes and the entry
     * can no longer be found.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $ROWSTATUS = this.getROWSTATUS();
        // Null fields add the fixed 43 rather than failing, so an order with every field unset
        // still hashes without error.
        result = result * PRIME + ($ROWSTATUS == null ? 43 : $ROWSTATUS.hashCode());
        final Object $RefundType = this.getRefundType();
        result = result * PRIME + ($RefundType == null ? 43 : $RefundType.hashCode());
        final Object $Created = this.getCreated();
        result = result * PRIME + ($Created == null ? 43 : $Created.hashCode());
        final Object $GoodPrice = this.getGoodPrice();
        result = result * PRIME + ($GoodPrice == null ? 43 : $GoodPrice.hashCode());
        final Object $RefundShipAmount = this.getRefundShipAmount();
        result = result * PRIME + ($RefundShipAmount == null ? 43 : $RefundShipAmount.hashCode());
        final Object $RefundOtherAmount = this.getRefundOtherAmount();
        result = result * PRIME + ($RefundOtherAmount == null ? 43 : $RefundOtherAmount.hashCode());
        final Object $RefundSourceId = this.getRefundSourceId();
        result = result * PRIME + ($RefundSourceId == null ? 43 : $RefundSourceId.hashCode());
        final Object $ShopId = this.getShopId();
        result = result * PRIME + ($ShopId == null ? 43 : $ShopId.hashCode());
        final Object $ReturnOrderProductList = this.getReturnOrderProductList();
        result = result * PRIME + ($ReturnOrderProductList == null ? 43 : $ReturnOrderProductList.hashCode());
        final Object $V_OMSRecedeOrderProduct = this.getV_OMSRecedeOrderProduct();
        result = result * PRIME + ($V_OMSRecedeOrderProduct == null ? 43 : $V_OMSRecedeOrderProduct.hashCode());
        return result;
    }
}
