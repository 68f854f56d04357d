/*
 * Builds the same kind of list as Manage_GenreData, but with no locale and no name replacement.
 * Each map's "no" string is parsed to an int and paired with its "name".
 */
package com.fc2.fc2blog.data;

import java.util.ArrayList;
import java.util.HashMap;

public class Manage_SubGenreData extends CreateIdGenreData {

	private static final long serialVersionUID = -8358050232639309410L;

	public Manage_SubGenreData(){
	}
	public Manage_SubGenreData(int _cnt, ArrayList<HashMap<String, Object>> _allmap){
		setGenreCount(_cnt);
		setGenreData(_allmap);
	}

	public void setGenreData(ArrayList<HashMap<String, Object>> _allmap){
		// Replaces any previous list, so entries added through addGenreData are lost on the next
		// call.
		genreDataList = new ArrayList<GenreData>();
		for(int i = 0; i < _allmap.size(); i++){
			HashMap<String, Object> map = _allmap.get(i);
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric "no".
			genreDataList.add(new GenreData(Integer.parseInt(((String) map.get("no"))),
					(String) map.get("name")));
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
