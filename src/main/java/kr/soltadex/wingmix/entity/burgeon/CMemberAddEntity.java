/*
 * Lombok data object carrying the fields for adding a member, from card level and source to
 * contact details and WeChat identifiers; @Data derives accessors such as getVIPNAME from the
 * upper-case names.
 */
package kr.soltadex.wingmix.entity.burgeon;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder(toBuilder = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CMemberAddEntity {
	private Integer				ID;
	private	String				C_VIPTYPE_ID__NAME; //会员卡等级名称
	private	Integer				VIPSOURCE; //会员来源
	private	String				C_MEMSTORE_ID__NAME;//所属门店
	private	String				VIPNAME;//会员名称
	private	String				SEX; //会员性别
	/**
	 * Kept as plain text, so no date format is checked here.
	 */
	private	String				BIRTHDAY;  //会员生日
	private	String				ADDRESS; //联系地址
	private	String				MOBIL; //手机号码
	private	String				EMAIL; //邮件地址
	private	String				OPEN_ID; //微信open_ID
	private	String				UNION_ID; //微信UNION_ID
	private	String				MOBREG; //注册手机号码
  
 
}
