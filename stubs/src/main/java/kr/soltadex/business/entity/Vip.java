/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.business.entity;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "def_vip")
public class Vip {
    private String vip_id;
    private String corp_code;
    private String vip_grade_id;
    private String mini_appid;
    private String mini_openid;
    private String unionid;
    private String card_id;
    private String vip_name;
    private String nick_name;
    private String sur_name;
    private String given_name;
    private String vip_sex;
    /** "yyyy-MM-dd". */
    private String birthday;
    private String vip_phone;
    private String email;
    private String address;
    private Integer vip_tommy_id;
}
