/*
 * Turns a comma-separated alarm report such as "01100,02101" into one line of readable text.
 * parseData splits the report and, for each entry, looks up its first two characters in alarmType,
 * then appends "防区" and the rest of the entry. So "01100" becomes " 火灾防区100". getAlarmText joins
 * the stored entries with commas and adds "触发报警". Callers are expected to run parseData, check
 * isError, and call getAlarmText only when isError is false.
 */
package com.talvefen.p_10bf_0.bean;

import com.talvefen.sdk.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Alarm103Parse implements Serializable{
	//"01100,02101"
	List<String> list = new ArrayList<String>();
	String content;
	HashMap<String, String> alarmType = new HashMap<String, String>();
	
	
	void initAlarmTypeMap(){
		alarmType.put("01", " 火灾");
		alarmType.put("02", " 燃气");
		alarmType.put("03", " 紧急");
		alarmType.put("10", " 门磁");
		alarmType.put("11", " 红外");
		alarmType.put("99", " 其它");
	}
	
	
	public void parseData(String data) {
		initAlarmTypeMap();
		// The limit of -1 keeps empty entries, so ",01100" yields two items. The empty item makes
		// substring throw, and the loop stops there.
		String[] reportArr = data.split(",", -1);
		try {
			String text = null;
			for (int i = 0; i < reportArr.length; i++) {
				text = alarmType.get(reportArr[i].substring(0,2))+ "防区" + reportArr[i].substring(2);
				LogUtil.d("Alarm103Parse-------text---"+i+"----->"+text);
				list.add(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public boolean isError(){
		return list.isEmpty();
	}
	
	public String getAlarmText(){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i)).append(",");
		}
		content = sb.toString();
		// Clears the list after reading it, so a second call returns nothing from this parse.
		list.clear();
		return content.substring(0, content.lastIndexOf(","))+"触发报警";

	}
	
}
