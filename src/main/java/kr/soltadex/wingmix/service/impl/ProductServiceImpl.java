/*
 * Syncs product and stock data from a remote table-query service (Rest.query) into MongoDB, and
 * pushes single products with their SKUs to the "product/singlesave" endpoint through
 * HttpRequestUtils. query asks the product alias table for rows changed since a given time that
 * are flagged online, then inserts or updates Product documents keyed by product_no. queryStock
 * fetches stock rows for a comma-separated list of SKU codes and returns them without storing
 * anything. singleSaveByZp first saves a new Sku and ProductStock, then sends the Sku's generated
 * id in the push. singleSave builds the push from an existing Product and its active Skus.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kr.soltadex.business.entity.data.Product;
import kr.soltadex.business.entity.product.ProductStock;
import kr.soltadex.business.entity.product.Sku;
import kr.soltadex.common.util.spring.SpringUtils;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.common.burgeon.Rest;
import kr.soltadex.wingmix.entity.RiBoSingleSaveParam;
import kr.soltadex.wingmix.network.HttpRequestUtils;
import kr.soltadex.wingmix.service.ProductService;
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

/*
* 商品同步类
* */
@Service
public class ProductServiceImpl implements ProductService {
    private static final Logger log = LogManager.getLogger(ProductServiceImpl.class);
    @Autowired
    MongoTemplate mongoTemplate;
    /**
     * Written as corp_code on every Product that query inserts.
     */
    @Value("${corp_code}")
    String corpCode;
    /**
     * Sent as the bill depot id by both push methods.
     */
    @Value("${depot_id}")
    String BillDepotId;
    @Autowired
    Rest rest;
    @Autowired
    HttpRequestUtils httpRequestUtils;

