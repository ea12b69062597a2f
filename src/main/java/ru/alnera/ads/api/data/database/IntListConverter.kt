package ru.alnera.ads.api.data.database

import androidx.room.TypeConverter

/**
 * Stores a list of ints as one text column, comma-joined ("10,20"; an empty list is "").
 */
class IntListConverter {

    @TypeConverter
    fun fromList(list: List<Int>): String = list.joinToString(separator = ",")

    @TypeConverter
    fun toList(text: String): List<Int> = if (text.isEmpty()) emptyList() else text.split(",").map { it.trim().toInt() }
}
