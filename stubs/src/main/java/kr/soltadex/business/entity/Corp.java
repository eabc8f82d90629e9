/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_corp")
public class Corp {
    private String corp_code;
    private String mini_appid;
    private String creator_id;
    private String modifier_id;
    private String store_code;
    private String center_code;
    private String hosting_provider;
    /** Spring bean name of the corp's PvhBaseApiService. */
    private String bean_name;
}
