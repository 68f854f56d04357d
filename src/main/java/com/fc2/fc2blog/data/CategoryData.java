package com.fc2.fc2blog.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category of the category list (mt.getCategoryList).
 */
public class CategoryData {

	private String id;
	private String name;

	public CategoryData(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		id = obj.getString("categoryId");
		name = obj.getString("categoryName");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
