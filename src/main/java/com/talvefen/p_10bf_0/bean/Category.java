/*
 * Serializable bean that holds a category's name, icon, id and display order. Objects sort by
 * order_num in ascending order through compareTo. Comparing with an object that is not a Category
 * returns 0, so that object counts as equal.
 */
package com.talvefen.p_10bf_0.bean;

import com.talvefen.sdk.util.LogUtil;

import java.io.Serializable;

public class Category implements Serializable,Comparable{

	String 
	name,
	icon,
	app_category_id; 
	int order_num;

	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getApp_category_id() {
		return app_category_id;
	}
	public void setApp_category_id(String app_category_id) {
		this.app_category_id = app_category_id;
	}
	public int getOrder_num() {
		return order_num;
	}
	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}
	
	
	
	
	public void log(){
		LogUtil.d("------------------------------------------");
		LogUtil.d("name                          ="+name);
		LogUtil.d("icon                          ="+icon);
		LogUtil.d("app_category_id               ="+app_category_id);
		LogUtil.d("order_num                     ="+order_num);
		LogUtil.d("------------------------------------------");
	}
	
	@Override
	public int compareTo(Object another) {
		if(another instanceof Category){
			// Uses subtraction for the ordering. For order_num 3 against 5 the result is -2, so
			// the category with 3 sorts first.
			return this.order_num-((Category) another).getOrder_num();
		}
		return 0;
	}
	
}
