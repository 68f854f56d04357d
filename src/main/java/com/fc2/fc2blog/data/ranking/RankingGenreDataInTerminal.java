/*
 * Supplies the fixed catalogue of ranking genres and sub-genres that the app shows locally, with
 * no network or storage access. getGenreList builds a fresh list of numbered genres whose labels
 * come from the Context's string resources, and ends it with the combined ranking entry
 * GENRE_ALLRANKING. getSubGenreList takes one of those genre numbers and returns that genre's
 * hard-coded sub-genres through a switch. Each sub-genre records the genre number it belongs to
 * and an ordering rank. The two nested item classes are plain holders whose toString returns the
 * display name, so a caller can render a list of them directly.
 */
package com.fc2.fc2blog.data.ranking;

import android.content.Context;

import com.fc2.fc2blog.R;

import java.util.ArrayList;

/**
 * Holds only static members and nested types, so callers never need an instance; every list it
 * returns is newly built on each call and belongs to the caller.
 */
public class RankingGenreDataInTerminal
{
	
	
	/**
	 * Genre number that getGenreList leaves out: its numbered entries jump from 22 to 24, and
	 * getSubGenreList has no case for 23, so passing this value yields an empty sub-genre list.
	 */
	public static final int GENREADULT = 23;
	/**
	 * Marker number for the combined entry appended last by getGenreList; it lies far outside the
	 * 6 to 52 range used by the other genres, so it cannot collide with them, and getSubGenreList
	 * has no case for it, so it always yields an empty list.
	 */
	public static final int GENRE_ALLRANKING = 9999;
	
