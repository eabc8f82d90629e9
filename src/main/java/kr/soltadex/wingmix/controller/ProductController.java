/*
 * Exposes POST endpoints under /product. Four of them pass the request body straight to
 * ProductService. The other three run batch syncs over MongoDB. The team product sync reads active
 * rows of def_product_synchronization, loads each corp's active on-sale products and publishes
 * them to the row's team in chunks of 1000 through DataAgent. It can then ask TeamAgent to push to
 * child teams. The relation sync reruns singleSave for each product not yet marked is_to_outer and
 * marks those that succeed. The team material sync rebuilds each configured team's material groups
 * from the corp's groups and materials, and can then ask DataAgent to extend the result to child
 * teams.
 */
package kr.soltadex.wingmix.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import kr.soltadex.business.common.agent.DataAgent;
import kr.soltadex.business.common.agent.TeamAgent;
import kr.soltadex.business.entity.data.MaterialGroup;
import kr.soltadex.business.entity.data.Product;
import kr.soltadex.business.entity.data.TeamMaterialGroup;
import kr.soltadex.common.util.StringUtils;
import kr.soltadex.common.util.TimeUtils;
import kr.soltadex.starter.model.DataRequest;
import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;
import kr.soltadex.wingmix.service.ProductService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handlers keep all working data in locals and share only the injected beans, so concurrent
 * requests meet only in MongoDB and in the remote services.
 */
@Api(value = "线下商品管理", description = "线下商品管理", tags = "product")
@RestController
@RefreshScope
@RequestMapping(value = "/product")
public class ProductController {
    private static final Logger log = LogManager.getLogger(ProductController.class);
    /**
     * Serves the four pass-through endpoints and is also called once per product by sysProduct.
     */
    @Autowired
    ProductService productService;//商品管理服务类
    /**
     * Used both through typed queries on Product, MaterialGroup and TeamMaterialGroup and through
     * raw DBCollection access by collection name.
     */
    @Autowired
    MongoTemplate mongoTemplate;//mongodb操作工具

    /**
     * Remote caller for the chunked product publishes and for the child-team material call.
     */
    @Autowired
    DataAgent dataAgent;

    /**
     * Remote caller used only to push products to child teams.
     */
    @Autowired
    TeamAgent teamAgent;



    /**
     * 商品查询
     * @param dataRequest
     * @return
     */
    @ApiOperation(value = "商品查询")
    @RequestMapping(value = "/query", method = RequestMethod.POST)
    public DataResponse query(@RequestBody DataRequest dataRequest) {
        return productService.query(dataRequest);
    }

    /**
     * 商品库存查询
     * @param dataRequest
     * @return
     */
    @ApiOperation(value = "商品库存查询")
    @RequestMapping(value = "/queryStock", method = RequestMethod.POST)
    public DataResponse queryStock(@RequestBody DataRequest dataRequest) {
        return productService.queryStock(dataRequest);
    }

    /**
     * 手动增量同步
     * @param  dataRequest
     * @return
     */
    @ApiOperation(value = "手动增量同步")
    @RequestMapping(value = "/singleSave", method = RequestMethod.POST)
    public DataResponse singleSave(@RequestBody DataRequest dataRequest) {
        // sysProduct also calls this service method per product and reads only the status of the
        // response it returns.
        return productService.singleSave(dataRequest);
    }

    /**
     * 手动增量同步专拍商品
     * @param dataRequest
     * @return
     */
    @ApiOperation(value = "手动增量同步专拍商品")
    @RequestMapping(value = "/singleSaveByZp", method = RequestMethod.POST)
    public DataResponse singleSaveByZp(@RequestBody DataRequest dataRequest) {
        return productService.singleSaveByZp(dataRequest);
    }

