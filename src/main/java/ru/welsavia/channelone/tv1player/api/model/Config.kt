/*
 * Generic wrapper of the config key; config is null when absent.
 */
package ru.welsavia.channelone.tv1player.api.model

data class Config<T>(val config: T?)
