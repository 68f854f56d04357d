package com.fc2.fc2blog.data;

/**
 * 閲覧認証用データ
 */
public class Authorization4ViewData {

	public enum amode {
		SEND,
		ERROR
	}

	private amode mode;
	private int msgId;
	private String spass;
	private String password;
	private String url;
	private String ticket;

	public Authorization4ViewData() {
	}

	public void setMode(amode mode) {
		this.mode = mode;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setSpass(String spass) {
		this.spass = spass;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
