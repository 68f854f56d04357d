/*
 * Holds one blog account's identity, password and paid-membership details. They are filled either
 * by a constructor and the setters or by loadFromLocal, which reads them from the "pref"
 * SharedPreferences file. The class is Serializable so an instance can be passed or stored whole,
 * and getters return fields exactly as held, with no validation.
 */
package com.fc2.fc2blog.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class AccountData implements Serializable {
	
	/**
	 * Kept fixed so that stored serialized instances stay readable; changing it makes earlier
	 * serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 3935540690530323277L;
	/**
	 * Stays -1 until a constructor or setDbId sets it; loadFromLocal never touches it.
	 */
	private long mDbId = -1;
	private String			 mBlogid;
	private String			 mBlogUrl;
	private String           mBlogName;
	private String           mBlogPassword;
	private boolean          mPaidUser;
	private String           mPaidExpireDate;
	private int              mGenreNumber;
	
	public AccountData(){
	}
	
	public AccountData(long dbId, String blogId, String url, String blogName, String password) {
		// Fills the paid flag with false, the expire date with an empty string and the genre
		// number with 0.
		this(dbId,blogId,url,blogName,password, false, "", 0);
	}
	
	public AccountData(long dbId, String blogId, String url, String blogName, String password, boolean paid, String paidExpireDate, int genreNumber) {
		mDbId = dbId;
		mBlogid = blogId;
		mBlogUrl = url;
		mBlogName = blogName;
		mBlogPassword = password;
		mPaidUser = paid;
		mPaidExpireDate = paidExpireDate;
		mGenreNumber = genreNumber;
	}
	
	public void loadFromLocal(Context ctx){
		// Mode 0 is Context.MODE_PRIVATE. Each missing key leaves its field null, false or 0, so a
		// missing expire date becomes null here, not the empty string the short constructor uses.
		SharedPreferences data = ctx.getSharedPreferences("pref", 0);
		mBlogid = data.getString("blogid", null);
		mBlogUrl = data.getString("url", null);
		mBlogName = data.getString("blogName", null);
		mBlogPassword = data.getString("userPass", null);
		mPaidUser = data.getBoolean("paid_user", false);
		mPaidExpireDate = data.getString("paid_expire_date", null);
		mGenreNumber = data.getInt("genre_number", 0);
	}
	
	public void setDbId(long n){
		mDbId = n;
	}
	
	public void setBlogid(String s){
		mBlogid = s;
	}
	
	public void setUrl(String s){
		mBlogUrl = s;
	}
	
	public void setBlogName(String s){
		mBlogName = s;
	}

	public void setUserPass(String s){
		mBlogPassword = s;
	}
	
	public void setPaidUser(boolean paid) {
		mPaidUser = paid;
	}

	public void setPaidExpireDate(String paidExpireDate) {
		mPaidExpireDate = paidExpireDate;
	}

	public void setGenreNumber(int genreNumber) {
		mGenreNumber = genreNumber;
	}

	public long getDbId(){
		return mDbId;
	}

	public String getBlogid(){
		return mBlogid;
	}

	public String getUrl(){
		return mBlogUrl;
	}

	public String getBlogName(){
		return mBlogName;
	}
	
	public String getUserPass(){
		return mBlogPassword;
	}

	public boolean isPaidUser() {
		return mPaidUser;
	}

	public String getPaidExpireDate() {
		return mPaidExpireDate;
	}

	public int getGenreNumber() {
		return mGenreNumber;
	}

	public boolean isAdultGenre() {
		// True only for genre number 23, the same number whose name Manage_GenreData replaces for
		// the cn and tw locales.
		return mGenreNumber == 23;
	}

	public String toString(){
		// Leaves out the password, database id and genre number.
		StringBuilder sb = new StringBuilder("AccountDate = [");
		sb.append(mBlogid).append(", ")
		.append(mBlogName).append(", ")
		.append(mBlogUrl).append(", ")
		.append(mPaidUser).append(", ")
		.append(mPaidExpireDate)
		.append("]");
		return sb.toString();
	}
}
