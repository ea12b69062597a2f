/*
 * Single-method callback that takes an optional object and a JSON value and may return a result or
 * null.
 */
package com.dorsaren.core.webview.handlers;

import com.dorsaren.core.webview.JsonValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResolveHandler {
    @Nullable
    Object invoke(@Nullable Object obj, @NotNull JsonValue jsonValue);
}
