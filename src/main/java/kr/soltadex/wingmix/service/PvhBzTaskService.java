/*
 * Declares three entry points: a product synchronisation, a second variant of it, and that variant
 * run per corp.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface PvhBzTaskService {
    DataResponse executionSyncProduct(DataRequest dataRequest);

    DataResponse executionSyncProductV2(DataRequest dataRequest);

    DataResponse executionSyncProductV2ByCorp(DataRequest dataRequest);
}
