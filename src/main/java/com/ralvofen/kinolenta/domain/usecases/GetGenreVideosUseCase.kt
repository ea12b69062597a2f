/*
 * Passes a request for one page of a genre's titles straight to the titles repository, whose flow
 * reports loading, the page or the failure.
 */
package com.ralvofen.kinolenta.domain.usecases

import com.ralvofen.kinolenta.domain.models.PaginationData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.repositories.TitlesRepository
import com.ralvofen.kinolenta.domain.utils.DataState
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/** One page of the titles of a genre. */
class GetGenreVideosUseCase @Inject constructor(
    private val titlesRepository: TitlesRepository,
) {
    /**
     * Nothing is cached or transformed here: each call returns the repository's flow as it is.
     */
    operator fun invoke(genreId: Int, page: Int?): Flow<DataState<PaginationData<TitleData>>> =
        titlesRepository.getGenreTitles(genreId, page)
}
