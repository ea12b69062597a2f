/*
 * Holds the string constants used to build server requests: host names, the URL scheme, API path
 * segments, query parameter names with their values, and the User-Agent header name.
 */
package alnera.ru.ctvshka.Values;

public final class Brakepoints {

    public static final String infoDomain = "info.example";
    public static final String firstDomainName = "first.example";
    public static final String secondDomainName = "second.example";
    public static final String privacy_policy_url = "http://docs.example/docs/instructions/privacy-policy.html";
    public static final String terms_of_use = "http://docs.example/docs/instructions/terms-of-use.html";
    public static final String premium_info = "http://docs.example/docs/instructions/pdp.html";

    public static final String schemeType = "https";

    public static final String CURDATE_PARAM_VALUE = "1";
    public static final String CURDATE_PARAM = "curdate";

    /**
     * Relative paths with no leading slash or host; they must be combined with a domain and
     * schemeType to form a full URL.
     */
    public static final String clientSettingsBaseUrl = "api/v1/client-settings";
    public static final String epgBrakepointBaseUrl = "api/v1/epg";
    public static final String playlistBrakpointBaseUrl = "api/v3/playlist";
    public static final String estimateBaseUrl = "api/v1/rating";

    public static final String USER_REGION_CODE = "region_code";
    public static final String USER_TIME_ZONE = "tz";
    /**
     * Kept as a string like the other constants, not as a number.
     */
    public static final String DEFAULT_TIME_ZONE = "3";

    public static final String ID = "id";

    /**
     * This is the header name, not a header value.
     */
    public static final String USER_AGENT = "User-Agent";
}
