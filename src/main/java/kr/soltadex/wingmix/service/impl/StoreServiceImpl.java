/*
 * Copies store records from the remote C_STORE table, fetched through Rest.query and filtered by
 * modification date, into the Mongo Store collection. The request JSON is built first. The reply
 * is parsed as a JSON array and only its first element is used. Each returned row becomes a Store,
 * geocoded when province, city and district are all present, and is then either merged into the
 * document with the same store_code or saved as a new one. The remote reply is returned in the
 * DataResponse: FAILED with code "-1" when it reports code -1, SUCCESS otherwise.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kr.soltadex.business.entity.Store;
import kr.soltadex.common.util.TecentMapUtils;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.common.burgeon.Rest;
import kr.soltadex.wingmix.service.StoreService;
import kr.soltadex.wingmix.utils.StringUtils;
import kr.soltadex.wingmix.utils.TimeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class StoreServiceImpl implements StoreService {
    private static final Logger log = LogManager.getLogger(StoreServiceImpl.class);

    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * Written only onto each Store built here; the store_code lookup below does not use it.
     */
    @Value("${corp_code}")
    String corpCode;

    @Autowired
    Rest rest;

    /**
     * 将cloudwing系统中的门店信息同步到mongo
     */
    @Override
    public DataResponse query(DataRequest request) {
        // Optional lower bound taken from the request data; when it is null the fixed bound in the
        // else branch applies.
        String time = request.getData().getString("time");
        JSONObject object = new JSONObject();
        object.put("count", true);
        // One window is requested, starting at 0 with range 10000; nothing here asks for further
        // windows.
        object.put("range", 10000);
        object.put("start", 0);
        object.put("table", "C_STORE");
        // This order fixes the row indices read below: 0 code, 1 name, 2 province, 3 city, 4
        // district, 5 address, 6 phone, 7 the active flag.
        object.put("columns", new String[]{"CODE", "NAME", "C_PROVINCE_ID;NAME",  "C_CITY_ID;NAME", "C_DISTRICT_ID;NAME", "ADDRESS", "PHONE", "ISACTIVE", "MODIFIEDDATE"});
        JSONObject param = new JSONObject();
        param.put("column", "MODIFIEDDATE");
        if (null != time) {
            // The condition is ">=" joined to the raw string, so time "20190801 00:00:00" gives
            // ">=20190801 00:00:00".
            param.put("condition", ">=" + time);
        } else {
            param.put("condition",">=20190710  00:00:00");
        }
        object.put("params",param);
        String info = rest.query(null, object);
        log.info("---Store>>>---" + info);
        JSONArray jsonArray = JSONArray.parseArray(info);
        // Only the first array element is checked, and its code alone chooses between failure and
        // processing.
        int code = (int) jsonArray.getJSONObject(0).get("code");
        if (-1 == code) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            return new DataResponse().setStatus(Status.FAILED).setCode("-1").setData(jsonObject);
        } else {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // A missing or null rows array skips the loop but still returns success.
            if (jsonObject.containsKey("rows") && (null != jsonObject.getJSONArray("rows"))) {
                JSONArray rows = jsonObject.getJSONArray("rows");
                for (int i = 0; i < rows.size(); i++) {
                    JSONArray row = rows.getJSONArray(i);
                    String date = TimeUtils.getTime(System.currentTimeMillis());
                    Store store = new Store();
                    store.setCorp_code(corpCode);
                    store.setStore_code(row.getString(0));
                    store.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));
                    // 实体门店对应mongoId应是001
                    store.setCreator_id("001");
                    store.setModified_date(date);
                    // 实体门店对应mongoId应是001
                    store.setModifier_id("001");
                    store.setStatus("A");
                    store.setProvince_code("");
                    store.setStore_name(row.getString(1));
                    // 1表示实体门店
                    store.setStore_type("1");
                    // Any value other than exactly "是", including null, is stored as "N".
                    String isActive = row.getString(7);
                    // 云翼系统中ISACTIVE是否——Y是
                    if ("是".equals(isActive)) {
                        store.setIs_active("Y");
                    } else {
                        store.setIs_active("N");
                    }
                    store.setCity_code("");
                    // These four fields and latLng are set only when all three region names are
                    // non-null. A row missing its district therefore leaves them unset, and the
                    // update below keeps the stored values.
                    if (StringUtils.isNotNull(row.getString(2)) && StringUtils.isNotNull(row.getString(3)) && StringUtils.isNotNull(row.getString(4))) {
                        store.setCity(row.getString(3));
                        store.setAddress(row.getString(5));
                        store.setDistrict(row.getString(4));
                        store.setProvince(row.getString(2));
                        // The geocoding input is the four parts joined with no separator. The
                        // result is stored as returned.
                        String address = store.getProvince() + store.getCity() + store.getDistrict() + store.getAddress();
                        TecentMapUtils tecentMapUtils = new TecentMapUtils();
                        String latLng = tecentMapUtils.getAddress(address);
                        store.setLatLng(latLng);
                    }
                    if (StringUtils.isNotNull(row.getString(6))) {
                        store.setTelephone(row.getString(6));
                    }
                    String storeCode = row.getString(0);
                    Query query = new Query();
                    query.addCriteria(Criteria.where("store_code").is(storeCode));
                    // 查询单条店铺数据
                    long count = mongoTemplate.count(query, Store.class);
                    if (count > 0) {
                        // 如果有相同门店进行更新
                        Update update = new Update();
                        if (StringUtils.isNotNull(store.getCity())) {
                            update.set("city", store.getCity());
                        }
                        if (StringUtils.isNotNull(store.getAddress())) {
                            update.set("address", store.getAddress());
                        }
                        update.set("is_active", store.getIs_active());
                        update.set("store_name", store.getStore_name());
                        if (StringUtils.isNotNull(store.getDistrict())) {
                            update.set("district", store.getDistrict());
                        }
                        if (StringUtils.isNotNull(store.getProvince())) {
                            update.set("province", store.getProvince());
                        }
                        if (StringUtils.isNotNull(store.getTelephone())) {
                            update.set("telephone", store.getTelephone());
                        }
                        if (StringUtils.isNotNull(store.getLatLng())) {
                            update.set("latLng", store.getLatLng());
                        }
                        update.set("modified_date", TimeUtils.getTime(System.currentTimeMillis()));
                        // Because count > 0 means a match exists, this call updates that match
                        // rather than inserting one.
                        mongoTemplate.upsert(query, update, Store.class);
                    } else {
                        // 门店更新插入
                        mongoTemplate.save(store);
                    }
                }
            }
        }
        // The first reply element, rows included, is returned whether or not any rows were
        // written.
        return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(jsonArray.getJSONObject(0));
    }

}
