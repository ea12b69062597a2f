/*
 * Formats analytics values: a store-and-device platform tag from the version name, an age bracket
 * and a gender label.
 */
package tv.alnera.limemetrica.common

import alnera.ru.common.models.enums.UserGender

class MetricaMethods {

    companion object {

        // The store is identified by the suffix of the version name
        @JvmStatic
        fun getPlatform(isTv: Boolean, versionName: String?): String {
            // Two-letter suffixes are tested before one-letter ones, so "1.0NS" yields nashstore
            // rather than sberbank; a null versionName fails every branch and gives android.
            val platform = when {
                versionName?.substring(versionName.length - 2)?.trim()?.equals("NS", ignoreCase = true) == true -> "nashstore"
                versionName?.substring(versionName.length - 2)?.trim()?.equals("RS", ignoreCase = true) == true -> "rustore"
                versionName?.substring(versionName.length - 2)?.trim()?.equals("LP", ignoreCase = true) == true -> "limeplay"
                versionName?.substring(versionName.length -1)?.trim()?.equals("S", ignoreCase = true) == true -> "sberbank"
                versionName?.substring(versionName.length -1)?.trim()?.equals("H", ignoreCase = true) == true -> "huawei"
                versionName?.substring(versionName.length -1)?.trim()?.equals("A", ignoreCase = true) == true -> "aptoide"
                versionName?.substring(versionName.length -1)?.trim()?.equals("G", ignoreCase = true) == true -> "getapps"
                else -> "android"
            }
            // For example isTv=true with "2.3RS" returns "rustore.tv".
            val addTvIfNeed = if (isTv) ".tv" else ""
            return "$platform$addTvIfNeed"
        }

        /**
         * Buckets are checked in order, so any age below 18, including negatives, falls in the
         * first; 30 lands in the 25 to 34 bucket and 65 or more in the last.
         */
        fun userAgeToString(age: Int): String = when{
            age < 18 -> "до 18"
            age in 18..24 -> "от 18 до 24"
            age in 25..34 -> "от 25 до 34"
            age in 35..44 -> "от 35 до 44"
            age in 45..54 -> "от 45 до 54"
            age in 55..64 -> "от 55 до 64"
            else -> "65 и старше"
        }

        /**
         * Only MALE and FEMALE get labels; any other UserGender value returns null.
         */
        fun userGenderToString(gender: UserGender): String? = when(gender) {
            UserGender.MALE -> "мужской"
            UserGender.FEMALE -> "женский"
            else -> null
        }
    }
}
