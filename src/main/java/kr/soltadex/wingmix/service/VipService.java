/*
 * Declares the member operations an endpoint can call: add, modify and query a member, list their
 * orders and retail records, adjust points and list point records, and add, list or delete member
 * labels. Each maps a DataRequest to a DataResponse.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface VipService {
    DataResponse add(DataRequest dataRequest);

    DataResponse queryVipOrder(DataRequest dataRequest);

    DataResponse vipPointsAdjust(DataRequest dataRequest);

    DataResponse modify(DataRequest dataRequest);

    DataResponse queryVipRetail(DataRequest dataRequest);

    DataResponse vipQuery(DataRequest dataRequest);

    DataResponse queryVipPointsRecord(DataRequest dataRequest);

    DataResponse vipLabelOperate(DataRequest dataRequest);

    DataResponse vipLabelQuery(DataRequest dataRequest);

    DataResponse vipLabelDel(DataRequest dataRequest);
}
