/* Stand-in for the legacy Facebook SDK (a sign-in service, not rebuilt here): an error of the sign-in dialog. */
package com.facebook.android;

public class DialogError extends Throwable {
}
