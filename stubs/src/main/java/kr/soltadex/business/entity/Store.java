/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_store")
public class Store {
    private String store_id;
    private String corp_code;
    private String store_code;
    private String store_name;
    private String store_type;
    private String status;
    private String is_active;
    private String province_code;
    private String city_code;
    private String province;
    private String city;
    private String district;
    private String address;
    private String telephone;
    /** "lat,lng". */
    private String latLng;
    private String distance;
    private String created_date;
    private String modified_date;
    private String creator_id;
    private String modifier_id;
}
