package com.fc2.fc2blog;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with every org.apache.http class taken from the httpclient jar: android-all carries a few
 * legacy ones (SSLSocketFactory among them) that do not fit httpclient 4.5, so https through the app's
 * DefaultHttpClient would fail with IncompatibleClassChangeError. The stand-in server (plain JDK) is
 * also left to the JVM, so tests in another sandbox (e.g. native graphics) share its one running instance.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("standin.").build();
	}
}
