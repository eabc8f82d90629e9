/*
 * Declares the member, order and voucher calls: member add, lookup and change; order detail add,
 * modify, cancel and refund; voucher lookup, verify-card recording and member points lookup. Each
 * takes a DataRequest and answers a DataResponse.
 */
package kr.soltadex.wingmix.service;

import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;

public interface PvhBaseApiService {
    DataResponse addVipInfo(DataRequest dataRequest);

    DataResponse selVipInfo(DataRequest dataRequest);

    DataResponse modVipInfo(DataRequest dataRequest);

    DataResponse orderDetailAdd(DataRequest dataRequest);

    DataResponse orderDetailModify(DataRequest dataRequest);

    DataResponse orderDetailCancle(DataRequest dataRequest);

    DataResponse orderDetailRefund(DataRequest dataRequest);

    DataResponse selVouchersInfo(DataRequest dataRequest);

    DataResponse addVerifyCard(DataRequest dataRequest);

    DataResponse selVipIntegral(DataRequest dataRequest);
}
