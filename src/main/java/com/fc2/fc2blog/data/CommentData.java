/*
 * Carries one comment to be posted to a blog entry. set() stores the target blog URL and entry
 * number and URL-encodes six text fields as Shift_JIS, so their getters hand back percent-encoded
 * strings. The cmode value marks the posting stage, and the remaining fields are filled by callers
 * through their setters. Individual setters store their argument as given, without any encoding.
 */
package com.fc2.fc2blog.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * ある記事のコメントデータを管理するクラス
 * 記事のコメントをコメントするごとに、それぞれでインスタンスが作成される
 */
public class CommentData {
	/**
	 * Stage marker; nothing in this class moves between values, and callers choose each transition
	 * through setMode.
	 */
	public enum cmode{
		NONE,
		PREPARE,
		COMMIT,
		IMAGE,
		ERROR,
		ERROR_FINISH
	}
	
	/**
	 * Starts at NONE and is not reset by set(), so a reused instance keeps its last stage.
	 */
	private cmode mode = cmode.NONE;
	
	private String blogUrl;// ブログのURL
	private String entryNo;
	
	private String name;// UTF8からSHIFTに
	private String title;// UTF8からSHIFTに
	private String mail;// UTF8からSHIFTに
	private String url;// UTF8からSHIFTに
	private String body;//UTF8からSHIFTに
	private String pass;// UTF8からSHIFTに
	private boolean himitu;
	
	private String cr;
	private String image_auth_key;
	private String image_auth_input;
	
	
	private String html;//コメントプレビュー用
	private String spass;//プレビュー用パスワード
	private int msgId;
	private Authorization4ViewData a4vdata;
	
	public void set(String blogUrl, String entryNo, String name, String title, String mail, String url, String pass, String body, boolean himitu){
		this.blogUrl = blogUrl;
		this.entryNo = entryNo;
		
		// URLEncoder turns spaces into '+' and each non-ASCII character into %XX escapes of its
		// Shift_JIS bytes. For example, "a b" becomes "a+b".
		try {
			this.name = URLEncoder.encode(name,"Shift_JIS");
			this.title = URLEncoder.encode(title,"Shift_JIS");
			this.mail = URLEncoder.encode(mail,"Shift_JIS");
			this.url = URLEncoder.encode(url,"Shift_JIS");
			this.body = URLEncoder.encode(body,"Shift_JIS");
			this.pass = URLEncoder.encode(pass,"Shift_JIS");
		} catch (UnsupportedEncodingException e) {
			// The trace is printed, and any field not yet reached keeps its earlier value. The
			// method then still sets himitu and resets msgId and html.
			e.printStackTrace();
		}
		this.himitu = himitu;
		
		// Clears the preview state left by a previous comment. Mode, cr, the image-auth fields,
		// spass and a4vdata are left as they were.
		msgId = 0;
		html = "";
	}
	
	public cmode getMode() {
		return mode;
	}

	public void setMode(cmode mode) {
		this.mode = mode;
	}

	public String getBlogUrl() {
		return blogUrl;
	}

	public void setBlogUrl(String blogUrl) {
		this.blogUrl = blogUrl;
	}

	public String getEntryNo() {
		return entryNo;
	}

	public void setEntryNo(String entryNo) {
		this.entryNo = entryNo;
	}

	public String getName() {
		return name;
	}

	/**
	 * Stores the value as is, so text set here reaches getName unencoded, unlike text passed
	 * through set().
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public boolean isHimitu() {
		return himitu;
	}

	public void setHimitu(boolean himitu) {
		this.himitu = himitu;
	}

	public String getCr() {
		return cr;
	}

	public void setCr(String cr) {
		this.cr = cr;
	}

	public String getImage_auth_key() {
		return image_auth_key;
	}

	public void setImage_auth_key(String image_auth_key) {
		this.image_auth_key = image_auth_key;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getImage_auth_input() {
		return image_auth_input;
	}

	public void setImage_auth_input(String image_auth_input) {
		this.image_auth_input = image_auth_input;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public Authorization4ViewData getA4vdata() {
		return a4vdata;
	}

	public void setA4vdata(Authorization4ViewData a4vdata) {
		this.a4vdata = a4vdata;
	}

	public String getSpass() {
		return spass;
	}

	public void setSpass(String spass) {
		this.spass = spass;
	}

	
}
