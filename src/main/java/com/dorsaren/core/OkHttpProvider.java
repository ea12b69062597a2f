/*
 * Keeps one shared OkHttpClient behind a singleton, first built with a 10-second read timeout when
 * the class loads. get returns the current client, and setReadTimeout swaps in a freshly built
 * one, with volatile making the swap visible across threads.
 */
package com.dorsaren.core;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

public final class OkHttpProvider {
    private static final long DEFAULT_READ_TIMEOUT_MS = 10_000L;

    /**
     * INSTANCE must be declared before okHttpClient, because static fields initialise in order and
     * the client is built through INSTANCE.
     */
    @NotNull
    public static final OkHttpProvider INSTANCE = new OkHttpProvider();
    @NotNull
    private static volatile OkHttpClient okHttpClient = INSTANCE.createOkHttpClient(DEFAULT_READ_TIMEOUT_MS);

    private OkHttpProvider() {
    }

    private final OkHttpClient createOkHttpClient(long readTimeoutMs) {
        return new OkHttpClient.Builder()
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    @NotNull
    public final OkHttpClient get() {
        return okHttpClient;
    }

    public final void setReadTimeout(long timeout) {
        okHttpClient = OkHttpProvider.INSTANCE.createOkHttpClient(timeout);
    }
}
