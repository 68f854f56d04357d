/* Stand-in for the legacy Facebook SDK (a sign-in service, not rebuilt here): the error type its listeners take. */
package com.facebook.android;

public class FacebookError extends Exception {
}
