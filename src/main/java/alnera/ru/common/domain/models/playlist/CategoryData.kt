package alnera.ru.common.domain.models.playlist

/**
 * A channel category of the playlist, shown in sort order.
 */
data class CategoryData(
    val id: Long,
    val identifier: String,
    val name: String,
    val image: String,
    val sort: Int,
    val type: String,
)
