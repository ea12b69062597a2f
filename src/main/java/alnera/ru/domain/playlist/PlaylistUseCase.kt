package alnera.ru.domain.playlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import alnera.ru.common.domain.utils.TimeUtil
import alnera.ru.ctv.Values.Brakepoints
import alnera.ru.data.local.AppDatabase
import alnera.ru.data.repository.playlist.utils.PlaylistUtils
import alnera.ru.domain.DataStatus
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.ProfileType
import alnera.ru.domain.channel.ChannelUseCase
import alnera.ru.domain.models.playlist.CategoriesData
import alnera.ru.domain.models.playlist.ChannelData
import alnera.ru.domain.utils.LogD
import alnera.ru.domain.utils.models.Configuration

/**
 * The playlist: downloaded from the playlist server (POST api/v4/playlist with the device's time
 * zone and the user's region), stored with its categories in the app's database, and downloaded
 * again once it expires or its region changes.
 */
class PlaylistUseCase(
    private val database: AppDatabase,
    private val presetsRepository: PresetsRepository,
    private val channelUseCase: ChannelUseCase,
    private val configuration: Configuration,
    private val okHttpClient: OkHttpClient = OkHttpClient(),
) {
    private val responseAdapter = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build().adapter(PlaylistResponse::class.java)
    private val status = MutableLiveData<DataStatus>()

    /** The state of the last download. */
    fun getStatus(): LiveData<DataStatus> = status

    /** Downloads and stores the playlist in the background; onDone runs when it has ended either way. */
    fun downloadPlaylist(onDone: Runnable? = null) {
        status.postValue(DataStatus.LOADING)
        Completable.fromAction { download() }
            .subscribeOn(Schedulers.io())
            .doFinally { onDone?.run() }
            .subscribe({ status.postValue(DataStatus.LOADED) }, {
                LogD.e(TAG, "playlist: $it")
                status.postValue(DataStatus.ERROR)
            })
    }

    private fun download() {
        val form = FormBody.Builder().add(Brakepoints.USER_TIME_ZONE, TimeUtil.getUserTimeZoneInHour().toString())
        presetsRepository.getUserRegion().takeIf { it > 0 }?.let { form.add(Brakepoints.USER_REGION_CODE, it.toString()) }
        val request = Request.Builder()
            .url("${Brakepoints.schemeType}://${Brakepoints.firstDomainName}/$PLAYLIST_PATH")
            .header(Brakepoints.USER_AGENT, configuration.userAgent)
            .post(form.build())
            .build()
        val body = okHttpClient.newCall(request).execute().use {
            check(it.isSuccessful) { "playlist: HTTP ${it.code}" }
            it.body!!.string()
        }
        val playlist = responseAdapter.fromJson(body)!!
        database.runInTransaction {
            database.channelsDao().saveChannels(playlist.channels)
            database.categoriesDao().update(playlist.categories)
        }
        presetsRepository.setPlaylistValid(playlist.valid)
        presetsRepository.setUpdatePlaylist(false)
    }

    /**
     * Downloads the playlist again when it has expired or must be updated (its region changed).
     * With checkProfiles, the kids profile is left for the default one when no channel is left for it.
     */
    fun checkValidate(checkProfiles: Boolean) {
        if (presetsRepository.getUpdatePlaylist() || PlaylistUtils.INSTANCE.isPlaylistExpired(presetsRepository.getPlaylistValid(), 0)) {
            downloadPlaylist()
        }
        if (checkProfiles && presetsRepository.getProfileType() == ProfileType.KIDS) {
            isKidsChannelsAvailable().firstOrError().subscribeOn(Schedulers.io()).subscribe({ available ->
                if (!available) presetsRepository.setProfileType(ProfileType.DEFAULT)
            }, {})
        }
    }

    fun deleteFavouriteChannel(channelId: Int) {
        database.favouritesDao().deleteFavouriteChannel(channelId.toLong()).subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    /** Whether the stored playlist has channels for the kids profile. */
    fun isKidsChannelsAvailable(): Flowable<Boolean> = channelUseCase.getChannels(ProfileType.KIDS).map { it.isNotEmpty() }

    /** The server's answer: valid until (epoch seconds), the channels and their categories. */
    private class PlaylistResponse(
        val valid: Long,
        val channels: List<ChannelData>,
        val categories: List<CategoriesData>,
    )

    private companion object {
        const val TAG = "playlist"
        const val PLAYLIST_PATH = "api/v4/playlist"
    }
}
