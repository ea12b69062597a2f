/*
 * Puts a channel or a category behind one sealed type, and each variant has its own fixed ordinal.
 */
package alnera.ru.common.domain.models.playlist

sealed interface ChannelCategoryData {
    /**
     * Each subclass returns the same constant for every instance, so callers can tell variants
     * apart by this number alone.
     */
    val ordinal: Int
    class Channel(val channelData: ChannelData): ChannelCategoryData {
        override val ordinal = ORDINAL
        companion object {
            const val ORDINAL = 45
        }
    }

    class Category(val categoryData: CategoryData): ChannelCategoryData {
        override val ordinal = ORDINAL
        companion object {
            const val ORDINAL = 46
        }
    }
}