    /**
     * The body is never read, because dataRequest is replaced before each remote call.
     */
    @ApiOperation(value = "团队商品同步" )
    @RequestMapping(value = "/sysTeamProduct" ,method = RequestMethod.POST)
    public DataResponse sys(@RequestBody DataRequest dataRequest) {

        try {

            log.info("---执行商品同步-----");
        }catch (Exception e){


        }
        // Each active row pairs a corp_code with a team_id, a user_id and an is_team_child flag.
        DBCollection collection = mongoTemplate.getCollection("def_product_synchronization");
        BasicDBObject basicDBObject = new BasicDBObject();
        basicDBObject.put("is_active","Y");
        DBCursor dbObjects = collection.find(basicDBObject);
            while (dbObjects.hasNext()){
                DBObject dbObject = dbObjects.next();
                Map map = dbObject.toMap();
                // All four fields must be present on the row; a missing one makes toString throw,
                // which ends the request, while rows handled before it keep their effects.
                String corp_code = map.get("corp_code").toString();
                String team_id = map.get("team_id").toString();
                String user_id = map.get("user_id").toString();
                String is_team_child= map.get("is_team_child").toString();

                Query query =  new Query();
                query.addCriteria(Criteria.where("corp_code").is(corp_code));
                query.addCriteria(Criteria.where("is_active").is("Y"));
                query.addCriteria(Criteria.where("on_sale").is(1));
                // Loads the corp's whole matching product list into memory before it is split into
                // chunks.
                List<Product> productList = mongoTemplate.find(query,Product.class);
                int total_results = productList.size();
                JSONArray jsonArray = new JSONArray();
                // 按每批 1000 个商品发布
                for(int k =0 ;k*1000<total_results ;k++){
                    List<Product> product =null;
                    // With 2500 products k runs 0, 1, 2 and the chunks are [0,1000), [1000,2000)
                    // and [2000,2500), the last taken by the else branch. With 0 products the loop
                    // body never runs and nothing is published.
                    if((k+1)*1000<=total_results){
                         product = productList.subList(k*1000,(k+1)*1000);
                    }else {
                         product = productList.subList(k*1000,total_results);
                    }

                    // The Product objects themselves are serialized under product_ids, so each
                    // chunk carries whole product records rather than bare ids.
                    jsonArray = JSONArray.parseArray(JSON.toJSONString(product));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", user_id);
                    jsonObject.put("product_ids", jsonArray);
                    jsonObject.put("team_id", team_id);
                    jsonObject.put("from_team_id", "");
                    dataRequest = new DataRequest();
                    dataRequest.setData(jsonObject);
                    dataAgent.callRest(dataRequest, "/teamProduct/publishV2");

                    try {
                        // Waits 50 ms between publish calls. An interrupt is kept on the thread and
                        // ends the run.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // The cursor is closed here because the method returns in the middle of
                        // the iteration.
                        Thread.currentThread().interrupt();
                        dbObjects.close();
                        return new DataResponse().setStatus(Status.FAILED).setCode("-1");
                    }
                }


                //是否关联子团队
                if("Y".equals(is_team_child)){
                    // Runs once per sync row after all chunks, even when the corp had no products
                    // to publish.
                    JSONObject  jsonObject = new JSONObject();
                    jsonObject.put("user_id", user_id);
                    jsonObject.put("parent_team_id", team_id);
                    jsonObject.put("is_notice", "N");
                    dataRequest = new DataRequest();
                    dataRequest.setData(jsonObject);
                    // Goes through teamAgent, unlike the chunk publishes, which use dataAgent.
                    teamAgent.callRest(dataRequest, "/teamProduct/batchPublishTeamProduct");
                }



            }
        // Reports success unless interrupted, because the responses of the remote calls are ignored.
        return new DataResponse().setStatus(Status.SUCCESS).setCode("0");

    }
    /**
     * The request body is not read.
     */
    @ApiOperation(value = "商品同步关系")
    @RequestMapping(value = "/sysProduct", method = RequestMethod.POST)
    public DataResponse sysProduct(@RequestBody DataRequest dataRequest) {
        log.info("---同步商品关系--");
        // in(null, "N") matches documents whose is_to_outer is null, missing or "N". Products
        // never synced and products still marked "N" are therefore both picked up.
        List<Product> productList = mongoTemplate.find(Query.query(Criteria.where("is_to_outer").in(null,"N")),Product.class);
        for(int i=0;i<productList.size();i++){
            DataRequest dataRequest1 = new DataRequest();
            String product_id = productList.get(i).getProduct_id();
            JSONObject data = new JSONObject();
            data.put("product_id", product_id);
            dataRequest1.setData(data);
            // Products are synced one at a time on the request thread, so run time grows with the
            // number of unsynced products.
            DataResponse dataResponse = productService.singleSave(dataRequest1);
            // Compares the string form of the status. Any other status leaves is_to_outer
            // unchanged, and the product is tried again on the next run.
            if("SUCCESS".equals(dataResponse.getStatus().toString())){
                // updateFirst changes only one document, even if several share this product_id.
                mongoTemplate.updateFirst(Query.query(Criteria.where("product_id").is(product_id)), Update.update("is_to_outer","Y"), Product.class);
            }
        }
        // Reports success however many of the singleSave calls failed.
        return new DataResponse().setStatus(Status.SUCCESS).setCode("0");
    }

