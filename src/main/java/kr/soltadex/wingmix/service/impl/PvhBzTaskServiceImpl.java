/*
 * Syncs product change logs from ProductSyncLog documents into products, SKUs, specs and stock
 * records in MongoDB, for each corp and time window. Each entry method reads the window, and
 * sometimes the corp, from the request. It submits one task per corp to a thread pool built for
 * that call and returns a success response without waiting. A task reads that corp's unsynced logs
 * in created_date order and calls upsertProduct then upsertSku for each one, marking each log
 * synced as it goes. It then calls editSpecList, which rebuilds spec_list on every product that
 * upsertProduct flagged with refresh Y; this flag is the state the per-log steps and the final
 * rebuild share.
 */
package kr.soltadex.wingmix.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.beans.ConstructorProperties;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kr.soltadex.business.entity.ProductSyncLog;
import kr.soltadex.business.entity.SkuVo;
import kr.soltadex.business.entity.data.Product;
import kr.soltadex.business.entity.product.Sku;
import kr.soltadex.business.entity.product.Spec;
import kr.soltadex.business.entity.product.SpecItem;
import kr.soltadex.business.entity.stock.SkuFlow;
import kr.soltadex.business.entity.stock.SkuStock;
import kr.soltadex.common.exception.ServiceException;
import kr.soltadex.common.util.StringUtils;
import kr.soltadex.common.util.TimeUtils;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.service.PvhBzTaskService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * Spring service whose only dependency is the MongoTemplate; Lombok generates the constructor that
 * injects it, and every read and write below goes through that template.
 */
@Service
@Slf4j
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"mongoTemplate"})))
public class PvhBzTaskServiceImpl implements PvhBzTaskService {

    // Shared by all pool threads, which use it at the same time for their own queries and writes.
    private final MongoTemplate mongoTemplate;

