/*
 * Abstract base for genre lists. Subclasses build genreDataList, a list of GenreData
 * number-and-name pairs, from maps. The base keeps a genre count that is set separately and is
 * never derived from the list size.
 */
package com.fc2.fc2blog.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class CreateIdGenreData implements Serializable {

	private static final long serialVersionUID = -8176992338241662183L;

	private int genre_count = 0;
	/**
	 * Null until a subclass's setGenreData runs. In both subclasses shown, calling addGenreData or
	 * getGenreData before that throws NullPointerException.
	 */
	protected ArrayList<GenreData> genreDataList = null;


	public void setGenreCount(int cnt){
		genre_count = cnt;
	}
	public int getGenreCount(){
		return genre_count;
	}

	abstract public void setGenreData(ArrayList<HashMap<String, Object>> allmap);
	abstract public void addGenreData(int no, String name);
	abstract public GenreData getGenreData(int pos);
	abstract public ArrayList<GenreData> getGenreDatas();

	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing list object,
	 * and that object is serialized along with it.
	 */
	public class GenreData implements Serializable{
		private static final long serialVersionUID = -8737352638050461355L;
		private int no = -1;
		private String name = "";
		public GenreData(int _no, String _name){
			no = _no;
			name = _name;
		}
		public int getNo(){
			return no;
		}
		public String getName(){
			return name;
		}
	}
}
