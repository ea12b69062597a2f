/*
 * Sends one VAST request at a time. request() cancels any running call, OkHttp answers on its own
 * thread, and deliver() hops to the main looper, so the listener hears only about the newest call.
 * A successful body is parsed with the platform DOM parser, and read() reports its first Ad.
 */
package tv.alnera.lime_vast

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.IOException
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.w3c.dom.Element
import tv.alnera.lime_vast.data.VastResult
import tv.alnera.lime_vast.okhttp.Client

/**
 * Requests one VAST at a time with the library's HTTP client and reports to the listener on the
 * main thread: the HTTP outcome, then the first ad of the answer (in-line, wrapper or none).
 * Wrappers are not followed here: the listener gets the wrapped ad tag URL. stop() cancels the
 * request and silences its answer. The overlay (isTvis) and the plain VAST are read alike.
 */
class LimeVast(
    context: Context,
    private val listener: VastListener
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val client = Client(context)
    private val httpClient = client.getClient()
    /**
     * The newest call; deliver compares against it by identity.
     */
    private var call: Call? = null

    fun request(url: String, isTvis: Boolean) {
        call?.cancel()
        val newCall = httpClient.newCall(client.getRequest(url))
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver(call) { listener.onErrorResponse(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read inside use, so the response is closed. A non-success status
                // gives null and is reported with its code.
                val body = response.use { if (it.isSuccessful) it.body?.string() else null }
                deliver(call) {
                    if (body == null) {
                        listener.onErrorResponse("HTTP ${response.code} for $url")
                    } else {
                        listener.onSuccessResponse()
                        read(body)
                    }
                }
            }
        })
    }

    fun stop() {
        call?.cancel()
        call = null
    }

    private fun deliver(from: Call, report: () -> Unit) {
        // The check runs when the posted task runs on the main thread, so a stop() or a newer
        // request made after the answer arrived still silences it.
        mainHandler.post { if (call === from && !from.isCanceled()) report() }
    }

    private fun read(vast: String) {
        val root = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(vast.byteInputStream()).documentElement
        } catch (e: Exception) {
            listener.onVastInitError("VAST can't be read: $e")
            return
        }
        if (root.tagName != "VAST") {
            listener.onVastInitError("not a VAST document: <${root.tagName}>")
            return
        }
        // child only takes direct children, so only the first Ad under the root is read. Wrapper
        // is checked before InLine.
        val ad = root.child("Ad")
        val wrapper = ad?.child("Wrapper")
        val inLine = ad?.child("InLine")
        when {
            ad == null -> listener.onVastNoBanner("VAST has no ad")
            // The URL is null when the Wrapper has no direct VASTAdTagURI.
            wrapper != null -> listener.onWrapperFound(wrapper.child("VASTAdTagURI")?.textContent?.trim())
            inLine != null -> {
                // Linear is searched at any depth under InLine, and its first match is used.
                // Without one, or with an unreadable Duration, durationMs is 0 and the lists are
                // empty.
                val linear = inLine.all("Linear").firstOrNull()
                listener.onVastInitComplete(
                    VastResult(
                        adId = ad.getAttribute("id"),
                        adTitle = inLine.child("AdTitle")?.textContent?.trim().orEmpty(),
                        durationMs = linear?.child("Duration")?.textContent?.trim()?.let(::millis) ?: 0L,
                        mediaFiles = linear?.all("MediaFile")?.map { it.textContent.trim() }.orEmpty(),
                        clickThrough = linear?.all("ClickThrough")?.firstOrNull()?.textContent?.trim(),
                        impressions = inLine.all("Impression").map { it.textContent.trim() },
                        vast = vast
                    )
                )
            }
            else -> listener.onVastInitError("VAST ad is neither in-line nor a wrapper")
        }
    }

    private fun Element.all(tag: String): List<Element> {
        val nodes = getElementsByTagName(tag)
        // getElementsByTagName returns all descendants in document order. Since only elements
        // carry tag names, the cast holds.
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    /**
     * Returns the first descendant with this tag whose parent is this element.
     */
    private fun Element.child(tag: String): Element? = all(tag).firstOrNull { it.parentNode === this }

    /** HH:MM:SS or HH:MM:SS.mmm */
    private fun millis(duration: String): Long? {
        val parts = duration.split(":")
        if (parts.size != 3) return null
        val seconds = parts[2].toDoubleOrNull() ?: return null
        val hours = parts[0].toLongOrNull() ?: return null
        val minutes = parts[1].toLongOrNull() ?: return null
        return (hours * 3600 + minutes * 60) * 1000 + (seconds * 1000).toLong()
    }
}