    /***
     * 商品与sku
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse executionSyncProduct(DataRequest dataRequest) {
        // One pool task is submitted per code, so these corps are synced side by side, each on its
        // own thread.
        String[] corpCodes = {"C10021", "C10022", "C10031", "C10032", "C10041", "C10042"};
        //定时任务时间格式  yyyy-mm-dd hh
        JSONObject requestData = dataRequest.getData();
        // exec_time names one hour; a value ending in " 10" selects the window from 10:00:00 to
        // 10:59:59 of that day.
        String execTime = requestData.getString("exec_time");
        try {
            // The parse only validates and its result is discarded. A value that does not begin
            // with a date and hour in this layout is rejected with ServiceException before any
            // task is submitted.
            new SimpleDateFormat("yyyy-MM-dd HH").parse(execTime);
        } catch (ParseException e) {
            throw new ServiceException("时间格式错误！");
        }
        // The bounds are plain strings, so the range filter compares text and matches only when
        // created_date is stored in the same yyyy-MM-dd HH:mm:ss layout.
        String sTime = execTime + ":00:00";
        String eTime = execTime + ":59:59";
        //开始时间yyyy-mm-dd hh:00:00 结束时间yyyy-mm-dd hh:59:59

        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("executionSyncProduct-pool-%d").build();

        //Common Thread Pool
        ExecutorService singleThreadPool = new ThreadPoolExecutor(6, 6,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1024), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());

        // The pool is built per call with six fixed threads, a queue bounded at 1024 and
        // AbortPolicy; with six codes every corp gets its own thread and nothing waits in the
        // queue.
        for (int i = 0; i < corpCodes.length; i++) {
            // An effectively final copy of the loop index, so the lambda can capture it.
            int finalI = i;
            singleThreadPool.execute(() -> {
                // Selects this corp's logs in the window whose is_sys is not Y; a log without an
                // is_sys field also matches, so only logs already marked below are skipped.
                Query query = new Query()
                        .addCriteria(new Criteria("corp_code").is((corpCodes[finalI])))
                        .addCriteria(new Criteria("is_sys").ne("Y"))
                        .addCriteria(new Criteria("created_date").gte(sTime).lte(eTime)

                        );
                // Ascending created_date order applies later logs for the same style after earlier
                // ones, so the product ends with the newest brand, prices and attributes.
                query.with(new Sort(new Sort.Order(Sort.Direction.ASC, "created_date")));
                List<ProductSyncLog> productSyncLogList = mongoTemplate.find(query, ProductSyncLog.class);
                // 开始同步
                for (int p = 0; p < productSyncLogList.size(); p++) {
                    ProductSyncLog productSyncLog = productSyncLogList.get(p);
                    // upsertProduct must run first, because upsertSku looks the product up by
                    // product_no and corp_code and does nothing when it is absent.
                    upsertProduct(productSyncLog);
                    upsertSku(productSyncLog);
                    // The stored id is rebuilt as an ObjectId, which requires a 24-digit hex
                    // string; any other id throws and ends the task, leaving this log and all
                    // later ones unmarked.
                    Query query11 = Query.query(Criteria.where("_id").is(new ObjectId(productSyncLog.get_id().toString())));
                    // Marking is_sys Y after each log lets a rerun over the same window skip logs
                    // already applied; if the task stops partway, the remaining logs stay unmarked
                    // and the next run picks them up.
                    mongoTemplate.updateFirst(query11, Update.update("is_sys", "Y").set("sys_time", TimeUtils.getCurrentTimeInString()), ProductSyncLog.class);
                    log.info("####executionSyncProduct##同步数量#######：{} {}", +p, productSyncLog.getCorp_code());
                }
                // Runs once per corp after all its logs. It rebuilds spec_list for every product
                // of that corp with refresh Y, including products flagged by earlier runs.
                editSpecList(corpCodes[finalI]);
            });


        }
        // shutdown refuses new submissions but lets the queued tasks run to the end. It does not
        // wait, so the response below is returned while syncing may still be running, and task
        // errors never reach the caller.
        singleThreadPool.shutdown();
        // Code 0 with SUCCESS only confirms that the tasks were submitted, not that they finished
        // or succeeded.
        return new DataResponse()
                .setMsg("同步成功！")
                .setCode("0")
                .setStatus(Status.SUCCESS);
    }

    /***
     * 商品与sku
     * @param dataRequest
     * @return
     */
    @Override
    public DataResponse executionSyncProductV2(DataRequest dataRequest) {
        String[] corpCodes = {"C10021", "C10022", "C10031", "C10032", "C10041", "C10042"};
        //定时任务时间格式  yyyy-mm-dd hh:mm:ss
        JSONObject requestData = dataRequest.getData();
        // Here the window comes straight from start_time and end_time with no format check; both
        // are compared as text against created_date.
        String sTime = requestData.getString("start_time");
        String eTime = requestData.getString("end_time");

        log.info("开始执行同步-start_time:{},end_time:{}", sTime, eTime);

        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("executionSyncProduct-pool-%d").build();

        //Common Thread Pool
        ExecutorService singleThreadPool = new ThreadPoolExecutor(6, 6,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1024), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());

