/*
 * Builds a ServerConfig by applying block to a builder over the given environment, and exposes the
 * environment's logger on Application.
 */
package io.ktor.server.application

import io.ktor.server.engine.applicationEnvironment

import org.slf4j.Logger

public fun serverConfig(environment: ApplicationEnvironment = applicationEnvironment { }, block: ServerConfigBuilder.() -> Unit = {}): ServerConfig {
    return ServerConfigBuilder(environment).apply(block).build()
}

public val Application.log: Logger get() = environment.log
