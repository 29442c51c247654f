package com.peltetra.framework;

/**
 * Stand-in for the game's plug-in framework (not served by any registry): the user plug-in
 * interface that the host calls, with the methods UserGarnetix implements.
 */
public interface InterfaceUser {

	String getUserIDWithPrefix();

	String getUserIDPrefix();

	String getLoginUserType();

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	String getUserID();

	boolean isLogined();

	boolean isSupportFunction(String key);

	void login();

	void setDebugMode(boolean debug);

	void setGameUserInfo(GameUserInfo gameUserInfo);
}
