package com.dorsaren.core.webview.html

/**
 * The page that the WebView loads, and the base URL it is loaded under.
 */
internal interface HtmlPageProvider {
    val baseUrl: String
    val htmlPage: String
}
