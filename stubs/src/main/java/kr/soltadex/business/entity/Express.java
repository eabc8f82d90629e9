/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

/** A logistics company. Collection name chosen: no raw access in the service names it. */
@Data
@Document(collection = "def_express")
public class Express {
    private String logistics_name;
    private String shipper_code;
}
