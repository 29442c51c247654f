/*
 * Holds the user id from the login answer's data, which is empty when user_id is absent, and keeps
 * the whole data as a JSON string for later readers such as GarnetixWrapper.
 */
package com.garnetix.entity;

import org.json.JSONObject;

/**
 * 登录用户, built from the login answer's data.
 */
public class User {

	private final String userId;
	private final String extraData;

	public User(JSONObject data) {
		userId = data.optString("user_id");
		extraData = data.toString();
	}

	public String getUserId() {
		return userId;
	}

	/** The login answer's data as a JSON string. */
	public String getExtraData() {
		return extraData;
	}
}
