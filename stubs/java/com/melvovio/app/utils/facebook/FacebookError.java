// Stand-in for the vendored Facebook SDK's FacebookError (com.melvovio.app.utils.facebook), which
// is not served: an error answer from Facebook, as given to DialogListener.onFacebookError.
package com.melvovio.app.utils.facebook;

public class FacebookError extends Exception {
	public FacebookError(String message) {
		super(message);
	}
}
