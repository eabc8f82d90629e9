/*
 * Drives the /pvh endpoints and the PVH category and product jobs, then checks MongoDB collections
 * and keys in Redis. CK and TOMMY list the corps of each brand type; syncAndAwait, awaitSynced and
 * await poll for up to 30 s, because category deletion and product sync finish after the request
 * or job returns. Product sync has two steps: syncProduct writes def_product_sync_log rows per
 * corp and item, and the execution endpoints or ProductTaskJob turn those rows into def_product,
 * def_sku and stock documents and mark the rows is_sys Y. Some tests change fields of the service
 * object through ReflectionTestUtils and restore them in finally, so later tests see the usual
 * settings.
 */
package kr.soltadex.wingmix.pvh;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import kr.soltadex.common.util.HttpClientUtils;
import kr.soltadex.wingmix.WingMixTestBase;
import kr.soltadex.wingmix.job.CategoryCKTaskJob;
import kr.soltadex.wingmix.job.CategoryTHTaskJob;
import kr.soltadex.wingmix.job.ProductTaskJob;
import kr.soltadex.wingmix.job.RenewalProductByCategoryJob;
import kr.soltadex.wingmix.job.SysCategoryProductJob;
import kr.soltadex.wingmix.service.PvhBzService;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The /pvh endpoints and the category and product jobs against the PVH stand-in and redis-server. */
public class PvhBzTest extends WingMixTestBase {
    /**
     * Corps synced by type ck, checked together by syncAndAwait and awaitSynced; TOMMY holds the
     * corps synced by type tommy.
     */
    private static final String[] CK = {"C10021", "C10022", "C10041"};
    private static final String[] TOMMY = {"C10031", "C10032", "C10042"};

    @Autowired
    RedisTemplate redisTemplate;

    @Autowired
    PvhBzService pvhBzService;

    @Test
    public void syncCategoryUpsertsTheTreeAndDeletesRemovedCategories() throws Exception {
        // syncAndAwait plants out_id 9999 in each CK corp first, so the call must both upsert the
        // tree and delete that entry in every corp.
        syncAndAwait(CK, () -> post("syncCategory", "{\"type\":\"ck\"}"));
        DBObject men = category("C10022", "9101");
        assertEquals("Men", men.get("name"));
        // The top category has no parent_id, and 9102's parent_id is Men's generated category_id,
        // not its out_id.
        assertNull(men.get("parent_id"));
        assertEquals(men.get("category_id"), category("C10022", "9102").get("parent_id"));
        assertEquals("Underwear", category("C10022", "9103").get("name"));
        // The Redis snapshot is replaced with the current ids in the order the sync stored them,
        // and the planted 9999 is gone.
        assertEquals(Arrays.asList("9102", "9103", "9101", "9104"), redisTemplate.opsForValue().get("C10022.cateGoryIds.rediskey"));
    }

    @Test
    public void categoryCkJobNumbersEachCategoryFromRedis() throws Exception {
        syncAndAwait(CK, () -> { runJob(CategoryCKTaskJob.class, "pvh", "categoryCk"); return null; });
        // The job keeps a level per category in Redis under
        // recursionGetLastCategoryByCk.<corp>.<out id> and must write the same value to the
        // category; 9102 must have a different level.
        Object level = redisTemplate.opsForValue().get("recursionGetLastCategoryByCk.C10041.9103");
        assertEquals(level, category("C10041", "9103").get("level"));
        assertFalse(level.equals(category("C10041", "9102").get("level")));
    }

    @Test
    public void categoryThJobLogsTheRunAndGroupsChildrenBySortAndTopic() throws Exception {
        DBCollection log = mongoTemplate.getCollection("def_log_category");
        // Counts earlier tommy rows in the log, since every run must add exactly one.
        long runs = log.count(new BasicDBObject("type", "tommy"));
        syncAndAwait(TOMMY, () -> { runJob(CategoryTHTaskJob.class, "pvh", "categoryTh"); return null; });
        assertEquals(runs + 1, log.count(new BasicDBObject("type", "tommy")));
        Object men = category("C10032", "8101").get("category_id");
        Object clothing = category("C10032", "8103").get("category_id");
        Object edit = category("C10032", "8107").get("category_id");
        // Parents are again linked by category_id: 8103 and 8107 sit under 8101, 8104 under 8103,
        // and 8108 under 8107, named Edit.
        assertEquals(men, category("C10032", "8103").get("parent_id"));
        assertEquals(clothing, category("C10032", "8104").get("parent_id"));
        assertEquals(men, category("C10032", "8107").get("parent_id"));
        assertEquals(edit, category("C10032", "8108").get("parent_id"));
        assertEquals("Edit", category("C10032", "8107").get("name"));
        // These source ids must never get a category row for C10032.
        for (String skipped : new String[]{"8102", "8105", "8106"}) {
            assertNull(category("C10032", skipped));
        }
        assertEquals(redisTemplate.opsForValue().get("recursionGetLastCategoryByTommy.C10032.8104"), category("C10032", "8104").get("level"));
    }

