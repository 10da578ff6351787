/*
 * Serializable bean for a device category type, set through plain setters. getTaskType turns the
 * smart_config string into a small integer task code. compareTo sorts instances by order_num in
 * ascending order, and a comparison with any other type returns 0. log writes every string field
 * and order_num to the debug log.
 */
package com.talvefen.p_10bf_0.bean;

import com.talvefen.sdk.util.LogUtil;

import java.io.Serializable;

public class CategoryType implements Serializable,Comparable{

	String 
	name,
	type,
	ap_head,
	smart_config,
	company_id,
	icon_type,
	version_android; 
	int order_num;

	
	
	

	public String getVersion_android() {
		return version_android;
	}
	public void setVersion_android(String version_android) {
		this.version_android = version_android;
	}
	public String getIcon_type() {
		return icon_type;
	}
	public void setIcon_type(String icon_type) {
		this.icon_type = icon_type;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public String getSmart_config() {
		return smart_config;
	}
	public void setSmart_config(String smart_config) {
		this.smart_config = smart_config;
	}
	public int getOrder_num() {
		return order_num;
	}
	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAp_head() {
		return ap_head;
	}
	public void setAp_head(String ap_head) {
		this.ap_head = ap_head;
	}

	
	
	/**
	 * Matches smart_config exactly and case-sensitively against five literals: "7681" gives 3,
	 * "601" gives 2, "wire" gives 5, "601mix7681" gives 7 and "airkiss" gives 6. Any other value
	 * falls back to 1. Each literal is checked with equals, so "601mix7681" never matches the
	 * "601" branch.
	 */
	public int getTaskType(){
		int result = 1;
		LogUtil.d("-smart_config--getTaskType-----"+smart_config);
		// Calling equals on the literal means a null smart_config falls through to the default of
		// 1 instead of throwing.
		if ("7681".equals(smart_config)) {
			result = 3;
		} else if("601".equals(smart_config)){
			result = 2;
		} else if("wire".equals(smart_config)){
			LogUtil.d("---------------------------wire---------------");
			result = 5;
		} else if("601mix7681".equals(smart_config)){
			LogUtil.d("---------------------------601mix7681---------------");
			result = 7;
		} else if("airkiss".equals(smart_config)){
			LogUtil.d("---------------------------airkiss---------------");
			result = 6;
		}
		return result;
	}
	
	
	public void log(){
		LogUtil.d("------------------------------------------");
		LogUtil.d("name                          ="+name);
		LogUtil.d("icon_type                     ="+icon_type);
		LogUtil.d("version_android               ="+version_android);
		LogUtil.d("order_num                     ="+order_num);
		LogUtil.d("company_id                    ="+company_id);
		LogUtil.d("smart_config                  ="+smart_config);
		LogUtil.d("type                          ="+type);
		LogUtil.d("ap_head                       ="+ap_head);
		LogUtil.d("------------------------------------------");
	}
	
	@Override
	public int compareTo(Object another) {
		if(another instanceof CategoryType){
			// Same subtraction ordering as Category. For example, 10 against 4 gives 6, so this
			// instance sorts after the other one.
			return this.order_num-((CategoryType) another).getOrder_num();
		}
		return 0;
	}

}
