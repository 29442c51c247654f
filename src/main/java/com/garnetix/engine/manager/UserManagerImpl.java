/*
 * Talks to the SDK's user endpoints and keeps the logged-in user that the other calls depend on.
 * Each call gets its request from the request helper, which appends a path to the current base
 * address, and reacts in a response callback. Login sets the user and tracks REGISTER or LOGIN,
 * logout clears the user, and game-role and email binding send the current user's id. Email
 * binding first shows a dialog on the UI thread and sends only on confirm.
 */
package com.garnetix.engine.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.garnetix.engine.controller.ControllerHelper;
import com.garnetix.entity.User;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.TrackManager.TrackEvent;
import com.garnetix.manager.UserManager;
import com.garnetix.network.GarnetixRequest;
import com.garnetix.network.Response;
import com.garnetix.utils.GarnetixString;

/**
 * 用户实现: guest login by udid, logout, game role and email binding. Keeps the logged-in user.
 */
public class UserManagerImpl implements UserManager {

	private final TrackManager trackManager;
	/**
	 * Volatile because response callbacks set it while getUser and the other calls read it from
	 * other threads.
	 */
	private volatile User user;

	public UserManagerImpl(TrackManager trackManager) {
		this.trackManager = trackManager;
	}

	@Override
	public User getUser() {
		return user;
	}

	/** The udid is already one of the common parameters. */
	@Override
	public void requestLogin(final UserLoginHandler handler) {
		request("api/user/login", true).setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				// Ret 0 with data gives a User; ret 0 without data still goes to failed, with code
				// 0.
				if (result.getCode() == 0 && result.getData() != null) {
					user = new User(result.getData());
					boolean isNew = "1".equals(result.getData().optString("is_new"));
					// is_new "1" tracks REGISTER and anything else tracks LOGIN, before the
					// handler hears of success.
					trackManager.trackEvent(new TrackEvent(isNew ? TrackManager.REGISTER : TrackManager.LOGIN));
					handler.success(user);
				} else {
					handler.failed(result.getCode());
				}
			}
		}).connect();
	}

	@Override
	public void requestLogout(final UserLogoutHandler handler) {
		// Read once, so the null check, the user_id that is sent and the user handed to success
		// all refer to the same login.
		final User current = user;
		if (current == null) {
			handler.notLogin();
			return;
		}
		request("api/user/logout", true).addParam("user_id", current.getUserId()).setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				if (result.getCode() == 0) {
					user = null;
					handler.success(current);
				}
			}
		}).connect();
	}

	/** Nothing is sent when no user is logged in. */
	@Override
	public void bindGameUserInfo(GameUserInfo gameUserInfo) {
		User current = user;
		if (current == null) {
			return;
		}
		// Sent without a progress dialog, unlike login, logout and email binding; null role fields
		// are sent as empty strings by addParam.
		GarnetixRequest request = request("api/user/bind_game_user", false);
		request.addParam("user_id", current.getUserId()).addParam("server_id", gameUserInfo.serverId)
				.addParam("username", gameUserInfo.username).addParam("game_user_id", gameUserInfo.userId);
		request.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
			}
		}).connect();
	}

	/** A dialog with one email field: confirm sends it, cancel answers onCancel. */
	@Override
	public void bindEmail(final Activity activity, final BindEmailHandler handler) {
		// Views must be built on the UI thread; this method itself returns at once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText emailField = new EditText(activity);
				emailField.setHint(GarnetixString.bind_email_hint);
				emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				new AlertDialog.Builder(activity).setTitle(GarnetixString.bind_email_title).setView(emailField)
						.setPositiveButton(GarnetixString.bind_email_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendEmail(emailField.getText().toString().trim(), handler);
							}
						})
						.setNegativeButton(GarnetixString.bind_email_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						}).show();
			}
		});
	}

	private void sendEmail(final String email, final BindEmailHandler handler) {
		User current = user;
		// With no logged-in user an empty user_id is sent instead of failing.
		request("api/user/bind_email", true).addParam("user_id", current == null ? "" : current.getUserId())
				.addParam("email", email).setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				if (result.getCode() == 0) {
					handler.success(email);
				} else {
					handler.failed();
				}
			}
		}).connect();
	}

	private static GarnetixRequest request(String path, boolean showProgressDialog) {
		GarnetixRequest request = new GarnetixRequest();
		request.enableProgressDialog(showProgressDialog);
		// The base address is read for each request, so once the backup host is in use, later
		// requests go there.
		request.setRequestAddress(ControllerHelper.getBaseAddress() + path);
		return request;
	}
}
