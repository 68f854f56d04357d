package com.fc2.fc2blog.data;

/**
 * 記事データ
 */
public class EntryData extends EntryDataLite {

	private String category;
	private String description;
	private String mt_text_more;

	public EntryData() {
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDiscription(String description) {
		this.description = description;
	}

	public String getMt_text_more() {
		return mt_text_more;
	}

	public void setMt_text_more(String mt_text_more) {
		this.mt_text_more = mt_text_more;
	}
}
