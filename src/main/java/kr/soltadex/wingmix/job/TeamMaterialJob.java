/*
 * Runs a material sync chosen by the Quartz job key. If the key's name, once its "queue_item_"
 * prefix is removed, begins with newsSyn, the job only asks the data service to run
 * /material/newsSyn. Any other key rebuilds team material groups from corp material groups, for
 * each active row of def_material_synchronization. The team's corp-copied materials are pulled
 * out, and each active corp group is matched by name to a team group, which is created when
 * absent. Its eligible materials are then added back with $addToSet, and material_count is set to
 * how many were added. Child teams are then handed to /teamMaterial/batchSetTeamMaterial.
 */
package kr.soltadex.wingmix.job;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kr.soltadex.business.common.feignclient.DataService;
import kr.soltadex.business.common.feignclient.ProductService;
import kr.soltadex.business.common.feignclient.TeamService;
import kr.soltadex.business.entity.data.MaterialGroup;
import kr.soltadex.business.entity.data.TeamMaterialGroup;
import kr.soltadex.common.exception.CommonException;
import kr.soltadex.common.util.StringUtils;
import kr.soltadex.common.util.TimeUtils;
import kr.soltadex.starter.model.DataRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class TeamMaterialJob implements Job, Serializable
{

    private static final Logger log = LogManager.getLogger(TeamMaterialJob.class);

    @Autowired
    MongoTemplate mongoTemplate;

    @Autowired
    ProductService productService;

    @Autowired
    TeamService teamService;

    @Autowired
    DataService dataService;

    @Override
    public void execute(JobExecutionContext jec) throws CommonException
    {
        // Only the log line is guarded; any exception from it is dropped and the sync still runs.
        try
        {
            log.info("---执行素材同步-----" + jec.getFireTime());
        } catch (Exception e)
        {
        }
        JobKey jobKey = jec.getJobDetail().getKey();
        String queue_id = jobKey.getGroup();
        String queue_item_id = jobKey.getName();
        // The key's name and group carry prefixes, and replace removes them wherever they occur.
        // For example, the name "queue_item_newsSyn01" becomes "newsSyn01" and takes the first
        // branch.
        queue_item_id = queue_item_id.replace("queue_item_", "");
        queue_id = queue_id.replace("queue_", "");

        if (queue_item_id.startsWith("newsSyn")) {
            DataRequest dataRequest = new DataRequest();
            dataRequest.setSign("");
            dataRequest.setAccess_key("");
            dataService.getData("/material/newsSyn", dataRequest);
        } else {
            DBCollection collection = mongoTemplate.getCollection("def_material_synchronization");
            DBCollection collection_material = mongoTemplate.getCollection("def_material");
            DBCollection collection_team_material_group = mongoTemplate.getCollection("def_team_material_group");

            BasicDBObject basicDBObject = new BasicDBObject();
            basicDBObject.put("is_active", "Y");

            DBCursor dbObjects = collection.find(basicDBObject);
            // One timestamp serves the whole run, as the create and modified time of any team
            // group created below.
            String time = TimeUtils.getCurrentTimeInString(TimeUtils.DATETIME_FORMAT_DATE);
            while (dbObjects.hasNext()) {
                DBObject object = dbObjects.next();
                Map map = object.toMap();
                // Each of these four fields must be present. For a missing one, map.get returns
                // null, toString then throws, and the job ends for all later rows.
                String corp_code = map.get("corp_code").toString();
                String team_id = map.get("team_id").toString();
                String user_id = map.get("user_id").toString();
                String is_team_child = map.get("is_team_child").toString();
                // The materials copied from the corp (from_team_id "") are taken out of the team's
                // groups and copied again below, so a renamed or retyped material is held once and a
                // material gone from the corp is dropped.
                collection_team_material_group.update(new BasicDBObject("team_id", team_id),
                        new BasicDBObject("$pull", new BasicDBObject("materials", new BasicDBObject("from_team_id", ""))), false, true);

                Query query = new Query();
                query.addCriteria(Criteria.where("corp_code").is(corp_code));
                query.addCriteria(Criteria.where("is_active").is("Y"));
                List<MaterialGroup> materialGroupsList = mongoTemplate.find(query, MaterialGroup.class);
                for (int i = 0; i < materialGroupsList.size(); i++) {
                    int k = 0;
                    MaterialGroup materialGroup = materialGroupsList.get(i);
                    String team_group_name = materialGroup.getMaterial_group_name();
                    // The corp group id is read from the JSON text that MaterialGroup.toString
                    // returns, so that text must hold an id key.
                    String team_group_id = JSONObject.parseObject(materialGroup.toString()).getString("id");
                    int level = materialGroup.getLevel();

                    BasicDBObject basicDBObject1 = new BasicDBObject();
                    // Matches materials whose material_group_id field has this group's id; when
                    // the field is an array, any element may match.
                    basicDBObject1.put("material_group_id.material_group_id", team_group_id);
                    basicDBObject1.put("is_active", "Y");
                    // The projection returns only these fields besides _id, and the reads below
                    // need them.
                    BasicDBObject project = new BasicDBObject();
                    project.put("material_id", 1);
                    project.put("material_name", 1);
                    project.put("user_id", 1);
                    project.put("created_date", 1);
                    project.put("material_type", 1);
                    project.put("can_app_show", 1);
                    List<DBObject> dbObjectList = collection_material.find(basicDBObject1, project).toArray();
                    JSONArray array = new JSONArray();

                    Query query11 = new Query();
                    query11.addCriteria(Criteria.where("name").is(team_group_name));
                    query11.addCriteria(Criteria.where("team_id").is(team_id));
                    // Team groups are found by team_id and name, not by the corp group's id. Corp
                    // groups that share a name therefore feed one team group, and its
                    // material_count ends as the count of whichever was handled last.
                    TeamMaterialGroup teamMaterialGroup = mongoTemplate.findOne(query11, TeamMaterialGroup.class);
                    // The group is created first because the $addToSet updates below do not
                    // upsert. Its materials start empty, and its material_count is overwritten
                    // after the loop.
                    if (null == teamMaterialGroup) {
                        teamMaterialGroup = new TeamMaterialGroup();
                        teamMaterialGroup.setCreate_id(user_id);
                        teamMaterialGroup.setIs_active("Y");
                        teamMaterialGroup.setLevel(String.valueOf(level));
                        teamMaterialGroup.setModifier_id(user_id);
                        teamMaterialGroup.setCreate_time(time);
                        teamMaterialGroup.setMaterial_count(dbObjectList.size());
                        teamMaterialGroup.setMaterials(array);
                        teamMaterialGroup.setModified_time(time);
                        teamMaterialGroup.setName(team_group_name);
                        teamMaterialGroup.setTeam_id(team_id);
                        teamMaterialGroup.set_id(new ObjectId());
                        mongoTemplate.save(teamMaterialGroup);
                    }
                    for (int j = 0; j < dbObjectList.size(); j++) {
                        DBObject dbObject = dbObjectList.get(j);
                        String def_material_id = dbObject.get("material_id").toString();
                        String created_time = dbObject.get("created_date").toString();
                        String def_user_id = dbObject.get("user_id").toString();
                        String material_name = dbObject.get("material_name").toString();
                        // A missing material_type becomes "", which is stored as is in the copied
                        // entry.
                        String material_type = StringUtils.isNotNull(dbObject.get("material_type"))?String.valueOf(dbObject.get("material_type")):"";
                        // 类型为6的素材只有APP展示的才同步过去
                        if ("6".equals(material_type)){
                            // String.valueOf turns a missing can_app_show into "null", so a type 6
                            // material is kept only with an explicit "Y".
                            String can_app_show = String.valueOf(dbObject.get("can_app_show"));
                            if (!"Y".equals(can_app_show)){
                                continue;
                            }
                        }
                        // k counts kept materials only. For example, 5 materials, 2 of them type 6
                        // and only one of those with can_app_show "Y", give k = 4.
                        k++;
                        JSONObject object1 = new JSONObject();
                        object1.put("created_time", created_time);
                        object1.put("from_team_id", "");
                        object1.put("def_material_id", def_material_id);
                        object1.put("def_user_id", def_user_id);
                        object1.put("material_name", material_name);
                        object1.put("material_type", material_type);
                        BasicDBObject object2 = new BasicDBObject();
                        object2.put("materials", object1);
                        BasicDBObject basicDBObject2 = new BasicDBObject();
                        // $addToSet skips only an identical subdocument; the earlier copies were
                        // pulled above.
                        basicDBObject2.put("$addToSet", object2);
                        BasicDBObject query_ = new BasicDBObject();
                        query_.put("team_id", team_id);
                        query_.put("name", team_group_name);
                        // This update is not multi, so only the first group with this team_id and
                        // name receives the material.
                        collection_team_material_group.update(query_, basicDBObject2);
                    }
                    BasicDBObject query_ = new BasicDBObject();
                    query_.put("team_id", team_id);
                    query_.put("name", team_group_name);
                    BasicDBObject basicDBObject2 = new BasicDBObject();
                    // material_count is set to this run's eligible count.
                    basicDBObject2.put("$set", new BasicDBObject("material_count", k));
                    // This runs even when k is 0, so a corp group with no eligible material leaves
                    // its team group at a count of 0.
                    collection_team_material_group.update(query_, basicDBObject2);
                }
                // Child teams are handled only after all of this team's groups are rebuilt,
                // through the data service with user_id and parent_team_id.
                if ("Y".equals(is_team_child)){
                    JSONObject object1 = new JSONObject();
                    object1.put("user_id",user_id);
                    object1.put("parent_team_id",team_id);
                    DataRequest dataRequest = new DataRequest().setData(object1);
                    dataService.getData("/teamMaterial/batchSetTeamMaterial",dataRequest);
                }
            }
        }
    }
}
