package com.fc2.fc2blog.data;

import android.content.Context;

/**
 * サポート送信用データ
 */
public class SupportData {

	public enum sendMode {
		SEND1,
		SEND2,
		TRANSFER,
		FINE,
		ERROR
	}

	/** The first request is a SEND1 until a step changes it. */
	private sendMode mode = sendMode.SEND1;
	private String errMsg;
	private Context context;
	private String name;
	private String mail;
	private String device;
	private String input;
	private String apl;
	private String trsHost;
	private String trsPath;

	public SupportData() {
	}

	public sendMode getMode() {
		return mode;
	}

	public void setMode(sendMode mode) {
		this.mode = mode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getApl() {
		return apl;
	}

	public void setApl(String apl) {
		this.apl = apl;
	}

	public String getTrsHost() {
		return trsHost;
	}

	public void setTrsHost(String trsHost) {
		this.trsHost = trsHost;
	}

	public String getTrsPath() {
		return trsPath;
	}

	public void setTrsPath(String trsPath) {
		this.trsPath = trsPath;
	}
}