    @Test
    public void queryEndpointsReadTheCatalogue() {
        // queryCategory lists the tommy tree with 8101 first; queryProductByCategoryId returns the
        // product list nested two data levels deep.
        assertEquals("8101", post("queryCategory", "{\"type\":\"tommy\"}").getJSONObject("data")
                .getJSONArray("categoryList").getJSONObject(0).getString("id"));
        JSONArray list = post("queryProductByCategoryId", "{\"type\":\"ck\",\"id\":\"9103\"}").getJSONObject("data")
                .getJSONObject("data").getJSONArray("productForListVOList");
        assertEquals("CK1002-002", list.getJSONObject(1).getString("code"));
    }

    @Test
    public void syncProductLogsEachItemPerCorpAndListsFailures() {
        JSONArray errInfo = post("syncProduct", "{\"type\":\"tommy\",\"item_code\":[\"TH2001-100\",\"NOPE-1\"]}")
                .getJSONObject("data").getJSONArray("errInfo");
        // Only the unknown item fails. Failures are listed by itemCode, with the error text in e
        // containing the code the test expects.
        assertEquals(1, errInfo.size());
        assertEquals("NOPE-1", errInfo.getJSONObject(0).getString("itemCode"));
        assertTrue(errInfo.getJSONObject(0).getString("e").contains("40402200"));
        for (String corp : TOMMY) {
            // Each TOMMY corp gets its own log row for the item, with creator_id "pvh-" plus the
            // corp code, image and category-path lists, and the SKU list with colour and size
            // values.
            DBObject log = newestLog(corp, "TH2001-100");
            assertEquals("pvh-" + corp, log.get("creator_id"));
            assertEquals(Arrays.asList("https://img.example/th2001-100.jpg"), log.get("imgTypeItemV2"));
            assertEquals(Arrays.asList("Men|Clothing|Polos"), log.get("productAllCategoryVOList"));
            String skus = String.valueOf(log.get("skuVOList"));
            assertTrue(skus, skus.contains("100-WHITE") && skus.contains("尺码") && skus.contains("TH2001-100-L"));
        }
    }

    @Test
    public void syncProductListsAnItemWhoseSyncThrows() {
        DBCollection corps = mongoTemplate.getCollection("def_corp");
        // Renaming C10042's corp code makes the per-corp sync throw for the item, which must then
        // appear in errInfo. finally restores the code, since other tests use C10042.
        corps.update(new BasicDBObject("corp_code", "C10042"), new BasicDBObject("$set", new BasicDBObject("corp_code", "C10042-GONE")));
        try {
            JSONArray errInfo = post("syncProduct", "{\"type\":\"tommy\",\"item_code\":[\"TH2001-100\"]}")
                    .getJSONObject("data").getJSONArray("errInfo");
            assertEquals("TH2001-100", errInfo.getJSONObject(0).getString("itemCode"));
        } finally {
            corps.update(new BasicDBObject("corp_code", "C10042-GONE"), new BasicDBObject("$set", new BasicDBObject("corp_code", "C10042")));
        }
    }

