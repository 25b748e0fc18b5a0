/*
 * Starts the backend when a test class's runner is created and passes its address to the app
 * through the zuzuxia365.baseUrl property. It keeps the backend package out of Robolectric's
 * instrumented class loader, so both sides share one copy of its classes and state.
 */
package com.garvatix.zuzuxia365;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Robolectric runner that starts the backend stand-in once per JVM, outside the sandbox, and
 * points the app's ApiConfig at it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // start() returns the base URL. It is set before any test runs, so every ServiceProvider
        // built during a test reads it.
        System.setProperty("zuzuxia365.baseUrl", BackendServer.start());
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes under backend. load from the ordinary class loader. Calls such as
        // BackendServer.lastSmsCode from inside the sandbox therefore reach the same server that
        // start() created.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.").build();
    }
}
