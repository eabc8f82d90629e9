/*
 * Maps member (VIP) requests arriving as DataRequest JSON onto calls to a remote member service,
 * and turns the replies into DataResponse objects. Most methods follow one pattern: build a
 * parameter object, nest it as dataJson.v1 next to a method name, post it through
 * HttpRequestUtils.x3RiBoNet with a matching path and the tag "X3", and treat the call as
 * successful only when the parsed reply has a status equal to the string "true". queryVipOrder
 * instead reads a retail table through Rest.query and maps its positional rows. MongoDB supplies
 * the local User, Vip, VipLabel and VipGroupLabel records that turn local ids into remote codes.
 * Each method stands alone; they share only the injected beans and configuration strings.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kr.soltadex.business.common.agent.UserAgent;
import kr.soltadex.business.entity.User;
import kr.soltadex.business.entity.Vip;
import kr.soltadex.business.entity.vip.VipGroupLabel;
import kr.soltadex.business.entity.vip.VipLabel;
import kr.soltadex.common.util.JSONArraySortUtil;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.common.burgeon.Rest;
import kr.soltadex.wingmix.network.HttpRequestUtils;
import kr.soltadex.wingmix.service.VipService;
import kr.soltadex.wingmix.utils.StringUtils;
import kr.soltadex.wingmix.utils.TimeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

/**
 * Spring singleton. Request fields are read with fastjson getters, so a missing key gives null, or
 * 0 from getIntValue, rather than an exception.
 */
@Service
public class VipServiceImpl implements VipService {

    private static final Logger log = LogManager.getLogger(VipServiceImpl.class);

    /**
     * Used only by queryVipOrder for its table query.
     */
    @Autowired
    Rest rest;

    /**
     * Looks up local users, members and labels. Every query here uses findOne, so when several
     * documents match, only one is used.
     */
    @Autowired
    MongoTemplate mongoTemplate;

    @Autowired
    UserAgent userAgent;

    /**
     * Posts every request except the one in queryVipOrder. The second argument is the path, the
     * third the tag "X3", and the reply is raw JSON text.
     */
    @Autowired
    HttpRequestUtils httpRequestUtils;

    /**
     * Sent as department_user_id by most calls; vipLabelQuery sends it as depot_code and
     * vipLabelDel as type_code.
     */
    @Value("${department_user_id}")
    String department_user_id;

    /**
     * Used only by vipPointsAdjust.
     */
    @Value("${edit_source}")
    String edit_source;

    /**
     * Added to most request envelopes as userKey, or as UserKey in vipLabelOperate; add and
     * queryVipPointsRecord do not send it.
     */
    @Value("${userKey}")
    String userKey;

    /**
     * Used only by vipLabelDel.
     */
    @Value("${company_code}")
    String company_code;

