package com.fc2.fc2blog;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's class set-up (found through META-INF/services) with every org.apache.http class taken from the
 * httpclient jar: android-all carries a few legacy ones (SSLSocketFactory among them) that do not fit
 * httpclient 4.5, so https through the app's DefaultHttpClient would fail with IncompatibleClassChangeError.
 * The stand-in server (plain JDK) and OpenCVUtil are left to the JVM too: a test class in another sandbox (native
 * graphics) then shares the one running server, and the native library, which the JVM lets only one class loader
 * load, stays usable in every sandbox.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
		builder.doNotAcquirePackage("standin.");
		builder.doNotAcquireClass("com.fc2.fc2blog.data.filter.OpenCVUtil");
	}
}
