/*
 * Declares five order operations, each taking the whole DataRequest and returning a DataResponse;
 * the implementing bean decides which fields it reads.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface BaiShenService {
    DataResponse orderDetailAdd(DataRequest dataRequest);

    DataResponse orderCancelDelivery(DataRequest dataRequest);

    DataResponse orderZwx(DataRequest dataRequest);

    DataResponse orderHandup(DataRequest dataRequest);

    DataResponse orderReturnAdd(DataRequest dataRequest);
}
