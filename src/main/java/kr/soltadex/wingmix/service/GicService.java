/*
 * Declares six operations, each mapping a DataRequest to a DataResponse: VIP add, query and
 * modify, and a pre-deduction with its confirm and cancel steps.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface GicService {
    DataResponse addVip(DataRequest dataRequest);

    DataResponse queryVip(DataRequest dataRequest);

    DataResponse modifyVip(DataRequest dataRequest);

    DataResponse cancelPreDeduction(DataRequest dataRequest);

    DataResponse confirmPreDeduction(DataRequest dataRequest);

    DataResponse memberIntegralPreDeduction(DataRequest dataRequest);
}
