/*
 * Serializable bean holding one cloud recipe entry. It carries counters such as agree, comment,
 * download and share, plus ids, a category, URLs, a description and a creation time. Every field
 * is reached through a getter and setter pair, with no checks on the values. The only derived
 * value is the simplified name, which strips one pair of bracket characters from food_menu_name.
 * Fields use the snake_case names of the data, apart from isFavorite, which is a camel-case name
 * beside the separate favorite field.
 */
package com.talvefen.p_10bf_0.bean;

import java.io.Serializable;

public class CloudFoodMenu implements Serializable{

	int agree;
	int algorithm_id;
	String buy_url;
	int category_id;
	String category_name;
	int comment;
	String company_id;
	int cook;
	/**
	 * The only long field; every other numeric field is an int.
	 */
	long create_time;
	String description;
	int device_type;
	int disagree;
	int download;
	int favorite;
	int food_menu_id;
	String food_menu_name;
	int grade;
	String img_url;
	/**
	 * Stored separately from favorite, and the setters of one never change the other.
	 */
	int isFavorite;
	int is_run;
	int menu_type;
	int producer;
	int share;
	String video_url;
	

	
	
	public int getAgree() {
		return agree;
	}
	public void setAgree(int agree) {
		this.agree = agree;
	}
	
	public int getAlgorithm_id() {
		return algorithm_id;
	}
	public void setAlgorithm_id(int algorithm_id) {
		this.algorithm_id = algorithm_id;
	}
	public String getBuy_url() {
		return buy_url;
	}
	public void setBuy_url(String buy_url) {
		this.buy_url = buy_url;
	}
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public int getComment() {
		return comment;
	}
	public void setComment(int comment) {
		this.comment = comment;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public int getCook() {
		return cook;
	}
	public void setCook(int cook) {
		this.cook = cook;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getDevice_type() {
		return device_type;
	}
	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}
	public int getDisagree() {
		return disagree;
	}
	public void setDisagree(int disagree) {
		this.disagree = disagree;
	}
	public int getDownload() {
		return download;
	}
	public void setDownload(int download) {
		this.download = download;
	}
	public int getFavorite() {
		return favorite;
	}
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}
	public int getFood_menu_id() {
		return food_menu_id;
	}
	public void setFood_menu_id(int food_menu_id) {
		this.food_menu_id = food_menu_id;
	}
	public String getFood_menu_name() {
		return food_menu_name;
	}
	/**
	 * Removes every 「 and 」 character, so "「红烧肉」" becomes "红烧肉". The stored name is left
	 * unchanged. The name must be set first, because calling replace on a null string throws
	 * NullPointerException.
	 */
	public String getFood_menu_name_simple() {
		return food_menu_name.replace("「", "").replace("」", "");
	}
	public void setFood_menu_name(String food_menu_name) {
		this.food_menu_name = food_menu_name;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
	public int getIsFavorite() {
		return isFavorite;
	}
	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}
	public int getIs_run() {
		return is_run;
	}
	public void setIs_run(int is_run) {
		this.is_run = is_run;
	}
	public int getMenu_type() {
		return menu_type;
	}
	public void setMenu_type(int menu_type) {
		this.menu_type = menu_type;
	}
	public int getProducer() {
		return producer;
	}
	public void setProducer(int producer) {
		this.producer = producer;
	}
	public int getShare() {
		return share;
	}
	public void setShare(int share) {
		this.share = share;
	}
	public String getVideo_url() {
		return video_url;
	}
	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
	
}
