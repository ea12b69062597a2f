package alnera.ru.ctv.Values

object Brakepoints {

    /**Base settings**/
    const val schemeType = "https"

    /**Domens**/
    const val firstDomainName = "primary.service.example"
    const val secondDomainName = "backup.service.example"
    const val infoDomain = "details.service.example"

    /**Urls**/
    const val playlistBrakpointBaseUrl = "api/v3/playlist"
    const val epgBrakepointBaseUrl = "api/v1/epg"
    const val clientSettingsBaseUrl = "api/v1/client-settings"
    const val estimateBaseUrl = "api/v1/rating"

    /**Playlist and epg settings**/
    const val CURDATE_PARAM = "curdate"
    const val CURDATE_PARAM_VALUE = "1"

    /**Estimate settings**/
    const val ID = "id"
    /**
     * This is a standard HTTP header name, not a query parameter like its neighbours.
     */
    const val USER_AGENT = "User-Agent"

    /**Client settings**/
    const val USER_REGION_CODE = "region_code"
    const val USER_TIME_ZONE = "tz" //param name for time zone
    /**
     * Kept as a string, like CURDATE_PARAM_VALUE, for use as a parameter value.
     */
    const val DEFAULT_TIME_ZONE = "3"
}