    /**
     * Like sys, this handler does not read the request body.
     */
    @ApiOperation(value = "团队素材同步")
    @RequestMapping(value = "/sysTeamMaterial", method = RequestMethod.POST)
    public DataResponse sysTeamMaterial(@RequestBody DataRequest dataRequest) {
        DBCollection collection = mongoTemplate.getCollection("def_material_synchronization");
        DBCollection collection_material = mongoTemplate.getCollection("def_material");
        DBCollection collection_team_material_group = mongoTemplate.getCollection("def_team_material_group");
        BasicDBObject basicDBObject = new BasicDBObject();
        basicDBObject.put("is_active","Y");
        DBCursor dbObjects = collection.find(basicDBObject);
        // One timestamp string per request, used as the create and modify time of every team group
        // created in this run.
        String time = TimeUtils.getCurrentTimeInString(TimeUtils.DATETIME_FORMAT_DATE);
        while (dbObjects.hasNext()){
            DBObject dbObject = dbObjects.next();
            Map map = dbObject.toMap();
            // Uses the same four fields as the product sync, and each must again be present.
            String corp_code = map.get("corp_code").toString();
            String team_id = map.get("team_id").toString();
            String user_id = map.get("user_id").toString();
            String is_team_child= map.get("is_team_child").toString();
            // The materials copied from the corp (from_team_id "") are taken out of the team's groups
            // and copied again below, so a renamed or retyped material is held once and a material
            // gone from the corp is dropped.
            collection_team_material_group.update(new BasicDBObject("team_id",team_id),
                    new BasicDBObject("$pull",new BasicDBObject("materials",new BasicDBObject("from_team_id",""))),false,true);
            // Only the corp's active material groups are mirrored. A team group whose corp group
            // is now inactive keeps its name but loses its corp-copied materials through the pull
            // above.
            Query query =  new Query();
            query.addCriteria(Criteria.where("corp_code").is(corp_code));
            query.addCriteria(Criteria.where("is_active").is("Y"));
            List<MaterialGroup> materialGroups = mongoTemplate.find(query,MaterialGroup.class);
            for(int i = 0;i<materialGroups.size();i++){
                // k counts the materials actually added to this group, leaving out hidden type-6
                // entries, and it restarts at 0 for each group.
                int k =0;
                MaterialGroup materialGroup = materialGroups.get(i);
                String team_group_name = materialGroup.getMaterial_group_name();
                // Reads the id key from the group's toString output parsed as JSON, so toString
                // must produce JSON that holds an id.
                String team_group_id = JSONObject.parseObject(materialGroup.toString()).getString("id");     // 不要写materialGroup.getId()    区别开
                int level = materialGroup.getLevel();
                BasicDBObject material = new BasicDBObject();
                 // The dotted path matches materials whose embedded material_group_id subdocument
                 // holds this group's id.
                 material.put("material_group_id.material_group_id",team_group_id);
                 material.put("is_active","Y");
                BasicDBObject returnField = new BasicDBObject();//数据库字段第二参数1 true 0 false
                // The projection limits the returned fields to the ones read below, plus _id,
                // which MongoDB returns unless it is excluded.
                returnField.put("material_id",1);
                returnField.put("material_name",1);
                returnField.put("user_id",1);
                returnField.put("created_date",1);
                returnField.put("material_type",1);
                returnField.put("can_app_show",1);
                List<DBObject> materialList = collection_material.find(material,returnField).toArray();

                JSONArray jsonArray = new JSONArray();
                Query query11 = new Query();
                // Team groups are matched by name and team, not by corp group id, so two corp
                // groups with the same name feed one team group.
                query11.addCriteria(Criteria.where("name").is(team_group_name));
                query11.addCriteria(Criteria.where("team_id").is(team_id));
               TeamMaterialGroup teamMaterialGroup  =  mongoTemplate.findOne(query11,TeamMaterialGroup.class);
               // A missing team group is created first so the update calls below have a document
               // to change; those calls do not upsert.
               if(null==teamMaterialGroup){
                   teamMaterialGroup = new TeamMaterialGroup();
                   teamMaterialGroup.setCreate_id(user_id);
                   teamMaterialGroup.setIs_active("Y");
                   teamMaterialGroup.setLevel(String.valueOf(level));
                   teamMaterialGroup.setModifier_id(user_id);
                   teamMaterialGroup.setCreate_time(time);
                   // The first value is the raw query size; the $set after the loop replaces it
                   // with k.
                   teamMaterialGroup.setMaterial_count(materialList.size());
                   // Starts empty, and the materials are then added one at a time by $addToSet.
                   teamMaterialGroup.setMaterials(jsonArray);
                   teamMaterialGroup.setModified_time(time);
                   teamMaterialGroup.setName(team_group_name);
                   teamMaterialGroup.setTeam_id(team_id);
                   teamMaterialGroup.set_id(new ObjectId());
                   mongoTemplate.save(teamMaterialGroup);
               }
                for(int j=0;j<materialList.size();j++){
                    DBObject materialObject= materialList.get(j);
                    // Each material must carry material_id, created_date, user_id and
                    // material_name; a missing one makes toString throw.
                    String def_material_id = materialObject.get("material_id").toString();
                    String created_time = materialObject.get("created_date").toString();
                    String def_user_id = materialObject.get("user_id").toString();
                    String material_name = materialObject.get("material_name").toString();
                    // A missing material_type becomes "", so that material skips the type-6 check
                    // and is always added.
                    String material_type = StringUtils.isNotNull(materialObject.get("material_type"))?String.valueOf( materialObject.get("material_type")):"";

                    // Type-6 materials are kept only when can_app_show is "Y". For example, a
                    // type-6 material with no can_app_show gives "null" from String.valueOf, is
                    // skipped, and k does not grow.
                    if("6".equals(material_type)){
                        String can_app_show = String.valueOf( materialObject.get("can_app_show"));
                        if(!"Y".equals(can_app_show)){
                            continue;
                        }
                    }
                    k++;
                    JSONObject material_test = new JSONObject();
                    material_test.put("created_time", created_time);
                    material_test.put("from_team_id", "");
                    material_test.put("def_material_id", def_material_id);
                    material_test.put("def_user_id", def_user_id);
                    material_test.put("material_name", material_name);
                    material_test.put("material_type", material_type);

                    // $addToSet skips an entry only when the whole embedded document is equal; the
                    // earlier copies were pulled above.
                    BasicDBObject basicDBObject2 = new BasicDBObject();
                    basicDBObject2.put("materials",material_test);
                    BasicDBObject basicDBObject1 = new BasicDBObject();
                    basicDBObject1.put("$addToSet",basicDBObject2);

                    BasicDBObject basicDBObject3 = new BasicDBObject();
                    basicDBObject3.put("team_id",team_id);
                    basicDBObject3.put("name",team_group_name);
                    // Without upsert or multi, this changes at most one group matching this team
                    // and name.
                    collection_team_material_group.update(basicDBObject3,basicDBObject1);


                }
                // material_count becomes the number of materials accepted in this run.
                BasicDBObject basicDBObject3 = new BasicDBObject();
                basicDBObject3.put("team_id",team_id);
                basicDBObject3.put("name",team_group_name);
                // For example, 5 materials, one of them a hidden type-6, give material_count 4.
                BasicDBObject basicDBObject4 = new BasicDBObject();
                basicDBObject4.put("$set",new BasicDBObject("material_count",k));
                collection_team_material_group.update(basicDBObject3,basicDBObject4);

            }
            // Runs only after every group of this row has been rebuilt.
            if("Y".equals(is_team_child)){
                JSONObject data = new JSONObject();
                data.put("user_id",user_id);
                data.put("parent_team_id",team_id);
                // Unlike the product sync's child-team call, this one goes through dataAgent and
                // sends no is_notice field.
                DataRequest dataRequest1= new DataRequest().setData(data);
                //团队素材同步
                dataAgent.callRest(dataRequest1,"/teamMaterial/batchSetTeamMaterial");
            }
        }
        // Success is reported even when no sync row is active and nothing was done.
        return new DataResponse().setStatus(Status.SUCCESS).setCode("0");

    }


}
