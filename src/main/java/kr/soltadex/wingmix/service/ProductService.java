/*
 * Declares a product query, a stock query and two single-product saves, each taking a DataRequest
 * and answering a DataResponse.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface ProductService {
    DataResponse query(DataRequest dataRequest);

    DataResponse queryStock(DataRequest dataRequest);

    DataResponse singleSaveByZp(DataRequest dataRequest);

    DataResponse singleSave(DataRequest dataRequest);
}
