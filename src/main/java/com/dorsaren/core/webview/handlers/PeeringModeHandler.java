/*
 * Handles a peering-mode resolve message by passing the mode from its parsed params to the
 * continuation stored in the message context. That resumes whatever coroutine is waiting on the
 * context's continuation, with the mode as its result.
 */
package com.dorsaren.core.webview.handlers;

import com.dorsaren.core.webview.messages.SendMessageContext;
import com.dorsaren.core.webview.messages.from_js.PeeringModeResolveParams;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PeeringModeHandler extends BaseResolveHandler<PeeringModeResolveParams> {
    public PeeringModeHandler() {
        // Hands the Kotlin class of the params type to the base handler.
        super(Reflection.getOrCreateKotlinClass(PeeringModeResolveParams.class));
    }

    @Override
    @Nullable
    public Object doHandle(@NotNull SendMessageContext context, @NotNull PeeringModeResolveParams params, @NotNull Continuation<? super Unit> continuation) {
        Continuation<Object> resultContinuation = context.getContinuation();
        Result.Companion companion = Result.Companion;
        // A successful kotlin.Result is the value itself on the JVM.
        resultContinuation.resumeWith(params.getMode());
        // Returns Unit instead of a suspension marker, so the handler finishes at once after
        // resuming the waiting continuation.
        return Unit.INSTANCE;
    }
}