	/**
	 * Builds the genre list in display order: 46 numbered genres covering 6 to 52 except 23,
	 * followed by the GENRE_ALLRANKING entry, for 47 items in total. Each label is looked up
	 * through _context.getString when the method runs, so the names follow the resources active
	 * for that Context at call time. A null _context throws a NullPointerException on the first
	 * lookup, before any list is returned.
	 */
	public static ArrayList<RankingGenreItem> getGenreList(Context _context)
	{
		// A new ArrayList on every call, so callers may sort, filter or add to it without changing
		// what later calls return.
		ArrayList<RankingGenreItem> genreList = new ArrayList<RankingGenreItem>();
		// The first argument is the genre number that getSubGenreList switches on; the numbers
		// rise by one per line here, so list position and genre number differ by a fixed offset
		// only up to genre 22.
		genreList.add(new RankingGenreItem(6,_context.getString(R.string.RankingGenreNews)));
		genreList.add(new RankingGenreItem(7,_context.getString(R.string.RankingGenreDiary)));
		genreList.add(new RankingGenreItem(8,_context.getString(R.string.RankingGenreMusic)));
		genreList.add(new RankingGenreItem(9,_context.getString(R.string.RankingGenrePoliticalEconomy)));
		genreList.add(new RankingGenreItem(10,_context.getString(R.string.RankingGenreGame)));
		genreList.add(new RankingGenreItem(11,_context.getString(R.string.RankingGenreAnimeComic)));
		genreList.add(new RankingGenreItem(12,_context.getString(R.string.RankingGenreCars)));
		genreList.add(new RankingGenreItem(13,_context.getString(R.string.RankingGenreIdolEntertainment)));
		genreList.add(new RankingGenreItem(14,_context.getString(R.string.RankingGenreRomance)));
		genreList.add(new RankingGenreItem(15,_context.getString(R.string.RankingGenreFashion)));
		genreList.add(new RankingGenreItem(16,_context.getString(R.string.RankingGenreChildcare)));
		genreList.add(new RankingGenreItem(17,_context.getString(R.string.RankingGenreMagazine)));
		genreList.add(new RankingGenreItem(18,_context.getString(R.string.RankingGenrePet)));
		genreList.add(new RankingGenreItem(19,_context.getString(R.string.RankingGenreBusiness)));
		genreList.add(new RankingGenreItem(20,_context.getString(R.string.RankingGenreComputer)));
		genreList.add(new RankingGenreItem(21,_context.getString(R.string.RankingGenreMobile)));
		genreList.add(new RankingGenreItem(22,_context.getString(R.string.RankingGenreBlog)));
		// Numbering skips from 22 to 24 here, so from this entry on, list index plus 6 no longer
		// equals the genre number; for example index 17 holds genre 24, not 23. Look items up by
		// getNo rather than by position.
		genreList.add(new RankingGenreItem(24,_context.getString(R.string.RankingGenreGourmet)));
		genreList.add(new RankingGenreItem(25,_context.getString(R.string.RankingGenrePicture)));
		genreList.add(new RankingGenreItem(26,_context.getString(R.string.RankingGenreSports)));
		genreList.add(new RankingGenreItem(27,_context.getString(R.string.RankingGenreFinance)));
		genreList.add(new RankingGenreItem(28,_context.getString(R.string.RankingGenreAcademicElements)));
		genreList.add(new RankingGenreItem(29,_context.getString(R.string.RankingGenreGambling)));
		genreList.add(new RankingGenreItem(30,_context.getString(R.string.RankingGenreCinema)));
		genreList.add(new RankingGenreItem(31,_context.getString(R.string.RankingGenreMystery)));
		genreList.add(new RankingGenreItem(32,_context.getString(R.string.RankingGenreLife)));
		genreList.add(new RankingGenreItem(33,_context.getString(R.string.RankingGenreTravel)));
		genreList.add(new RankingGenreItem(34,_context.getString(R.string.RankingGenreRegionalInformations)));
		genreList.add(new RankingGenreItem(35,_context.getString(R.string.RankingGenreOverseasInfromation)));
		genreList.add(new RankingGenreItem(36,_context.getString(R.string.RankingGenreNovel)));
		genreList.add(new RankingGenreItem(37,_context.getString(R.string.RankingGenreSubculture)));
		genreList.add(new RankingGenreItem(38,_context.getString(R.string.RankingGenreSchool)));
		genreList.add(new RankingGenreItem(39,_context.getString(R.string.RankingGenreWelfare)));
		genreList.add(new RankingGenreItem(40,_context.getString(R.string.RankingGenreComedy)));
		genreList.add(new RankingGenreItem(41,_context.getString(R.string.RankingGenreMindBody)));
		genreList.add(new RankingGenreItem(42,_context.getString(R.string.RankingGenreStocks)));
		genreList.add(new RankingGenreItem(43,_context.getString(R.string.RankingGenreMarriage)));
		genreList.add(new RankingGenreItem(44,_context.getString(R.string.RankingGenreAffiliate)));
		genreList.add(new RankingGenreItem(45,_context.getString(R.string.RankingGenreMoblog)));
		genreList.add(new RankingGenreItem(46,_context.getString(R.string.RankingGenreHobbies)));
		genreList.add(new RankingGenreItem(47,_context.getString(R.string.RankingGenreEmployment)));
		genreList.add(new RankingGenreItem(48,_context.getString(R.string.RankingGenreOnlineGames)));
		genreList.add(new RankingGenreItem(49,_context.getString(R.string.RankingGenreHealth)));
		genreList.add(new RankingGenreItem(50,_context.getString(R.string.RankingGenreFree)));
		genreList.add(new RankingGenreItem(51,_context.getString(R.string.RankingGenreOther)));
		// Last numbered genre; any genre added after 52 also needs a matching case in
		// getSubGenreList, or it will silently get an empty sub-genre list.
		genreList.add(new RankingGenreItem(52,_context.getString(R.string.RankingGenreTV)));
		
		
		
		// ランキングは特殊、すべてのカテゴリーを含んだジャンル	
		genreList.add(new RankingGenreItem(GENRE_ALLRANKING,_context.getString(R.string.RankingGenreTotalRanking)));
		
		// The returned list is never empty and never null; its final element is always the
		// GENRE_ALLRANKING item.
		return genreList;
	}
	
		
	/**
	 * Returns the sub-genres for one genre number from getGenreList. Unlike the genre labels, the
	 * names here are literal strings, so they do not change with the Context's resources. The
	 * number passed in is matched exactly; a value with no case, such as 23, GENRE_ALLRANKING or a
	 * negative number, returns an empty list rather than null or an exception.
	 */
	public static ArrayList<RankingSubGenreItem> getSubGenreList(int _Genreno)
	{
		// Created before the switch so that an unmatched genre number still returns a usable empty
		// list.
		ArrayList<RankingSubGenreItem> subGenreList = new ArrayList<RankingSubGenreItem>();
		// There is no default branch. In every case the third constructor argument repeats the
		// case label, so getJanre_no of each returned item equals _Genreno; keep that when editing
		// or adding entries.
		switch(_Genreno)
		{
		// Items are added in ascending rank order, not in sub-genre number order: here number 355
		// comes first with rank 50, ahead of number 10 with rank 100. Callers that keep insertion
		// order therefore see the rank order.
		case 6:
			subGenreList.add(new RankingSubGenreItem(355,"時事",6,50));
			subGenreList.add(new RankingSubGenreItem(10,"芸能",6,100));
			subGenreList.add(new RankingSubGenreItem(11,"スポーツ",6,200));
			subGenreList.add(new RankingSubGenreItem(12,"IT・インターネット",6,300));
			subGenreList.add(new RankingSubGenreItem(13,"ガジェット",6,400));
			subGenreList.add(new RankingSubGenreItem(14,"ローカル",6,500));
			subGenreList.add(new RankingSubGenreItem(15,"海外",6,600));
			subGenreList.add(new RankingSubGenreItem(16,"その他",6,700));
			break;
		case 7:
			// The sub-genre numbers form a separate series from the genre numbers and overlap with
			// them; sub-genre 7 here is unrelated to genre 7, so the two must not be compared or
			// stored in the same field.
			subGenreList.add(new RankingSubGenreItem(1,"小学生",7,100));
			subGenreList.add(new RankingSubGenreItem(2,"中学生",7,200));
			subGenreList.add(new RankingSubGenreItem(3,"高校生",7,300));
			subGenreList.add(new RankingSubGenreItem(4,"専門学校生",7,400));
			subGenreList.add(new RankingSubGenreItem(5,"大学生",7,500));
			subGenreList.add(new RankingSubGenreItem(6,"会社員・OL",7,600));
			subGenreList.add(new RankingSubGenreItem(7,"主婦",7,700));
			subGenreList.add(new RankingSubGenreItem(8,"派遣社員",7,800));
			// Ranks leave gaps, so later entries are slotted in between existing ones. Here 810
			// and 820 fall between 800 and 900, so this item sorts after rank 800 and before the
			// final rank-900 entry.
			subGenreList.add(new RankingSubGenreItem(352,"ゆとり世代",7,810));
			subGenreList.add(new RankingSubGenreItem(354,"家族日記",7,820));
			subGenreList.add(new RankingSubGenreItem(353,"創作日記",7,850));
			subGenreList.add(new RankingSubGenreItem(9,"その他",7,900));
			break;
		case 8:
			subGenreList.add(new RankingSubGenreItem(27,"邦楽",8,100));
			subGenreList.add(new RankingSubGenreItem(28,"洋楽",8,200));
			subGenreList.add(new RankingSubGenreItem(366,"アジア音楽",8,250));
			subGenreList.add(new RankingSubGenreItem(29,"J-POP",8,300));
			subGenreList.add(new RankingSubGenreItem(30,"ロック",8,400));
			subGenreList.add(new RankingSubGenreItem(31,"ジャズ",8,500));
			subGenreList.add(new RankingSubGenreItem(32,"テクノ",8,600));
			subGenreList.add(new RankingSubGenreItem(33,"クラシック",8,700));
			subGenreList.add(new RankingSubGenreItem(34,"ピアノ",8,800));
			subGenreList.add(new RankingSubGenreItem(364,"エレクトーン",8,820));
			subGenreList.add(new RankingSubGenreItem(361,"ギター",8,850));
			subGenreList.add(new RankingSubGenreItem(362,"トランペット",8,860));
			subGenreList.add(new RankingSubGenreItem(35,"楽器",8,900));
			subGenreList.add(new RankingSubGenreItem(36,"吹奏楽",8,1000));
			subGenreList.add(new RankingSubGenreItem(37,"バンド",8,1100));
			subGenreList.add(new RankingSubGenreItem(38,"動画",8,1200));
			subGenreList.add(new RankingSubGenreItem(360,"懐メロ",8,1250));
			subGenreList.add(new RankingSubGenreItem(363,"アカペラ",8,1260));
			subGenreList.add(new RankingSubGenreItem(365,"ボーカロイド",8,1270));
			subGenreList.add(new RankingSubGenreItem(39,"その他",8,1300));
			break;
		case 9:
			subGenreList.add(new RankingSubGenreItem(55,"政治活動",9,100));
			subGenreList.add(new RankingSubGenreItem(56,"国際情勢",9,200));
			subGenreList.add(new RankingSubGenreItem(57,"経済分析",9,300));
			subGenreList.add(new RankingSubGenreItem(58,"その他",9,400));
			break;
		case 10:
			// A rank of 50 places this entry before the first regular entry at 100 while keeping
			// all ranks positive and distinct within the genre.
			subGenreList.add(new RankingSubGenreItem(375,"レビュー",10,50));
			subGenreList.add(new RankingSubGenreItem(71,"RPG",10,100));
			subGenreList.add(new RankingSubGenreItem(72,"シミュレーション",10,200));
			subGenreList.add(new RankingSubGenreItem(73,"シューティング",10,300));
			subGenreList.add(new RankingSubGenreItem(74,"アクション",10,400));
			subGenreList.add(new RankingSubGenreItem(376,"レーシング",10,450));
			subGenreList.add(new RankingSubGenreItem(75,"スポーツ",10,500));
			// Labels may contain full-width parentheses and Latin text; they are shown as written,
			// and toString returns them unchanged.
			subGenreList.add(new RankingSubGenreItem(76,"ソニー（プレイステーション）",10,600));
			subGenreList.add(new RankingSubGenreItem(77,"任天堂（Nintendo Wii, DS）",10,700));
			subGenreList.add(new RankingSubGenreItem(78,"マイクロソフト（xbox360）",10,800));
			subGenreList.add(new RankingSubGenreItem(374,"PCゲーム",10,850));
			subGenreList.add(new RankingSubGenreItem(377,"アーケードゲーム",10,875));
			subGenreList.add(new RankingSubGenreItem(79,"カードゲーム",10,900));
			subGenreList.add(new RankingSubGenreItem(80,"ボードゲーム",10,1000));
			subGenreList.add(new RankingSubGenreItem(81,"その他",10,1100));
			break;
		case 11:
			subGenreList.add(new RankingSubGenreItem(82,"少年向けコミック",11,100));
			subGenreList.add(new RankingSubGenreItem(83,"少女向けコミック",11,200));
			subGenreList.add(new RankingSubGenreItem(84,"青年向けコミック",11,300));
			subGenreList.add(new RankingSubGenreItem(85,"レディースコミック",11,400));
			subGenreList.add(new RankingSubGenreItem(86,"アニメ",11,500));
			subGenreList.add(new RankingSubGenreItem(87,"その他",11,600));
			break;
		case 12:
			subGenreList.add(new RankingSubGenreItem(104,"国産車",12,100));
			subGenreList.add(new RankingSubGenreItem(105,"外車",12,200));
			subGenreList.add(new RankingSubGenreItem(106,"スポーツカー",12,300));
			subGenreList.add(new RankingSubGenreItem(107,"バイク",12,400));
			subGenreList.add(new RankingSubGenreItem(108,"カスタマイズ",12,500));
			subGenreList.add(new RankingSubGenreItem(109,"レース",12,600));
			subGenreList.add(new RankingSubGenreItem(110,"ミニカー／模型",12,700));
			subGenreList.add(new RankingSubGenreItem(111,"その他",12,800));
			break;
		case 13:
			subGenreList.add(new RankingSubGenreItem(118,"俳優",13,100));
			subGenreList.add(new RankingSubGenreItem(119,"タレント",13,200));
			subGenreList.add(new RankingSubGenreItem(120,"アイドル",13,300));
			subGenreList.add(new RankingSubGenreItem(121,"歌手",13,400));
			subGenreList.add(new RankingSubGenreItem(122,"韓流スター",13,500));
			subGenreList.add(new RankingSubGenreItem(123,"その他",13,600));
			break;
		case 14:
			subGenreList.add(new RankingSubGenreItem(130,"片思い",14,100));
			subGenreList.add(new RankingSubGenreItem(131,"両思い",14,200));
			subGenreList.add(new RankingSubGenreItem(132,"遠距離恋愛",14,300));
			subGenreList.add(new RankingSubGenreItem(133,"エッセー・詩",14,400));
			subGenreList.add(new RankingSubGenreItem(134,"その他",14,500));
			break;
		case 15:
			subGenreList.add(new RankingSubGenreItem(135,"海外ブランド",15,100));
			subGenreList.add(new RankingSubGenreItem(136,"国内ブランド",15,200));
			subGenreList.add(new RankingSubGenreItem(137,"メイク・コスメ",15,300));
			subGenreList.add(new RankingSubGenreItem(138,"ヘアケア",15,400));
			subGenreList.add(new RankingSubGenreItem(139,"ネイルアート",15,500));
			subGenreList.add(new RankingSubGenreItem(140,"バッグ／小物",15,600));
			subGenreList.add(new RankingSubGenreItem(141,"ジュエリー／アクセサリー",15,700));
			subGenreList.add(new RankingSubGenreItem(142,"時計",15,800));
			subGenreList.add(new RankingSubGenreItem(143,"アロマテラピー",15,900));
			subGenreList.add(new RankingSubGenreItem(144,"その他",15,1000));
			break;
		case 16:
			subGenreList.add(new RankingSubGenreItem(149,"成長記録",16,100));
			subGenreList.add(new RankingSubGenreItem(150,"幼児教育",16,200));
			subGenreList.add(new RankingSubGenreItem(151,"育児ノウハウ",16,300));
			subGenreList.add(new RankingSubGenreItem(152,"パパ育児",16,400));
			subGenreList.add(new RankingSubGenreItem(153,"男の子育児",16,500));
			subGenreList.add(new RankingSubGenreItem(154,"女の子育児",16,600));
			subGenreList.add(new RankingSubGenreItem(155,"その他",16,700));
			break;
		case 17:
			subGenreList.add(new RankingSubGenreItem(88,"和書",17,100));
			subGenreList.add(new RankingSubGenreItem(89,"洋書",17,200));
			subGenreList.add(new RankingSubGenreItem(90,"絵本",17,300));
			subGenreList.add(new RankingSubGenreItem(91,"マンガ雑誌",17,400));
			subGenreList.add(new RankingSubGenreItem(92,"雑誌",17,500));
			subGenreList.add(new RankingSubGenreItem(93,"その他",17,600));
			break;
		case 18:
			subGenreList.add(new RankingSubGenreItem(156,"犬",18,100));
			subGenreList.add(new RankingSubGenreItem(157,"猫",18,200));
			subGenreList.add(new RankingSubGenreItem(158,"小動物",18,300));
			subGenreList.add(new RankingSubGenreItem(159,"鳥類",18,400));
			subGenreList.add(new RankingSubGenreItem(160,"爬虫類・両生類",18,500));
			subGenreList.add(new RankingSubGenreItem(161,"熱帯魚",18,600));
			subGenreList.add(new RankingSubGenreItem(162,"昆虫",18,700));
			subGenreList.add(new RankingSubGenreItem(163,"その他",18,800));
			break;
		case 19:
			subGenreList.add(new RankingSubGenreItem(203,"SOHO・在宅ワーク",19,100));
			subGenreList.add(new RankingSubGenreItem(204,"起業・独立",19,200));
			subGenreList.add(new RankingSubGenreItem(205,"マーケティング・経営",19,300));
			subGenreList.add(new RankingSubGenreItem(206,"その他",19,400));
			break;
		case 20:
			subGenreList.add(new RankingSubGenreItem(207,"ウィンドウズ",20,100));
			subGenreList.add(new RankingSubGenreItem(208,"マック",20,200));
			subGenreList.add(new RankingSubGenreItem(209,"プログラミング",20,300));
			subGenreList.add(new RankingSubGenreItem(210,"ソフトウェア",20,400));
			subGenreList.add(new RankingSubGenreItem(211,"Webサイト作成",20,500));
			subGenreList.add(new RankingSubGenreItem(212,"Webサービス",20,600));
			subGenreList.add(new RankingSubGenreItem(213,"デザイン",20,700));
			subGenreList.add(new RankingSubGenreItem(214,"その他",20,800));
			break;
		case 21:
			subGenreList.add(new RankingSubGenreItem(215,"Docomo",21,100));
			subGenreList.add(new RankingSubGenreItem(216,"Au",21,200));
			subGenreList.add(new RankingSubGenreItem(217,"Softbank",21,300));
			subGenreList.add(new RankingSubGenreItem(218,"ウィルコム",21,400));
			subGenreList.add(new RankingSubGenreItem(219,"イーモバイル",21,500));
			subGenreList.add(new RankingSubGenreItem(220,"iPhone（Apple）",21,600));
			subGenreList.add(new RankingSubGenreItem(221,"Android（Google）",21,700));
			subGenreList.add(new RankingSubGenreItem(222,"その他",21,800));
			break;
		case 22:
			// Sub-genre numbers within one genre need not be contiguous: this genre uses 17 to 23
			// and then 357 to 359 for entries inserted at ranks 410, 420 and 650.
			subGenreList.add(new RankingSubGenreItem(17,"絵日記",22,100));
			subGenreList.add(new RankingSubGenreItem(18,"イラストブログ",22,200));
			subGenreList.add(new RankingSubGenreItem(19,"写真ブログ",22,300));
			subGenreList.add(new RankingSubGenreItem(20,"社長ブログ",22,400));
			subGenreList.add(new RankingSubGenreItem(358,"店長ブログ",22,410));
			subGenreList.add(new RankingSubGenreItem(359,"スタッフブログ",22,420));
			subGenreList.add(new RankingSubGenreItem(21,"政治家ブログ",22,500));
			subGenreList.add(new RankingSubGenreItem(22,"2chまとめブログ",22,600));
			subGenreList.add(new RankingSubGenreItem(357,"共有テンプレート",22,650));
			subGenreList.add(new RankingSubGenreItem(23,"その他",22,700));
			break;
		// Case 24 follows case 22 directly, matching the gap in getGenreList; there is no case 23.
		case 24:
			subGenreList.add(new RankingSubGenreItem(190,"レシピ",24,100));
			subGenreList.add(new RankingSubGenreItem(191,"スイーツ",24,200));
			subGenreList.add(new RankingSubGenreItem(192,"お酒／ドリンク",24,300));
			subGenreList.add(new RankingSubGenreItem(193,"レストラン／飲食店",24,400));
			subGenreList.add(new RankingSubGenreItem(194,"オーガニック",24,500));
			subGenreList.add(new RankingSubGenreItem(195,"お取り寄せ",24,600));
			subGenreList.add(new RankingSubGenreItem(196,"B級グルメ",24,700));
			subGenreList.add(new RankingSubGenreItem(197,"その他",24,800));
			break;
		case 25:
			subGenreList.add(new RankingSubGenreItem(223,"人物",25,100));
			subGenreList.add(new RankingSubGenreItem(224,"風景",25,200));
			subGenreList.add(new RankingSubGenreItem(225,"動物",25,300));
			subGenreList.add(new RankingSubGenreItem(226,"その他",25,400));
			break;
		case 26:
			subGenreList.add(new RankingSubGenreItem(249,"野球",26,100));
			subGenreList.add(new RankingSubGenreItem(250,"サッカー",26,200));
			subGenreList.add(new RankingSubGenreItem(251,"フットサル",26,300));
			subGenreList.add(new RankingSubGenreItem(252,"テニス",26,400));
			subGenreList.add(new RankingSubGenreItem(253,"バスケットボール",26,500));
			subGenreList.add(new RankingSubGenreItem(254,"ゴルフ",26,600));
			subGenreList.add(new RankingSubGenreItem(255,"格闘技",26,700));
			subGenreList.add(new RankingSubGenreItem(256,"バレーボール",26,800));
			subGenreList.add(new RankingSubGenreItem(257,"ラグビー",26,900));
			subGenreList.add(new RankingSubGenreItem(258,"アメフト",26,1000));
			subGenreList.add(new RankingSubGenreItem(259,"釣り",26,1100));
			subGenreList.add(new RankingSubGenreItem(260,"マリンスポーツ",26,1200));
			subGenreList.add(new RankingSubGenreItem(261,"ウィンタースポーツ",26,1300));
			subGenreList.add(new RankingSubGenreItem(262,"カート・レーシング",26,1400));
			subGenreList.add(new RankingSubGenreItem(263,"その他",26,1500));
			break;
		case 27:
			subGenreList.add(new RankingSubGenreItem(264,"経理・会計",27,100));
			subGenreList.add(new RankingSubGenreItem(265,"金融論",27,200));
			subGenreList.add(new RankingSubGenreItem(266,"その他",27,300));
			break;
		case 28:
			subGenreList.add(new RankingSubGenreItem(278,"デザイン・アート",28,100));
			subGenreList.add(new RankingSubGenreItem(279,"絵画",28,200));
			subGenreList.add(new RankingSubGenreItem(280,"建築",28,300));
			subGenreList.add(new RankingSubGenreItem(281,"服飾",28,400));
			subGenreList.add(new RankingSubGenreItem(282,"演劇",28,500));
			subGenreList.add(new RankingSubGenreItem(283,"哲学・思想",28,600));
			subGenreList.add(new RankingSubGenreItem(284,"歴史",28,700));
			subGenreList.add(new RankingSubGenreItem(285,"小説・詩",28,800));
			subGenreList.add(new RankingSubGenreItem(286,"自然科学",28,900));
			subGenreList.add(new RankingSubGenreItem(287,"社会科学",28,1000));
			subGenreList.add(new RankingSubGenreItem(288,"その他",28,1100));
			break;
		case 29:
			subGenreList.add(new RankingSubGenreItem(294,"パチンコ／パチスロ",29,100));
			subGenreList.add(new RankingSubGenreItem(295,"宝くじ／ロト",29,200));
			subGenreList.add(new RankingSubGenreItem(296,"競馬",29,300));
			subGenreList.add(new RankingSubGenreItem(297,"競艇",29,400));
			subGenreList.add(new RankingSubGenreItem(298,"競輪",29,500));
			subGenreList.add(new RankingSubGenreItem(299,"toto（サッカーくじ）",29,600));
			subGenreList.add(new RankingSubGenreItem(300,"その他",29,700));
			break;
		case 30:
			subGenreList.add(new RankingSubGenreItem(40,"レビュー",30,100));
			subGenreList.add(new RankingSubGenreItem(41,"邦画",30,200));
			subGenreList.add(new RankingSubGenreItem(42,"韓流",30,300));
			subGenreList.add(new RankingSubGenreItem(43,"華流",30,400));
			subGenreList.add(new RankingSubGenreItem(44,"洋画",30,500));
			subGenreList.add(new RankingSubGenreItem(45,"SF",30,600));
			subGenreList.add(new RankingSubGenreItem(46,"ファンタジー",30,700));
			subGenreList.add(new RankingSubGenreItem(47,"アクション／アドベンチャー",30,800));
			subGenreList.add(new RankingSubGenreItem(48,"アニメ",30,900));
			subGenreList.add(new RankingSubGenreItem(49,"ドキュメンタリー",30,1000));
			subGenreList.add(new RankingSubGenreItem(50,"ホラー",30,1100));
			subGenreList.add(new RankingSubGenreItem(51,"恋愛",30,1200));
			subGenreList.add(new RankingSubGenreItem(52,"映画俳優",30,1300));
			subGenreList.add(new RankingSubGenreItem(53,"動画",30,1400));
			subGenreList.add(new RankingSubGenreItem(54,"その他",30,1500));
			break;
		case 31:
			subGenreList.add(new RankingSubGenreItem(301,"UMA",31,100));
			subGenreList.add(new RankingSubGenreItem(302,"歴史ミステリー",31,200));
			subGenreList.add(new RankingSubGenreItem(303,"オカルト・ホラー",31,300));
			subGenreList.add(new RankingSubGenreItem(304,"都市伝説",31,400));
			subGenreList.add(new RankingSubGenreItem(305,"クイズ・なぞなぞ",31,500));
			subGenreList.add(new RankingSubGenreItem(306,"その他",31,600));
			break;
		case 32:
			subGenreList.add(new RankingSubGenreItem(173,"インテリア・雑貨",32,100));
			subGenreList.add(new RankingSubGenreItem(349,"ショッピング",32,150));
			subGenreList.add(new RankingSubGenreItem(174,"家電、AV機器",32,200));
			subGenreList.add(new RankingSubGenreItem(350,"住宅",32,250));
			subGenreList.add(new RankingSubGenreItem(175,"習い事",32,300));
			subGenreList.add(new RankingSubGenreItem(351,"生活デザイン",32,350));
			subGenreList.add(new RankingSubGenreItem(176,"エコロジー",32,400));
			subGenreList.add(new RankingSubGenreItem(177,"節約",32,500));
			subGenreList.add(new RankingSubGenreItem(178,"その他",32,600));
			break;
		case 33:
			subGenreList.add(new RankingSubGenreItem(236,"国内旅行",33,100));
			subGenreList.add(new RankingSubGenreItem(237,"海外旅行",33,200));
			subGenreList.add(new RankingSubGenreItem(238,"バックパッカー",33,300));
			subGenreList.add(new RankingSubGenreItem(239,"温泉旅行",33,400));
			subGenreList.add(new RankingSubGenreItem(240,"その他",33,500));
			break;
		case 34:
			subGenreList.add(new RankingSubGenreItem(227,"北海道",34,100));
			subGenreList.add(new RankingSubGenreItem(228,"東北地方",34,200));
			subGenreList.add(new RankingSubGenreItem(229,"関東地方",34,300));
			subGenreList.add(new RankingSubGenreItem(230,"中部地方",34,400));
			subGenreList.add(new RankingSubGenreItem(231,"近畿地方",34,500));
			subGenreList.add(new RankingSubGenreItem(232,"中国地方",34,600));
			subGenreList.add(new RankingSubGenreItem(233,"四国地方",34,700));
			subGenreList.add(new RankingSubGenreItem(234,"九州・沖縄地方",34,800));
			subGenreList.add(new RankingSubGenreItem(235,"その他",34,900));
			break;
		case 35:
			subGenreList.add(new RankingSubGenreItem(241,"アジア",35,100));
			subGenreList.add(new RankingSubGenreItem(242,"アフリカ",35,200));
			subGenreList.add(new RankingSubGenreItem(243,"オセアニア",35,300));
			subGenreList.add(new RankingSubGenreItem(244,"北アメリカ",35,400));
			subGenreList.add(new RankingSubGenreItem(245,"中東",35,500));
			subGenreList.add(new RankingSubGenreItem(246,"ヨーロッパ",35,600));
			subGenreList.add(new RankingSubGenreItem(247,"ラテンアメリカ",35,700));
			subGenreList.add(new RankingSubGenreItem(248,"その他",35,800));
			break;
		case 36:
			subGenreList.add(new RankingSubGenreItem(94,"オリジナル小説",36,100));
			subGenreList.add(new RankingSubGenreItem(95,"二次小説",36,200));
			subGenreList.add(new RankingSubGenreItem(96,"ミステリー",36,300));
			subGenreList.add(new RankingSubGenreItem(97,"ファンタジー",36,400));
			subGenreList.add(new RankingSubGenreItem(98,"ロマンス",36,500));
			subGenreList.add(new RankingSubGenreItem(99,"SF",36,600));
			subGenreList.add(new RankingSubGenreItem(100,"ホラー",36,700));
			subGenreList.add(new RankingSubGenreItem(101,"詩",36,800));
			subGenreList.add(new RankingSubGenreItem(102,"ライトノベル",36,900));
			subGenreList.add(new RankingSubGenreItem(103,"その他",36,1000));
			break;
		case 37:
			subGenreList.add(new RankingSubGenreItem(320,"萌え",37,100));
			subGenreList.add(new RankingSubGenreItem(321,"同人誌",37,200));
			subGenreList.add(new RankingSubGenreItem(322,"ガレージキット",37,300));
			subGenreList.add(new RankingSubGenreItem(323,"特撮",37,400));
			subGenreList.add(new RankingSubGenreItem(324,"ロボット",37,500));
			subGenreList.add(new RankingSubGenreItem(325,"秋葉原",37,600));
			subGenreList.add(new RankingSubGenreItem(326,"2ch",37,700));
			subGenreList.add(new RankingSubGenreItem(327,"コスプレ",37,800));
			subGenreList.add(new RankingSubGenreItem(328,"声優",37,900));
			subGenreList.add(new RankingSubGenreItem(329,"鉄道",37,1000));
			subGenreList.add(new RankingSubGenreItem(330,"アニメソング",37,1100));
			subGenreList.add(new RankingSubGenreItem(331,"その他",37,1200));
			break;
		case 38:
			subGenreList.add(new RankingSubGenreItem(267,"学校",38,100));
			subGenreList.add(new RankingSubGenreItem(268,"クラブ・サークル活動",38,200));
			subGenreList.add(new RankingSubGenreItem(269,"受験",38,300));
			subGenreList.add(new RankingSubGenreItem(270,"塾・予備校",38,400));
			subGenreList.add(new RankingSubGenreItem(271,"語学・英会話",38,500));
			subGenreList.add(new RankingSubGenreItem(272,"留学",38,600));
			subGenreList.add(new RankingSubGenreItem(273,"その他",38,700));
			break;
		case 39:
			subGenreList.add(new RankingSubGenreItem(274,"福祉情報・ニュース",39,100));
			subGenreList.add(new RankingSubGenreItem(275,"介護",39,200));
			subGenreList.add(new RankingSubGenreItem(276,"ボランティア",39,300));
			subGenreList.add(new RankingSubGenreItem(277,"その他",39,400));
			break;
		case 40:
			subGenreList.add(new RankingSubGenreItem(289,"芸人",40,100));
			subGenreList.add(new RankingSubGenreItem(290,"漫才",40,200));
			subGenreList.add(new RankingSubGenreItem(291,"落語",40,300));
			subGenreList.add(new RankingSubGenreItem(292,"面白画像・動画",40,400));
			subGenreList.add(new RankingSubGenreItem(293,"その他",40,500));
			break;
		case 41:
			subGenreList.add(new RankingSubGenreItem(311,"医学",41,100));
			subGenreList.add(new RankingSubGenreItem(312,"病気・症状",41,200));
			subGenreList.add(new RankingSubGenreItem(313,"民間療法",41,300));
			subGenreList.add(new RankingSubGenreItem(314,"メンタルヘルス",41,400));
			subGenreList.add(new RankingSubGenreItem(315,"癒し",41,500));
			subGenreList.add(new RankingSubGenreItem(316,"スピリチュアル",41,600));
			subGenreList.add(new RankingSubGenreItem(317,"セラピー",41,700));
			subGenreList.add(new RankingSubGenreItem(318,"整体・カイロプラクティクス",41,800));
			subGenreList.add(new RankingSubGenreItem(319,"その他",41,900));
			break;
		case 42:
			subGenreList.add(new RankingSubGenreItem(179,"株式",42,100));
			subGenreList.add(new RankingSubGenreItem(180,"先物指数",42,200));
			subGenreList.add(new RankingSubGenreItem(181,"FX",42,300));
			subGenreList.add(new RankingSubGenreItem(182,"不動産投資・REIT",42,400));
			subGenreList.add(new RankingSubGenreItem(183,"CDS",42,500));
			subGenreList.add(new RankingSubGenreItem(184,"その他",42,600));
			break;
		case 43:
			subGenreList.add(new RankingSubGenreItem(145,"結婚生活",43,100));
			subGenreList.add(new RankingSubGenreItem(146,"家事",43,200));
			subGenreList.add(new RankingSubGenreItem(147,"妊娠・妊婦",43,300));
			subGenreList.add(new RankingSubGenreItem(148,"その他",43,400));
			break;
		case 44:
			subGenreList.add(new RankingSubGenreItem(185,"アフィリエイト",44,100));
			subGenreList.add(new RankingSubGenreItem(186,"口コミ",44,200));
			subGenreList.add(new RankingSubGenreItem(187,"初心者マニュアル",44,300));
			subGenreList.add(new RankingSubGenreItem(188,"アフィリエイトニュース",44,400));
			subGenreList.add(new RankingSubGenreItem(380,"ポイントサイト",44,450));
			subGenreList.add(new RankingSubGenreItem(189,"その他",44,500));
			break;
		case 45:
			subGenreList.add(new RankingSubGenreItem(24,"日記",45,100));
			subGenreList.add(new RankingSubGenreItem(25,"小説",45,200));
			subGenreList.add(new RankingSubGenreItem(26,"その他",45,300));
			break;
		case 46:
			subGenreList.add(new RankingSubGenreItem(164,"クッキング",46,100));
			subGenreList.add(new RankingSubGenreItem(165,"手芸・ハンドクラフト",46,200));
			subGenreList.add(new RankingSubGenreItem(166,"ガーデニング",46,300));
			subGenreList.add(new RankingSubGenreItem(167,"アウトドア・キャンプ",46,400));
			subGenreList.add(new RankingSubGenreItem(168,"釣り・フィッシング",46,500));
			subGenreList.add(new RankingSubGenreItem(169,"自転車・サイクリング",46,600));
			subGenreList.add(new RankingSubGenreItem(170,"フィギュア",46,700));
			subGenreList.add(new RankingSubGenreItem(171,"模型・プラモデル",46,800));
			subGenreList.add(new RankingSubGenreItem(172,"その他",46,900));
			break;
		case 47:
			subGenreList.add(new RankingSubGenreItem(124,"就職活動",47,100));
			subGenreList.add(new RankingSubGenreItem(125,"業界情報",47,200));
			subGenreList.add(new RankingSubGenreItem(126,"転職",47,300));
			subGenreList.add(new RankingSubGenreItem(127,"アルバイト",47,400));
			subGenreList.add(new RankingSubGenreItem(128,"起業／独立",47,500));
			subGenreList.add(new RankingSubGenreItem(129,"その他",47,600));
			break;
		case 48:
			subGenreList.add(new RankingSubGenreItem(59,"メイプルストーリー",48,100));
			subGenreList.add(new RankingSubGenreItem(60,"ウルティマオンライン",48,200));
			subGenreList.add(new RankingSubGenreItem(61,"マビノギ",48,300));
			subGenreList.add(new RankingSubGenreItem(62,"リネージュ",48,400));
			subGenreList.add(new RankingSubGenreItem(63,"ラグナロクオンライン",48,500));
			subGenreList.add(new RankingSubGenreItem(64,"競馬伝説",48,600));
			subGenreList.add(new RankingSubGenreItem(65,"スカッとゴルフ パンヤ",48,700));
			subGenreList.add(new RankingSubGenreItem(66,"三国無双オンライン",48,800));
			subGenreList.add(new RankingSubGenreItem(67,"グラナド・エスパダ",48,900));
			// Within this genre the ranks become irregular after 900: 950, 1000, 1050, 1100, 1125,
			// 1150, 1155 and so on up to 1200. Each is still larger than the one before, so the
			// last entry keeps the highest rank.
			subGenreList.add(new RankingSubGenreItem(348,"サドンアタック",48,950));
			subGenreList.add(new RankingSubGenreItem(68,"大航海時代オンライン",48,1000));
			subGenreList.add(new RankingSubGenreItem(347,"ハンゲーム",48,1050));
			subGenreList.add(new RankingSubGenreItem(69,"モンスターハンター",48,1100));
			subGenreList.add(new RankingSubGenreItem(368,"エミルクロニクルオンライン",48,1125));
			subGenreList.add(new RankingSubGenreItem(346,"ファイナルファンタジー",48,1150));
			subGenreList.add(new RankingSubGenreItem(367,"Tales Weaver",48,1155));
			subGenreList.add(new RankingSubGenreItem(369,"レッドストーン",48,1160));
			subGenreList.add(new RankingSubGenreItem(373,"ラテール",48,1165));
			subGenreList.add(new RankingSubGenreItem(370,"トリックスター0 -ラブ-",48,1170));
			subGenreList.add(new RankingSubGenreItem(372,"ファンタシースターユニバース",48,1180));
			subGenreList.add(new RankingSubGenreItem(371,"Second Life",48,1190));
			// As in every case, the last entry is labelled その他 and carries the genre's highest
			// rank, here 1200.
			subGenreList.add(new RankingSubGenreItem(70,"その他",48,1200));
			break;
		case 49:
			subGenreList.add(new RankingSubGenreItem(198,"ダイエット",49,100));
			subGenreList.add(new RankingSubGenreItem(199,"フィットネス",49,200));
			subGenreList.add(new RankingSubGenreItem(200,"アンチエイジング",49,300));
			subGenreList.add(new RankingSubGenreItem(201,"サプリメント",49,400));
			subGenreList.add(new RankingSubGenreItem(202,"その他",49,500));
			break;
		case 50:
			subGenreList.add(new RankingSubGenreItem(307,"独身生活",50,100));
			subGenreList.add(new RankingSubGenreItem(308,"独身貴族",50,200));
			subGenreList.add(new RankingSubGenreItem(309,"婚活",50,300));
			subGenreList.add(new RankingSubGenreItem(310,"その他",50,400));
			break;
		case 51:
			// The only genre whose list holds a single entry; code that assumes several sub-genres
			// per genre must handle a one-item list here.
			subGenreList.add(new RankingSubGenreItem(332,"その他",51,100));
			break;
		case 52:
			subGenreList.add(new RankingSubGenreItem(112,"国内ドラマ",52,100));
			subGenreList.add(new RankingSubGenreItem(113,"海外ドラマ",52,200));
			subGenreList.add(new RankingSubGenreItem(114,"バラエティー番組",52,300));
			subGenreList.add(new RankingSubGenreItem(115,"ラジオ",52,400));
			subGenreList.add(new RankingSubGenreItem(116,"ネットラジオ",52,500));
			subGenreList.add(new RankingSubGenreItem(117,"その他",52,600));
			break;
		}
		// Returns the list filled by the matching case, or the still-empty list when no case
		// matched.
		return subGenreList;
	}
		