    /**
     * Registers a new member: request fields are renamed to the remote names, the member is linked
     * to a local User when user_id matches one, and auto_vipcard "1" goes with the request.
     * Success and failure both carry code "0", so callers must check the status.
     */
    @Override
    public DataResponse add(DataRequest request) {
        JSONObject vipInfoMap = request.getData();
        JSONObject object = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject vipParams = new JSONObject();
        vipParams.put("department_user_id", department_user_id);
        vipParams.put("viptype_virtual", "1");
        // Sets vip_extend_id here only when user_id passes isNotNull and a User with that user_id
        // exists; the block further down sets it again together with the code and name.
        if(StringUtils.isNotNull(vipInfoMap.getString("user_id"))){
            String user_id = vipInfoMap.getString("user_id");
            User user = mongoTemplate.findOne(query(where("user_id").is(user_id)), User.class);
            if(null != user) {
                vipParams.put("vip_extend_id", user.getUser_code());
            }
        }
        vipParams.put("vip_name", vipInfoMap.getString("vip_name"));
        vipParams.put("vip_mobile", vipInfoMap.getString("vip_phone"));
        // Only the exact string "M" maps to "1"; "F", lowercase "m" or a missing sex all map to
        // "0".
        vipParams.put("vip_sex", "M".equals(vipInfoMap.getString("vip_sex"))?"1":"0");
        // split the birthday string (or today's date) into year, month and day
        String birthday = vipInfoMap.getString("birthday");
        // Expects a yyyy?MM?dd prefix: "1990-05-17" gives year "1990", month "05" and day "17".
        // Characters after index 10 are ignored, and a shorter or missing birthday falls back to
        // today.
        if (null != birthday && birthday.length() >= 10){
            vipParams.put("vip_birthday_year", birthday.substring(0, 4));
            vipParams.put("vip_birthday_month", birthday.substring(5, 7));
            vipParams.put("vip_birthday_day", birthday.substring(8, 10));
        }else {
            // Formats the current date with TimeUtils.DATE_FORMAT_DATE and cuts it at the same
            // positions, so the member is registered with today as birthday.
            birthday = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE);
            vipParams.put("vip_birthday_year", birthday.substring(0, 4));
            vipParams.put("vip_birthday_month", birthday.substring(5, 7));
            vipParams.put("vip_birthday_day", birthday.substring(8, 10));
        }
        // This check tests only for null, so an empty user_id still triggers a lookup. When a User
        // is found, it fills the extend id and extend code (both the user code) and the extend
        // name (the user name).
        if(null != vipInfoMap.getString("user_id")){
            String user_id = vipInfoMap.getString("user_id");
            User user = mongoTemplate.findOne(query(where("user_id").is(user_id)), User.class);
            if(null != user) {
                vipParams.put("vip_extend_id", user.getUser_code());
                vipParams.put("vip_extend_code", user.getUser_code());
                vipParams.put("vip_extend", user.getUser_name());
            }
        }

        vipParams.put("auto_vipcard", "1");
        // The caller's mini_openid is stored as the member's openid.
        vipParams.put("vip_openid", vipInfoMap.getString("mini_openid"));
        dataJson.put("v1", vipParams);
        object.put("dataJson", dataJson);
        object.put("method", "x3BillsVipService.vip.archives.AddVip");

