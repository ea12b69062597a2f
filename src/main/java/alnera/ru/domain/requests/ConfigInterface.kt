package alnera.ru.domain.requests

import alnera.ru.domain.models.config.ConfigData

/**
 * The outcome of a client settings update: the stored settings, or why it failed.
 */
interface ConfigInterface {
    fun onConfigUpdated(configData: ConfigData)

    fun onConfigError(message: String)
}
