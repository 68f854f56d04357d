/*
 * Holds an id, a drawable id and a name for one list entry. A static factory builds the list and
 * records its length in a count that every instance reports through size().
 */
package com.fc2.fc2blog.data.filter.opengl;

import android.content.Context;

import java.util.ArrayList;

public class TextureData
{
	private int mId;
	private int mIdDrawable;
	private String mName;
	
	
	public int getId() { return mId; }
	public int getIdDrawable() { return mIdDrawable; }
	public String getName() { return mName; }	
	/**
	 * Reads the static count, so every instance returns the length from the latest
	 * getFilterGenreList call.
	 */
	public int size() { return mSize; }

	private static int mSize;
	
	/**
	 * コンストラクタ
	 * 
	 * @param id
	 * @param id_drawable
	 * @param name
	 */
	public TextureData(int id, int id_drawable, String name)
	{
		mId = id;
		mIdDrawable = id_drawable;
		mName = name;
	}
	
	/**
	 * 
	 * getFilterGenreList
	 * ShaderList of Decoration
	 * @param context 
	 * @return ArrayList of the Target
	 */
	public static ArrayList<TextureData> getFilterGenreList(Context context)
	{
		ArrayList<TextureData> genreList = new ArrayList<TextureData>();
        mSize = genreList.size();
		
        return genreList;
	}

    /**
     * Prints as its name, so a list of entries shows their names.
     */
    @Override
    public String toString() {
        return getName();
    }	
}
