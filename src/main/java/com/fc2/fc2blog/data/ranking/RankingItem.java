/*
 * One ranking entry, with the owner's blog name and URL, that can be written to and rebuilt from
 * an Android Parcel. writeToParcel and the private Parcel constructor must keep the same field
 * order (id, blogname, url, rank, realrank, yesterday_rank), or each read lands on the wrong
 * field. rankChange compares yesterday's rank with realrank rather than rank.
 */
package com.fc2.fc2blog.data.ranking;

import android.os.Parcel;
import android.os.Parcelable;

public class RankingItem implements Parcelable{
	private int id = -1;
	private User user = new User();
	private int rank = -1;
	private int realrank = -1;
	private int yesterday_rank = -1;
	
	public void setid(int _id){
		id = _id;
	}
	
	public void setuser(User _user){
		user = _user;
	}
	
	public void setrank(int _rank){
		rank = _rank;
	}
	
	public void setrealrank(int _rank){
		realrank = _rank;
	}
	
	public void setyesterday_rank(int _yesterday_rank){
		yesterday_rank = _yesterday_rank;
	}
		
	public int getid(){
		return id;
	}
	
	public User getuser(){
		return user;
	}
	
	public int getrank(){
		return rank;
	}

	public int getrealrank(){
		return realrank;
	}
	
	
	public int getyesterday_rank(){
		return yesterday_rank;
	}
	
	/**
	 * Positive when the entry moved up: yesterday_rank 5 and realrank 2 gives 3.
	 */
	public int rankChange(){
		return yesterday_rank - realrank;
	}
	
	public class User{
		private String blogname;
		private String url;
		
		public void setblogname(String _blogname){
			blogname = _blogname;
		}
		
		public void seturl(String _url){
			url = _url;
		}
		
		public String getblogname(){
			return blogname;
		}
		
		public String geturl(){
			return url;
		}
	}

	public RankingItem(){}
	
	/**
	 * Fills the User object made by the field initializer; the outer class can set the inner
	 * class's private fields directly.
	 */
	private RankingItem(Parcel in) {
		id = in.readInt();
		user.blogname = in.readString();
		user.url = in.readString();
		rank = in.readInt();
		realrank = in.readInt();
		yesterday_rank = in.readInt();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(user.blogname);
		dest.writeString(user.url);
		dest.writeInt(rank);
		dest.writeInt(realrank);
		dest.writeInt(yesterday_rank);
	}
	/**
	 * Android uses this static CREATOR to rebuild single items and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<RankingItem> CREATOR = new Creator<RankingItem>() {
		@Override
		public RankingItem createFromParcel(Parcel in) {
			return new RankingItem(in);
		}
		@Override
		public RankingItem[] newArray(int size) {
			return new RankingItem[size];
		}
	};
}