    @Override
    @SuppressWarnings("all")
    public DataResponse query(DataRequest request) {
        JSONObject data = request.getData();
        // Optional lower bound on modification time; when absent the fixed default below is used.
        String time = data.getString("time");
        JSONObject object = new JSONObject();
        object.put("count", true);
        // Only the first page is requested: start 0, at most 10000 rows per call.
        object.put("range", 10000);
        object.put("start", 0);
        object.put("table", "M_V_PRODUCT_ALIAS");
        // The order of these columns fixes the row indexes read later: 0 name, 1 NO, 2 value, 3
        // brand, 4 category, 5 price, 6 active flag, 7 modified date.
        object.put("columns", new String[]{
                "M_PRODUCT_ID;NAME",//商品名称
                "NO",//SKU编号
                "M_PRODUCT_ID;VALUE",//型号编号
                "M_PRODUCT_ID;M_DIM1_ID;ATTRIBNAME",//品牌
                "M_PRODUCT_ID;M_DIM2_ID;ATTRIBNAME",//品类
                "M_PRODUCT_ID;PRICELIST",//价格
                "M_PRODUCT_ID;ISACTIVE",//是否启用
                "M_PRODUCT_ID;MODIFIEDDATE"//修改时间
        });
        JSONObject param = new JSONObject();
        JSONObject expr1 = new JSONObject();
        expr1.put("column", "M_PRODUCT_ID;MODIFIEDDATE");
        // The bound is put into the condition text as is, so callers must pass it in the same
        // layout as the default.
        if (null != time) {
            expr1.put("condition", ">=" + time);
        } else {
            expr1.put("condition", ">=20190710 00:00:00");
        }
        // The two expressions are joined with "and": modified on or after the bound, and IS_ONLINE
        // equal to Y.
        param.put("expr1", expr1);
        expr1 = new JSONObject();
        expr1.put("column", "M_PRODUCT_ID;IS_ONLINE");
        expr1.put("condition", "Y");
        param.put("expr2", expr1);
        param.put("combine", "and");
        object.put("params", param);
        // The reply is JSON array text; its first element carries "code" and, on success, "rows".
        String info = rest.query(null, object);
        log.info("---Product>>>---" + info);
        JSONArray jsonArray = JSONArray.parseArray(info);
        // The cast needs "code" to be present as an integer; a missing code fails on unboxing
        // before any row is handled.
        int code = (int) jsonArray.getJSONObject(0).get("code");
        // A code of -1 hands the remote error object back unchanged as the data.
        if (code == -1) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            return new DataResponse().setStatus(Status.FAILED).setCode("-1").setData(jsonObject);
        } else {
            JSONObject object1 = jsonArray.getJSONObject(0);
            if (object1.containsKey("rows") && null != object1.getJSONArray("rows")) {
                JSONArray array = object1.getJSONArray("rows");
                for (int i = 0; i < array.size(); i++) {
                    JSONArray array1 = array.getJSONArray(i);
                    // Each row gets its own current-time stamp, used for both the created and the
                    // modified dates.
                    String date = TimeUtils.getTime(System.currentTimeMillis());
                    Product product = new Product();
                    product.setCorp_code(corpCode);
                    product.setCreated_date(date);
                    product.setCreator_id("001");
                    product.setModified_date(date);
                    product.setModifier_id("001");
                    // Fields are read by the column indexes above: product_no takes index 0,
                    // sku_no index 1, product_name index 2, brand index 3, category index 4, price
                    // index 5.
                    product.setBrand_name(array1.getString(3));
                    product.setCategory_name(array1.getString(4));
                    product.setSku_no(array1.getString(1));
                    product.setProduct_no(array1.getString(0));
                    product.setProduct_name(array1.getString(2));
                    product.setProduct_price(array1.getDouble(5));
                    String isActive = array1.getString(6);
                    // Only the exact value "是" maps to Y; any other value, including null, maps to
                    // N.
                    if ("是".equals(isActive)) {
                        product.setIs_active("Y");
                    } else {
                        product.setIs_active("N");
                    }
                    //去重，已存在时只更新价格、品类、品牌和sku编号
                    Query query = new Query();
                    // Matching on product_no decides between updating an existing document and
                    // inserting a new one.
                    query.addCriteria(Criteria.where("product_no").is(array1.getString(0)));
                    long count = mongoTemplate.count(query, Product.class);
                    // For an existing product only price, category, brand and sku_no are
                    // overwritten; name, active flag and dates stay as stored.
                    if (count > 0) {
                        Update update = new Update();
                        update.set("product_price", array1.getDouble(5));
                        update.set("category_name", array1.getString(4));
                        update.set("brand_name", array1.getString(3));
                        update.set("sku_no", array1.getString(1));
                        mongoTemplate.upsert(query, update, Product.class);
                    } else {
                        // New products are stored with every field set above, including the fixed
                        // creator and modifier ids.
                        mongoTemplate.save(product);
                    }
                }
            }
            // Success returns the remote's first element, rows included, even when no rows came
            // back.
            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(jsonArray.getJSONObject(0));
        }
    }

    @Override
    @SuppressWarnings("all")
    public DataResponse queryStock(DataRequest request) {
        JSONObject data = request.getData();
        // Expects a comma-separated list of SKU codes; a missing value fails at the first replace.
        String skuIds = data.getString("skuIds");
        //转义单引号，防止拼接条件被篡改
        skuIds = skuIds.replace("'", "''");
        // For example "A,B" becomes "A','B", and the wrapping below gives the condition IN
        // ('A','B').
        skuIds = skuIds.replace(",", "','");
        String condition = "IN ('" + skuIds + "')";
        JSONObject object = new JSONObject();
        object.put("count", true);
        // Same paging as query: the first 10000 rows at most.
        object.put("range", 10000);
        object.put("start", 0);
        object.put("table", "O2O_STORAGE_ALL");
        // Each returned row is [sku code, available quantity] in this order.
        object.put("columns", new String[]{
                "M_PRODUCTALIAS_ID;NO",//规格编码
                "QTY",//可用库存
        });
        JSONObject param = new JSONObject();
        // A single expression, so no "combine" key is needed.
        param.put("column", "M_PRODUCTALIAS_ID;NO");
        param.put("condition", condition);
        object.put("params", param);
        String info = rest.query(null, object);
        JSONArray jsonArray = JSONArray.parseArray(info);
        int code = (int) jsonArray.getJSONObject(0).get("code");
        if (code == -1) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            return new DataResponse().setStatus(Status.FAILED).setCode("-1").setData(jsonObject);
        } else {
            JSONObject object1 = jsonArray.getJSONObject(0);
            JSONObject message = new JSONObject();
            // The rows are passed on as received; when none come back an empty array is sent, so
            // callers always find a "rows" key.
            if (object1.containsKey("rows") && null != object1.getJSONArray("rows")) {
                JSONArray array = object1.getJSONArray("rows");
                message.put("rows", array);
                return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(message);
            }
            message.put("rows", new JSONArray());
            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(message);
        }
    }

    /*
     * 保存单个商品的sku和库存并推送
     * */
    @Override
    @SuppressWarnings("all")
    public DataResponse singleSaveByZp(DataRequest request) {
        // Reads product_id, sku_code, product_name and product_amount from the request data.
        JSONObject product = request.getData();
        String result = null;
        String currentTime = TimeUtils.getTime(System.currentTimeMillis());
        RiBoSingleSaveParam riBoSingleSaveParam = new RiBoSingleSaveParam();
        riBoSingleSaveParam.setPlatformCode("BJ");//平台名称
        riBoSingleSaveParam.setBillDepotId(BillDepotId);//前置仓编码 或 仓库id  零派平台
        riBoSingleSaveParam.setItemId(product.getString("product_id"));//商品id
        // The item number is the part of sku_code before the first "§", while the SKU code below
        // drops every "§". For example "A§01" gives item number "A" and SKU code "A01".
        riBoSingleSaveParam.setItemNo(product.getString("sku_code").split("§")[0]);//商家商品编码
        riBoSingleSaveParam.setItemName(product.getString("product_name"));
        riBoSingleSaveParam.setIsIsvalid(true);//商品是否有效
        riBoSingleSaveParam.setIsDelete(false);//商品是否删除
        // The state is always 1 here, unlike singleSave, which copies on_sale from the stored
        // product.
        riBoSingleSaveParam.setItemState(1);//上下架状态
        riBoSingleSaveParam.setModifyDate(currentTime);//商品主数据修改日期

        List<RiBoSingleSaveParam.skuList> skuLists = new ArrayList<>();
        //保存sku数据 取出id作为biboSkuId
        Sku sku = new Sku();
        sku.setOutter_id(product.getString("sku_code").replace("§", ""));
        sku.setCode(product.getString("sku_code").replace("§", ""));
        sku.setModifier_id("5d5519cd5c82620c10a02c75");
        sku.setCreator_id("5d5519cd5c82620c10a02c75");
        sku.setModified_date(currentTime);
        sku.setCreated_date(currentTime);
        // product_amount is used for the market, sale, cost and current prices alike.
        sku.setMarket_price(product.getDouble("product_amount"));
        sku.setPrice(product.getDouble("product_amount"));
        sku.setIs_active("Y");
        sku.setCorp_code("C10021");
        sku.setProduct_id(product.getString("product_id"));
        sku.setCost_price(product.getDouble("product_amount"));
        // Stock is fixed at 9999 both here and in the ProductStock record.
        sku.setStock(9999);
        sku.setCurrent_price(product.getDouble("product_amount"));
        // Saving assigns the generated _id, which the stock record and the pushed SKU both read,
        // so this save must come before them.
        mongoTemplate.save(sku);

        //保存库存信息
        ProductStock productStock = new ProductStock();
        productStock.setIs_active("Y");
        productStock.setProduct_id(product.getString("product_id"));
        productStock.setSku_id(sku.get_id().toString());
        productStock.setCorp_code("C10021");
        productStock.setStock_num(9999);
        productStock.setType("manualSet");
        productStock.setCreated_date(currentTime);
        productStock.setModified_date(currentTime);
        productStock.setModifier_id("5d5519cd5c82620c10a02c75");
        productStock.setCreator_id("5d5519cd5c82620c10a02c75");
        // The Sku and stock documents stay in MongoDB even when the push below fails or throws.
        mongoTemplate.save(productStock);

        RiBoSingleSaveParam.skuList skuList1 = new RiBoSingleSaveParam.skuList();
        skuList1.setSkuId(sku.get_id().toString());
        skuList1.setSkuCode(sku.getOutter_id());
        skuList1.setSkuIsvalid(true);//sku是否有效
        skuList1.setMallNums(null);//最大购买数量
        skuList1.setMallPrice(sku.getPrice());
        skuList1.setSingleProductId("");//组合商品的sid
        skuLists.add(skuList1);

        riBoSingleSaveParam.setSkuList(skuLists);
        try {
            // The bean is serialized and parsed again so that the HTTP helper receives a
            // JSONObject.
            result = httpRequestUtils.ecRiBoNet(JSONObject.parseObject(JSON.toJSONString(riBoSingleSaveParam)), "product/singlesave");
            log.info(result);
            if (null != result) {
                JSONObject param = JSONObject.parseObject(result);
                // sku_id is added to the reply only when "status" is present and true.
                if(param.containsKey("status")){
                    if(param.getBoolean("status"))
                    param.put("sku_id", sku.get_id().toString());
                }
                // Any non-null reply is wrapped as SUCCESS; callers must read "status" inside the
                // data to learn what the remote decided.
                return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the reply is null or any step of the push throws.
        return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("商品同步失败");
    }


    /*
     * 单个商品推送
     * */
    @Override
    @SuppressWarnings("all")
    public DataResponse singleSave(DataRequest request) {
        JSONObject productInfo = request.getData();
        // The product is looked up by product_id; when none is found, a failure is returned before
        // anything is sent.
        Product product = mongoTemplate.findOne(Query.query(Criteria.where("product_id")
                .is(productInfo.getString("product_id"))), Product.class);
        if (null == product) {
            return new DataResponse().setCode("-1").setStatus(Status.FAILED).setMsg("商品不存在");
        }
        RiBoSingleSaveParam riBoSingleSaveParam = new RiBoSingleSaveParam();
        riBoSingleSaveParam.setPlatformCode("BJ");//平台名称
        riBoSingleSaveParam.setBillDepotId(BillDepotId);//前置仓编码 或 仓库id  零派平台
        riBoSingleSaveParam.setItemId(product.getProduct_id());//商品id
        // The item number comes from out_product_id, not from product_no.
        riBoSingleSaveParam.setItemNo(product.getOut_product_id());//商家商品编码
        riBoSingleSaveParam.setItemName(product.getProduct_name());
        riBoSingleSaveParam.setIsIsvalid(true);//商品是否有效
        riBoSingleSaveParam.setIsDelete(false);//商品是否删除
        riBoSingleSaveParam.setItemState(product.getOn_sale());//上下架状态
        riBoSingleSaveParam.setModifyDate(product.getModified_date());//商品主数据修改日期

        List<RiBoSingleSaveParam.skuList> skuLists = new ArrayList<>();
        //查询商品下有效的sku
        List<Sku> productSkuList = mongoTemplate.find(Query.query(Criteria.where("product_id")
                .is(product.getProduct_id()).and("is_active").is("Y")), Sku.class);
        for (int i = 0; i < productSkuList.size(); i++) {
            Sku sku = productSkuList.get(i);
            RiBoSingleSaveParam.skuList skuList1 = new RiBoSingleSaveParam.skuList();
            skuList1.setSkuId(sku.get_id().toString());
            skuList1.setSkuCode(sku.getOutter_id());
            skuList1.setSkuIsvalid(true);//sku是否有效
            skuList1.setMallNums(null);//最大购买数量
            skuList1.setMallPrice(sku.getPrice());
            skuList1.setSingleProductId("");//组合商品的sid
            skuLists.add(skuList1);
        }
        riBoSingleSaveParam.setSkuList(skuLists);
        String result = null;
        try {
            result = httpRequestUtils.ecRiBoNet(JSONObject.parseObject(JSON.toJSONString(riBoSingleSaveParam)), "product/singlesave");
            log.info(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any non-null reply counts as success, whatever the remote put in it.
        if (null != result) {
            JSONObject param = JSONObject.parseObject(result);
            return new DataResponse().setStatus(Status.SUCCESS).setCode("0").setData(param);
        }
        return new DataResponse().setCode("-1").setStatus(Status.FAILED);
    }

    /**
     * Builds the same stock query as queryStock for the single SKU code "1", runs it through the
     * "rest" bean and prints the raw reply.
     */
    public static void main(String[] args) {
        String skuIds = "1";
        skuIds = skuIds.replace(",", "','");
        String condition = "IN ('" + skuIds + "')";
        JSONObject object = new JSONObject();
        object.put("count", true);
        object.put("range", 10000);
        object.put("start", 0);
        object.put("table", "O2O_STORAGE_ALL");
        object.put("columns", new String[]{
                "M_PRODUCTALIAS_ID;NO",//规格编码
                "QTY",//可用库存
        });
        JSONObject param = new JSONObject();
        param.put("column", "M_PRODUCTALIAS_ID;NO");
        param.put("condition", condition);
        object.put("params", param);
        Rest rest = (Rest) SpringUtils.getBean("rest");
        String info = rest.query(null, object);
        System.out.println(info);
    }
}
