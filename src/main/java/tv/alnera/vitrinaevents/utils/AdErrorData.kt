/*
 * Pairs an ad error's title with its errorAdv text as an immutable value.
 */
package tv.alnera.vitrinaevents.utils

data class AdErrorData(val errorTitle: String, val errorAdv: String)
