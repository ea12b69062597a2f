/*
 * Builds the minimal HTML page the web view loads: it sets a global SDK version on window, then
 * loads the configured script against a fixed base URL.
 */
package com.dorsaren.core.webview.html

import com.dorsaren.core.TeleportConfiguration

internal class ProductionHtmlPageProvider(
    private val configuration: TeleportConfiguration
) : HtmlPageProvider {
    override val baseUrl = "https://cdn.sdk-vendor.example/"

    /**
     * A getter, so a changed scriptUri shows up on the next read.
     */
    override val htmlPage get() = """
            <!DOCTYPE html>
            <html>
            <head></head>
            <body>
            <script>if(window){window.SDK_VERSION="0.8.4"}</script>
            <script src="${configuration.scriptUri}"></script>
            </body>
            </html>
        """.trimIndent()
}
