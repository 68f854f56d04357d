/*
 * Adds genre and subgenre numbers, each -1 until set, to a ranking entry; the inherited
 * writeToParcel does not write them.
 */
package com.fc2.fc2blog.data.ranking;

public class RankingItemGenreRank extends RankingItem{
	private int genre = -1;
	private int subgenre = -1;
	
	public void setGenre(int _genre){
		genre = _genre;
	}
	
	public void setSubGenre(int _subgenre){
		subgenre = _subgenre;
	}
	
	public int getGenre(){
		return genre;
	}
	
	public int getSubGenre(){
		return subgenre;
	}
}
