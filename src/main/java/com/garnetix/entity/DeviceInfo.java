package com.garnetix.entity;

/**
 * 设备信息
 */
public class DeviceInfo {

	/** Per-install id, kept in SharedPreferences. */
	public String udid;
}
