/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.vip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.ToStringSerializer;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/** A member tag. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_vip_label")
public class VipLabel {
    /** Serialized as its hex text: the label id callers pass back as label_id. */
    @JSONField(serializeUsing = ToStringSerializer.class)
    private ObjectId _id;
    /** Hex text of the VipGroupLabel _id. */
    private String label_group_id;
    /** Option code of the tag in the offline (X3) system. */
    private String out_label_id;
    private String vip_label_name;

    /** JSON text of the label. */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
