/*
 * Groups the data for one ranking view: a genre and subgenre description, the user's own totals
 * and ranks, and four lists of ranking entries. Setters store the given objects and getters return
 * the same references, so the caller and this class share the lists. Every field starts null, so
 * debugData needs all six set first or it throws a NullPointerException.
 */
package com.fc2.fc2blog.data.ranking;

import com.fc2.fc2blog.common.Logger;

import java.util.ArrayList;

public class RankingManage{
	private GenreData genredata;
	/**
	 * Lists are stored as given, not copied, so later changes made by the caller show up here.
	 */
	private ArrayList<RankingItem> genre;
	private ArrayList<RankingItem> subgenre;
	private ArrayList<RankingItem> neighbors_genre;
	private ArrayList<RankingItem> neighbors_subgenre;
	private MyData mydata;
	
	public void setgenredata(GenreData _genredata){
		genredata = _genredata;
	}
	
	public void setgenre(ArrayList<RankingItem> _genre){
		genre = _genre;
	}
	
	public void setsubgenre(ArrayList<RankingItem> _subgenre){
		subgenre = _subgenre;
	}
	
	public void setneighbors_genre(ArrayList<RankingItem> _neighbors_genre){
		neighbors_genre = _neighbors_genre;
	}
	
	public void setneighbors_subgenre(ArrayList<RankingItem> _neighbors_subgenre){
		neighbors_subgenre = _neighbors_subgenre;
	}
	
	public void setmydata(MyData _mydata){
		mydata = _mydata;
	}
	
	public GenreData getgenredata(){
		return genredata;
	}
	
	public ArrayList<RankingItem> getgenre(){
		return genre;
	}
	
	public ArrayList<RankingItem> getsubgenre(){
		return subgenre;
	}
	
	public ArrayList<RankingItem> getneighbors_genre(){
		return neighbors_genre;
	}
	
	public ArrayList<RankingItem> getneighbors_subgenre(){
		return neighbors_subgenre;
	}
	
	public MyData getmydata(){
		return mydata;
	}
	
	/**
	 * Logs each field of the genre description and of the user's ranks, then only the size of each
	 * of the four lists, not their entries.
	 */
	public void debugData(){
		Logger.i("", "genreData.genre.no = " + genredata.genre.no);
		Logger.i("", "genreData.genre.name = " + genredata.genre.name);
		Logger.i("", "genreData.genre.adult = " + genredata.genre.adult);
		Logger.i("", "genreData.genre.rank = " + genredata.genre.rank);
		Logger.i("", "genreData.genre.num = " + genredata.genre.num);
		Logger.i("", "genreData.genre.community_no = " + genredata.genre.community_no);
		Logger.i("", "genreData.subgenre.no = " + genredata.subgenre.no);
		Logger.i("", "genreData.subgenre.genre_no = " + genredata.subgenre.genre_no);
		Logger.i("", "genreData.subgenre.name = " + genredata.subgenre.name);
		Logger.i("", "genreData.subgenre.rank = " + genredata.subgenre.rank);
		Logger.i("", "genreData.subgenre.num = " + genredata.subgenre.num);
		Logger.i("", "myData.genre_total = " + mydata.genre_total);
		Logger.i("", "myData.subgenre_total = " + mydata.subgenre_total);
		Logger.i("", "myData._rank.rank = " + mydata._rank.rank);
		Logger.i("", "myData._rank.subrank = " + mydata._rank.subrank);
		Logger.i("", "myData._rank.rank_yesterday = " + mydata._rank.rank_yesterday);
		Logger.i("", "myData._rank.subrank_yesterday = " + mydata._rank.subrank_yesterday);
		Logger.i("", "genre size = " + genre.size());
		Logger.i("", "subgenre size = " + subgenre.size());
		Logger.i("", "neighbors_genre size = " + neighbors_genre.size());
		Logger.i("", "neighbors_subgenre size = " + neighbors_subgenre.size());
	}
}
