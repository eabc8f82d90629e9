/*
 * Declares six order operations, each taking a DataRequest and answering a DataResponse: add,
 * express, refund, status lookup, goods exchange and money refund.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface OrderService {
    DataResponse add(DataRequest dataRequest);

    DataResponse express(DataRequest dataRequest);

    DataResponse refund(DataRequest dataRequest);

    DataResponse getStatus(DataRequest dataRequest);

    DataResponse exchangeGoods(DataRequest dataRequest);

    DataResponse refundMoney(DataRequest dataRequest);
}
