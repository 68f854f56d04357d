package com.fc2.fc2blog.data;

/**
 * プレビュー用データ (mode 0: 記事, 1: コメント)
 */
public class PreviewData {

	private int mode;
	private String name;
	private String title;
	private String body;
	private String addBody;

	public PreviewData() {
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAddBody() {
		return addBody;
	}

	public void setAddBody(String addBody) {
		this.addBody = addBody;
	}
}
