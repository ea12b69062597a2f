/*
 * Implements SchedulersProvider with the shared Kotlin coroutines IO dispatcher, so code written
 * against the interface can be given another dispatcher instead.
 */
package com.dorsaren.core.utils;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

public final class SchedulersProviderImpl implements SchedulersProvider {
    @Override
    @NotNull
    public CoroutineDispatcher io() {
        return Dispatchers.getIO();
    }
}
