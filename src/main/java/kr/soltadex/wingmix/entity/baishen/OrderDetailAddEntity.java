/*
 * Request body pairing a total count with the order list. total is set separately and is not
 * computed from data's size.
 */
package kr.soltadex.wingmix.entity.baishen;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 订单新增的请求体：订单总数和订单数据。
 */
@Builder(toBuilder = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrderDetailAddEntity {
    private int total; //订单总数
    private List<OrderDataEntity> data; //订单数据
}
