package com.fc2.fc2blog;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's class set-up (found through META-INF/services) with every org.apache.http class taken from the
 * httpclient jar: android-all carries a few legacy ones (SSLSocketFactory among them) that do not fit
 * httpclient 4.5, so https through the app's DefaultHttpClient would fail with IncompatibleClassChangeError.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
