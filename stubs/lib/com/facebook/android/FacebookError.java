/* Stand-in for the legacy Facebook SDK (a sign-in service, not rebuilt here): an error the Graph stand-in reports. */
package com.facebook.android;

public class FacebookError extends Exception {

	public FacebookError(String message) {
		super(message);
	}
}