	/**
	 * Immutable after construction because no setters exist; the genre number and label are fixed
	 * when the item is created in getGenreList.
	 */
	public static class RankingGenreItem
	{
		/**
		 * These defaults are overwritten by the constructor, so a constructed item never shows -1
		 * or the empty string unless those values were passed in.
		 */
		private int no = -1;
		private String name = "";
		/**
		 * Stores the arguments as given, with no range or null check; a null _name makes getName
		 * and toString return null.
		 */
		public RankingGenreItem(int _no,String _name)
		{
			no = _no;
			name = _name;
		}
		public int getNo()
		{
			return no;
		}
		public String getName()
		{
			return name;
		}
		/**
		 * Returning only the label means any code that prints or displays these items through
		 * toString shows the genre name, not its number.
		 */
		@Override
		public String toString()
		{
			return name;
		}
	}
	
	/**
	 * Holds one sub-genre row from getSubGenreList: its own number, its label, the number of the
	 * genre it belongs to and its ordering rank.
	 */
	public static class RankingSubGenreItem
	{
		private int no = -1;
		/**
		 * Genre number of the parent genre; for items built by getSubGenreList it always equals
		 * the argument passed to that method.
		 */
		private int janre_no = -1;
		private String name = "";
		/**
		 * Ordering key within one genre; the entries of each genre use distinct values that
		 * increase in the order the items are added, for example 800, 810, 820, 850, 900 for genre
		 * 7.
		 */
		private int rank = -1;
		/**
		 * The parameter order is number, name, genre number, rank, with the name second; swapping
		 * the three int arguments would compile without error, so keep this order when adding
		 * rows.
		 */
		public RankingSubGenreItem(int _no,String _name,int _janre_no,int _rank)
		{
			no = _no;
			name = _name;
			janre_no = _janre_no;
			rank = _rank;
		}
		public int getNo()
		{
			return no;
		}
		
		public String getName()
		{
			return name;
		}
		
		/**
		 * Lets a caller map a sub-genre back to its genre in getGenreList without keeping the
		 * genre number alongside it.
		 */
		public int getJanre_no()
		{
			return janre_no;
		}
		
		/**
		 * Only the stored value is returned; nothing here sorts the list, so any ordering by rank
		 * beyond the insertion order is left to the caller.
		 */
		public int getRank()
		{
			return rank;
		}
		
		/**
		 * As in RankingGenreItem, toString returns only the label, so the numbers and rank must be
		 * read through the getters.
		 */
		@Override
		public String toString()
		{
			return name;
		}
	}

}
