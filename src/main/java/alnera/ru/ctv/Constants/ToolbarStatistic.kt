/*
 * Holds toolbar string constants, a header name and three item names.
 */
package alnera.ru.ctv.Constants

class ToolbarStatistic {

    companion object {

        const val toolbarEventName = "Тулбар"

        const val toolbarSearch = "поиск"
        const val toolbarFavorites = "избранное"
        const val toolbarTvChannelDisplay = "отображение каналов"
    }
}
