/*
 * Holds one blog entry draft as strings. These are the id, title, category id and name, body,
 * extra body and auto-save text, a date split into year through second, and a saveTime number. A
 * second group holds postId, serverState and a posted date from year through second; it stays null
 * until supplied. Every value is stored and returned unchanged, and the class is Serializable so a
 * draft can be passed whole.
 */
package com.fc2.fc2blog.data;

import java.io.Serializable;

/**
 * 下書き用データ<br>
 */
public class DraftData implements Serializable {

	private static final long serialVersionUID = 2279608509719396513L;

	private String id;
	private String title;

	/**
	 * The only string field with a non-null default; the full constructor overwrites it, even with
	 * null.
	 */
	private String categoryId = "0";
	private String categoryName;
	private String body;

	private String addBody;
	private String autoSave;

	private String year;
	private String month;
	private String day;
	private String hour;
	private String min;
	private String sec;


	/**
	 * Stays 0 when the empty constructor is used and setSaveTime is never called.
	 */
	private long saveTime;
	
	private String postId = null;
	
	private String serverState = null;
	private String postedYear = null;
	private String postedMonth = null;
	private String postedDay = null;
	private String postedHour = null;
	private String postedMin = null;
	private String postedSec = null;
	

	public DraftData(){

	}

	/**
	 * Copies all 22 arguments in order. Most are adjacent Strings, so swapping two, such as
	 * _postId and _state, still compiles and silently stores each value in the other's field.
	 */
	public DraftData(String _id, String _title, String _categoryId, String _categoryName,
			String _body,	String _addBody, String _autoSave, String _year, String _month, String _day,
			String _hour, String _min, String _sec, long _saveTime, String _postId, String _state,
			String _postedYear, String _postedMonth, String _postedDay, 
			String _postedHour, String _postedMin, String _postedSec){
		
		id = _id;
		title = _title;
		categoryId = _categoryId;
		categoryName = _categoryName;
		body = _body;
		addBody = _addBody;
		autoSave = _autoSave;
		year = _year;
		month = _month;
		day = _day;
		hour = _hour;
		min = _min;
		sec = _sec;
		saveTime = _saveTime;
		postId = _postId;
		serverState = _state;
		postedYear = _postedYear;
		postedMonth = _postedMonth;
		postedDay = _postedDay;
		postedHour = _postedHour;
		postedMin = _postedMin;
		postedSec = _postedSec;

	}

	public void setId(String _id){
		id = _id;
	}
	public void setTitle(String _title){
		title = _title;
	}
	public void setCategoryId(String _categoryId){
		categoryId = _categoryId;
	}
	public void setCategoryName(String _categoryName){
		categoryName = _categoryName;
	}
	public void setBody(String _body){
		body = _body;
	}
	public void setAddBody(String _addBody){
		addBody = _addBody;
	}
	public void setAutoSave(String _autoSave){
		autoSave = _autoSave;
	}
	public void setYear(String _year){
		year = _year;
	}
	public void setMonth(String _month){
		month = _month;
	}
	public void setDay(String _day){
		day = _day;
	}
	public void setHour(String _hour){
		hour = _hour;
	}
	public void setMin(String _min){
		min = _min;
	}
	public void setSec(String _sec){
		sec = _sec;
	}

	public void setSaveTime(long _saveTime){
		saveTime = _saveTime;
	}

	/**
	 * postId and serverState are independent; setting one leaves the other null if it was never
	 * given.
	 */
	public void setPostId(String _postId){
		postId = _postId;
	}
	public void setServerState(String _serverState){
		serverState = _serverState;
	}
	public void setPostedYear(String _postedYear){
		postedYear = _postedYear;
	}
	public void setPostedMonth(String _postedMonth){
		postedMonth = _postedMonth;
	}
	public void setPostedDay(String _postedDay){
		postedDay = _postedDay;
	}
	public void setPostedHour(String _postedHour){
		postedHour = _postedHour;
	}
	public void setPostedMin(String _postedMin){
		postedMin = _postedMin;
	}
	public void setPostedSec(String _postedSec){
		postedSec = _postedSec;
	}
	/**
	 * Getters return the stored references directly; a null here means the value was never
	 * supplied.
	 */
	public String getId(){
		return id;
	}
	public String getTitle(){
		return title;
	}
	public String getCategoryId(){
		return categoryId;
	}
	public String getCategoryName(){
		return categoryName;
	}
	public String getBody(){
		return body;
	}
	public String getAddBody(){
		return addBody;
	}
	public String getAutoSave(){
		return autoSave;
	}
	public String getYear(){
		return year;
	}
	public String getMonth(){
		return month;
	}
	public String getDay(){
		return day;
	}
	public String getHour(){
		return hour;
	}
	public String getMin(){
		return min;
	}
	public String getSec(){
		return sec;
	}

	public long getSaveTime(){
		return saveTime;
	}
	
	public String getPostId(){
		return postId;
	}
	public String getServerState(){
		return serverState;
	}
	/**
	 * The posted date fields are kept apart from year through sec, so changing one group never
	 * changes the other.
	 */
	public String getPostedYear(){
		return postedYear;
	}
	public String getPostedMonth(){
		return postedMonth;
	}
	public String getPostedDay(){
		return postedDay;
	}
	public String getPostedHour(){
		return postedHour;
	}
	public String getPostedMin(){
		return postedMin;
	}
	public String getPostedSec(){
		return postedSec;
	}
}