    @Test
    public void syncProductEndsItsThreadsWhenTooManyItemsAreRefused() throws Exception {
        JSONArray codes = new JSONArray();
        // 6000 item codes are more than the pool takes, so the answer's exception text must
        // contain Rejected.
        for (int i = 0; i < 6000; i++) {
            codes.add("NOPE-" + i);
        }
        // getTargetObject unwraps the Spring proxy so that the field is set on the real service
        // instance, not on the proxy.
        Object service = AopTestUtils.getTargetObject(pvhBzService);
        // A closed port refuses each queued item at once; the refusals are not logged.
        ReflectionTestUtils.setField(service, "pvhBzCkApiUrl", "http://127.0.0.1:1");
        // Quiets HttpClientUtils to ERROR during the flood; finally sets it back to WARN.
        Configurator.setLevel(HttpClientUtils.class.getName(), Level.ERROR);
        try {
            assertTrue(post("syncProduct", "{\"type\":\"ck\",\"item_code\":" + codes + "}").getString("exception").contains("Rejected"));
            // After the rejection, every thread whose name starts with syncProduct-pool- must end
            // within the await limit.
            await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("syncProduct-pool-")));
        } finally {
            ReflectionTestUtils.setField(service, "pvhBzCkApiUrl", STAND_IN.url() + "/pvh-ck");
            Configurator.setLevel(HttpClientUtils.class.getName(), Level.WARN);
        }
    }

    @Test
    public void failuresComeBackThroughTheServicesOwnPaths() {
        Object service = AopTestUtils.getTargetObject(pvhBzService);
        // A wrong secret key makes the PVH call fail. The failure must come back in errInfo, and
        // finally puts back the key used by the other tests.
        ReflectionTestUtils.setField(service, "pvhBzSecretKey", "not-the-secret");
        try {
            JSONArray errInfo = post("syncProduct", "{\"type\":\"ck\",\"item_code\":[\"CK1001-001\"]}")
                    .getJSONObject("data").getJSONArray("errInfo");
            assertTrue(errInfo.getJSONObject(0).getString("e").contains("40100000"));
        } finally {
            ReflectionTestUtils.setField(service, "pvhBzSecretKey", "pvh-secret");
        }
        // A missing type and an unknown type come back as message texts, not as errInfo entries.
        assertEquals("type不能为空！", post("syncProduct", "{\"item_code\":[\"CK1001-001\"]}").getString("message"));
        assertEquals("type不能为空！", post("syncCategory", "{}").getString("message"));
        assertEquals("未匹配到该type！", post("syncCategory", "{\"type\":\"other\"}").getString("message"));
    }

    @Test
    public void sysProductByCategoryIdGivesKnownProductsTheCategoryAndFetchesUnknownOnes() {
        knownProduct("C10021", "CK1001", "CK1001-001");
        // CK1001 is marked known for C10021, while CK1002-002's product is removed so the call
        // must fetch it, which adds three sync log rows for that item.
        mongoTemplate.getCollection("def_product").remove(new BasicDBObject("itemCode", "CK1002-002"));
        long logs = mongoTemplate.getCollection("def_product_sync_log").count(new BasicDBObject("itemCode", "CK1002-002"));
        post("sysProductByCategoryId", "{\"type\":\"ck\",\"id\":\"9103\",\"category_id\":\"pvh-cat-9103\",\"corp_code\":\"C10021\"}");
        DBObject product = product("C10021", "CK1001");
        assertTrue(((List) product.get("category_id")).contains("pvh-cat-9103"));
        // The known product must gain the given category_id and the brand CKJ.
        assertEquals("CKJ", product.get("brand"));
        assertEquals(logs + 3, mongoTemplate.getCollection("def_product_sync_log").count(new BasicDBObject("itemCode", "CK1002-002")));
    }

    @Test
    public void sysProductByCategoryIdKeepsEachCategoryWhileAnotherCorpsCopyOfTheStyleHasNoList() {
        DBCollection products = mongoTemplate.getCollection("def_product");
        products.insert(new BasicDBObject("product_no", "TH-KEEP"));
        products.insert(new BasicDBObject("product_no", "TH-KEEP"));
        // The style's first document in the collection is the other corp's, without a category list.
        products.update(products.findOne(new BasicDBObject("product_no", "TH-KEEP")), new BasicDBObject("$set", new BasicDBObject("corp_code", "PVH-OTHER")));
        // In MongoDB a match on corp_code null also matches documents without the field, so only
        // the second TH-KEEP document, the one left without a corp, is changed.
        products.update(new BasicDBObject("product_no", "TH-KEEP").append("corp_code", null), new BasicDBObject("$set",
                new BasicDBObject("corp_code", "PVH-KEEP").append("itemCode", Arrays.asList("TH2001-100"))));
        for (String id : new String[]{"8103", "8104"}) {
            post("sysProductByCategoryId", "{\"type\":\"tommy\",\"id\":\"" + id + "\",\"category_id\":\"pvh-keep-" + id + "\",\"corp_code\":\"PVH-KEEP\"}");
        }
        // Both category ids must be kept in call order after two separate calls, and the other
        // corp's copy must gain no list at all.
        assertEquals(Arrays.asList("pvh-keep-8103", "pvh-keep-8104"), product("PVH-KEEP", "TH-KEEP").get("category_id"));
        assertNull(product("PVH-OTHER", "TH-KEEP").get("category_id"));
    }

    @Test
    public void sysAllProductByCategoryIdSyncsEveryCategoryOfTheCorp() {
        // categoryOf inserts a bare category row for the corp and returns the id for the final
        // check.
        String categoryId = categoryOf("C10042", "8104", "pvh-cat-all");
        knownProduct("C10042", "TH2001", "TH2001-100");
        post("sysAllProductByCategoryId", "{\"corp_code\":\"C10042\"}");
        assertTrue(((List) product("C10042", "TH2001").get("category_id")).contains(categoryId));
    }

    @Test
    public void renewalJobSyncsTheProductsOfEveryCategory() throws Exception {
        String categoryId = categoryOf("C10022", "9102", "pvh-cat-renew");
        knownProduct("C10022", "CK1001", "CK1001-001");
        runJob(RenewalProductByCategoryJob.class, "pvh", "renewal");
        assertTrue(((List) product("C10022", "CK1001").get("category_id")).contains(categoryId));
    }

    @Test
    public void sysCategoryProductJobResetsAndResyncsTommyCorpsAsTommy() throws Exception {
        String categoryId = categoryOf("C10031", "8104", "pvh-cat-sys");
        knownProduct("C10031", "TH2001", "TH2001-100");
        // pvh-old-cat is added first; the job must clear old categories before resyncing, so only
        // the current one remains.
        mongoTemplate.getCollection("def_product").update(new BasicDBObject("corp_code", "C10031").append("product_no", "TH2001"),
                new BasicDBObject("$addToSet", new BasicDBObject("category_id", "pvh-old-cat")));
        runJob(SysCategoryProductJob.class, "pvh", "sysCategoryProduct");
        List categories = (List) product("C10031", "TH2001").get("category_id");
        assertTrue(categories.contains(categoryId));
        assertFalse(categories.contains("pvh-old-cat"));
    }

    @Test
    public void executionSyncProductTurnsTheHoursLogsIntoProductsAndSkus() throws Exception {
        post("syncProduct", "{\"type\":\"ck\",\"item_code\":[\"CK1001-001\"]}");
        DBObject log = newestLog("C10041", "CK1001-001");
        // exec_time is the log's created_date cut to its first 13 characters, the date and the
        // hour. A value like bad is answered with the time-format message instead.
        post("executionSyncProduct", "{\"exec_time\":\"" + log.get("created_date").toString().substring(0, 13) + "\"}");
        awaitSynced(CK, "CK1001-001");
        DBObject product = product("C10041", "CK1001");
        // Price and lowest price both come from the single item, and spec_list holds two specs.
        assertEquals(599.0, product.get("product_price"));
        assertEquals(599.0, product.get("lowest_product_price"));
        assertEquals("https://img.example/ck1001-001.jpg", product.get("first_image_url"));
        assertEquals(2, ((List) product.get("spec_list")).size());
        // The SKU is found by corp, product_id and its code; it must carry colour 001, two spec
        // entries and a stock row with left_stock 0.
        DBObject sku = mongoTemplate.getCollection("def_sku").findOne(new BasicDBObject("corp_code", "C10041")
                .append("product_id", product.get("product_id")).append("code", "CK1001-001-31"));
        assertEquals("001", sku.get("color_code"));
        assertEquals(2, ((List) sku.get("spec_array")).size());
        assertEquals(0, mongoTemplate.getCollection("def_sku_stock").findOne(new BasicDBObject("sku_id", sku.get("_id").toString())).get("left_stock"));
        assertEquals("时间格式错误！", post("executionSyncProduct", "{\"exec_time\":\"bad\"}").getString("message"));
    }

    @Test
    public void executionSyncProductV2ByCorpSyncsOneCorpAndV2TheRest() throws Exception {
        post("syncProduct", "{\"type\":\"tommy\",\"item_code\":[\"TH2001-100\"]}");
        // The window runs from the newest C10031 log's created_date to the newest C10042 log's
        // created_date.
        String window = "\"start_time\":\"" + newestLog("C10031", "TH2001-100").get("created_date")
                + "\",\"end_time\":\"" + newestLog("C10042", "TH2001-100").get("created_date") + "\"";
        // The corp endpoint must sync only C10032, so C10031's log still has no is_sys after it.
        post("executionSyncProductV2ByCorp", "{" + window + ",\"corp_code\":\"C10032\"}");
        awaitSynced(new String[]{"C10032"}, "TH2001-100");
        assertNull(newestLog("C10031", "TH2001-100").get("is_sys"));
        post("executionSyncProductV2", "{" + window + "}");
        awaitSynced(TOMMY, "TH2001-100");
        Object productId = product("C10031", "TH2001").get("product_id");
        // After the V2 run the product holds exactly one TH2001-100-M SKU, so syncing again must
        // not duplicate SKUs.
        assertEquals(1, mongoTemplate.getCollection("def_sku").count(new BasicDBObject("product_id", productId).append("code", "TH2001-100-M")));
    }

    @Test
    public void productTaskJobSyncsTheLastHalfHoursLogs() throws Exception {
        post("syncProduct", "{\"type\":\"ck\",\"item_code\":[\"CK1001-001\"]}");
        // The job must pick up the log row syncProduct just wrote and add the item code to the
        // product for each CK corp.
        runJob(ProductTaskJob.class, "pvh", "product");
        awaitSynced(CK, "CK1001-001");
        assertTrue(((List) product("C10021", "CK1001").get("itemCode")).contains("CK1001-001"));
    }

    private JSONObject post(String path, String data) {
        // Prefixes /pvh/ and wraps the text in a data field before parsing.
        return http.postForObject("/pvh/" + path, JSONObject.parseObject("{\"data\":" + data + "}"), JSONObject.class);
    }

    /** Plants a category the brand no longer has in each corp's snapshot, runs the sync and waits until all are deleted. */
    private void syncAndAwait(String[] corps, Callable<?> sync) throws Exception {
        DBCollection categories = mongoTemplate.getCollection("def_product_category");
        for (String corp : corps) {
            // The Redis snapshot names only 9999, and the row exists with that out_id, so the sync
            // sees a category that has disappeared.
            categories.insert(new BasicDBObject("corp_code", corp).append("out_id", "9999").append("category_id", "pvh-stale"));
            redisTemplate.opsForValue().set(corp + ".cateGoryIds.rediskey", Arrays.asList("9999"));
        }
        sync.call();
        // Deletion may finish after the call returns, so the count over all given corps, using
        // $in, is polled until it reaches 0.
        await(() -> categories.count(new BasicDBObject("out_id", "9999").append("corp_code", new BasicDBObject("$in", corps))) == 0);
    }

    private DBObject category(String corp, String outId) {
        return mongoTemplate.getCollection("def_product_category").findOne(new BasicDBObject("corp_code", corp).append("out_id", outId));
    }

    private String categoryOf(String corp, String outId, String categoryId) {
        mongoTemplate.getCollection("def_product_category").insert(new BasicDBObject("corp_code", corp).append("out_id", outId).append("category_id", categoryId));
        return categoryId;
    }

    private void knownProduct(String corp, String style, String itemCode) {
        // Upsert true, multi false: creates the document for corp and style when none exists, and
        // $addToSet adds the item code only once.
        mongoTemplate.getCollection("def_product").update(new BasicDBObject("corp_code", corp).append("product_no", style),
                new BasicDBObject("$addToSet", new BasicDBObject("itemCode", itemCode)), true, false);
    }

    private DBObject product(String corp, String style) {
        return mongoTemplate.getCollection("def_product").findOne(new BasicDBObject("corp_code", corp).append("product_no", style));
    }

    private DBObject newestLog(String corp, String itemCode) {
        return mongoTemplate.getCollection("def_product_sync_log").find(new BasicDBObject("corp_code", corp).append("itemCode", itemCode))
                .sort(new BasicDBObject("_id", -1)).limit(1).next();
    }

    /** Waits until the corps' logs of the item are synced and their product's spec list is rebuilt (the sync's last write). */
    private void awaitSynced(String[] corps, String itemCode) throws Exception {
        // The style is the text before the first '-', so CK1001-001 gives CK1001. A code without
        // '-' makes substring throw.
        String style = itemCode.substring(0, itemCode.indexOf('-'));
        for (String corp : corps) {
            // Waits first for the newest log row to read is_sys Y, then for refresh N on the
            // product, which the sync writes last.
            await(() -> "Y".equals(newestLog(corp, itemCode).get("is_sys")));
            await(() -> product(corp, style) != null && "N".equals(product(corp, style).get("refresh")));
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Tests the condition before each 200 ms sleep, so a condition that is already true
        // returns at once; after 30 s it fails with AssertionError.
        for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(200)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done in 30 s");
            }
        }
    }
}
