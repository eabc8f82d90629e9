/*
 * Lombok @Data bean for a refund record: top-level amounts and descriptors plus a list of per-item
 * entries, each entry another @Data bean.
 */
package kr.soltadex.wingmix.entity;

import java.util.List;

import lombok.Data;

@Data
public class V_OMSRECEDEORDERPRODUCT {
    String string=" {\"created\":\"2019-06-25 13:33:20\",\"refundType\":1,\"rowstatus\":\"CREATE\",\"goodPrice\":1150.000,\"refundOtherAmount\":0,\"returnDesc\":\"R015B\",\"INVOICE_NAME\":\"RC123321\",\"v_OMSRecedeOrderProduct\":[{\"normsDetailNames\":\"\",\"adjustAmount\":0,\"refundNum\":1,\"num\":1,\"title\":\"\",\"rowstatus\":\"CREATE\",\"sku\":\"0113KP01-62-4\",\"Refund_fee\":\"199\"}],\"shopId\":\"88005987\",\"sourceCode\":\"462893666560716925\",\"refund_id\":\"219062513332035201\"}";
    String created;
    Integer refundType;
    Double goodPrice;
    Double refundOtherAmount;
    String returnDesc;
    String INVOICE_NAME;
    List<v_OMSRecedeOrderProduct> v_omsRecedeOrderProduct;

    @Data
    private class v_OMSRecedeOrderProduct{
        String normsDetailNames;
        Double adjustAmount;
        Integer refundNum;
        Integer num;
        String title;
        String rowstatus;
        String sku;
        Double  Refund_fee;

    }
}
