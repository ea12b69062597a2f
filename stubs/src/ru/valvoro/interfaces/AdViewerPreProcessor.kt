// Stand-in for the partner ad SDK (ru.valvoro, vendored in the app's maker's build, no public
// coordinates), not the real SDK: the interface of its ad URL pre-processor.
package ru.valvoro.interfaces

interface AdViewerPreProcessor {
    /** The content that the ad URL leads to; a provider of no banner when there is none. */
    suspend fun preprocess(fromUrl: String): AdContentProvider<*>
}
