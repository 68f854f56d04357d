package com.fc2.fc2blog.data;

/**
 * トラックバック一覧用データ
 */
public class TrackBackListDataLite {

	private String trackabckId;
	private String dateCreated;
	private String title;
	private String blogName;
	private String description;
	private int status;

	public TrackBackListDataLite() {
	}

	public String getTrackabckId() {
		return trackabckId;
	}

	public void setTrackabckId(String trackabckId) {
		this.trackabckId = trackabckId;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBlogName() {
		return blogName;
	}

	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
