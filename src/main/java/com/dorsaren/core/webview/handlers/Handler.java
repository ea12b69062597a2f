package com.dorsaren.core.webview.handlers;

import com.dorsaren.core.webview.JsMessage;
import com.dorsaren.core.webview.segment_buffer.ReadAbortException;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Handler {
    /**
     * Kotlin suspend signature: the result comes through the continuation, and ReadAbortException
     * propagates to the caller.
     */
    @Nullable
    Object invoke(@NotNull JsMessage jsMessage, @NotNull Continuation<? super HandlerResult> continuation) throws ReadAbortException;
}
