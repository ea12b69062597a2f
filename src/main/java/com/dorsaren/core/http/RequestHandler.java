package com.dorsaren.core.http;

import com.dorsaren.core.internal.RequestInternal;

import java.io.IOException;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RequestHandler {
    /**
     * Kotlin suspend signature: returns the HandlerResult or the suspension marker, with the
     * result resumed through the continuation.
     */
    @Nullable
    Object handle(@NotNull RequestInternal requestInternal, @NotNull Continuation<? super HandlerResult> continuation) throws IOException;

    void release();
}
