/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.ToStringSerializer;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** A corp's material group. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_material_group")
public class MaterialGroup {
    /** Written as "id" (hex text) by toString: the value def_material.material_group_id.material_group_id holds. */
    @JSONField(name = "id", serializeUsing = ToStringSerializer.class)
    private ObjectId _id;
    private String corp_code;
    private String is_active;
    private String material_group_name;
    private Integer level;

    /** JSON text; callers read the group id from its "id" key. */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
