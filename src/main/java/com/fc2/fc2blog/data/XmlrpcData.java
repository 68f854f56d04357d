package com.fc2.fc2blog.data;

/**
 * One positional XML-RPC parameter. The key only picks the value type when the request is
 * written; it is not sent.
 */
public class XmlrpcData {

	private String key;
	private Object value;

	public XmlrpcData(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
