/*
 * Serves a fixed, in-memory playlist as cold flows that carry DataState results.
 * getPlaylistWithCategory emits a loading state and waits one second. It then passes the
 * hard-coded channels and categories to PlaylistUtils.toChannelAndCategoryData and emits the
 * result. getChannelById searches the same channel list and emits either the match or a default
 * error. Both lists are getters, so each access builds fresh objects and no state is shared
 * between calls or collectors.
 */
package alnera.ru.common.data.repositories.playlist

import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import alnera.ru.common.data.utils.playlist.PlaylistUtils
import alnera.ru.common.domain.models.playlist.CategoryData
import alnera.ru.common.domain.models.playlist.ChannelCategoryData
import alnera.ru.common.domain.models.playlist.ChannelData
import alnera.ru.common.domain.models.playlist.RequestPlaylistData
import alnera.ru.common.domain.utils.DataState

/**
 * Constructor injection with no parameters lets the dependency graph supply this class without any
 * other bindings.
 */
class MockPlaylistRepositoryImpl @Inject constructor() {

    /**
     * The returned flow is cold, so its body, including the one-second delay, runs again for every
     * collector.
     */
    fun getPlaylistWithCategory(
        timeDiff: Flow<Long>,
        requestPlaylistData: RequestPlaylistData
    ): Flow<DataState<List<ChannelCategoryData>>> = flow {

        // Loading goes out first, so a collector can show progress before the data arrives.
        emit(DataState.Loading)

        // delay suspends rather than blocks, so cancelling the collector during this second ends
        // the flow before any data is emitted.
        delay(1000)

        // The channel list holds the same channelId several times (105 appears five times), so the
        // conversion receives entries that repeat an id. The empty third list is passed as is.
        emit(
            DataState.Data(
                PlaylistUtils.toChannelAndCategoryData(
                    channels,
                    categoryMock,
                    listOf()
                )
            )
        )
    }

    /**
     * Emits exactly one value and no Loading state, and the flow completes right after it.
     */
    fun getChannelById(channelId: Long): Flow<DataState<ChannelData>> = flow {
        // find returns the first entry in list order. So id 105 resolves to the first entry, whose
        // third argument is 22, and later entries with that id are never reached. An id absent
        // from the list, such as 999, yields DefaultError.
        channels.find { it.channelId == channelId }?.let { data ->
            emit(DataState.Data(data))
        } ?: emit(DataState.Error.DefaultError)
    }

    /**
     * This is a getter, not a stored property, so every read builds a new list of eleven entries.
     * Each entry's third argument is one of the first arguments of categoryMock: 15, 92, 22 or 50.
     */
    private val channels: List<ChannelData>
        get() = listOf(
            ChannelData(
                105,
                "Первый канал",
                22,
                "https://media.example/streaming/1kanalott/index.m3u8",
                "https://assets.example/static/channel/105/logo_256.png",
                true,
                false,
                3,
                true
            ),
            ChannelData(
                115,
                "Россия 1",
                22,
                "https://media.example/streaming/rossia1ott/index.m3u8",
                "https://assets.example/static/channel/115/logo_256.png",
                true,
                false,
                3,
                true
            ),
            ChannelData(
                157,
                "Матч ТВ",
                15,
                "https://media.example/streaming/matchott/index.m3u8",
                "https://assets.example/static/channel/157/logo_256.png",
                false,
                false,
                3,
                true
            ),
            ChannelData(
                10100,
                "НТВ",
                22,
                "https://media.example/streaming/ntvnn/index.m3u8",
                "https://assets.example/static/channel/10100/logo_256.png",
                true,
                true,
                3,
                true
            ),
            ChannelData(
                105,
                "Первый канал",
                15,
                "https://media.example/streaming/1kanalott/index.m3u8",
                "https://assets.example/static/channel/105/logo_256.png",
                true,
                false,
                3,
                true
            ),
            ChannelData(
                3,
                "Петербург - 5 канал",
                15,
                "https://media.example/streaming/5kanalott/index.m3u8",
                "https://assets.example/static/channel/3/logo_256.png",
                true,
                true,
                3,
                true
            ),
            ChannelData(
                105,
                "Россия - К",
                22,
                "https://media.example/streaming/rossiak/index.m3u8",
                "https://assets.example/static/channel/83/logo_256.png",
                false,
                false,
                3,
                true
            ),
            ChannelData(
                15576,
                "Novella TV",
                92,
                "https://media.example/streaming/telenovella/index.m3u8",
                "https://assets.example/static/channel/15576/logo_256.png",
                false,
                true,
                3,
                true
            ),
            ChannelData(
                157,
                "Матч ТВ",
                92,
                "https://media.example/streaming/matchott/index.m3u8",
                "https://assets.example/static/channel/157/logo_256.png",
                false,
                false,
                3,
                true
            ),
            ChannelData(
                105,
                "Первый канал",
                50,
                "https://media.example/streaming/1kanalott/index.m3u8",
                "https://assets.example/static/channel/105/logo_256.png",
                true,
                false,
                3,
                true
            ),
            ChannelData(
                105,
                "Россия - К",
                50,
                "https://media.example/streaming/rossiak/index.m3u8",
                "https://assets.example/static/channel/83/logo_256.png",
                false,
                false,
                3,
                true
            )
        )

    /**
     * This list is also rebuilt on each read. The fifth argument runs from 1 to 4 across the four
     * entries in list order.
     */
    private val categoryMock: List<CategoryData>
        get() = listOf(
            CategoryData(
                15,
                "",
                "Избранное",
                "https://assets.example/static/category-icon/izbrannye.png",
                1,
                ""
            ),
            CategoryData(
                92,
                "",
                "Развлечения",
                "https://assets.example/static/category-icon/razvlecheniya.png",
                2,
                ""
            ),
            CategoryData(
                22,
                "",
                "Эфирные",
                "https://assets.example/static/category-icon/efirnye.png",
                3,
                ""
            ),
            CategoryData(
                50,
                "",
                "Новости",
                "https://assets.example/static/category-icon/novosti.png",
                4,
                ""
            )
        )
}
