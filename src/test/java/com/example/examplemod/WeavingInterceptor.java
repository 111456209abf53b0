package com.example.examplemod;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.neoforged.fml.loading.MixinHost;

import org.junit.platform.launcher.LauncherInterceptor;

/**
 * Loads the tests, and all they touch, through the start's weaving class loader, so that they
 * run against the woven classes.
 */
public class WeavingInterceptor implements LauncherInterceptor {
    @Override
    public <T> T intercept(Invocation<T> invocation) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try {
            thread.setContextClassLoader(MixinHost.weavingLoader());
            return invocation.proceed();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    public void close() {
    }
}
