/*
 * Declares product and category synchronisation and queries, including products by category id,
 * each taking a DataRequest and answering a DataResponse.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface PvhBzService {
    DataResponse syncProduct(DataRequest dataRequest);

    DataResponse syncCategory(DataRequest dataRequest);

    DataResponse queryProductByCategoryId(DataRequest dataRequest);

    DataResponse sysProductByCategoryId(DataRequest dataRequest);

    DataResponse queryCategory(DataRequest dataRequest);
}
