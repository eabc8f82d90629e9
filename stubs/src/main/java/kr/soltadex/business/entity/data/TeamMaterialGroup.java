/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.data;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_team_material_group")
public class TeamMaterialGroup {
    private ObjectId _id;
    private String team_id;
    private String name;
    private String level;
    private Integer material_count;
    /** Items: created_time, from_team_id, def_material_id, def_user_id, material_name, material_type. */
    private JSONArray materials;
    private String is_active;
    private String create_id;
    private String modifier_id;
    private String create_time;
    private String modified_time;
}
