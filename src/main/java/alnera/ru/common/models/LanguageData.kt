/*
 * Pairs a language's display name with its ISO name; Serializable, so it works with Java
 * serialization.
 */
package alnera.ru.common.models

import java.io.Serializable

data class LanguageData(
    val name: String,
    val isoName: String
): Serializable
