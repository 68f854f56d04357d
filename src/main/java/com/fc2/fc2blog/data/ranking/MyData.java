/*
 * Holds the user's genre totals and today's and yesterday's ranks, each -1 until set.
 */
package com.fc2.fc2blog.data.ranking;

public class MyData{
	public int genre_total = -1;
	public int subgenre_total = -1;
	public Rank _rank = new Rank();

	public class Rank{
		public int rank = -1;
		public int rank_yesterday = -1;
		public int subrank = -1;
		public int subrank_yesterday = -1;
		
		/**
		 * Yesterday minus today, so a climb is positive: yesterday 10 and today 7 gives 3.
		 */
		public int rankState(){
			return rank_yesterday - rank;
		}
		public int subrankState(){
			return subrank_yesterday - subrank;
		}
	}
}
