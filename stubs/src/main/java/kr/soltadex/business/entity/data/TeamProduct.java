/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity.data;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_team_product")
public class TeamProduct {
    private String product_id;
    private String is_active;
    private Integer qty;
}
