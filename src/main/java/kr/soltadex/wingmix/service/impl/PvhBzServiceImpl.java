/*
 * Pulls product and category data for the store types "ck" and "tommy" from a remote HTTP API and
 * writes it into MongoDB for each of three corp codes tied to the type, with Redis holding
 * category id lists and sort counters. Every remote call goes through
 * getProductDetailResponseInfo, which picks the base URL by type and signs the request with
 * headers from generateHeader. syncProduct fans item codes out to a thread pool and stores each
 * product through syncProductByCorpCode. syncCategory upserts the category tree through one of two
 * recursive builders, then deletes categories that left the tree since the last run.
 * sysProductByCategoryId reuses syncProduct for listed products it cannot find locally.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kr.soltadex.business.entity.Corp;
import kr.soltadex.business.entity.ProductSyncLog;
import kr.soltadex.business.entity.SkuVo;
import kr.soltadex.business.entity.data.Product;
import kr.soltadex.business.entity.product.ProductCategory;
import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.common.util.HttpClientUtils;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.service.PvhBzService;
import kr.soltadex.wingmix.service.PvhBzTaskService;
import kr.soltadex.wingmix.utils.MD5Util;
import kr.soltadex.wingmix.utils.StringUtils;
import kr.soltadex.wingmix.utils.TimeUtils;

import lombok.RequiredArgsConstructor;
import org.bson.types.ObjectId;
import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class PvhBzServiceImpl implements PvhBzService {
    private final static Logger log = LoggerFactory.getLogger(PvhBzServiceImpl.class);
    /**
     * Base URLs per type; getProductDetailResponseInfo appends a method path to one of them by
     * plain concatenation with no separator added, so each base and method must join as they are.
     */
    @Value("${pvh-bz-ck-api-url}")
    private String pvhBzCkApiUrl;
    @Value("${pvh-bz-tommy-api-url}")
    private String pvhBzTommyApiUrl;
    /**
     * Signing key mixed into the MD5 token of every request header; only the token and the
     * timestamp are sent, never the key itself.
     */
    @Value("${pvh-bz-secret_key}")
    private String pvhBzSecretKey;
    /**
     * Method paths appended to the base URL; each one is also the first part of the signed string,
     * so the path sent and the path hashed are the same value.
     */
    @Value("${pvh-bz-method-productDetailGet}")
    private String pvhBzMethodProductDetailGet;
    @Value("${pvh-bz-method-productNavGet}")
    private String pvhBzMethodProductNavGet;
    @Value("${pvh-bz-method-productListSearch}")
    private String pvhBzMethodProductListSearch;

    /**
     * Used for Corp lookups, product sync logs, ProductCategory upserts and the raw def_product
     * read.
     */
    private final MongoTemplate mongoTemplate;
    /**
     * Raw RedisTemplate holding the per-corp category id lists, per-category sort numbers and the
     * sort counters; values are cast back to List and int when read, so they must be stored in
     * those forms.
     */
    private final RedisTemplate redisTemplate;

    @Autowired
    PvhBzTaskService pvhBzTaskService;

    /**
     * 同步商品信息
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse syncProduct(DataRequest dataRequest) {
        // Expects data.type and data.item_code as a JSON array; each code is fetched once and
        // stored for all three corp codes of the type, and codes that fail come back under errInfo
        // instead of failing the whole call. The method blocks until every task ends, because each
        // Future is read in turn before the pool is shut down.
        JSONObject requestData = dataRequest.getData();
        String type = requestData.getString("type");
        JSONArray item_code = requestData.getJSONArray("item_code");
        if (StringUtils.isNull(type)) {
            throw new ServiceException("type不能为空！");
        }
        if (StringUtils.isNull(item_code)) {
            throw new ServiceException("item_code不能为空！");
        }
        // A new pool is created on each call and shut down in finally, after all futures are read
        // or when a submit throws. With 3 threads and a queue of 5 * 1024 = 5120, AbortPolicy makes
        // submit throw RejectedExecutionException once more than 5123 item codes are pending.
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("syncProduct-pool-%d").build();
        ExecutorService singleThreadPool = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(5 * 1024), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());

        // Futures are kept in submission order, so index i here is also index i in item_code,
        // which the error path below relies on to name the failing code.
        List<Future> errArr = new ArrayList<>();
        JSONArray newErrArr = new JSONArray();
        try {
            for (int it = 0; it < item_code.size(); it++) {
                int finalIt = it;
                Future future = singleThreadPool.submit(new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() {
                        // finalIt is copied each iteration because the anonymous class can only
                        // capture effectively final locals; the loop variable it could not be used
                        // directly.
                        String itemCode = item_code.get(finalIt).toString();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("itemCode", itemCode);
                        // Blocking HTTP call on the pool thread; a null response or an unknown
                        // type throws here and surfaces as an ExecutionException when the future
                        // is read.
                        String response = getProductDetailResponseInfo(type, pvhBzMethodProductDetailGet, jsonObject);
                        JSONObject responseObj = JSONObject.parseObject(response);
                        String statusCode = responseObj.getString("statusCode");
                        String[] arr = generateCorpArr(type);
                        // Only this exact statusCode string leads to a save; any other code, or a
                        // response without statusCode, is reported back with the full response
                        // text under e.
                        if ("40002200".equals(statusCode)) {
                            for (int i = 0; i < arr.length; i++) {
                                // Corp documents are looked up per corp code inside each task;
                                // only their modifier id is used, and it becomes both creator and
                                // modifier of the stored record.
                                Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("corp_code").is(arr[i])), Corp.class);
                                syncProductByCorpCode(arr[i], responseObj.getJSONObject("data"), type, itemCode, corp.getModifier_id());
                            }
                            // An empty object marks success; the collecting loop skips empty
                            // results, so only failures reach errInfo.
                            return new JSONObject();
                        } else {
                            JSONObject errObj = new JSONObject();
                            errObj.put("type", type);
                            errObj.put("itemCode", itemCode);
                            errObj.put("e", response);
                            return errObj;
                        }

                    }
                });
                errArr.add(future);
            }

            // Example: with item_code [A, B, C] where only B gets another statusCode, the futures
            // yield {}, B's errObj and {}, and errInfo ends up holding just B's entry.
            for (int i = 0; i < errArr.size(); i++) {
                Future future = errArr.get(i);
                JSONObject jsonObject = null;
                try {
                    jsonObject = (JSONObject) future.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    // A task that threw is listed in errInfo with its exception, as an unknown item is.
                    jsonObject = new JSONObject();
                    jsonObject.put("type", type);
                    jsonObject.put("itemCode", String.valueOf(item_code.get(i)));
                    jsonObject.put("e", e.toString());
                }
                if (jsonObject.isEmpty()) {
                    continue;
                } else {
                    newErrArr.add(jsonObject);
                }
            }
        } finally {
            singleThreadPool.shutdown();
        }
        // errInfo is an empty array when every code synced; the response status is SUCCESS either
        // way.
        JSONObject result = new JSONObject();
        result.put("errInfo", newErrArr);
        return new DataResponse().setMsg("请求成功！").setCode("0").setStatus(Status.SUCCESS).setData(result);
    }


    /**
     * 同步分类信息
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse syncCategory(DataRequest dataRequest) {
        // Fetches the navigation tree once, then for each of the three corp codes of the type
        // queues a task that upserts the tree and removes categories that left it. Tasks are
        // started with execute and the method returns as soon as they are queued, so the SUCCESS
        // response does not mean the sync has finished, and an exception inside a task never
        // reaches the caller.
        JSONObject requestData = dataRequest.getData();
        String type = requestData.getString("type");
        String syncSort = requestData.getString("syncSort");
        if (StringUtils.isNull(type)) {
            throw new ServiceException("type不能为空！");
        }
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("syncCategory-pool-%d").build();
        // Ten threads serve at most three tasks per call; a fresh pool is built on every call.
        ExecutorService singleThreadPool = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());

        // The nav call sends an empty JSON body; the tree arrives in data as nested objects with
        // id, name, sort, children and, for tommy, an extention object.
        String response = getProductDetailResponseInfo(type, pvhBzMethodProductNavGet, new JSONObject());
        JSONObject responseObj = JSONObject.parseObject(response);
        String statusCode = responseObj.getString("statusCode");
        JSONArray data = responseObj.getJSONArray("data");
        // The tree is written only under this statusCode; for any other code nothing is queued and
        // the method still reports success.
        if ("40004700".equals(statusCode)) {
            String[] arr = generateCorpArr(type);
            for (int i = 0; i < arr.length; i++) {
                int finalI = i;
                singleThreadPool.execute(() -> {
                    // The Corp supplies the corp code and creator id that the builders store on
                    // new categories.
                    Corp corp = mongoTemplate.findOne(new Query().addCriteria(new Criteria("corp_code").is(arr[finalI])), Corp.class);
                    // cateGoryIds is the flat list of remote ids in the current tree; it is what
                    // gets stored in Redis and compared against on the next run.
                    List<String> cateGoryIds = recursionGetAllCategory(type, data);
                    JSONArray lastCateGoryArray = new JSONArray();
                    // Both builders upsert ProductCategory documents keyed by out_id and corp_code
                    // as a side effect of the walk.
                    if ("ck".equals(type)) {
                        lastCateGoryArray = recursionGetLastCategoryByCk(type, data, null, corp.getCorp_code(), corp.getCreator_id(), syncSort);
                    } else if ("tommy".equals(type)) {
                        lastCateGoryArray = recursionGetLastCategoryByTommy(type, data, corp.getCorp_code(), corp.getCreator_id(), syncSort);
                    }
                    // One key per corp code, so the three corps keep separate id lists even though
                    // they share the same remote ids.
                    String redisKey = arr[finalI] + ".cateGoryIds.rediskey";
                    // Ids present in the previous run's list but absent from cateGoryIds are
                    // collected for deletion. Example: old [1, 2, 3] and new [1, 3, 4] give
                    // deleteIds [2]. On the first run there is no key and nothing is deleted.
                    List deleteIds = new ArrayList();
                    if (redisTemplate.hasKey(redisKey)) {
                        List<String> oldCateGoryIds = (List) redisTemplate.opsForValue().get(redisKey);
                        for (int i1 = 0; i1 < oldCateGoryIds.size(); i1++) {
                            String id = oldCateGoryIds.get(i1);
                            if (!cateGoryIds.contains(id)) {
                                deleteIds.add(id);
                            }
                        }
                    }
                    // The new list replaces the old one before the delete runs; the diff was
                    // already taken, so this order does not change which ids are removed.
                    redisTemplate.opsForValue().set(redisKey, cateGoryIds);
                    // Deletion matches out_id, the remote id the builders store, limited to this
                    // corp; an empty deleteIds matches no document.
                    mongoTemplate.remove(new Query().addCriteria(new Criteria("corp_code").is(arr[finalI]).and("out_id").in(deleteIds)), ProductCategory.class);

                });
            }
            // shutdown lets the queued tasks run to the end but does not wait for them.
            singleThreadPool.shutdown();
        }

        return new DataResponse().setMsg("请求成功！").setCode("0").setStatus(Status.SUCCESS);
    }

    /**
     * 根据分类id查询商品列表
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse queryProductByCategoryId(DataRequest dataRequest) {
        // Passes the request id through as navigationId and returns the parsed remote list
        // response as data. The id must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException; page 1 with up to 10000 rows is requested, and the statusCode is
        // passed back inside data rather than checked.
        String id = dataRequest.getData().getString("id");
        String type = dataRequest.getData().getString("type");
        JSONObject paramObj = new JSONObject();
        paramObj.put("navigationId", Integer.parseInt(id));
        paramObj.put("pageNumber", 1);
        paramObj.put("pageSize", 10000);
        String productDetailResponseInfo = getProductDetailResponseInfo(type, pvhBzMethodProductListSearch, paramObj);
        JSONObject productDetailResponseInfoObj = JSONObject.parseObject(productDetailResponseInfo);
        return new DataResponse().setCode("0").setData(productDetailResponseInfoObj).setStatus(Status.SUCCESS);
    }


    /**
     * 根据分类id同步商品
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse sysProductByCategoryId(DataRequest dataRequest) {
        // Lists the products under a remote navigation id and links each one to the local
        // category_id for one corp. A product already recorded for corp_code with a product_no
        // gets category_id and possibly a brand written into its document; a product not recorded
        // at all is synced from scratch through syncProduct. The listing response is returned as
        // data in every case.
        String id = dataRequest.getData().getString("id");
        String category_id = dataRequest.getData().getString("category_id");
        String type = dataRequest.getData().getString("type");
        String corp_code = dataRequest.getData().getString("corp_code");
        JSONObject paramObj = new JSONObject();
        paramObj.put("navigationId", Integer.parseInt(id));
        paramObj.put("pageNumber", 1);
        paramObj.put("pageSize", 10000);
        String productDetailResponseInfo = getProductDetailResponseInfo(type, pvhBzMethodProductListSearch, paramObj);
        JSONObject productDetailResponseInfoObj = JSONObject.parseObject(productDetailResponseInfo);
        String statusCode1 = productDetailResponseInfoObj.getString("statusCode");
        // Any other statusCode skips all product work; the raw listing is still returned.
        if ("40002100".equals(statusCode1)) {
            JSONArray jsonArray = productDetailResponseInfoObj.getJSONObject("data").getJSONArray("productForListVOList");
            for (int i2 = 0; i2 < jsonArray.size(); i2++) {
                String code = jsonArray.getJSONObject(i2).getString("code");
                // The remote product code is matched against itemCode for this corp only.
                Product productSyncLog = mongoTemplate.findOne(new Query().addCriteria(new Criteria("corp_code").is(corp_code).and("itemCode").is(code)), Product.class);
                if (productSyncLog != null) {
                    // A record without product_no cannot be matched to a def_product document, so
                    // it is left unchanged.
                    if (!StringUtils.isNull(productSyncLog.getProduct_no())) {
                        Update update1 = new Update();
                        /**
                         * 这里为每一个商品都更新一下字段：
                         1、分类
                         2、品牌
                         */


                        DBObject product_object = mongoTemplate.getCollection("def_product").findOne(new BasicDBObject("corp_code", corp_code).append("product_no", productSyncLog.getProduct_no()));
                        // The def_product document is looked up by corp_code and product_no, the
                        // same document the update below writes.
                        if (!StringUtils.isNull(product_object)) {
                            // When category_id already exists, addToSet appends the new id only if
                            // it is absent, so repeating the call for the same category adds no
                            // duplicate; otherwise the field is created as a one-element array.
                            Object category_id_array = product_object.get("category_id");
                            if (StringUtils.isNotNull(category_id_array)) {
                                update1.addToSet("category_id", category_id);
                            } else {
                                JSONArray array = new JSONArray();
                                array.add(category_id);
                                update1.set("category_id", array);
                            }
                            // Brand is set only when subTitle contains one of the three phrases,
                            // tested in this order; a subTitle matching none leaves the stored
                            // brand untouched, whereas syncProductByCorpCode stores an empty brand
                            // in that case.
                            String subTitle = jsonArray.getJSONObject(i2).getString("subTitle");
                            if (StringUtils.isNotNull(subTitle)) {
                                if (subTitle.contains("Calvin Klein Jeans")) {
                                    update1.set("brand", "CKJ");
                                } else if (subTitle.contains("Calvin Klein Underwear")) {
                                    update1.set("brand", "CKU");
                                } else if (subTitle.contains("Calvin Klein Performance")) {
                                    update1.set("brand", "CKP");
                                }
                            }
                            // updateFirst changes at most one document matching corp_code and
                            // product_no, applying the category and brand changes together.
                            mongoTemplate.updateFirst(new Query().addCriteria(new Criteria("corp_code").is(corp_code).and("product_no").is(productSyncLog.getProduct_no())), update1, Product.class);
                        }

                    }
                } else {
                    // The nested syncProduct call builds its own pool and blocks until its tasks
                    // end; it stores the product for all three corp codes of type, not just
                    // corp_code.
                    DataRequest dataRequest1 = new DataRequest();
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("type", type);
                    jsonObject1.put("item_code", new String[]{code});
                    dataRequest1.setData(jsonObject1);
                    DataResponse dataResponse = this.syncProduct(dataRequest1);
                }
            }
        }
        return new DataResponse().setCode("0").setData(productDetailResponseInfoObj).setStatus(Status.SUCCESS);
    }


    /**
     * 查询分类信息
     *
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse queryCategory(DataRequest dataRequest) {
        // Returns the remote navigation tree for type under categoryList and writes nothing;
        // categoryList is null when the response carries no data array.
        JSONObject requestData = dataRequest.getData();
        String type = requestData.getString("type");
        String syncSort = requestData.getString("syncSort");
        if (StringUtils.isNull(type)) {
            throw new ServiceException("type不能为空！");
        }
        String response = getProductDetailResponseInfo(type, pvhBzMethodProductNavGet, new JSONObject());
        JSONObject responseObj = JSONObject.parseObject(response);
        String statusCode = responseObj.getString("statusCode");
        JSONArray data = responseObj.getJSONArray("data");
        JSONObject object = new JSONObject();
        object.put("categoryList", data);
        return new DataResponse().setCode("0").setStatus(Status.SUCCESS).setData(object);
    }


    /**
     * Builds the URL from type and method, signs it, POSTs paramObj as JSON and returns the raw
     * body. Only "ck" and "tommy" are accepted; any other value throws ServiceException, and a
     * null type throws NullPointerException because a switch on a null String does. syncCategory
     * and queryCategory first reject an unknown type here.
     */
    private String getProductDetailResponseInfo(String type, String method, JSONObject paramObj) {
        String url = "";
        switch (type) {
            case "ck":
                url = pvhBzCkApiUrl + method;
                break;
            case "tommy":
                url = pvhBzTommyApiUrl + method;
                break;
            default:
                throw new ServiceException("未匹配到该type！");
        }
        // Headers are built per call because the token depends on the current second.
        Map<String, String> headMap = generateHeader(method, pvhBzSecretKey);
        log.info("----url----" + url);
        String response = HttpClientUtils.executePost(url, paramObj.toJSONString(), headMap);
        // A null body from the HTTP helper becomes ServiceException, so callers never parse null.
        if (response == null) {
            throw new ServiceException("网络错误！");
        }
        // Full request and response bodies are logged at info level.
        log.info("param:{},商品信息response:{}", paramObj.toJSONString(), response);
        return response;
    }

    /**
     * 添加请求头
     *
     * @param method
     * @param secretKey
     * @return
     */

    private static Map<String, String> generateHeader(String method, String secretKey) {
        // Signs a call as the MD5 of method, Unix seconds and secretKey concatenated with no
        // separators, and sends the seconds as timestamp so the receiver can rebuild the same
        // string. Example: method /m at 12345678 ms gives 12345 seconds and the MD5 of "/m12345"
        // followed by the key. Integer division drops the milliseconds, so calls within the same
        // second get the same token.
        long currentTimeMillis = System.currentTimeMillis();
        long currentTimeSeconds = currentTimeMillis / 1000;
        String token = MD5Util.getMD5Str32(method + currentTimeSeconds + secretKey);
        // The map holds just timestamp and x-auth-token.
        Map<String, String> headerMap = new HashMap<>(16);
        headerMap.put("timestamp", String.valueOf(currentTimeSeconds));
        headerMap.put("x-auth-token", token);
        // The logged map holds the token and timestamp, not the key.
        log.info("generateHeader:{}", JSON.toJSONString(headerMap));
        return headerMap;
    }


    /**
     * Turns one product detail payload into a ProductSyncLog for one corp and inserts it. Brand,
     * image URLs, the color of the requested itemCode, SKUs, category paths and sales attributes
     * are each taken from a separate part of the payload. productImageVO.imageMap,
     * productColorSwitchVOList, skuVOList, productCategoryVOList and
     * productPropertiesVO.salesPropertyList are dereferenced without null checks, so each must be
     * present. The same payload object is passed for all three corps, and its SKU property lists
     * are changed in place.
     */
    private void syncProductByCorpCode(String corpCode, JSONObject productDetailDataObject, String type, String itemCode, String userId) {
        //保存基础信息
        JSONObject productBaseInfoVO = productDetailDataObject.getJSONObject("productBaseInfoVO");
        // Brand stays an empty string when subTitle is absent or matches none of the three
        // phrases; the first phrase found wins.
        String brand = "";
        if (productBaseInfoVO.containsKey("subTitle")) {
            String subTitle = productBaseInfoVO.getString("subTitle");
            if (StringUtils.isNotNull(subTitle)) {
                if (subTitle.contains("Calvin Klein Jeans")) {
                    brand = "CKJ";
                } else if (subTitle.contains("Calvin Klein Underwear")) {
                    brand = "CKU";
                } else if (subTitle.contains("Calvin Klein Performance")) {
                    brand = "CKP";
                }
            }
        }
        JSONArray newImgTypeItemV2 = new JSONArray();
        JSONArray imgTypeItemV2 = productDetailDataObject.getJSONObject("productImageVO").getJSONObject("imageMap").getJSONArray("IMG_TYPE_ITEMv2");
        if (StringUtils.isNotNull(imgTypeItemV2)) {
            for (int i = 0; i < imgTypeItemV2.size(); i++) {
                String imgUrl = imgTypeItemV2.getJSONObject(i).getString("url").split("_")[0] + ".jpg";
                if (imgUrl.startsWith("//")) {
                    imgUrl = "https:" + imgUrl;
                } else if (imgUrl.startsWith("http:")) {
                    imgUrl = "https:" + imgUrl.substring(5);
                } else if (!imgUrl.contains("//")) {
                    imgUrl = "https://" + imgUrl;
                }
                newImgTypeItemV2.add(imgUrl);
            }
        }
        JSONArray newImgTypeSize = new JSONArray();
        // Size images come from IMG_TYPE_SIZE when it has entries and from IMG_TYPE_MOB_MODEL_INFO
        // otherwise.
        JSONArray imgTypeSize = productDetailDataObject.getJSONObject("productImageVO").getJSONObject("imageMap").getJSONArray("IMG_TYPE_SIZE");
        log.info("productDetailDataObject{};尺码图片{}", productDetailDataObject.getJSONObject("productImageVO").getJSONObject("imageMap"), imgTypeSize);
        if (StringUtils.isNotNull(imgTypeSize) && imgTypeSize.size() > 0) {
            for (int i = 0; i < imgTypeSize.size(); i++) {
                String imageUrl = imgTypeSize.getJSONObject(i).getString("url");
                String imgUrl = imgTypeSize.getJSONObject(i).getString("url").split("_")[0];
                String imgUrlSize = imageUrl.substring(imageUrl.length() - 3);
                imgUrl = imgUrl + "." + imgUrlSize;
                if (imgUrl.startsWith("//")) {
                    imgUrl = "https:" + imgUrl;
                } else if (imgUrl.startsWith("http:")) {
                    imgUrl = "https:" + imgUrl.substring(5);
                } else if (!imgUrl.contains("//")) {
                    imgUrl = "https://" + imgUrl;
                }
                newImgTypeSize.add(imgUrl);
            }
        } else {
            // Same cut, extension and scheme steps as above, applied to the fallback list.
            imgTypeSize = productDetailDataObject.getJSONObject("productImageVO").getJSONObject("imageMap").getJSONArray("IMG_TYPE_MOB_MODEL_INFO");
            log.info("尺码图片{}", imgTypeSize);
            if (StringUtils.isNotNull(imgTypeSize)) {
                for (int i = 0; i < imgTypeSize.size(); i++) {
                    String imageUrl = imgTypeSize.getJSONObject(i).getString("url");
                    String imgUrl = imgTypeSize.getJSONObject(i).getString("url").split("_")[0];
                    String imgUrlSize = imageUrl.substring(imageUrl.length() - 3);
                    imgUrl = imgUrl + "." + imgUrlSize;
                    if (imgUrl.startsWith("//")) {
                        imgUrl = "https:" + imgUrl;
                    } else if (imgUrl.startsWith("http:")) {
                        imgUrl = "https:" + imgUrl.substring(5);
                    } else if (!imgUrl.contains("//")) {
                        imgUrl = "https://" + imgUrl;
                    }
                    newImgTypeSize.add(imgUrl);
                }
            }
        }

        // Finds the color entry whose itemCode equals the requested one and stops at the first
        // match; with no match colorName stays empty and every SKU gets an empty color value.
        JSONArray productColorSwitchVOList = productDetailDataObject.getJSONArray("productColorSwitchVOList");
        String colorName = "";
        for (int i = 0; i < productColorSwitchVOList.size(); i++) {
            JSONObject productColorSwitchVOObj = productColorSwitchVOList.getJSONObject(i);
            String itemCodeRes = productColorSwitchVOObj.getString("itemCode");
            String propertyValue = productColorSwitchVOObj.getString("propertyValue");
            if (itemCode.equals(itemCodeRes)) {
                // For ck the value is split on hyphens and the second piece kept. Example: 01-Navy
                // gives Navy, A-B-C gives B, and a value without a hyphen is kept whole.
                if ("ck".equals(type)) {
                    String[] pv = propertyValue.split("-");
                    if (pv.length > 1) {
                        propertyValue = pv[1];
                    }
                }
                colorName = propertyValue;
                break;
            }
        }

        List<SkuVo> skuArray = new ArrayList<>();
        //规格信息
        JSONArray skuVOList = productDetailDataObject.getJSONArray("skuVOList");
        // Builds one SkuVo per skuVOList entry, in list order.
        for (int i = 0; i < skuVOList.size(); i++) {
            JSONObject skuVOObject = skuVOList.getJSONObject(i);
            JSONArray propertyVOList = skuVOObject.getJSONArray("propertyVOList");
            for (int j = 0; j < propertyVOList.size(); j++) {
                JSONObject jsonObject1 = propertyVOList.getJSONObject(j);
                String propertyName = jsonObject1.getString("propertyName");
                // Property names SIZE are renamed to 尺码 in place inside the payload.
                if ("SIZE".equals(propertyName)) {
                    jsonObject1.put("propertyName", "尺码");
                }
            }
            // A color property with the value found above is appended to every SKU's list.
            JSONObject propertyObj = new JSONObject();
            propertyObj.put("propertyName", "颜色");
            propertyObj.put("propertyValue", colorName);
            propertyVOList.add(propertyObj);
            // Passing through a HashSet drops exact duplicate property objects, since JSONObject
            // compares by content, and loses the original order. When the next corp's call
            // processes the same payload and appends the color again, this step removes the
            // repeat, so the list keeps its size.
            HashSet hashSet = new HashSet(propertyVOList);
            propertyVOList.clear();
            propertyVOList.addAll(hashSet);
            // getDoubleValue gives 0 for a missing price; the SKU id comes from the extentionCode
            // field.
            SkuVo skuVo = SkuVo.builder().salesPrice(skuVOObject.getDoubleValue("salesPrice")).listPrice(skuVOObject.getDoubleValue("listPrice")).skuId(skuVOObject.getString("extentionCode")).propertyVOList(propertyVOList).build();
            skuArray.add(skuVo);
        }

        //父分类列表
        JSONArray productCategoryVOList = productDetailDataObject.getJSONArray("productCategoryVOList");
        //获取末端分类
        JSONArray category = getCategory(productCategoryVOList);
        // category holds each entry's own name; allCategory holds the same entries as full
        // root-to-leaf paths built by getLevelCategory.
        JSONArray allCategory = getLevelCategory(productCategoryVOList);
        //产品属性
        /**
         productPropertiesVO 获取属性
         productPropertiesVO{salesPropertyList[{propertyValueVOList:[{propertyName,propertyValue}]}]}
         但是结构跟其他不一致，所以只能自己处理
         */

        JSONArray attribute = new JSONArray();
        // Attributes are flattened from every salesPropertyList group into name/value pairs.
        JSONArray salesPropertyList = productDetailDataObject.getJSONObject("productPropertiesVO").getJSONArray("salesPropertyList");
        for (int i = 0; i < salesPropertyList.size(); i++) {
            JSONArray propertyValueVOList = salesPropertyList.getJSONObject(i).getJSONArray("propertyValueVOList");
            for (int j = 0; j < propertyValueVOList.size(); j++) {
                JSONObject propertyValueVO = propertyValueVOList.getJSONObject(j);
                // A missing property name becomes 默认; a pair whose value StringUtils.isNotNull
                // rejects is dropped.
                String propertyName = StringUtils.isNull(propertyValueVO.getString("propertyName")) ? "默认" : propertyValueVO.getString("propertyName");
                String propertyValue = propertyValueVO.getString("propertyValue");
                if (StringUtils.isNotNull(propertyValue)) {
                    JSONObject attributeObj = new JSONObject();
                    attributeObj.put("name", propertyName);
                    attributeObj.put("value", propertyValue);
                    attribute.add(attributeObj);
                }
            }
        }

        // A fresh ObjectId is set on every call, so save inserts a new document on each sync
        // rather than replacing an earlier log for the same itemCode and corp.
        ProductSyncLog productSyncLog = ProductSyncLog.builder()
                // 这个是mogno自带的id
                ._id(new ObjectId())
                .brand(brand)
                .style(productBaseInfoVO.getString("style"))
                .itemCode(productBaseInfoVO.getString("itemCode"))
                //产品的名称
                .title(productBaseInfoVO.getString("title"))
                //描述
                .sketch(productBaseInfoVO.getString("sketch"))
                .listPrice(productBaseInfoVO.getDoubleValue("listPrice"))
                //产品图片
                .imgTypeItemV2(newImgTypeItemV2)
                //sku列表
                .skuVOList(skuArray)
                //分类名称列表
                .productCategoryVOList(category)
                //递归后的分类信息列表
                .productAllCategoryVOList(allCategory)
                //属性列表
                .propertyValueVOList(attribute)
                //尺码图片
                .imgTypeSize(newImgTypeSize)
                //集团id
                .corp_code(corpCode)
                .created_date(TimeUtils.getCurrentTimeInString())
                .modified_date(TimeUtils.getCurrentTimeInString())
                .modifier_id(userId)
                .creator_id(userId)
                .build();
        mongoTemplate.save(productSyncLog);
    }

    /**
     * Collects each entry's categoryName in list order, without following parentItemCategory; an
     * entry without a name adds null.
     */
    private JSONArray getCategory(JSONArray productCategoryVOList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < productCategoryVOList.size(); i++) {
            JSONObject jsonObject = productCategoryVOList.getJSONObject(i);
            String categoryName = jsonObject.getString("categoryName");
            jsonArray.add(categoryName);
        }
        return jsonArray;
    }

    /**
     * For each entry builds its path from root to the entry itself, joined by bars.
     * recursionJsonObject yields names leaf first, so the string is split, reversed and joined
     * again. Example: Tees under Tops under Men gives Tees|Tops|Men|, the trailing bar is cut, and
     * the result is Men|Tops|Tees.
     */
    private JSONArray getLevelCategory(JSONArray productCategoryVOList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < productCategoryVOList.size(); i++) {
            JSONObject jsonObject = productCategoryVOList.getJSONObject(i);
            String categoryName = recursionJsonObject(jsonObject);
            if (categoryName.endsWith("|")) {
                categoryName = categoryName.substring(0, categoryName.length() - 1);
            }
            String sortName = "";
            // split takes a regex, so the bar is escaped; an unescaped bar would match the empty
            // string and split between every character.
            String[] categoryNames = categoryName.split("\\|");
            for (int j = categoryNames.length - 1; j >= 0; j--) {
                sortName += categoryNames[j] + "|";
            }
            if (sortName.endsWith("|")) {
                sortName = sortName.substring(0, sortName.length() - 1);
            }
            jsonArray.add(sortName);
        }
        return jsonArray;
    }

    /**
     * 递归处理分类
     *
     * @param jsonObject
     * @return
     */
    private String recursionJsonObject(JSONObject jsonObject) {
        // Appends this categoryName and a bar, then recurses into parentItemCategory while one is
        // present, so names come out leaf first with a trailing bar. The chain ends at the first
        // entry with no parentItemCategory.
        StringBuilder stringBuilder = new StringBuilder();
        String categoryName = jsonObject.getString("categoryName");
        stringBuilder.append(categoryName).append("|");
        // The parent is read as a string only to test its presence, then as an object for the
        // recursive call.
        if (StringUtils.isNotNull(jsonObject.getString("parentItemCategory"))) {
            stringBuilder.append(recursionJsonObject(jsonObject.getJSONObject("parentItemCategory")));
        }
        return stringBuilder.toString();
    }


    /**
     * ck分类递归处理
     *
     * @param jsonArray
     * @param partentId
     * @return 通过递归获取所有分类的id和category_id
     */
    private JSONArray recursionGetLastCategoryByCk(String type, JSONArray jsonArray, String partentId, String corpCode, String userId, String syncSort) {
        // Walks the ck navigation tree depth first, upserting one ProductCategory per node keyed
        // by out_id and corp_code, and returns {id, category_id} pairs with each node's
        // descendants listed before the node. A node is saved before its children are visited,
        // because they receive its category_id as their parent_id; top-level nodes get the
        // partentId passed in, which syncCategory passes as null.
        JSONArray lastArray = new JSONArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");
            String sort = jsonObject.getString("sort");
            // When syncSort is "true", each remote id for this corp keeps the number it was first
            // given, cached under this key, while an unseen id draws the next value from the
            // shared counter. Example: with the counter at 4, an unseen id gets 5 and keeps 5 on
            // later runs. Without syncSort the value stays 0.
            String redisKey = "recursionGetLastCategoryByCk." + corpCode + "." + id;
            int autoIncreaseId = 0;
            if (StringUtils.isNotNull(syncSort) && "true".equals(syncSort)) {
                Object v = redisTemplate.opsForValue().get(redisKey);
                if (StringUtils.isNull(v)) {
                    autoIncreaseId = generateIdByAutoIncrease("recursionGetLastCategoryByCk");
                    redisTemplate.opsForValue().set(redisKey, autoIncreaseId);
                } else {
                    autoIncreaseId = (int) v;
                }
            }

            // For tommy, a node whose extention.showType is not pc is skipped with its whole
            // subtree; a missing extention throws inside the try and also skips the node.
            if ("tommy".equals(type)) {
                try {
                    String showType = jsonObject.getJSONObject("extention").getString("showType");
                    if (!"pc".equals(showType)) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
            JSONArray children = jsonObject.getJSONArray("children");

            // Existing categories are matched by remote id and corp, so a repeated sync updates
            // the same document instead of adding another.
            ProductCategory productCategory = mongoTemplate.findOne(new Query().addCriteria(new Criteria("out_id").is(id).and("corp_code").is(corpCode)), ProductCategory.class);
            if (productCategory == null) {
                // The new ObjectId serves both as _id and, as a string, as category_id; child
                // nodes refer to it through parent_id.
                ObjectId objectId = new ObjectId();
                productCategory = new ProductCategory();
                productCategory.setCorp_code(corpCode);
                productCategory.setDisplay("Y");
                productCategory.setCreated_date(kr.soltadex.common.util.TimeUtils.getTime(System.currentTimeMillis()));
                productCategory.setModified_date(kr.soltadex.common.util.TimeUtils.getTime(System.currentTimeMillis()));
                // Jsoup.parse(name).text() strips any HTML markup from the remote name before it
                // is stored.
                productCategory.setName(Jsoup.parse(name).text());
                productCategory.setIs_active("Y");
                productCategory.setCategory_id(objectId.toString());
                productCategory.set_id(objectId);
                productCategory.setParent_id(partentId);
                productCategory.setLevel(autoIncreaseId);
                productCategory.setCreator_id(userId);
                productCategory.setModifier_id(userId);
                productCategory.setOut_id(id);
                mongoTemplate.save(productCategory);
            } else {
                // For an existing category only level (when syncSort is "true"), name and
                // modified_date change; parent_id, display and is_active keep their stored values.
                if (StringUtils.isNotNull(syncSort) && "true".equals(syncSort)) {
                    productCategory.setLevel(autoIncreaseId);
                }
                //仅分类名称，排列顺序有变化更新排列
                productCategory.setName(Jsoup.parse(name).text());
                productCategory.setModified_date(kr.soltadex.common.util.TimeUtils.getTime(System.currentTimeMillis()));
                mongoTemplate.save(productCategory);
            }
            // Every node must carry a children array, empty for leaves; the walk descends only
            // when it has entries.
            if (children.size() > 0) {
                JSONArray childrenArray = recursionGetLastCategoryByCk(type, children, productCategory.getCategory_id(), corpCode, userId, syncSort);
                lastArray.addAll(childrenArray);
            }
            JSONObject lastObj = new JSONObject();
            lastObj.put("id", id);
            lastObj.put("category_id", productCategory.getCategory_id());
            lastArray.add(lastObj);
        }
        return lastArray;
    }

    /**
     * tommy分类递归处理
     *
     * @param jsonArray
     * @return 获取所有分类的id和category_id
     */
    private JSONArray recursionGetLastCategoryByTommy(String type, JSONArray jsonArray, String corpCode, String userId, String syncSort) {
        // Handles the tommy tree two levels deep: top-level nodes with showType pc or public are
        // upserted, new ones without a parent_id, and their children are regrouped by sort and
        // extention.type instead of being kept as a plain list. Grandchildren are not visited.
        // Returns {id, category_id} pairs, children before their top-level node.
        JSONArray lastArray = new JSONArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
            String id1 = jsonObject1.getString("id");
            String name1 = jsonObject1.getString("name");
            String sort1 = jsonObject1.getString("sort");
            // Same per-id sort cache as the ck builder but with its own key prefix and counter, so
            // the two types are numbered independently.
            String redisKey1 = "recursionGetLastCategoryByTommy." + corpCode + "." + id1;
            int autoIncreaseId1 = 0;
            if (StringUtils.isNotNull(syncSort) && "true".equals(syncSort)) {
                Object v1 = redisTemplate.opsForValue().get(redisKey1);
                if (StringUtils.isNull(v1)) {
                    autoIncreaseId1 = generateIdByAutoIncrease("recursionGetLastCategoryByTommy");
                    redisTemplate.opsForValue().set(redisKey1, autoIncreaseId1);
                } else {
                    autoIncreaseId1 = (int) v1;
                }
            }
            // Top-level nodes pass with showType pc or public; the children loop below passes only
            // pc.
            if ("tommy".equals(type)) {
                try {
                    String showType = jsonObject1.getJSONObject("extention").getString("showType");
                    if (!"pc".equals(showType) && !"public".equals(showType)) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }

            ProductCategory productCategory1 = mongoTemplate.findOne(new Query().addCriteria(new Criteria("out_id").is(id1).and("corp_code").is(corpCode)), ProductCategory.class);
            if (productCategory1 == null) {
                ObjectId objectId = new ObjectId();
                productCategory1 = new ProductCategory();
                productCategory1.setCorp_code(corpCode);
                productCategory1.setDisplay("Y");
                productCategory1.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));
                productCategory1.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                productCategory1.setName(Jsoup.parse(name1).text());
                productCategory1.setIs_active("Y");
                productCategory1.setCategory_id(objectId.toString());
                productCategory1.set_id(objectId);
                productCategory1.setLevel(autoIncreaseId1);
                productCategory1.setCreator_id(userId);
                productCategory1.setModifier_id(userId);
                productCategory1.setOut_id(id1);
                mongoTemplate.save(productCategory1);
            } else {
                if (StringUtils.isNotNull(syncSort) && "true".equals(syncSort)) {
                    productCategory1.setLevel(autoIncreaseId1);
                }
                //仅分类名称，排列顺序有变化更新排列
                productCategory1.setName(Jsoup.parse(name1).text());
                productCategory1.setModified_date(kr.soltadex.common.util.TimeUtils.getTime(System.currentTimeMillis()));
                mongoTemplate.save(productCategory1);
            }

            JSONArray children = jsonObject1.getJSONArray("children");
            // Only children with showType pc are copied into array; the remote children list
            // itself is not changed.
            if (children.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i1 = 0; i1 < children.size(); i1++) {
                    JSONObject jsonObject = children.getJSONObject(i1);
                    if ("tommy".equals(type)) {
                        try {
                            String showType = jsonObject.getJSONObject("extention").getString("showType");
                            if (!"pc".equals(showType)) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                    array.add(jsonObject);
                }
                // 去掉第一个排序为1或类型为topic的子分类之前的所有子分类
                for (Iterator<Object> iterator = array.iterator(); iterator.hasNext(); ) {
                    // A child whose extention has no type leaves topic empty after the caught
                    // exception, so it is removed unless its sort is "1".
                    JSONObject next = (JSONObject) iterator.next();
                    String sort = next.getString("sort");
                    String topic = "";
                    try {
                        topic = next.getJSONObject("extention").getString("type");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if ("1".equals(sort) || "topic".equals(topic)) {
                        break;
                    } else {
                        iterator.remove();
                    }
                }
                log.info("===============array====================:{}", array.toJSONString());
                // hashMap carries state across the children: parent_id is the category_id of the
                // current group head and type is its mode, sort when the head's sort is "1" and
                // topic otherwise. Example: children X (sort 1), Y (2), Z (3), T (topic), U (sort
                // 1) make X a head under the top node with Y and Z under X, then T a head under
                // the top node, then U another head under the top node.
                Map<String, String> hashMap = new HashMap<>(16);
                for (int j = 0; j < array.size(); j++) {
                    JSONObject jsonObject = array.getJSONObject(j);
                    String id2 = jsonObject.getString("id");
                    String name2 = jsonObject.getString("name");
                    String sort = jsonObject.getString("sort");
                    // Read without a try, unlike the loops above; every entry here already passed
                    // the pc check, which needed extention to be present.
                    String topic = jsonObject.getJSONObject("extention").getString("type");
                    String redisKey2 = "recursionGetLastCategoryByTommy." + corpCode + "." + id2;
                    int autoIncreaseId2 = 0;
                    if (StringUtils.isNotNull(syncSort) && "true".equals(syncSort)) {
                        Object v2 = redisTemplate.opsForValue().get(redisKey2);
                        if (StringUtils.isNull(v2)) {
                            autoIncreaseId2 = generateIdByAutoIncrease("recursionGetLastCategoryByTommy");
                            redisTemplate.opsForValue().set(redisKey2, autoIncreaseId2);
                        } else {
                            autoIncreaseId2 = (int) v2;
                        }
                    }

                    ProductCategory productCategory2 = mongoTemplate.findOne(new Query().addCriteria(new Criteria("out_id").is(id2).and("corp_code").is(corpCode)), ProductCategory.class);
                    // The first kept child always becomes a head under the top-level category and
                    // sets the starting mode.
                    if (j == 0) {
                        if (productCategory2 == null) {
                            ObjectId objectId = new ObjectId();
                            productCategory2 = new ProductCategory();
                            productCategory2.setCorp_code(corpCode);
                            productCategory2.setDisplay("Y");
                            productCategory2.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));
                            productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                            productCategory2.setName(Jsoup.parse(name2).text());
                            productCategory2.setIs_active("Y");
                            productCategory2.setCategory_id(objectId.toString());
                            productCategory2.set_id(objectId);
                            productCategory2.setLevel(autoIncreaseId2);
                            productCategory2.setCreator_id(userId);
                            productCategory2.setModifier_id(userId);
                            productCategory2.setOut_id(id2);
                            productCategory2.setParent_id(productCategory1.getCategory_id());
                            mongoTemplate.save(productCategory2);
                        } else {
                            if (StringUtils.isNotNull(syncSort)  && "true".equals(syncSort)) {
                                productCategory2.setLevel(autoIncreaseId2);
                            }
                            //仅分类名称，排列顺序有变化更新排列
                            productCategory2.setName(Jsoup.parse(name2).text());
                            productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                            mongoTemplate.save(productCategory2);
                        }
                        hashMap.put("parent_id", productCategory2.getCategory_id());
                        if ("1".equals(sort)) {
                            hashMap.put("type", "sort");
                        } else {
                            hashMap.put("type", "topic");
                        }
                    } else {
                        // Later children read the mode set by the current head; the j == 0 branch
                        // always fills hashMap first, and hashMap is rebuilt for each top-level
                        // node.
                        String type1 = hashMap.get("type").toString();
                        if ("sort".equals(type1)) {
                            // In sort mode a child that is neither sort "1" nor topic joins the
                            // current head; otherwise it starts a new head under the top-level
                            // category.
                            if (!"1".equals(sort) && !"topic".equals(topic)) {
                                if (productCategory2 == null) {
                                    ObjectId objectId = new ObjectId();
                                    productCategory2 = new ProductCategory();
                                    productCategory2.setCorp_code(corpCode);
                                    productCategory2.setDisplay("Y");
                                    productCategory2.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    productCategory2.setName(Jsoup.parse(name2).text());
                                    productCategory2.setIs_active("Y");
                                    productCategory2.setCategory_id(objectId.toString());
                                    productCategory2.set_id(objectId);
                                    productCategory2.setLevel(autoIncreaseId2);
                                    productCategory2.setCreator_id(userId);
                                    productCategory2.setModifier_id(userId);
                                    productCategory2.setOut_id(id2);
                                    productCategory2.setParent_id(hashMap.get("parent_id").toString());
                                    mongoTemplate.save(productCategory2);
                                } else {
                                    if (StringUtils.isNotNull(syncSort) && "true".equals(syncSort)) {
                                        productCategory2.setLevel(autoIncreaseId2);
                                    }
                                    //仅分类名称，排列顺序有变化更新排列
                                    productCategory2.setName(Jsoup.parse(name2).text());
                                    productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    mongoTemplate.save(productCategory2);
                                }
                            } else {
                                if (productCategory2 == null) {
                                    ObjectId objectId = new ObjectId();
                                    productCategory2 = new ProductCategory();
                                    productCategory2.setCorp_code(corpCode);
                                    productCategory2.setDisplay("Y");
                                    productCategory2.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    productCategory2.setName(Jsoup.parse(name2).text());
                                    productCategory2.setIs_active("Y");
                                    productCategory2.setCategory_id(objectId.toString());
                                    productCategory2.set_id(objectId);
                                    productCategory2.setLevel(autoIncreaseId2);
                                    productCategory2.setCreator_id(userId);
                                    productCategory2.setModifier_id(userId);
                                    productCategory2.setOut_id(id2);
                                    productCategory2.setParent_id(productCategory1.getCategory_id());
                                    mongoTemplate.save(productCategory2);
                                } else {
                                    if (StringUtils.isNotNull(syncSort) && "true".equals(syncSort)) {
                                        productCategory2.setLevel(autoIncreaseId2);
                                    }
                                    //仅分类名称，排列顺序有变化更新排列
                                    productCategory2.setName(Jsoup.parse(name2).text());
                                    productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    mongoTemplate.save(productCategory2);
                                }
                                // The new head replaces parent_id and takes its mode from its own
                                // sort.
                                hashMap.put("parent_id", productCategory2.getCategory_id());
                                if ("1".equals(sort)) {
                                    hashMap.put("type", "sort");
                                } else {
                                    hashMap.put("type", "topic");
                                }
                            }
                        } else if ("topic".equals(type1)) {
                            // In topic mode a sort "1" child starts a new head under the top-level
                            // category in sort mode.
                            if ("1".equals(sort)) {
                                if (productCategory2 == null) {
                                    ObjectId objectId = new ObjectId();
                                    productCategory2 = new ProductCategory();
                                    productCategory2.setCorp_code(corpCode);
                                    productCategory2.setDisplay("Y");
                                    productCategory2.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    productCategory2.setName(Jsoup.parse(name2).text());
                                    productCategory2.setIs_active("Y");
                                    productCategory2.setCategory_id(objectId.toString());
                                    productCategory2.set_id(objectId);
                                    productCategory2.setLevel(autoIncreaseId2);
                                    productCategory2.setCreator_id(userId);
                                    productCategory2.setModifier_id(userId);
                                    productCategory2.setOut_id(id2);
                                    productCategory2.setParent_id(productCategory1.getCategory_id());
                                    mongoTemplate.save(productCategory2);
                                } else {
                                    if (StringUtils.isNotNull(syncSort) && "true".equals(syncSort)) {
                                        productCategory2.setLevel(autoIncreaseId2);
                                    }
                                    //仅分类名称，排列顺序有变化更新排列
                                    productCategory2.setName(Jsoup.parse(name2).text());
                                    productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    mongoTemplate.save(productCategory2);
                                }
                                hashMap.put("parent_id", productCategory2.getCategory_id());
                                hashMap.put("type", "sort");
                            } else {
                                // Other non-topic children are skipped and get no pair in
                                // lastArray; topic children are placed under the current head
                                // without replacing it.
                                if (!"topic".equals(topic)) {
                                    continue;
                                }
                                if (productCategory2 == null) {
                                    ObjectId objectId = new ObjectId();
                                    productCategory2 = new ProductCategory();
                                    productCategory2.setCorp_code(corpCode);
                                    productCategory2.setDisplay("Y");
                                    productCategory2.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    productCategory2.setName(Jsoup.parse(name2).text());
                                    productCategory2.setIs_active("Y");
                                    productCategory2.setCategory_id(objectId.toString());
                                    productCategory2.set_id(objectId);
                                    productCategory2.setLevel(autoIncreaseId2);
                                    productCategory2.setCreator_id(userId);
                                    productCategory2.setModifier_id(userId);
                                    productCategory2.setOut_id(id2);
                                    productCategory2.setParent_id(hashMap.get("parent_id").toString());
                                    mongoTemplate.save(productCategory2);
                                } else {
                                    if (StringUtils.isNotNull(syncSort) && "true".equals(syncSort)) {
                                        productCategory2.setLevel(autoIncreaseId2);
                                    }
                                    //仅分类名称，排列顺序有变化更新排列
                                    productCategory2.setName(Jsoup.parse(name2).text());
                                    productCategory2.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                                    mongoTemplate.save(productCategory2);
                                }
                            }
                        }
                    }
                    // One pair for each child that was saved; the continue above bypasses this
                    // step.
                    JSONObject lastObj = new JSONObject();
                    lastObj.put("id", id2);
                    lastObj.put("category_id", productCategory2.getCategory_id());
                    lastArray.add(lastObj);
                }
            }

            // The top-level pair comes after the pairs of all its children.
            JSONObject lastObj = new JSONObject();
            lastObj.put("id", id1);
            lastObj.put("category_id", productCategory1.getCategory_id());
            lastArray.add(lastObj);
        }
        return lastArray;
    }


    /**
     * 递归获取所有分类id
     *
     * @param type
     * @param jsonArray
     * @return
     */
    private static List<String> recursionGetAllCategory(String type, JSONArray jsonArray) {
        // Flattens the remote tree into a list of ids, descendants before their parent. For tommy
        // only nodes with showType pc or public are kept, at every depth, and a skipped node drops
        // its whole subtree. Example: A with children B and C gives [B, C, A].
        List<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String id = jsonObject.getString("id");
            if ("tommy".equals(type)) {
                try {
                    String showType = jsonObject.getJSONObject("extention").getString("showType");
                    if (!"pc".equals(showType) && !"public".equals(showType)) {
                        continue;
                    }
                } catch (Exception e) {
                    log.info(jsonObject.toJSONString());
                    e.printStackTrace();
                    continue;
                }
            }
            JSONArray children = jsonObject.getJSONArray("children");
            if (children.size() > 0) {
                List childrenArray = recursionGetAllCategory(type, children);
                arrayList.addAll(childrenArray);
            }
            arrayList.add(id);
        }
        return arrayList;
    }

    /**
     * 根据type获取对应的集团号
     *
     * @param type
     * @return corp_code数组
     */
    private String[] generateCorpArr(String type) {
        // Maps a type to its three corp codes in a fixed order; any other type gives an array of
        // three nulls. Every caller loops over all three slots.
        String[] arr = new String[3];
        if ("ck".equals(type)) {
            arr[0] = "C10021";
            arr[1] = "C10022";
            arr[2] = "C10041";
        } else if ("tommy".equals(type)) {
            arr[0] = "C10031";
            arr[1] = "C10032";
            arr[2] = "C10042";
        }
        return arr;
    }


    /**
     * 通过redis自动生成一个自增id
     *
     * @param type
     * @return
     */
    private int generateIdByAutoIncrease(String type) {
        // Returns the next value of a Redis counter named after type: 0 when the key is missing,
        // otherwise the stored value plus one, which is stored back before returning. Example: a
        // stored 7 gives 8 and leaves 8 in Redis. The get and set are separate Redis calls, so the
        // lock on the class object serializes them among threads of this process, including the
        // three syncCategory tasks.
        String redisKey = "generateIdByAutoIncrease." + type;
        int id = 0;
        synchronized (PvhBzServiceImpl.class) {
            if (StringUtils.isNull(redisTemplate.opsForValue().get(redisKey))) {
                redisTemplate.opsForValue().set(redisKey, id);
            } else {
                int v = (int) redisTemplate.opsForValue().get(redisKey);
                id = v + 1;
                redisTemplate.opsForValue().set(redisKey, id);
            }
        }
        return id;
    }


    /**
     * Prints the headers generateHeader builds for the nav path and a literal key; it needs no
     * Spring beans, since generateHeader is static.
     */
    public static void main(String[] args) {
        Map<String, String> map = generateHeader("/api/ssi/v100/product/nav/get", "YOUR_SECRET_KEY");
        System.out.println(map);

    }
}
