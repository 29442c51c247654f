/*
 * Declares the user operations that UserManagerImpl answers asynchronously through handlers, plus
 * a game-role holder whose setters return it for chaining, as in new
 * GameUserInfo().setServerId("s3").setUserId("g77").
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.engine.manager.BaseManager;
import com.garnetix.entity.User;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.utils.NotProguard;

/**
 * 用户相关接口
 */
public interface UserManager extends BaseManager, NotProguard {

	/** The logged-in user, or null. */
	User getUser();

	void requestLogin(UserLoginHandler handler);

	void requestLogout(UserLogoutHandler handler);

	void bindGameUserInfo(GameUserInfo gameUserInfo);

	void bindEmail(Activity activity, BindEmailHandler handler);

	/**
	 * 游戏角色信息
	 */
	public static class GameUserInfo {
		/**
		 * Null fields are sent as empty strings, because BaseRequest.addParam turns null into "".
		 */
		public String serverId;
		public String username;
		public String userId;

		public GameUserInfo setServerId(String serverId) {
			this.serverId = serverId;
			return this;
		}

		public GameUserInfo setUsername(String username) {
			this.username = username;
			return this;
		}

		public GameUserInfo setUserId(String userId) {
			this.userId = userId;
			return this;
		}
	}
}
