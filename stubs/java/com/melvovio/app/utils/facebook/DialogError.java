// Stand-in for the vendored Facebook SDK's DialogError (com.melvovio.app.utils.facebook), which is
// not served: the error a Facebook dialog reports to DialogListener.onError.
package com.melvovio.app.utils.facebook;

public class DialogError extends Exception {
	/**
	 * Message only; the SDK's also takes an error code and failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
