/*
 * Declares one store query that maps a DataRequest to a DataResponse.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface StoreService {
    DataResponse query(DataRequest dataRequest);
}
