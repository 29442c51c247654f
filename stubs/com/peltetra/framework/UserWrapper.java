package com.peltetra.framework;

/**
 * Stand-in for the game's plug-in framework: hands each action result of a user plug-in to the
 * one listener that the host sets.
 */
public final class UserWrapper {

	public interface ActionListener {
		void onActionResult(InterfaceUser user, int code, String msg);
	}

	private static ActionListener listener;

	private UserWrapper() {
	}

	public static void setActionListener(ActionListener actionListener) {
		listener = actionListener;
	}

	public static void onActionResult(InterfaceUser user, int code, String msg) {
		if (listener != null) {
			listener.onActionResult(user, code, msg);
		}
	}
}
