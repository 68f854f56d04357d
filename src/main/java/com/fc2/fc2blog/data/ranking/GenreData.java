/*
 * Holds one genre and one subgenre description as public fields; each numeric field starts at -1
 * and adult starts empty until assigned.
 */
package com.fc2.fc2blog.data.ranking;

public class GenreData{
	public Genre genre = new Genre();
	public SubGenre subgenre = new SubGenre();
	
	public class SubGenre{
		public String name;
		public int genre_no = -1;
		public int no = -1;
		public int num = -1;
		public int rank = -1;
	}
	
	public class Genre{
		public String adult = "";
		public String name;
		public int community_no = -1;
		public int no = -1;
		public int num = -1;
		public int rank = -1;
	}
}
