/*
 * Stand-in for Facebook's Graph API server (a sign-in service, not rebuilt here), held in memory:
 * the tokens it has issued, the signed-in user's name and the feed posts it has received.
 */
package com.facebook.android;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

public final class Graph {

	public static final String USER_NAME = "Stand-in User";

	private static final Set<String> tokens = new HashSet<String>();
	private static final List<Bundle> feed = new ArrayList<Bundle>();

	private Graph() {
	}

	static synchronized String signIn(String appId) {
		String token = appId + "-" + (tokens.size() + 1) + "-" + System.nanoTime();
		tokens.add(token);
		return token;
	}

	static synchronized void signOut(String token) {
		tokens.remove(token);
	}

	/** The posts me/feed has received, oldest first. */
	public static synchronized List<Bundle> getFeed() {
		return new ArrayList<Bundle>(feed);
	}

	static synchronized String request(String token, String path, Bundle params, String method) {
		try {
			if (!tokens.contains(token)) {
				return new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")).toString();
			}
			if ("me".equals(path) && "GET".equals(method)) {
				return new JSONObject().put("id", "1").put("name", USER_NAME).toString();
			}
			if ("me/feed".equals(path) && "POST".equals(method)) {
				feed.add(new Bundle(params));
				return new JSONObject().put("id", "1_" + feed.size()).toString();
			}
			return new JSONObject().put("error", new JSONObject().put("message", "Unknown path " + path)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
