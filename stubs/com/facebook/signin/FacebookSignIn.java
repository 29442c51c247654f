package com.facebook.signin;

/**
 * Stand-in for Facebook sign-in, a sign-in service that is not rebuilt here. It answers the
 * account id that the host has set with setAccount, or a cancel when none is set.
 */
public final class FacebookSignIn {

	public interface Callback {
		void onSignedIn(String accountId);

		void onCancel();
	}

	private static String account;

	private FacebookSignIn() {
	}

	public static void setAccount(String accountId) {
		account = accountId;
	}

	public static void signIn(Callback callback) {
		if (account == null || account.length() == 0) {
			callback.onCancel();
		} else {
			callback.onSignedIn(account);
		}
	}
}
