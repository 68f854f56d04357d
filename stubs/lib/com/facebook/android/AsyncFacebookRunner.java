/*
 * Stand-in for the legacy Facebook SDK's AsyncFacebookRunner (a sign-in service, not rebuilt here).
 * Runs each Graph request against the in-memory Graph stand-in on its own thread, as the SDK did,
 * and hands the JSON reply to the listener.
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import android.os.Bundle;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(Graph.request(facebook.getAccessToken(), graphPath, parameters, httpMethod), state);
			}
		}.start();
	}
}
