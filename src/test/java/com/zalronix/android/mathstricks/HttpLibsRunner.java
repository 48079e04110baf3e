package com.zalronix.android.mathstricks;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads org.apache.http.* from the test class path (httpclient/httpcore jars), not from android-all.
 * InstrumentationConfiguration.equals() ignores packagesToNotAcquire, so Robolectric would reuse a
 * sandbox built by the plain runner (or hand this one to plain-runner tests); the extra
 * doNotAcquireClass makes the sandbox key differ.
 */
public class HttpLibsRunner extends RobolectricTestRunner {
    public HttpLibsRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier")
                .build();
    }
}
