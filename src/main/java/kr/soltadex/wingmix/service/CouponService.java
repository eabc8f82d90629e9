/*
 * Declares six coupon operations, each taking the whole DataRequest and returning a DataResponse;
 * the implementing bean decides which data fields it reads.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface CouponService {
    DataResponse add(DataRequest dataRequest);

    DataResponse addConditions(DataRequest dataRequest);

    DataResponse query(DataRequest dataRequest);

    DataResponse queryCount(DataRequest dataRequest);

    DataResponse verify(DataRequest dataRequest);

    DataResponse queryByOrder(DataRequest dataRequest);
}
