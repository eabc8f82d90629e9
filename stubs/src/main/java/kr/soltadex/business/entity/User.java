/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_user")
public class User {
    private String user_id;
    private String user_code;
    private String user_name;
    private String store_id;
    private String corp_code;
    private String is_active;
}
