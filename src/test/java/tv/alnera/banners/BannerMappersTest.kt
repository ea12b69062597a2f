/*
 * Checks the banner mappers. Banner JSON is parsed into DTOs with Moshi, then toInfoBannerResult
 * or toInfoVideoBanner turns the DTOs into domain banners. The tests show which JSON fields reach
 * which model fields and which media type picks the image or the video variant.
 */
package tv.alnera.banners

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.alnera.banners.data.dto.adsInternalVideoBanner.AdsInternalBannerDto
import tv.alnera.banners.data.dto.infoBanner.InfoImageVideoBannerDto
import tv.alnera.banners.data.mappers.toInfoBannerResult
import tv.alnera.banners.data.mappers.toInfoVideoBanner
import tv.alnera.banners.domain.model.BannerType
import tv.alnera.banners.domain.model.InfoBannerResult

/**
 * The server's banner JSON, read by the given Moshi adapters (with the Moshi the
 * app's API client builds), becomes the image or video banner model.
 */
class BannerMappersTest {

    /**
     * addLast gives the reflective Kotlin factory the lowest priority, so any other adapters
     * registered earlier would be chosen first.
     */
    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

    /**
     * The !! means a JSON literal null, for which Moshi returns null, fails here instead of
     * reaching the mapper.
     */
    private fun info(json: String) = moshi.adapter(InfoImageVideoBannerDto::class.java).fromJson(json)!!.toInfoBannerResult()

    @Test
    fun infoBannerJsonBecomesImageOrVideoBanner() {
        // media_type "image" selects the Image variant. title_ru becomes title, and tap_area 1
        // becomes enableClickOnTheArea = true.
        val image = info(
            """{"id":"b1","title_ru":"Без рекламы","description_ru":"Премиум","image":"https://cdn.example/v.png",
               "image_horizontal":"https://cdn.example/h.png","button_text":"Подписаться","show_time":7,"non_skippable":0,
               "type":"subscription","pack_id":12,"media_type":"image","tap_area":1,"playlists":[{"id":3}]}"""
        ) as InfoBannerResult.Image
        assertEquals("b1", image.banner.id)
        assertEquals("Без рекламы", image.banner.title)
        assertEquals("https://cdn.example/v.png", image.banner.imageVertical)
        assertEquals("https://cdn.example/h.png", image.banner.imageHorizontal)
        assertEquals(BannerType.SUBSCRIPTION, image.banner.type)
        assertEquals(12L, image.banner.packId)
        assertEquals(7, image.banner.showTime)
        assertTrue(image.banner.enableClickOnTheArea)

        // media_type "video" selects Video, and the image fields become the video URLs. url takes
        // internal_url, not url, and a missing show_time maps to 0.
        val video = info(
            """{"id":"b2","image":"https://cdn.example/v.m3u8","image_horizontal":"https://cdn.example/h.m3u8",
               "type":"INTERNAL_URL","url":"https://site.example","internal_url":"app://premium","additional_text":null,
               "media_type":"video","tap_area":0}"""
        ) as InfoBannerResult.Video
        assertEquals("https://cdn.example/v.m3u8", video.banner.videoVertical)
        assertEquals("https://cdn.example/h.m3u8", video.banner.videoHorizontal)
        assertEquals(BannerType.INTERNAL_URL, video.banner.type)
        assertEquals("app://premium", video.banner.url)
        assertNull(video.banner.additionalText)
        assertEquals(0, video.banner.showTime)
        assertFalse(video.banner.enableClickOnTheArea)
    }

    @Test
    fun unknownTypeAndMissingMediaTypeGiveAnImageBannerWithoutAction() {
        // The unknown type "lottery" maps to a null type, and a null media_type still falls back
        // to the Image variant.
        val image = info("""{"id":"b3","type":"lottery","url":"https://site.example","media_type":null,"tap_area":0}""")
            as InfoBannerResult.Image
        assertNull(image.banner.type)
        assertEquals("https://site.example", image.banner.url)
    }

    @Test
    fun adSlotBannerIsAlwaysAVideoBanner() {
        // Even with content_type "image" this mapper builds a video banner. The numeric id 41
        // becomes the string "41".
        val banner = moshi.adapter(AdsInternalBannerDto::class.java).fromJson(
            """{"id":41,"description":"d","title":"t","content_vertical":"https://cdn.example/v.mp4",
               "content_horizontal":"https://cdn.example/h.mp4","button_text":"Смотреть","additional_text":"",
               "show_time":5,"non_skippable":1,"type":"channel","content_type":"image","channel_id":101,"tap_area":1}"""
        )!!.toInfoVideoBanner()
        assertEquals("41", banner.id)
        assertEquals("https://cdn.example/v.mp4", banner.videoVertical)
        assertEquals(BannerType.CHANNEL, banner.type)
        assertEquals(101L, banner.channelId)
        assertEquals(1, banner.nonSkippable)
    }
}
