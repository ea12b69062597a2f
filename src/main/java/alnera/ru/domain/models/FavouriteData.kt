package alnera.ru.domain.models

/**
 * A favourite channel, one row of the `favourites` table; favSort orders the favourites list.
 */
data class FavouriteData(
    val channelId: Int,
    val flag: Boolean,
    val favSort: Int,
)
