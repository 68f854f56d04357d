/*
 * Builds the genre list from maps that each hold a numeric "no" string and a "name". The name of
 * genre 23 is replaced with "----" when the locale is "cn" or "tw".
 */
package com.fc2.fc2blog.data;

import java.util.ArrayList;
import java.util.HashMap;

public class Manage_GenreData extends CreateIdGenreData {

	private static final long serialVersionUID = 1120749142432266010L;
	private String locale = null;

	public Manage_GenreData(){
	}
	/**
	 * Sets locale before calling setGenreData because the replacement reads it. The empty
	 * constructor leaves locale null, so no name is replaced.
	 */
	public Manage_GenreData(String _locale, int _cnt, ArrayList<HashMap<String, Object>> _allmap){
		locale = _locale;
		setGenreCount(_cnt);
		setGenreData(_allmap);
	}

	public void setGenreData(ArrayList<HashMap<String, Object>> _allmap){
		// Replaces any earlier list, so each call discards entries added before it.
		genreDataList = new ArrayList<GenreData>();
		for(HashMap<String, Object> map : _allmap){
			// Throws NumberFormatException for missing or non-numeric text, and ClassCastException
			// if the value is not a String.
			int genreNo = Integer.parseInt(((String) map.get("no")));
			String genreName = (String) map.get("name");
			// For example, locale "tw" with map {no "23", name "X"} yields GenreData(23, "----"),
			// while locale "jp" keeps "X".
			if(genreNo == 23 && ("cn".equals(locale) || "tw".equals(locale))){
				genreName = "----";
			}
			genreDataList.add(new GenreData(genreNo, genreName));
		}
	}

	public void addGenreData(int no, String name){
		genreDataList.add(new GenreData(no, name));
	}

	public GenreData getGenreData(int pos){
		return genreDataList.get(pos);
	}
	
	public ArrayList<GenreData> getGenreDatas(){
		return genreDataList;
	}
}
