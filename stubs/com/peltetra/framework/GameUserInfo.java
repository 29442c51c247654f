package com.peltetra.framework;

/**
 * Stand-in for the game's plug-in framework: the game's role, as the host hands it to a plug-in.
 */
public class GameUserInfo {
	public String zoneID;
	public String gameUserName;
	public String gameUserID;
	public String logType;
	public String isNew;
}
