/*
 * Turns XML responses from the blog service into nested HashMaps, and then into ranking, genre and
 * error objects. A caller passes a response string and a type to parseXmlString, which picks one
 * of four pull-parser loops. Each loop walks the events once and fills the supplied map: leaf
 * element text is stored under the element name, and repeated elements are collected into lists of
 * maps. The convert methods then read fixed keys from such a map, so each must be given the output
 * of the matching parse path. The only instance state is a numeric pattern that str2int compiles
 * on first use; str2int turns absent or non-numeric text into -1.
 */
package com.fc2.fc2blog.common;

import android.content.Context;
import android.util.Xml;

import com.fc2.fc2blog.data.Manage_GenreData;
import com.fc2.fc2blog.data.Manage_SubGenreData;
import com.fc2.fc2blog.data.ranking.GenreData;
import com.fc2.fc2blog.data.ranking.MyData;
import com.fc2.fc2blog.data.ranking.RankingItem;
import com.fc2.fc2blog.data.ranking.RankingItemGenreRank;
import com.fc2.fc2blog.data.ranking.RankingManage;
import com.fc2.fc2blog.model.RankingTabModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDataParser {
	/**
	 * ERRCOUNT, ERROR and RESPONSE are matched against tag names by the parsers, and the same
	 * strings are the map keys the convert methods read back.
	 */
	final static public String ERRCOUNT  = "errorcount";
	final static public String ERROR     = "error";
	final static public String CODE      = "code";
	final static public String STATUS    = "status";
	final static public String RESPONSE  = "response";
	final static public String CANDIDATURE = "candidature";
	/**
	 * Compiled on the first str2int call with non-null input and reused for every later call on
	 * this instance.
	 */
	private Pattern patternNumeric;
	/**
	 * Element names that parseWithDataList treats as list entries rather than leaf values.
	 */
	private final static String GENRE_DATA  	= "genre";
	private final static String SUBGENRE_DATA = "subgenre";

	/**
	 * Chooses the parser by request name. Registration, add_blog and loginid responses carry an
	 * error list, genre and subgenre lookups carry a data list, and check_availability is parsed
	 * flat. An unmatched name runs no parser and returns an empty map, the same result as a
	 * response with no elements.
	 */
	public HashMap<String, Object> parseXmlString( String targetData, String parseType) throws Exception {
		Logger.d("", "parseXmlString( ," + parseType + ") Start");
		HashMap<String, Object> retMap = new HashMap<String, Object>();

		if ( parseType.equals("regist_service") ) {

			this.parseWithErrList(targetData, retMap);
		}
		else if ( parseType.equals("get_genre") ) {

			this.parseWithDataList(targetData, retMap);
		}
		else if ( parseType.equals("get_subgenre") ) {

			this.parseWithDataList(targetData, retMap);
		}
		else if ( parseType.equals("check_availability") ) {

			this.parseNormal(targetData, retMap);
		}
		else if ( parseType.equals("add_blog") ) {

			this.parseWithErrList(targetData, retMap);
		}
		else if (parseType.equals("loginid")) {

			this.parseWithErrList(targetData, retMap);
		}
		Logger.d("", "parseXmlString() End");

		return retMap;
	}

	/**
	 * All four listed ranking modes go through the same depth-aware parser, and the resulting map
	 * holds whichever sections the response contained. Any other mode throws a bare Exception
	 * before parsing.
	 */
	public HashMap<String, Object> parseXmlString(String targetData, RankingTabModel.GetRankingMode parseType) throws Exception {
		Logger.d("", "parseXmlString( ," + parseType + ") Start");
		HashMap<String, Object> retMap = new HashMap<String, Object>();

		switch ( parseType ) {
			case MYRANKING:
			case OTHRANKING_GENRE:
			case OTHRANKING_SUBGENRE:
			case ALLRANKING:
				parseMyRanking(targetData, retMap);
				break;

			default:
				throw new Exception();
		}
		Logger.d("", "parseXmlString() End");

		return retMap;
	}

	/**
	 * Builds a flat map from element name to text, ignoring the fc2 wrapper. The key comes from
	 * the latest start tag and is cleared at every end tag, so nesting is not tracked. A repeated
	 * element name keeps only its last text.
	 */
	private void parseNormal(String targetData, HashMap<String, Object> retMap) throws Exception {
		Logger.d("", "parseNormal() START");

		XmlPullParser parser = Xml.newPullParser();
		InputStream is = new ByteArrayInputStream(targetData.getBytes());
		String registObject;
		boolean isFinish = false;

		try {
			String objectKey = null;
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			String parserName;

			while(eventType != XmlPullParser.END_DOCUMENT && !isFinish) {
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					Logger.i("", parser.getName() +" [START_DOCUMENT]");
					break;
				case XmlPullParser.START_TAG:
					parserName = parser.getName();
					// The fc2 root name is compared ignoring case and never becomes a key.
					if ( !parserName.equalsIgnoreCase("fc2") ) {
						objectKey = parserName;
						Logger.i("", objectKey + " [START]");
					}
					break;
				case XmlPullParser.TEXT:
					registObject = parser.getText();
					Logger.i("", registObject +" [TEXT]");
					if ( objectKey != null && registObject != null) {
						retMap.put(objectKey, registObject);
					}
					break;
				case XmlPullParser.END_TAG:
					Logger.i("", objectKey +" [END]");
					// Clearing here keeps whitespace between sibling elements from being stored
					// under the previous element's name.
					objectKey = null;
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		Logger.d("", "parseNormal() END");

		return ;
	}

	/**
	 * Collects top-level leaf values into retMap, gives each error element its own map, and then
	 * stores the list of those maps under error. registTargetMap points at whichever map receives
	 * the next text: retMap outside an error, a fresh map inside one. The list is created when
	 * errorcount starts, so that element must come before the first error. For example,
	 * <response><errorcount>1</errorcount><error><code>5</code><msg>m</msg></error></response>
	 * gives {errorcount=1, error=[{code=5, msg=m}]}.
	 */
	private void parseWithErrList(String targetData, HashMap<String, Object> retMap) throws Exception {
		Logger.d("", "parseWithErrList() START");

		XmlPullParser parser = Xml.newPullParser();
		InputStream is = new ByteArrayInputStream(targetData.getBytes());
		String registObject;

		try {
			String objectKey = null;
			ArrayList<HashMap<String, Object>> errList = null;
			HashMap<String, Object> registTargetMap = null;
			String tempTagStr = null;
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			String parserName;

			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					parserName = parser.getName();

					if ( parserName.equalsIgnoreCase(RESPONSE) ) {

						// From here on, leaf text goes straight into the result map.
						registTargetMap = retMap;
					}
					else if ( parserName.equalsIgnoreCase(ERRCOUNT) ) {

						errList = new ArrayList<HashMap<String, Object>>();
						objectKey = parserName;
						registTargetMap = retMap;
					}
					else if ( parserName.equals(ERROR) ){

						tempTagStr = parserName;
						registTargetMap = new HashMap<String, Object>();
					}
					else if ( !parserName.equalsIgnoreCase("fc2") ) {

						objectKey = parserName;
					}
					break;

				case XmlPullParser.TEXT:
					registObject = parser.getText();
					// An empty key is skipped, and null text is stored as an empty string, so
					// every recorded key maps to a String.
					if ( (objectKey != null) && !objectKey.equals("") ) {
						if (registObject == null) {
							registObject = "";
						}
						registTargetMap.put(objectKey, registObject);
					}
					break;

				case XmlPullParser.END_TAG:
					parserName = parser.getName();

					// Closing an error hands its map to the list and points later text back at the
					// result map. Other end tags only clear the key, so whitespace between
					// elements is not recorded.
					if ( parserName.equals(ERROR) ) {
						errList.add(registTargetMap);
						registTargetMap = retMap;
					}
					else {
						objectKey = null;
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}

			// The error key is written only if at least one error element appeared. Otherwise
			// errorcount can be present with no error entry.
			if ( tempTagStr != null ) {
				retMap.put(tempTagStr, errList);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		Logger.d("", "parseWithErrList() END");

		return ;
	}

	/**
	 * Same scheme as parseWithErrList, but the list is started by the response element, whose
	 * status attribute is stored under status, and its entries are genre or subgenre elements.
	 * Leaf values outside those entries land in retMap directly. The list is stored under the name
	 * of the last genre or subgenre element seen; convertGenreData and convertSubGenreData read it
	 * from that key.
	 */
	private void parseWithDataList(String targetData, HashMap<String, Object> retMap) throws Exception {
		Logger.d("", "parseWithDataList() Start");

		XmlPullParser parser = Xml.newPullParser();
		InputStream is = new ByteArrayInputStream(targetData.getBytes());
		String registObject;

		try {
			String objectKey = null;
			ArrayList<HashMap<String, Object>> dataList = null;
			HashMap<String, Object> registTargetMap = null;
			String tempTagStr = null;
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			String parserName;

			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					parserName = parser.getName();

					if ( parserName.equalsIgnoreCase(RESPONSE) ) {

						// getAttributeValue returns null when the attribute is absent, so status
						// can map to null.
						String status = parser.getAttributeValue(null, "status");
						Logger.i("", "response status = " + status);

						retMap.put("status", status);
						dataList = new ArrayList<HashMap<String, Object>>();
						registTargetMap = retMap;
					}
					else if ( parserName.equalsIgnoreCase("fc2") ) {

					}
					else if ( parserName.equals(GENRE_DATA) || parserName.equals(SUBGENRE_DATA) ){

						// Only the latest entry's tag name is kept, so a response mixing genre and
						// subgenre entries files all of them under one key.
						tempTagStr = parserName;
						registTargetMap = new HashMap<String, Object>();
					}
					else {

						objectKey = parserName;
					}
					break;

				case XmlPullParser.TEXT:
					registObject = parser.getText();
					if ( (objectKey != null) && !objectKey.equals("") ) {
						if (registObject == null) {
							registObject = "";
						}
						registTargetMap.put(objectKey, registObject);
					}
					break;

				case XmlPullParser.END_TAG:
					parserName = parser.getName();

					if ( parserName.equals(GENRE_DATA) || parserName.equals(SUBGENRE_DATA) ) {
						// Entries are appended in document order, and later leaf text goes back to
						// the result map.
						dataList.add(registTargetMap);
						registTargetMap = retMap;
					}
					else {
						objectKey = null;
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}

			if ( tempTagStr != null ) {
				retMap.put(tempTagStr, dataList);
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		Logger.d("", "parseWithDataList() END");
		return ;
	}

	/**
	 * Parses ranking responses whose sections sit at depth 2 under the ranking root. mydata
	 * becomes one map, genredata becomes a map holding genre and subgenre maps, and each list
	 * section (genre, subgenre, neighbors_genre, neighbors_subgenre, genrerank, subgenrerank,
	 * allranking) becomes a list of item maps. nowTagName records the open section and is reset to
	 * empty when it closes. Together with getDepth, it decides whether a genre, subgenre, rank or
	 * user tag is a container or a leaf. Wrapper tags add no key, so their children's text is
	 * stored flat in the enclosing map.
	 */
	private void parseMyRanking( String targetData, HashMap<String, Object> retMap) throws Exception {
		Logger.d("", "parseMyRanking() START");

		XmlPullParser parser = Xml.newPullParser();
		InputStream is = new ByteArrayInputStream(targetData.getBytes());
		String registObject;
		final String TAG_RANKING = "ranking";
		final String TAG_MYDATA  = "mydata";
		final String TAG_GENREDATA = "genredata";
		final String TAG_GENRE     = "genre";
		final String TAG_SUBGENRE  = "subgenre";
		final String TAG_GENRERANK    = "genrerank";
		final String TAG_SUBGENRERANK = "subgenrerank";

		final String TAG_NEIGHBORS_GENRE = "neighbors_genre";
		final String TAG_NEIGHBORS_SUBGENRE = "neighbors_subgenre";

		final String TAG_RANK = "rank";
		final String TAG_USER = "user";


		final String TAG_ALLRANKING = "allranking";
		final String TAG_ITEM = "item";

		// Marker meaning no section is open; a depth-2 genre or subgenre only starts a list while
		// this holds.
		final String TAG_NONE = "";

		try {
			String nowTagName      = TAG_NONE;

			HashMap<String, Object> genreDataParentMap = null;
			ArrayList<HashMap<String, Object>> genreItemArray = null;
			HashMap<String, Object> subgenreMap = null;
			HashMap<String, Object> registTargetMap = null;

			String objectKey = null;
			parser.setInput(is, "UTF-8");

			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {

				String parserName = null;

				switch(eventType){

				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:

					parserName = parser.getName();
					// getDepth counts the root as 1, so sections are at depth 2, items and
					// genredata children at 3, and item fields and user at 4.
					int depth = parser.getDepth();
					Logger.i("", "StartTag = " + parserName + ", depth = " + depth);

					if ( parserName.equalsIgnoreCase(TAG_RANKING) ) {

					}
					else if ( parserName.equalsIgnoreCase(TAG_MYDATA) ) {

						nowTagName = parserName;
						registTargetMap = new HashMap<String, Object>();
					}
					else if ( parserName.equalsIgnoreCase(TAG_GENREDATA) ) {

						nowTagName = parserName;
						genreDataParentMap = new HashMap<String, Object>();
					}
					else if ( parserName.equalsIgnoreCase(TAG_GENRE) ) {

						// The same name means different things by position. A depth-2 genre opens
						// a list section, and a depth-3 genre inside genredata opens its detail
						// map. Anywhere else, such as a genre field inside an item, it is a leaf
						// value.
						if ( (depth == 2) && nowTagName.equals(TAG_NONE) ) {

							nowTagName = parserName;
							genreItemArray = new ArrayList<HashMap<String, Object>>();
						}
						else if ( (depth == 3) && nowTagName.equalsIgnoreCase(TAG_GENREDATA) ) {

							Logger.i("", "genredata genre Start");
							registTargetMap = new HashMap<String, Object>();
						}
						else {

							objectKey = parserName;
						}
					}
					else if ( parserName.equalsIgnoreCase(TAG_SUBGENRE) ) {

						if ( (depth == 2) && nowTagName.equals(TAG_NONE) ) {

							nowTagName = parserName;
							genreItemArray = new ArrayList<HashMap<String, Object>>();
						}
						else if ( (depth == 3) && nowTagName.equalsIgnoreCase(TAG_GENREDATA) ) {

							subgenreMap = new HashMap<String, Object>();
							registTargetMap = subgenreMap;
						}
						else {

							objectKey = parserName;
						}
					}
					else if ( parserName.equalsIgnoreCase(TAG_NEIGHBORS_GENRE) ) {

						nowTagName = parserName;
						genreItemArray = new ArrayList<HashMap<String, Object>>();
					}
					else if ( parserName.equalsIgnoreCase(TAG_NEIGHBORS_SUBGENRE) ) {

						nowTagName = parserName;
						genreItemArray = new ArrayList<HashMap<String, Object>>();
					}
					else if ( parserName.equalsIgnoreCase(TAG_GENRERANK) || parserName.equalsIgnoreCase(TAG_SUBGENRERANK) || parserName.equalsIgnoreCase(TAG_ALLRANKING) ) {

						nowTagName = parserName;
						genreItemArray = new ArrayList<HashMap<String, Object>>();
					}
					else if ( parserName.equalsIgnoreCase(TAG_ITEM) ) {

						// Each item gets a fresh map, which its leaf children fill until the item
						// closes.
						registTargetMap = new HashMap<String, Object>();
					}
					else if ( parserName.equalsIgnoreCase(TAG_RANK) ) {

						// Inside mydata, the depth-3 rank is treated as a wrapper and sets no key.
						// Only text of elements nested under it reaches the mydata map; rank
						// elsewhere is a leaf.
						if ( !((depth == 3) && nowTagName.equalsIgnoreCase(TAG_MYDATA)) ) {
							objectKey = parserName;
						}
					}
					else if ( parserName.equalsIgnoreCase(TAG_USER) ) {

						// A depth-4 user under any list section is a wrapper, so its children's
						// text goes into the item map itself, where the convert methods look up
						// blogname and url.
						if ( (depth == 4) &&
							 (nowTagName.equalsIgnoreCase(TAG_GENRE)  ||

							  nowTagName.equalsIgnoreCase(TAG_SUBGENRE) ||

							  nowTagName.equalsIgnoreCase(TAG_NEIGHBORS_GENRE) ||
							  nowTagName.equalsIgnoreCase(TAG_NEIGHBORS_SUBGENRE) ||

							  nowTagName.equalsIgnoreCase(TAG_GENRERANK) ||
							  nowTagName.equalsIgnoreCase(TAG_SUBGENRERANK)
							 )
						   ) {
						}
						else if ( (depth == 4) && nowTagName.equalsIgnoreCase(TAG_ALLRANKING) ) {
						}
						else {

							objectKey = parserName;
						}
					}
					else {

						objectKey = parserName;
					}
					break;

				case XmlPullParser.TEXT:

					registObject = parser.getText();
					// Text is recorded only while a leaf key is set. It goes into whichever map
					// the open item, mydata or genredata child set up.
					if ( (objectKey != null) ) {
						if (registObject == null) {
							registObject = "";
						}

						registTargetMap.put(objectKey, registObject);
					}
					break;

				case XmlPullParser.END_TAG:

					parserName = parser.getName();
					depth = parser.getDepth();

					// An end tag reports the same depth as its start tag, which the depth checks
					// below rely on.
					if ( parserName.equalsIgnoreCase(TAG_RANKING) ) {

					}
					else if ( parserName.equalsIgnoreCase(TAG_MYDATA) ) {

						nowTagName = TAG_NONE;
						// mydata is added to the result only when it closes, and the target map is
						// then cleared.
						retMap.put(TAG_MYDATA, registTargetMap);
						registTargetMap = null;
					}
					else if ( parserName.equalsIgnoreCase(TAG_GENREDATA) ) {

						nowTagName = TAG_NONE;
						retMap.put(TAG_GENREDATA, genreDataParentMap);
					}
					else if ( parserName.equalsIgnoreCase(TAG_GENRE)     ||
							  parserName.equalsIgnoreCase(TAG_SUBGENRE)  ) {

						// A depth-2 genre or subgenre closes a list section and files the list
						// under that name. A depth-3 one closes a genredata detail map. A leaf
						// genre inside an item matches neither and only clears the key below.
						if ( (depth == 2) &&
							 nowTagName.equals(parserName) ) {

							nowTagName = TAG_NONE;
							retMap.put(parserName, genreItemArray);
							genreItemArray = null;
						}
						else if ( (depth == 3) &&
								  nowTagName.equalsIgnoreCase(TAG_GENREDATA)   ) {

							genreDataParentMap.put(parserName, registTargetMap);
							registTargetMap = null;
						}
					}
					else if ( parserName.equalsIgnoreCase(TAG_NEIGHBORS_GENRE)     ||
							  parserName.equalsIgnoreCase(TAG_NEIGHBORS_SUBGENRE) ) {

						nowTagName = TAG_NONE;
						retMap.put(parserName, genreItemArray);
						genreItemArray = null;
					}
					else if ( parserName.equalsIgnoreCase(TAG_GENRERANK)    ||
							  parserName.equalsIgnoreCase(TAG_SUBGENRERANK) ||
							  parserName.equalsIgnoreCase(TAG_ALLRANKING) ) {

						nowTagName = TAG_NONE;
						retMap.put(parserName, genreItemArray);
						genreItemArray = null;
					}
					else if ( parserName.equalsIgnoreCase(TAG_ITEM) ) {

						// Each finished item is appended to the open section's list in document
						// order.
						genreItemArray.add(registTargetMap);
						registTargetMap = null;
					}

					// Cleared on every end tag, including wrappers, so only a leaf's own text is
					// recorded.
					objectKey = null;
					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		Logger.d("", "parseMyRanking() END");

		return ;
	}

	/**
	 * Maps the parseMyRanking result onto a RankingManage. mydata and genredata are set only when
	 * present. The genre, subgenre, neighbors_genre and neighbors_subgenre lists are always set,
	 * as empty lists when missing. Numbers go through str2int, so a missing or non-numeric field
	 * becomes -1.
	 */
	public RankingManage convertRankingData(HashMap<String, Object> targetData) {
		Logger.d("", "convertRankingData() Start");
		RankingManage retData = new RankingManage();

		HashMap<String, Object> getMydata = (HashMap<String, Object>)targetData.get("mydata");
		if ( getMydata != null ) {
			MyData mydata = new MyData();

			// The mydata map is flat, so rank values from the nested rank wrapper are read
			// directly from it; each becomes -1 when its key is missing.
			mydata._rank.rank             = this.str2int((String)getMydata.get("rank"));
			mydata._rank.subrank          = this.str2int((String)getMydata.get("subrank"));
			mydata._rank.rank_yesterday    = this.str2int((String)getMydata.get("rank_yesterday"));
			mydata._rank.subrank_yesterday = this.str2int((String)getMydata.get("subrank_yesterday"));

			retData.setmydata(mydata);
		}

		HashMap<String, Object> getGenredata = (HashMap<String, Object>)targetData.get("genredata");
		Logger.i("", "getGenredata="+getGenredata);
		if ( getGenredata != null ) {
			GenreData genredata = new GenreData();
			HashMap<String, Object> genre= (HashMap<String, Object>) getGenredata.get("genre");
			Logger.i("", "genre="+genre);
			if ( genre != null ) {
				genredata.genre.adult        = (String)genre.get("adult");
				Logger.i("", "adult="+(String)genre.get("adult"));
				genredata.genre.community_no = str2int((String)genre.get("community_no"));
				genredata.genre.name         = (String)genre.get("name");
				Logger.i("", "name="+(String)genre.get("name"));
				genredata.genre.no           = str2int((String)genre.get("no"));
				genredata.genre.num          = str2int((String)genre.get("num"));
				genredata.genre.rank         = str2int((String)genre.get("rank"));
			}

			HashMap<String, Object> subgenre= (HashMap<String, Object>) getGenredata.get("subgenre");
			if ( subgenre != null ) {
				genredata.subgenre.genre_no = str2int((String)subgenre.get("genre_no"));
				genredata.subgenre.name     = (String)subgenre.get("name");
				genredata.subgenre.no       = str2int((String)subgenre.get("no"));
				genredata.subgenre.num      = str2int((String)subgenre.get("num"));
				genredata.subgenre.rank     = str2int((String)subgenre.get("rank"));
			}

			retData.setgenredata(genredata);
		}

		// Array position fixes which setter the switch below calls: 0 genre, 1 subgenre, 2
		// neighbors_genre, 3 neighbors_subgenre. Both must change together.
		final String[] itemListName = { "genre", "subgenre", "neighbors_genre", "neighbors_subgenre" };
		for ( int i = 0 ; i < itemListName.length ; i++ ) {
			ArrayList<RankingItem> itemList = new ArrayList<RankingItem>();

			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> getItems = (ArrayList<HashMap<String, Object>>)targetData.get(itemListName[i]);
			if ( (getItems != null) && (getItems.size() > 0) ) {

				for (  HashMap<String, Object> mapObj : getItems ) {
					RankingItem  setItem = new RankingItem();

					String id = (String)mapObj.get("id");
					// A missing id leaves the item's default id untouched rather than storing -1.
					if ( id != null ) {
						setItem.setid(this.str2int(id));
					}

					int  tmp_rank = this.str2int((String)mapObj.get("rank"));
					setItem.setrank( tmp_rank );
					setItem.setrealrank( tmp_rank );

					// When yesterday_rank is absent or non-numeric, the current rank is used, so
					// the item shows no change. For example, rank 7 with no yesterday value gives
					// yesterday_rank 7.
					tmp_rank = this.str2int((String)mapObj.get("yesterday_rank"));
					if ( tmp_rank == -1 ) {
						tmp_rank = this.str2int((String)mapObj.get("rank"));
						Logger.e("", itemListName[i] + ", name=" + (String)mapObj.get("blogname") + ", rank=" + (String)mapObj.get("rank") );
					}
					setItem.setyesterday_rank( tmp_rank );

					Logger.i("", "blogname = " +  (String)mapObj.get("blogname") + ", url = " + (String)mapObj.get("url") );
					setItem.getuser().setblogname( (String)mapObj.get("blogname") );

					setItem.getuser().seturl( (String)mapObj.get("url") );

					itemList.add(setItem);
				}
			}
			else {
				Logger.e("", itemListName[i] + " Items = null or 0");
			}

			switch (i) {
				case 0:
					retData.setgenre( itemList );
					break;
				case 1:
					retData.setsubgenre( itemList );
					break;
				case 2:
					retData.setneighbors_genre( itemList );
					break;
				case 3:
					retData.setneighbors_subgenre( itemList );
					break;
				default:
					break;
			}
		}

		Logger.d("", "convertRankingData() End");

		return retData;
	}

	/**
	 * Builds display items from the list stored under itemName, giving tied server ranks a shared
	 * display rank. A missing or empty list returns an empty list, never null. Each item also
	 * keeps the server rank as realrank, along with its genre and subgenre numbers, which are -1
	 * when absent.
	 */
	public ArrayList<RankingItemGenreRank> convertGenreRankItemList(HashMap<String, Object> targetData, String itemName) throws Exception {
		Logger.d("", "convertGenreRankItemList( , " + itemName + ") Start");
		ArrayList<RankingItemGenreRank> retItemList = new ArrayList<RankingItemGenreRank>();
		ArrayList<HashMap<String, Object>> getItemList = (ArrayList<HashMap<String, Object>>)targetData.get(itemName);
		if ( (getItemList != null) && (getItemList.size() > 0) ) {

			int sameCount = 0;
			int prev_rank = 0;
			int real_rank = 0;
			int prev_real_rank = 0;
			for (  HashMap<String, Object> mapObj : getItemList ) {

				RankingItemGenreRank  setItem = new RankingItemGenreRank();

				String id= (String)mapObj.get("id");
				if ( id != null ) {
					setItem.setid(this.str2int(id));
				}

				real_rank = this.str2int((String)mapObj.get("rank"));
				Logger.e("", "##### real_rank=" + real_rank );
				setItem.setrealrank( real_rank );

				// Tied entries share the same displayed rank; the next distinct rank skips past them
				int rank;
				// Starting from zero, server ranks 1, 2, 2, 3 display as 1, 2, 2, 4. The second 2
				// reuses rank 2 and raises sameCount to 1, and the 3 gets 2 + 1 + 1. A first item
				// whose server rank is 0 matches the initial prev_real_rank and displays 0.
				if ( prev_real_rank == real_rank ) {
					rank = prev_rank;
					sameCount++;
				}
				else {
					rank = prev_rank + 1 + sameCount;
					sameCount = 0;
				}
				prev_real_rank = real_rank;
				prev_rank = rank;
				setItem.setrank(rank);


				// Falls back to the server rank, not the display rank, when yesterday_rank is
				// missing.
				int tmp_rank = this.str2int((String)mapObj.get("yesterday_rank"));
				if ( tmp_rank == -1 ) {
					tmp_rank = real_rank;
					Logger.e("", itemName + ", name=" + (String)mapObj.get("blogname") + ", rank=" + (String)mapObj.get("rank") );
				}
				setItem.setyesterday_rank( tmp_rank );

				setItem.setGenre( this.str2int((String)mapObj.get("genre")) );
				setItem.setSubGenre( this.str2int((String)mapObj.get("subgenre")) );

				Logger.i("", "blogname = " +  (String)mapObj.get("blogname") + ", url = " + (String)mapObj.get("url") );
				setItem.getuser().setblogname( (String)mapObj.get("blogname") );

				setItem.getuser().seturl( (String)mapObj.get("url") );

				retItemList.add(setItem);
			}
		}
		else {

			Logger.e("", "convertGenreRankItemList() End list none");
			return retItemList;
		}

		Logger.d("", "convertGenreRankItemList() End ret size=" + retItemList.size() );
		return retItemList;
	}


	/**
	 * Returns the value of an optionally minus-signed run of digits. Null, spaced, plus-signed or
	 * otherwise non-matching text gives -1. A digit string beyond int range matches the pattern
	 * but makes parseInt throw, which is caught and also gives -1. A genuine value of -1 cannot be
	 * told apart from failure.
	 */
	private int str2int(String targetStr) {
		final int errVal = -1;
		int retVal = errVal;

		if ( targetStr != null ) {
			if ( patternNumeric == null ) {
				patternNumeric = Pattern.compile("[-]{0,1}[0-9]+");
			}

			Matcher m = patternNumeric.matcher(targetStr);
			if ( m.matches() ) {
				try {
					retVal = Integer.parseInt(targetStr);
				}
				catch ( Exception e ) {
					Logger.e("", "str2int(" + targetStr + ")");
					e.printStackTrace();
				}
			}
			else {

				Logger.e("", "str2int(" + targetStr + ")");
			}
		}
		return retVal;
	}

	/**
	 * Returns the raw string stored under key, or null if the key is absent.
	 */
	public String convertLoginidParm(HashMap<String, Object> targetData, String key) {
		return (String)targetData.get(key);
	}

	/**
	 * Uses errorcount as the array size and copies that many error codes in list order. errorcount
	 * must be numeric, and the error list must hold at least that many entries with numeric codes,
	 * or a runtime exception follows. A count of 0 gives an empty array without reading the list.
	 */
	public int[] convertErrData(HashMap<String, Object> targetData) {
		int count = Integer.parseInt((String)targetData.get("errorcount"));
		int err[] = new int[count];
		ArrayList<HashMap<String, Object>> errList = (ArrayList<HashMap<String, Object>>)targetData.get("error");
		for ( int i = 0 ; i < count ; i++ ) {
			err[i] = Integer.valueOf((String)errList.get(i).get("code"));
		}

		return err;
	}
	/**
	 * Holds one registration error code with its message. equals compares only the code, so two
	 * entries with the same code but different messages count as equal.
	 */
	public class CreateIdRegistErr {
		private int code;
		private String msg;

		public CreateIdRegistErr(int _code, String _msg) {
			this.code = _code;
			this.msg = _msg;
		}
		public int getCode() {
			return code;
		}
		public String getMsg() {
			return msg;
		}
		@Override
		public boolean equals(Object obj) {
			boolean ret = false;
			if (obj != null && obj instanceof CreateIdRegistErr) {
				CreateIdRegistErr target = (CreateIdRegistErr)obj;
				if (target.code == this.code) {
					ret = true;
				}
			}
			return ret;
		}
	}
	/**
	 * Turns the error list from parseWithErrList into objects, skipping any whose code already
	 * appeared, so the first message for a code wins. The error key must be present, and each code
	 * must be numeric text.
	 */
	public ArrayList<CreateIdRegistErr> convertErrDataList(HashMap<String, Object> targetData) {
		ArrayList<CreateIdRegistErr> regList = new ArrayList<CreateIdRegistErr>();
		ArrayList<HashMap<String, Object>> errList = (ArrayList<HashMap<String, Object>>)targetData.get("error");

		Logger.d("", "convert start map size:" + errList.size());

		for (HashMap<String, Object> mErr: errList) {
			int code = Integer.valueOf((String)mErr.get("code"));
			String msg = (String)mErr.get("msg");
			CreateIdRegistErr obj = new CreateIdRegistErr(code, msg);
			// contains relies on the code-only equals and searches the list linearly.
			if (regList.contains(obj)) {
				Logger.e("", "already exsit code:" + obj.getCode() + ", msg:" + obj.getMsg());
				continue;
			}
			regList.add(obj);
		}
		Logger.d("", "convert end list size:" + regList.size());
		return regList;
	}

	/**
	 * Wraps the genre list with its declared count and the device language code. genre_count must
	 * be numeric text, and the list is passed as stored without checking it against the count.
	 */
	public Manage_GenreData convertGenreData(Context con, HashMap<String, Object> targetData) {
		int count = Integer.parseInt((String)targetData.get("genre_count"));
		ArrayList<HashMap<String, Object>> genreList = (ArrayList<HashMap<String, Object>>)targetData.get("genre");

		Manage_GenreData retData = new Manage_GenreData(CommonUtils.getLangCode(con), count, genreList);
		return retData;
	}

	/**
	 * Same as convertGenreData for subgenres, but without a language code; subgenre_count must be
	 * numeric text.
	 */
	public Manage_SubGenreData convertSubGenreData(HashMap<String, Object> targetData) {
		int count = Integer.parseInt((String)targetData.get("subgenre_count"));
		ArrayList<HashMap<String, Object>> subGenreList = (ArrayList<HashMap<String, Object>>)targetData.get("subgenre");

		Manage_SubGenreData retData = new Manage_SubGenreData(count, subGenreList);
		return retData;
	}
}