        // No userKey is put into this envelope; the raw reply is logged before parsing.
        String info = httpRequestUtils.x3RiBoNet(object, "vip/x3BillsVipService.vip.archives.AddVip", "X3");
        log.info(info);
        JSONObject result_data = JSONObject.parseObject(info);
        // A null parse result, a missing status or any status other than "true" counts as failure.
        if (null != result_data && "true".equals(result_data.getString("status"))){
            return new DataResponse()
                    .setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setMsg("新增成功");
        }
        return new DataResponse()
                .setStatus(Status.FAILED)
                .setCode("0")
                .setMsg("新增失败");
    }

    /**
     * Lists a member's retail lines by querying the V_RETAIL_VIP table where the card number
     * column equals the given phone. Chosen columns of each row are copied into named fields under
     * data.list.
     */
    @Override
    public DataResponse queryVipOrder(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        String phone =  data.getString("phone");

        JSONObject object = new JSONObject();
        // One request fetches rows starting at 0, with a range of 10000 and count on; rows beyond
        // the first 10000 are not requested.
        object.put("count", true);
        object.put("range", 10000);
        object.put("start", 0);
        object.put("table", "V_RETAIL_VIP");
        // Rows come back as arrays in this column order, so the indexes read below depend on it.
        // For example, index 10 is QTY, 11 is PRICEACTUAL and 12 is TOT_AMT_ACTUAL; reordering or
        // inserting a column shifts them.
        object.put("columns", new String[]{"DOCNO", "BILLDATE", "C_STORE_ID", "C_STORE_ID;CODE", "C_STORE_ID;NAME", "C_VIP_ID;CARDNO", "TYPE", "M_PRODUCT_ID;NAME", "M_PRODUCTALIAS_ID;NO", "M_PRODUCT_ID;VALUE", "QTY", "PRICEACTUAL", "TOT_AMT_ACTUAL", "STATUSTIME"});

        JSONObject param = new JSONObject();
        param.put("column", "C_VIP_ID;CARDNO");
        param.put("condition", phone);
        object.put("params", param);

        // The reply is a JSON array whose first element carries a numeric code and, on success,
        // the rows.
        String info = rest.query(null, object);
        JSONArray jsonArray = JSONArray.parseArray(info);
        int code =(Integer) jsonArray.getJSONObject(0).get("code");

        // Code -1 returns that first element unchanged as the failure data, so the caller sees the
        // remote error body.
        if (code == -1) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            return new DataResponse()
                    .setStatus(Status.FAILED)
                    .setCode("-1")
                    .setData(jsonObject);
        }

        JSONObject vipOrderInfo = jsonArray.getJSONObject(0);

        JSONArray vipOrderList = new JSONArray();
        // A missing or empty rows array gives success with an empty list rather than a failure.
        if(vipOrderInfo.containsKey("rows") && !vipOrderInfo.getJSONArray("rows").isEmpty()){
            JSONArray array1 = vipOrderInfo.getJSONArray("rows");
            for (int i = 0; i < array1.size(); i++) {
                // Each row is positional; values are read as strings whatever their JSON type.
                JSONArray array = array1.getJSONArray(i);
                String out_order_no = array.getString(0);
                String order_time = array.getString(1);
                String shopCode = array.getString(3);
                String shopName = array.getString(4);
                String orderNum = array.getString(10);
                String product_no = array.getString(7);
                String product_name = array.getString(9);
                String product_price = array.getString(11);
                String totAmt = array.getString(12);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("out_order_no", out_order_no);
                jsonObject.put("shop_name", shopName);
                jsonObject.put("shop_code", shopCode);
                jsonObject.put("qty", orderNum);
                jsonObject.put("product_no", product_no);
                jsonObject.put("product_name", product_name);
                jsonObject.put("product_price", product_price);
                jsonObject.put("tot_amount", totAmt);
                jsonObject.put("order_time", order_time);
                vipOrderList.add(jsonObject);
            }
        }
        JSONObject vipOrderLists = new JSONObject();
        vipOrderLists.put("list", vipOrderList);
        return new DataResponse()
                .setStatus(Status.SUCCESS)
                .setCode("0")
                .setData(vipOrderLists);
    }

    /**
     * Adjusts a member's score by the given points, finding the member by phone with query_type 2.
     * On success the request envelope is echoed as data.
     */
    @Override
    public DataResponse vipPointsAdjust(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        JSONObject object = new JSONObject();

        String phone = data.getString("phone");
        // getIntValue turns a missing points value into 0, so the request is still sent with a
        // zero adjustment.
        Integer points = data.getIntValue("points");
        String description = data.getString("DESCRIPTION");
        data.getString("id");
        JSONObject dataJson = new JSONObject();
        JSONObject vipParams = new JSONObject();
        vipParams.put("department_user_id", department_user_id);
        vipParams.put("edit_source", edit_source);
        vipParams.put("query_value", phone);
        vipParams.put("query_type", 2);
        vipParams.put("adjust_create_name", "店铺营业员A");
        vipParams.put("system_type", 5);
        vipParams.put("adjust_remark", "积分换券");
        vipParams.put("adjustsub_score", points);
        vipParams.put("adjustsub_remark", description);
        // The current time in milliseconds serves as bill_refid, so two adjustments in the same
        // millisecond get the same reference.
        vipParams.put("bill_refid", System.currentTimeMillis());

        dataJson.put("v1", vipParams);
        object.put("dataJson", dataJson);
        object.put("userKey", userKey);
        object.put("method", "x3BillsVipService.scoreadjust.VipIntegralAdjustService");

        String result = httpRequestUtils.x3RiBoNet(object, "vip/x3BillsVipService.scoreadjust.VipIntegralAdjustService", "X3");
        // userKey is removed after the call and before the envelope is returned as response data,
        // so the key is not handed back to the caller.
        object.remove("userKey");
        JSONObject result_data = JSONObject.parseObject(result);
        // The failure response carries no code, while the success response has code "0".
        if (null == result_data || !"true".equals(result_data.getString("status"))) {
            return new DataResponse()
                    .setStatus(Status.FAILED)
                    .setMsg("积分调整失败");
        }
        return new DataResponse()
                .setStatus(Status.SUCCESS)
                .setCode("0")
                .setData(object);
    }

    /**
     * Updates a member found by vip_phone with query_type "2". Each optional field is sent only
     * when StringUtils.isNotNull accepts it, so the request carries just the fields the caller
     * supplied.
     */
    @Override
    public DataResponse modify(DataRequest dataRequest) {
        JSONObject vipInfoMap = dataRequest.getData();
        JSONObject object = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject vipParams = new JSONObject();
        vipParams.put("department_user_id", department_user_id);
        // The same vip_phone value finds the member here and is also sent as vip_mobile below.
        vipParams.put("query_value", vipInfoMap.getString("vip_phone"));
        vipParams.put("query_type", "2");
        if(StringUtils.isNotNull(vipInfoMap.getString("vip_name"))){
            vipParams.put("vip_name", vipInfoMap.getString("vip_name"));
        }
        if(StringUtils.isNotNull(vipInfoMap.getString("vip_phone"))){
            vipParams.put("vip_mobile", vipInfoMap.getString("vip_phone"));
        }
        if(StringUtils.isNotNull(vipInfoMap.getString("vip_sex"))){
            vipParams.put("vip_sex", "M".equals(vipInfoMap.getString("vip_sex"))?"1":"0");
        }

        if (StringUtils.isNotNull(vipInfoMap.getString("birthday"))){
            String birthday = vipInfoMap.getString("birthday");
            // Unlike add, a birthday shorter than 10 characters is dropped instead of defaulting
            // to today; the same 0-4, 5-7 and 8-10 cuts apply.
            if (birthday.length() >= 10){
                vipParams.put("vip_birthday_year", birthday.substring(0, 4));
                vipParams.put("vip_birthday_month", birthday.substring(5, 7));
                vipParams.put("vip_birthday_day", birthday.substring(8, 10));
            }
        }
        // Local names map to remote ones: work_industry to vip_job, educational_background to
        // vip_academic, hobbies to vip_like.
        if(StringUtils.isNotNull(vipInfoMap.getString( "work_industry"))){
            vipParams.put("vip_job", vipInfoMap.getString("work_industry"));
        }
        if(StringUtils.isNotNull(vipInfoMap.getString( "educational_background"))){
            vipParams.put("vip_academic", vipInfoMap.getString("educational_background"));
        }
        if(StringUtils.isNotNull(vipInfoMap.getString( "hobbies"))) {
            vipParams.put("vip_like", vipInfoMap.getString("hobbies"));
        }
        dataJson.put("v1", vipParams);
        object.put("dataJson", dataJson);
        object.put("userKey", userKey);
        object.put("method", "x3BillsVipService.vip.archives.UpdateVipInforByUncertainFields");
        String info = httpRequestUtils.x3RiBoNet(object, "vip/x3BillsVipService.vip.archives.UpdateVipInforByUncertainFields/", "X3");
        JSONObject result_data = JSONObject.parseObject(info);
        // As in add, both outcomes carry code "0" and differ only in status and message.
        if (null != result_data && "true".equals(result_data.getString("status"))){
            return new DataResponse()
                    .setStatus(Status.SUCCESS)
                    .setCode("0")
                    .setMsg("修改成功");
        }
        return new DataResponse()
                .setStatus(Status.FAILED)
                .setCode("0")
                .setMsg("修改失败");
    }

    /**
     * Fetches the member's consumption records by phone and returns them under data.message,
     * newest first by billsubCreateDate.
     */
    @Override
    public DataResponse queryVipRetail(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        String phone = data.getString("phone");

        JSONObject object = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject vipParams = new JSONObject();
        vipParams.put("query_type", 2);
        vipParams.put("query_value", phone);
        vipParams.put("department_user_id", department_user_id);
        dataJson.put("v1", vipParams);
        object.put("dataJson", dataJson);
        // Only page 1, with up to 1000 records, is requested; later pages are never fetched.
        object.put("pageIndex", 1);
        object.put("userKey", userKey);
        object.put("pageSize", 1000);
        object.put("method", "x3BillsVipService.vip.archives.VipComsumInfoService");
        String result = httpRequestUtils.x3RiBoNet(object,"vip/x3BillsVipService.vip.archives.VipComsumInfoService/", "X3");
        JSONObject result_data = JSONObject.parseObject(result);
        if (null != result_data && "true".equals(result_data.getString("status"))) {
            JSONObject dataJsons = result_data.getJSONObject("dataJson");
            JSONObject object1 = new JSONObject();
            JSONArray array = new JSONArray();
            // An empty dataJson gives success with an empty array. A v1 array that is present is
            // sorted only when it is non-empty.
            if(!dataJsons.isEmpty()) {
                array = dataJsons.getJSONArray("v1");
                // 按照字段降序
                if(!array.isEmpty()) {
                    array = JSONArraySortUtil.sortDesc(array, "billsubCreateDate");
                }
            }

            object1.put("message", array);
            return new DataResponse().setStatus(Status.SUCCESS)
                    .setData(object1)
                    .setCode("0");
        }
        return new DataResponse()
                .setStatus(Status.FAILED)
                .setMsg("查询失败");
    }

    /**
     * Looks up one member's profile by phone and returns the reply's dataJson.data object as the
     * response data. A successful call with no or empty data is reported as an unregistered member
     * (会员未注册), and a failed call as 查询失败.
     */
    @Override
    public DataResponse vipQuery(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        String phone = data.getString("phone");

        JSONObject object = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject vipParams = new JSONObject();
        vipParams.put("query_type",2);
        vipParams.put("query_value", phone);
        vipParams.put("department_user_id", department_user_id);

        dataJson.put("v1", vipParams);
        object.put("dataJson", dataJson);
        object.put("userKey", userKey);
        object.put("method", "x3BillsVipService.vip.archives.QueryVipInforByUniversalProperties");
        String result = httpRequestUtils.x3RiBoNet(object,"vip/x3BillsVipService.vip.archives.QueryVipInforByUniversalProperties/", "X3");
        JSONObject result_data = JSONObject.parseObject(result);
        if (null != result_data && "true".equals(result_data.getString("status"))) {
            JSONObject dataJsons = result_data.getJSONObject("dataJson");
            if(dataJsons.containsKey("data") && null != dataJsons.getJSONObject("data") && !dataJsons.getJSONObject("data").isEmpty()){
                JSONObject vipInfo = dataJsons.getJSONObject("data");
                // No code is set on this success response, while the list queries set "0".
                return new DataResponse().setStatus(Status.SUCCESS).setData(vipInfo);
            }else{
                return new DataResponse()
                        .setStatus(Status.FAILED)
                        .setMsg("会员未注册");
            }
        }else{
            return new DataResponse()
                    .setStatus(Status.FAILED)
                    .setMsg("查询失败");
        }
    }

    /**
     * Pages through a member's score records by phone and returns the reply's dataJson.v1 array
     * under data.message.
     */
    @Override
    public DataResponse queryVipPointsRecord(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        String phone = data.getString("phone");
        // page_size stays an Integer and may be null, which then goes into both pageSize fields; a
        // missing page_number becomes 0 through getIntValue.
        Integer page_size = data.getInteger("page_size");
        int page_number = data.getIntValue("page_number");
        JSONObject objectResult = new JSONObject();
        JSONArray array_result = new JSONArray();
        JSONObject object = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject vipParams = new JSONObject();
        // A fixed filterFields list of three key/value entries is parsed from this text on each
        // call.
        String array = "[\n" +
                "                {\n" +
                "                    \"key\": \"vip_id\",\n" +
                "                    \"value\": 0\n" +
                "                },\n" +
                "                {\n" +
                "                    \"key\": \"score_type\",\n" +
                "                    \"value\": \"\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"key\": \"score_date\",\n" +
                "                    \"value\": \"\"\n" +
                "                }\n" +
                "            ]";
        JSONArray array1 = JSONArray.parseArray(array);
        vipParams.put("filterFields", array1);
        vipParams.put("query_type", 2);
        vipParams.put("query_value", phone);
        vipParams.put("department_user_id", department_user_id);
        vipParams.put("pageSize", page_size);
        // The caller's page_number is sent plus one, both inside v1 as pageNumber and in the
        // envelope as pageIndex: page_number 0 becomes 1, and page_number 2 becomes 3.
        vipParams.put("pageNumber", page_number+1);

        dataJson.put("v1", vipParams);
        object.put("dataJson", dataJson);
        object.put("pageIndex", (1+page_number));
        object.put("pageSize", page_size);
        object.put("method", "x3BillsVipService.vip.archives.QueryPageVipScoreRecordByVip");
        String result = httpRequestUtils.x3RiBoNet(object,"vip/x3BillsVipService.vip.archives.QueryPageVipScoreRecordByVip/", "X3");
        JSONObject result_data = JSONObject.parseObject(result);
        if (null != result_data && "true".equals(result_data.getString("status"))) {
            JSONObject dataJsons = result_data.getJSONObject("dataJson");
            // An empty dataJson keeps the preset empty array, so the response is success with no
            // records.
            if(!dataJsons.isEmpty()){
                array_result = dataJsons.getJSONArray("v1");
            }
            objectResult.put("message", array_result);
            return new DataResponse().setStatus(Status.SUCCESS)
                    .setData(objectResult)
                    .setCode("0");
        }else{
            return new DataResponse()
                    .setStatus(Status.FAILED)
                    .setMsg("查询失败");
        }
    }

    /**
     * Assigns labels to a member. The local Vip supplies the card id, each local label id is
     * turned into a remote group code and option code, and the whole set is posted in an Items
     * list to the vip/zhlabel path.
     */
    @Override
    public DataResponse vipLabelOperate(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        String vip_id = data.getString("vip_id");
        String label_id = data.getString("label_id");

        JSONObject object = new JSONObject();
        // The member must exist locally under vip_id; otherwise nothing is sent.
        Vip vip = mongoTemplate.findOne(query(where("vip_id").is(vip_id)), Vip.class);
        if (null == vip) {
            return new DataResponse()
                    .setStatus(Status.FAILED)
                    .setMsg("会员不存在");
        }
        JSONArray item = new JSONArray();
        JSONObject cardItem = new JSONObject();
        // Each item names its key, value, a Dbtype and a Tag. The three fixed items use Dbtype 4,
        // and the options item below uses 0.
        cardItem.put("Dbtype", 4);
        cardItem.put("key", "card_id");
        cardItem.put("value", vip.getCard_id());
        cardItem.put("Tag", "111");
        item.add(cardItem);

        JSONObject dictItem = new JSONObject();
        dictItem.put("Dbtype", 4);
        dictItem.put("key", "dict_group_id");
        dictItem.put("value", "001");
        dictItem.put("Tag", "111");
        item.add(dictItem);

        JSONObject nameItem = new JSONObject();
        nameItem.put("Dbtype", 4);
        nameItem.put("key", "create_name");
        nameItem.put("value", "示例用户");
        nameItem.put("Tag", "建立人");
        item.add(nameItem);

        // label_id is a required comma-separated list of MongoDB ObjectId hex strings; "id1,id2"
        // produces two option entries in that order. A malformed id makes new ObjectId throw. Each
        // id must name an existing VipLabel whose label_group_id names an existing VipGroupLabel.
        String[] strings = label_id.split(",");
        JSONArray value = new JSONArray();
        for(int i = 0; i < strings.length; i++){
            JSONObject jsonObject = new JSONObject();
            String id = strings[i];
            VipLabel vipLabel = mongoTemplate.findOne(query(where("_id").is(new ObjectId(id))), VipLabel.class);
            String label_group_id = vipLabel.getLabel_group_id();
            VipGroupLabel vipGroupLabel = mongoTemplate.findOne(query(where("_id").is(new ObjectId(label_group_id))), VipGroupLabel.class);
            // The group's out_label_group_id becomes type_code and the label's out_label_id
            // becomes options.
            String type_code = vipGroupLabel.getOut_label_group_id();
            String options = vipLabel.getOut_label_id();
            jsonObject.put("type_code", type_code);
            jsonObject.put("options", options);
            jsonObject.put("option_isother", false);
            value.add(jsonObject);
        }

        JSONObject optionsItem = new JSONObject();
        optionsItem.put("Dbtype", 0);
        optionsItem.put("key", "options");
        // The option list is embedded as a JSON string, not as a nested array.
        optionsItem.put("value", value.toJSONString());
        optionsItem.put("Tag", "");
        item.add(optionsItem);

        // This envelope uses capitalised keys such as Items, UserKey and Method, rather than the
        // dataJson/v1 shape of the other calls.
        object.put("Items", item);
        object.put("UserKey", userKey);
        object.put("Caller", "SDK");
        object.put("DllName", "Zhx.F35.API.dll");
        object.put("NameSpace", "Zhx.F35.API");
        object.put("ClasssName", "F35_Input_VipTagAll");
        object.put("Method", "Zhx.F35.API.dll/Zhx.F35.API/F35_Input_VipTagAll");
        object.put("UserName", "示例用户");
        object.put("LanguageId", "zh-cn");

        log.info("--标签-" + item);

        String result = httpRequestUtils.x3RiBoNet(object,"vip/zhlabel", "X3");
        log.info(result);
        JSONObject result_data = JSONObject.parseObject(result);
        // Success needs status "true" and a non-empty dataJson.data array, which is wrapped under
        // data; otherwise the same two failure messages as vipQuery are used.
        if (null != result_data && "true".equals(result_data.getString("status"))) {
            JSONObject dataJsons = result_data.getJSONObject("dataJson");
            if(dataJsons.containsKey("data") && null != dataJsons.getJSONArray("data") && !dataJsons.getJSONArray("data").isEmpty()){
                JSONArray data1 = dataJsons.getJSONArray("data");
                JSONObject vipInfo = new JSONObject();
                vipInfo.put("data", data1);
                return new DataResponse().setStatus(Status.SUCCESS).setData(vipInfo);
            }else{
                return new DataResponse()
                        .setStatus(Status.FAILED)
                        .setMsg("会员未注册");
            }
        }else{
            return new DataResponse()
                    .setStatus(Status.FAILED)
                    .setMsg("查询失败");
        }
    }

    /**
     * Reads a member's labels by phone and keeps only those that map back to local records,
     * returning the matching VipLabel documents under data.
     */
    @Override
    public DataResponse vipLabelQuery(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        String phone = data.getString("phone");

        JSONObject object = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject vipParams = new JSONObject();
        // This call uses queryType, queryValue and depot_code in place of the query_type,
        // query_value and department_user_id keys of the profile calls.
        vipParams.put("queryType","2" );
        vipParams.put("queryValue", phone);
        vipParams.put("depot_code", department_user_id);

        dataJson.put("v1", vipParams);
        object.put("dataJson", dataJson);
        object.put("userKey", userKey);
        object.put("method", "x3BillsVipService.viptags.QueryVipTagService");
        String result = httpRequestUtils.x3RiBoNet(object, "vip/x3BillsVipService.viptags.QueryVipTagService/", "X3");
        JSONObject result_data = JSONObject.parseObject(result);
        if (null != result_data && "true".equals(result_data.getString("status"))) {
            JSONObject dataJsons = result_data.getJSONObject("dataJson");
            if(dataJsons.containsKey("data") && null != dataJsons.getJSONArray("data") && !dataJsons.getJSONArray("data").isEmpty()){
                JSONArray data1 = dataJsons.getJSONArray("data");
                JSONArray vipLabelList = new JSONArray();

                // The reply is a three-level tree: entries with TYPE_CODE and CHILDS, children
                // with TYPE_CODE and OPTIONS, and options with TYPE_CODE and OPTION_CODE. At each
                // level the TYPE_CODE must match a local VipGroupLabel's out_label_group_id, or
                // that branch is skipped.
                for(int i = 0; i < data1.size(); i++){
                    JSONObject object1 = data1.getJSONObject(i);
                    String typeCode = object1.getString("TYPE_CODE");
                    // Each node costs one MongoDB query, so a reply with many options makes many
                    // lookups per request.
                    VipGroupLabel vipGroupLabel = mongoTemplate.findOne(query(where("out_label_group_id").is(typeCode)), VipGroupLabel.class);
                    if(null != vipGroupLabel){
                        JSONArray array = object1.getJSONArray("CHILDS");
                        for(int j = 0; j < array.size(); j++){
                            JSONObject jsonObject = array.getJSONObject(j);
                            String TYPE_CODE = jsonObject.getString("TYPE_CODE");
                            vipGroupLabel = mongoTemplate.findOne(query(where("out_label_group_id").is(TYPE_CODE)), VipGroupLabel.class);
                            if(null != vipGroupLabel) {
                                JSONArray array1 = jsonObject.getJSONArray("OPTIONS");
                                for (int k = 0; k < array1.size(); k++) {
                                    JSONObject jsonObject1 = array1.getJSONObject(k);
                                    String OPTIONS_TYPE_CODE = jsonObject1.getString("TYPE_CODE");
                                    vipGroupLabel = mongoTemplate.findOne(query(where("out_label_group_id").is(OPTIONS_TYPE_CODE)), VipGroupLabel.class);
                                    if(null != vipGroupLabel) {
                                        String OPTION_CODE = jsonObject1.getString("OPTION_CODE");
                                        // The option is matched on out_label_id together with the
                                        // label_group_id of the group found for the option's own
                                        // TYPE_CODE, so equal option codes in different groups
                                        // stay apart.
                                        VipLabel vipLabel = mongoTemplate.findOne(query(where("out_label_id").is(OPTION_CODE).and("label_group_id").is(vipGroupLabel.getLabel_group_id())), VipLabel.class);
                                        if(null != vipLabel){
                                            JSONObject object2;
                                            // The label is copied by parsing its toString output
                                            // as JSON, so VipLabel.toString must produce JSON
                                            // text; label_name is then added from vip_label_name.
                                            object2 = JSONObject.parseObject(vipLabel.toString());
                                            object2.put("label_name", vipLabel.getVip_label_name());
                                            vipLabelList.add(object2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // If nothing matches locally, the response is still success with an empty data
                // array.
                JSONObject vipInfo = new JSONObject();
                vipInfo.put("data", vipLabelList);
                return new DataResponse().setStatus(Status.SUCCESS).setData(vipInfo);
            }else{
                return new DataResponse()
                        .setStatus(Status.FAILED)
                        .setMsg("会员未注册");
            }
        }else{
            return new DataResponse()
                    .setStatus(Status.FAILED)
                    .setMsg("查询失败");
        }
    }

    /**
     * Removes the member's labels on the remote side, addressing the member by the card id of the
     * local Vip found under vip_id.
     */
    @Override
    public DataResponse vipLabelDel(DataRequest dataRequest) {
        JSONObject data = dataRequest.getData();
        String vip_id = data.getString("vip_id");

        JSONObject object = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject vipParams = new JSONObject();
        Vip vip = mongoTemplate.findOne(query(where("vip_id").is(vip_id)), Vip.class);
        if (null == vip) {
            return new DataResponse()
                    .setStatus(Status.FAILED)
                    .setMsg("会员不存在");
        }
        vipParams.put("company_code",company_code);
        // card_id is sent as a one-element array, and type_code carries the department_user_id
        // setting.
        vipParams.put("card_id", new String[]{vip.getCard_id()});
        vipParams.put("type_code", department_user_id);

        dataJson.put("v1", vipParams);
        object.put("dataJson", dataJson);
        object.put("userKey", userKey);
        object.put("method", "x3BillsVipService.viptags.DelVipTagService");
        String result = httpRequestUtils.x3RiBoNet(object, "vip/x3BillsVipService.viptags.DelVipTagService/", "X3");
        JSONObject result_data = JSONObject.parseObject(result);
        // The reply is read as in vipLabelOperate: success only with a non-empty dataJson.data
        // array, and the failure messages are those of the queries.
        if (null != result_data && "true".equals(result_data.getString("status"))) {
            JSONObject dataJsons = result_data.getJSONObject("dataJson");
            if(dataJsons.containsKey("data") && null != dataJsons.getJSONArray("data") && !dataJsons.getJSONArray("data").isEmpty()){
                JSONArray data1 = dataJsons.getJSONArray("data");
                JSONObject vipInfo = new JSONObject();
                vipInfo.put("data", data1);
                return new DataResponse().setStatus(Status.SUCCESS).setData(vipInfo);
            }else{
                return new DataResponse()
                        .setStatus(Status.FAILED)
                        .setMsg("会员未注册");
            }
        }else{
            return new DataResponse()
                    .setStatus(Status.FAILED)
                    .setMsg("查询失败");
        }
    }

}
