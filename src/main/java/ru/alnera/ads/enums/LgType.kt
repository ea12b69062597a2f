/*
 * The two LG type values, LIME and GPM.
 */
package ru.alnera.ads.enums

enum class LgType {
    LIME,
    GPM
}