        // Same per-corp flow as executionSyncProduct, one task per code on a six-thread pool; only
        // the source of the window and the extra query logging differ.
        for (int i = 0; i < corpCodes.length; i++) {
            int finalI = i;
            singleThreadPool.execute(() -> {
                Query query = new Query()
                        .addCriteria(new Criteria("corp_code").is((corpCodes[finalI])))
                        .addCriteria(new Criteria("is_sys").ne("Y"))
                        .addCriteria(new Criteria("created_date").gte(sTime).lte(eTime)

                        );
                query.with(new Sort(new Sort.Order(Sort.Direction.ASC, "created_date")));
                List<ProductSyncLog> productSyncLogList = mongoTemplate.find(query, ProductSyncLog.class);
                log.info("查询条件:{}", query);
                // 开始同步
                for (int p = 0; p < productSyncLogList.size(); p++) {
                    ProductSyncLog productSyncLog = productSyncLogList.get(p);
                    upsertProduct(productSyncLog);
                    upsertSku(productSyncLog);
                    Query query11 = Query.query(Criteria.where("_id").is(new ObjectId(productSyncLog.get_id().toString())));
                    mongoTemplate.updateFirst(query11, Update.update("is_sys", "Y").set("sys_time", TimeUtils.getCurrentTimeInString()), ProductSyncLog.class);
                    log.info("######executionSyncProductV2#######：{} {}", +p, productSyncLog.getCorp_code());
                }
                editSpecList(corpCodes[finalI]);
            });

        }
        singleThreadPool.shutdown();
        return new DataResponse()
                .setMsg("同步成功！")
                .setCode("0")
                .setStatus(Status.SUCCESS);
    }

    @Override
    public DataResponse executionSyncProductV2ByCorp(DataRequest dataRequest) {
        //定时任务时间格式  yyyy-mm-dd hh:mm:ss
        JSONObject requestData = dataRequest.getData();
        String sTime = requestData.getString("start_time");
        String eTime = requestData.getString("end_time");
        // corp_code selects the single corp to sync, so this variant can rerun one corp without
        // touching the others.
        String corpCode = requestData.getString("corp_code");
        log.info("开始执行同步-start_time:{},end_time:{}", sTime, eTime);
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("executionSyncProduct-pool-%d").build();
        //Common Thread Pool
        ExecutorService singleThreadPool = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1024), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());

        // A one-thread pool runs the single task off the request thread; as above, the method
        // returns before the task finishes.
        singleThreadPool.execute(() -> {
            Query query = new Query()
                    .addCriteria(new Criteria("corp_code").is((corpCode)))
                    .addCriteria(new Criteria("is_sys").ne("Y"))
                    .addCriteria(new Criteria("created_date").gte(sTime).lte(eTime)

                    );
            query.with(new Sort(new Sort.Order(Sort.Direction.ASC, "created_date")));
            // Same filter and order as the multi-corp variants, restricted to the requested corp.
            List<ProductSyncLog> productSyncLogList = mongoTemplate.find(query, ProductSyncLog.class);
            log.info("查询条件:{}", query);
            // 开始同步
            for (int p = 0; p < productSyncLogList.size(); p++) {
                ProductSyncLog productSyncLog = productSyncLogList.get(p);
                upsertProduct(productSyncLog);
                upsertSku(productSyncLog);
                Query query11 = Query.query(Criteria.where("_id").is(new ObjectId(productSyncLog.get_id().toString())));
                mongoTemplate.updateFirst(query11, Update.update("is_sys", "Y").set("sys_time", TimeUtils.getCurrentTimeInString()), ProductSyncLog.class);
                log.info("######executionSyncProductV2#######：{} {}", +p, productSyncLog.getCorp_code());
            }
            // The spec_list rebuild is limited to the requested corp.
            editSpecList(corpCode);
        });
        singleThreadPool.shutdown();
        return new DataResponse()
                .setMsg("同步成功！")
                .setCode("0")
                .setStatus(Status.SUCCESS);
    }

    // Creates or updates the product for the log's style within its corp. Product images come from
    // imgTypeItemV2, and the first one also becomes first_image_url; only the first imgTypeSize
    // entry is kept as the size image. Prices are tracked per item code in saleTempObj, so
    // product_price can be the lowest sales price across every item code of the style.
    private void upsertProduct(ProductSyncLog productSyncLog) {
        JSONArray imgTypeItemV2 = productSyncLog.getImgTypeItemV2();
        String imaUrl = null;
        JSONArray imgArr = new JSONArray();
        JSONArray newImgArr = new JSONArray();
        // ImgTypeItemV2 为商品图片链接集合
        // ImgTypeSize 为款式图片链接集合
        if (imgTypeItemV2 != null && imgTypeItemV2.size() > 0) {
            imaUrl = imgTypeItemV2.get(0).toString();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("image_url", imaUrl);
            imgArr.add(jsonObject);
            for (int i = 0; i < imgTypeItemV2.size(); i++) {
                newImgArr.add(imgTypeItemV2.get(i).toString());
            }
        }

        //款图
        JSONArray newImageTypeSize = new JSONArray();
        // Only the first size image is taken, even when the log holds several.
        if (productSyncLog.getImgTypeSize() != null && productSyncLog.getImgTypeSize().size() > 0) {
            String img = productSyncLog.getImgTypeSize().get(0).toString();
            newImageTypeSize.add(img);
        }


        JSONObject saleTempObj = new JSONObject();
        List<Double> salesPriceList = new ArrayList<>();
        List<SkuVo> skuVOList = productSyncLog.getSkuVOList();
        // skuVOList must be non-null here; an empty list leaves salesPriceList empty, and the list
        // price is used as the product price instead.
        for (int i = 0; i < skuVOList.size(); i++) {
            salesPriceList.add(skuVOList.get(i).getSalesPrice());

        }
        // An ascending sort puts the lowest sales price first. SKU prices 120.0, 99.0 and 150.0
        // become [99.0, 120.0, 150.0], and a new product takes 99.0 as product_price.
        Collections.sort(salesPriceList, new Comparator<Double>() {
            @Override
            public int compare(Double o1, Double o2) {
                return o1.compareTo(o2);
            }
        });
        // Maps this log's item code to its sorted prices; the map is stored on the product and
        // merged with other item codes on later updates.
        saleTempObj.put(productSyncLog.getItemCode(), salesPriceList);
        //获取商品信息

        Query queryPro = new Query().addCriteria(new Criteria("product_no").is(productSyncLog.getStyle()).and("corp_code").is(productSyncLog.getCorp_code()));
        // The product is identified by the style as product_no plus corp_code; the same query is
        // reused for the update at the end.
        Product product = mongoTemplate.findOne(queryPro, Product.class);
        boolean insertAction = false;
        // For a new product, the generated ObjectId doubles as product_id, and refresh Y makes
        // editSpecList rebuild its spec_list. graphic_desc is the size image followed by the
        // product images, as HTML from handleImg. The product starts off sale with stock_num 0.
        if (product == null) {
            insertAction = true;
            JSONArray itemCode = new JSONArray();
            itemCode.add(productSyncLog.getItemCode());
            ObjectId objectId = new ObjectId();

            product = Product.builder()._id(objectId).product_id(objectId.toString())
                    .brand(productSyncLog.getBrand())
                    .product_no(productSyncLog.getStyle())
                    .product_name(productSyncLog.getTitle())//商品标题
                    .product_short_name(productSyncLog.getSketch())
                    .original_price(productSyncLog.getListPrice())
                    .refresh("Y")
                    .product_price(salesPriceList.size() > 0 ? salesPriceList.get(0) : productSyncLog.getListPrice())
                    .saleTempObj(saleTempObj)
                    .attribute(productSyncLog.getPropertyValueVOList())
                    .first_image_url(imaUrl)
                    .product_image_url(imgArr.size() == 0 ? null : imgArr)
                    .product_temp_image_url(newImgArr.size() == 0 ? null : newImgArr)
                    .product_temp_size_image_url(newImageTypeSize.size() == 0 ? null : newImageTypeSize)
                    .graphic_desc(handleImg(newImageTypeSize) + handleImg(newImgArr))
                    .product_type("1")
                    .on_sale(0)
                    .is_group("N")
                    .pay_type("1")
                    .can_mini_show("Y")
                    .is_presell("N")
                    .set_type("0")
                    .stock_num("0")
                    .itemCode(itemCode)
                    .created_date(TimeUtils.getCurrentTimeInString())
                    .modified_date(TimeUtils.getCurrentTimeInString())
                    .creator_id(productSyncLog.getCreator_id())
                    .modifier_id(productSyncLog.getModifier_id())
                    .corp_code(productSyncLog.getCorp_code())
                    .is_active("Y")
                    .build();
            mongoTemplate.save(product);
        } else {
            // For an existing product, the new images are appended to the stored temp list and
            // duplicates are dropped, keeping first-occurrence order. The in-memory product is
            // updated so that the later graphic_desc and product_temp_image_url writes see the
            // merged list.
            if (newImgArr.size() > 0) {
                JSONArray jsonArray = product.getProduct_temp_image_url();
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                jsonArray.addAll(newImgArr);
                List objectList = jsonArray.stream().distinct().collect(Collectors.toList());
                JSONArray newArray = new JSONArray(objectList);
                product.setProduct_temp_image_url(newArray);
            }

            JSONObject saleTempObj1 = product.getSaleTempObj();
            if (saleTempObj1 == null) {
                saleTempObj1 = new JSONObject();
            }
            // Replacing this item code's entry keeps one price list per item code in saleTempObj,
            // so re-syncing a code does not duplicate its prices.
            Set<String> set = saleTempObj1.keySet();
            if (set.contains(productSyncLog.getItemCode())) {
                saleTempObj1.remove(productSyncLog.getItemCode());
            }
            saleTempObj1.putAll(saleTempObj);

            Set<String> set1 = saleTempObj1.keySet();
            List<Double> saleList = new ArrayList<>();
            // The lowest price is taken over every item code of the style. Stored {A:[10.0, 20.0]}
            // plus this log's {B:[8.0, 15.0]} gives [10.0, 20.0, 8.0, 15.0], which sorts with 8.0
            // first, so product_price becomes 8.0.
            for (String key : set1) {
                List<Double> o3 = (List<Double>) saleTempObj1.get(key);
                saleList.addAll(o3);
            }
            log.info("saleList{}", saleList);
            try {
                Collections.sort(saleList, new Comparator<Double>() {
                    @Override
                    public int compare(Double o1, Double o2) {
                        return o1.compareTo(o2);
                    }
                });
            } catch (Exception e) {

            }
            Update update = new Update();

            // graphic_desc is set again further down in the same update, and the later value is
            // the one written.
            update.set("graphic_desc", productSyncLog.getSketch());
            update.set("brand", productSyncLog.getBrand());
            update.set("original_price", productSyncLog.getListPrice());
            update.set("refresh", "Y");
            update.set("product_price", saleList.size() > 0 ? saleList.get(0) : productSyncLog.getListPrice());
            update.set("saleTempObj", saleTempObj1);
            update.set("attribute", productSyncLog.getPropertyValueVOList());
            // first_image_url is filled only when the product has none, so an existing cover image
            // is kept.
            if (StringUtils.isNull(product.getFirst_image_url())) {
                update.set("first_image_url", imaUrl);
            }
            // imgArr holds at most the first product image of this log; it is added to
            // product_image_url with duplicates removed.
            if (imgArr.size() > 0) {
                JSONArray product_image_url = product.getProduct_image_url();
                if (product_image_url == null) {
                    product_image_url = new JSONArray();
                }
                product_image_url.addAll(imgArr);
                List<Object> collect = product_image_url.stream().distinct().collect(Collectors.toList());
                JSONArray jsonArray = new JSONArray(collect);
                update.set("product_image_url", jsonArray);
            }

            // Once the product has a size image, that image is kept and not replaced; otherwise
            // this log's size image, possibly none, is stored. Either way, graphic_desc is rebuilt
            // from the size image followed by the merged product images.
            if (product.getProduct_temp_size_image_url() != null && product.getProduct_temp_size_image_url().size() > 0) {
                update.set("graphic_desc", handleImg(product.getProduct_temp_size_image_url()) + handleImg(product.getProduct_temp_image_url()));
            } else {
                update.set("product_temp_size_image_url", newImageTypeSize.size() == 0 ? null : newImageTypeSize);
                update.set("graphic_desc", handleImg(newImageTypeSize) + handleImg(product.getProduct_temp_image_url()));
            }
            update.set("product_temp_image_url", product.getProduct_temp_image_url());

            update.set("modified_date", TimeUtils.getCurrentTimeInString());
            // addToSet records each item code once, so repeated logs for the same code do not grow
            // the array.
            update.addToSet("itemCode", productSyncLog.getItemCode());
            mongoTemplate.updateFirst(queryPro, update, Product.class);
        }
        // After an insert, the thread pauses half a second before returning; upsertSku, called
        // next, reads this product back by the same product_no and corp_code.
        if (insertAction) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                log.error("睡眠错误:{}", e.getLocalizedMessage());
            }
        }
    }

    // Creates or updates one SKU per skuVOList entry under the log's product. Each SKU property is
    // resolved to a spec and spec item of the corp, and either one is created when missing. It
    // also writes the lowest sales price and records the latest colour spec item together with the
    // first product image. It returns early when the product cannot be found.
    private void upsertSku(ProductSyncLog productSyncLog) {
        List<SkuVo> skuVOList = productSyncLog.getSkuVOList();
        String style = productSyncLog.getStyle();
        String corpCode = productSyncLog.getCorp_code();
        Query queryPro = new Query().addCriteria(new Criteria("product_no").is(style).and("corp_code").is(corpCode));
        Product product = mongoTemplate.findOne(queryPro, Product.class);
        if (StringUtils.isNull(product)) {
            return;
        }
        //同步规格到系统
        String color_spec_item_id = "";
        String  first_image = "";
        if(StringUtils.isNotNull(productSyncLog.getImgTypeItemV2())){
            if(productSyncLog.getImgTypeItemV2().size()> 0){
                first_image = productSyncLog.getImgTypeItemV2().getString(0);
            }
        }
        // JSONObject(true) keeps insertion order, so first_image_url comes before spec_item_id in
        // the stored entry.
        JSONObject firstSpecificationItem = new JSONObject(true);
        if(StringUtils.isNotNull(first_image)){
            firstSpecificationItem.put("first_image_url",first_image);
        }
        // Seeded from the first SKU and lowered by each cheaper one: prices 120.0, 99.0 and 150.0
        // end at 99.0. With no SKUs it stays 0.0, and no price is written.
        Double lowest_product_price = 0.0;
        for (int i = 0; i < skuVOList.size(); i++) {
            SkuVo skuVo = skuVOList.get(i);
            JSONArray propertyVOList = skuVo.getPropertyVOList();
            //修改商品的最低价

            if(i==0 ){ lowest_product_price = skuVo.getSalesPrice();}
            if(lowest_product_price> skuVo.getSalesPrice()){
                lowest_product_price = skuVo.getSalesPrice();
            }

            // Collects one {spec_id, spec_item_id} pair per property of this SKU; null entries in
            // propertyVOList are skipped.
            JSONArray sepcArray = new JSONArray();
            for (int j = 0; j < propertyVOList.size(); j++) {
                JSONObject jsonObject = propertyVOList.getJSONObject(j);
                if (jsonObject != null) {
                    //每一个
                    Boolean flag = false;

                    String propertyName = jsonObject.getString("propertyName");

                    // Only the property named 颜色 marks the colour spec item; when several SKUs
                    // carry different values, the last one seen is kept.
                    if ("颜色".equals(propertyName)) {
                        flag = true;
                    }
                    String propertyValue = jsonObject.getString("propertyValue");
                    // Specs are matched by property name among the corp's active specs. A miss
                    // creates a new active spec whose spec_id and code are both the new ObjectId
                    // text.
                    Spec spec = mongoTemplate.findOne(new Query().addCriteria(Criteria.where("name").is(propertyName))
                            .addCriteria(Criteria.where("is_active").is("Y"))
                            .addCriteria(Criteria.where("corp_code").is(corpCode)),
                            Spec.class);
                    if (null == spec) {
                        //获取规格不存在
                        ObjectId objectId = new ObjectId();
                        spec = new Spec();
                        spec.set_id(objectId);
                        spec.setSpec_id(objectId.toString());
                        spec.setCorp_code(corpCode);
                        spec.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));
                        spec.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                        spec.setCreator_id(productSyncLog.getCreator_id());
                        spec.setModifier_id(productSyncLog.getModifier_id());
                        spec.setName(propertyName);
                        spec.setCode(objectId.toString());
                        spec.setIs_active("Y");
                        mongoTemplate.save(spec);
                    }
                    // Spec items are matched by spec_id and value name; the spec_id ties the item
                    // to the corp's spec, so this query carries no corp filter. A miss creates the
                    // item the same way.
                    SpecItem specItem = mongoTemplate.findOne(new Query().addCriteria(Criteria.where("spec_id").is(spec.getSpec_id()))
                            .addCriteria(Criteria.where("name").is(propertyValue))
                            .addCriteria(Criteria.where("is_active").is("Y")), SpecItem.class);
                    if (null == specItem) {
                        ObjectId objectId = new ObjectId();
                        specItem = new SpecItem();
                        specItem.set_id(objectId);
                        specItem.setSpec_item_id(objectId.toString());
                        specItem.setCorp_code(corpCode);
                        specItem.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));
                        specItem.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));
                        specItem.setCreator_id(productSyncLog.getCreator_id());
                        specItem.setModifier_id(productSyncLog.getModifier_id());
                        specItem.setSpec_id(spec.getSpec_id());
                        specItem.setCode(objectId.toString());
                        specItem.setName(propertyValue);
                        specItem.setIs_active("Y");
                        mongoTemplate.save(specItem);
                    }
                    if(flag){
                        color_spec_item_id = specItem.getSpec_item_id();
                        firstSpecificationItem.put("spec_item_id",color_spec_item_id);
                    }
                    JSONObject specObj = new JSONObject();
                    specObj.put("spec_id", spec.getSpec_id());
                    specObj.put("spec_item_id", specItem.getSpec_item_id());
                    sepcArray.add(specObj);

                }
            }


            // SKUs are keyed by corp, product_id and the external skuId stored in code, so a
            // re-sync updates the same SKU instead of adding one.
            if (!StringUtils.isNull(product)) {
                // 创建SKU
                Query skuQuery = new Query().addCriteria(
                        new Criteria("corp_code").is(corpCode)
                                .and("product_id").is(product.getProduct_id())
                                .and("code").is(skuVo.getSkuId()));
                Sku sku = mongoTemplate.findOne(skuQuery, Sku.class);
                if (sku == null) {
                    ObjectId objectId = new ObjectId();
                    sku = new Sku();
                    sku.set_id(objectId.toString());
                    sku.setPrice(skuVo.getSalesPrice());                  //售卖价
                    sku.setOriginal_price(skuVo.getListPrice());   //原价
                    sku.setItemCode(productSyncLog.getItemCode());
                    sku.setCode(skuVo.getSkuId());
                    sku.setProduct_id(product.getProduct_id());
                    //获取商品的颜色码
                    String itemCode = productSyncLog.getItemCode();
                    // The colour code is the last three characters of the item code, so ABC123456
                    // gives 456; an item code of three characters or fewer leaves it unset.
                    if (StringUtils.isNotNull(itemCode) && itemCode.length() > 3) {
                        String color_code = itemCode.substring(itemCode.length() - 3);
                        sku.setColor_code(color_code);
                    }
                    sku.setSpec_array(sepcArray);
                    // A new SKU starts with zero stock. A matching SkuStock with zero left and
                    // original stock, and an add SkuFlow with source JOB, are inserted alongside
                    // it.
                    sku.setStock(0);
                    sku.setIs_active("Y");
                    sku.setCorp_code(corpCode);
                    sku.setCreated_date(TimeUtils.getTime(System.currentTimeMillis()));//创建时间
                    sku.setModified_date(TimeUtils.getTime(System.currentTimeMillis()));//修改时间
                    sku.setCreator_id(productSyncLog.getCreator_id());
                    sku.setModifier_id(productSyncLog.getModifier_id());
                    mongoTemplate.save(sku);
                    //修改最低价格
                    if(skuVo.getSalesPrice() < lowest_product_price){
                        lowest_product_price = skuVo.getSalesPrice();
                    }
                    //新增sku_stock 库存信息
                    String current = TimeUtils.getCurrentTimeInString(TimeUtils.DATETIME_FORMAT_DATE);
                    ObjectId skuStockId = new ObjectId();
                    SkuStock skuStock = new SkuStock();
                    // SkuStock links to the new SKU's _id, while the SkuFlow below stores the
                    // external skuId as sku_id.
                    skuStock.setSku_id(sku.get_id().toString());
                    skuStock.setProduct_id(product.getProduct_id());
                    skuStock.setSku_stock_id(skuStockId.toString());
                    skuStock.set_id(skuStockId);
                    skuStock.setLeft_stock(0);
                    skuStock.setIs_active("Y");
                    skuStock.setOriginal_stock(0);
                    skuStock.setModified_date(current);
                    skuStock.setCreated_date(current);
                    skuStock.setCorp_code(corpCode);
                    mongoTemplate.insert(skuStock);
                    //同步一条新增库存记录
                    SkuFlow skuFlow = new SkuFlow();
                    skuFlow.setType("add");
                    skuFlow.setCorp_code(corpCode);
                    skuFlow.setStock_num(0);
                    skuFlow.setLeft_stock(0);
                    skuFlow.setProduct_id(product.getProduct_id());
                    skuFlow.setSku_id(skuVo.getSkuId());
                    skuFlow.setCreated_date(current);
                    skuFlow.setSource("JOB");
                    mongoTemplate.insert(skuFlow);

                } else {
                    // An existing SKU gets its price, original price, item code and spec_array
                    // overwritten; its stock records are left untouched.
                    Update update = new Update();
                    update.set("price", skuVo.getSalesPrice());
                    update.set("itemCode", productSyncLog.getItemCode());
                    update.set("original_price", skuVo.getListPrice());
                    update.set("spec_array", sepcArray);
                    update.set("modified_date", TimeUtils.getTime(System.currentTimeMillis()));
                    mongoTemplate.updateFirst(skuQuery, update, Sku.class);
                }
            }
        }
        //设置最低价格
        if(0.0 != lowest_product_price){
            Update update = new Update();
            update.set("lowest_product_price",lowest_product_price);
            mongoTemplate.updateFirst(queryPro, update, "def_product");
        }
        //最新的第一个款图中的颜色
        if(firstSpecificationItem.containsKey("first_image_url") && firstSpecificationItem.containsKey("spec_item_id")){
            Update update = new Update();
            update.addToSet("firstSpecificationItem", firstSpecificationItem);
            Query query = new Query();
            query.addCriteria(Criteria.where("product_id").is(product.getProduct_id()));
            mongoTemplate.updateFirst(query, update, Product.class);
        }
    }

    // Rebuilds spec_list for each of the corp's products flagged refresh Y, using the spec arrays
    // of its active SKUs. It then sets the flag to N so later runs skip the product until
    // upsertProduct flags it again.
    private void editSpecList(String corpCode) {
        Query query = new Query();
        query.addCriteria(Criteria.where("corp_code").is(corpCode));
        query.addCriteria(Criteria.where("refresh").is("Y"));
        List<Product> products = mongoTemplate.find(query, Product.class);
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            String product_id = product.getProduct_id();
            //所有的sku数组
            query = new Query(Criteria.where("product_id").is(product_id)).addCriteria(Criteria.where("is_active").is("Y"));
            List<Sku> skus = mongoTemplate.find(query, Sku.class);
            // 每个sku对应一个对象
            JSONArray array = new JSONArray();
            for (int j = 0; j < skus.size(); j++) {
                JSONObject object = new JSONObject();
                Sku sku = skus.get(j);
                JSONArray spec_array = sku.getSpec_array();
                object.put("valueList", spec_array);
                array.add(object);
            }

            // Each SKU contributes its spec_array as a valueList, so the grouped result covers
            // every spec used by any active SKU.
            JSONArray spec_list = getAttribute(array);
            Update update = new Update();
            update.set("spec_list", spec_list);
            update.set("refresh", "N");
            query = new Query();
            query.addCriteria(Criteria.where("corp_code").is(corpCode).and("product_id").is(product_id));
            // The filter matches the product just read, so this updates it in place with the new
            // spec_list and the cleared flag.
            mongoTemplate.upsert(query, update, Product.class);
        }
    }

    // Groups spec pairs by spec_id and drops repeated items. SKUs with [{s1,i1},{s2,i3}] and
    // [{s1,i2},{s2,i3}] give [{spec_id:s1, value_list:[i1,i2]}, {spec_id:s2, value_list:[i3]}].
    // The order of specs and items follows the HashMap and HashSet and is not fixed. An empty
    // input returns an empty array.
    public JSONArray getAttribute(JSONArray array) {
        JSONArray attributeInfo = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            // All SKUs' pairs are flattened into one array before grouping.
            attributeInfo.addAll(array.getJSONObject(i).getJSONArray("valueList"));
        }
        Map<String, Set<String>> stringListMap = new HashMap<String, Set<String>>();
        for (int i = 0; i < attributeInfo.size(); i++) {
            JSONObject object = attributeInfo.getJSONObject(i);
            String attId = object.getString("spec_id");
            String attItemId = object.getString("spec_item_id");
            if (!stringListMap.containsKey(attId)) {
                Set<String> stringSet = new HashSet<String>();
                stringSet.add(attItemId);
                stringListMap.put(attId, stringSet);
            } else {
                stringListMap.get(attId).add(attItemId);
            }
        }
        JSONArray jsonArray = new JSONArray();
        if (stringListMap.size() > 0) {
            stringListMap.forEach((key, value) -> {
                JSONObject object1 = new JSONObject();
                object1.put("spec_id", key);
                JSONArray array1 = new JSONArray();
                value.forEach(string -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("spec_item_id", string);
                    array1.add(jsonObject);
                });
                object1.put("value_list", array1);
                jsonArray.add(object1);
            });
        }
        return jsonArray;
    }

    // Turns each URL into a paragraph holding an img tag, with the same URL as src and
    // data-preview-src, all in preview group 1. Null or empty input gives an empty string, so
    // joining two results where one list is missing yields just the other list's HTML.
    private String handleImg(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < jsonArray.size(); i++) {
            String imgUrl = jsonArray.get(i).toString();
            stringBuilder.append("<p>");
            stringBuilder.append(" <img src=\"").append(imgUrl).append("\"").append(" data-preview-src=\"").append(imgUrl).append("\"")
                    .append(" data-preview-group=\"1\" />");
            stringBuilder.append("</p>");
        }
        return stringBuilder.toString();
    }
}
