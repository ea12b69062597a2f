/*
 * Supplies the coroutine dispatcher that callers use for input and output work.
 */
package com.dorsaren.core.utils;

import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public interface SchedulersProvider {
    @NotNull
    CoroutineDispatcher io();
}
