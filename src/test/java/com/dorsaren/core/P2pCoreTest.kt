/*
 * Exercises the P2P core from both of its sides under Robolectric. The player's requests go to
 * TeleportApi on threads of player, while the test answers as the page through PageShadow.
 * PageShadow keeps the JavaScriptBridge the core registers on its WebView and records each script
 * the core evaluates. Page matches androidBridgeResolve scripts to request ids and finds the
 * androidBridgeSend messages the core issues, such as segment.open, whose third argument is the id
 * the page resolves. waitFor pumps the main looper while polling, because the core moves work onto
 * it, so a blocked player call finishes only while the test waits in waitFor or await.
 */
package com.dorsaren.core

import alnera.ru.ctv.AppTestRunner
import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.dorsaren.core.server.WebSocketFacade
import com.dorsaren.core.utils.moshi.buildConfigured
import com.dorsaren.core.webview.JavaScriptBridge
import com.dorsaren.core.webview.JsRawResolveMessage
import com.dorsaren.core.webview.JsRawSendMessage
import com.dorsaren.core.webview.JsonValue
import com.dorsaren.core.webview.OnBufferCloseListener
import com.dorsaren.core.webview.PendingBuffers
import com.dorsaren.core.webview.RequestsHolder
import com.dorsaren.core.webview.messages.MessageParsingException
import com.dorsaren.core.webview.messages.MessagesFactory
import com.dorsaren.core.webview.messages.MessagesResolver
import com.dorsaren.core.webview.messages.from_js.NodrSegmentDownloadParams
import com.dorsaren.core.webview.messages.from_js.SegmentCloseParams
import com.dorsaren.core.webview.segment_buffer.SegmentBufferFactory
import com.dorsaren.core.metrics.DummyTimeMilestoneMeasurer
import com.dorsaren.sdk.TeleportDataSource
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.DataSourceException
import com.google.android.exoplayer2.upstream.DataSourceUtil
import com.google.android.exoplayer2.upstream.DataSpec
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import stubs.server.AppServer

/**
 * The P2P core driven as the player and the page's script drive it: the player's requests go
 * through TeleportApi; the test plays the page, calling the bridge the WebView exposes and reading
 * what the core evaluates in the page. Segments come from the stand-in server's HLS.
 */
@RunWith(AppTestRunner::class)
@Config(shadows = [P2pCoreTest.PageShadow::class])
class P2pCoreTest {

    /** The page's side of the WebView: the bridge it is given, and every script evaluated in it. */
    @Implements(WebView::class)
    class PageShadow : ShadowWebView() {
        /**
         * The super call keeps Robolectric's own record of the interface. The object is also
         * stored in the companion, so the test, which never holds the WebView, can call it as the
         * page's script would.
         */
        @Implementation
        override fun addJavascriptInterface(obj: Any, name: String) {
            super.addJavascriptInterface(obj, name)
            bridge = obj as JavaScriptBridge
        }

        /**
         * Scripts are only recorded, never run, and the callback is never called, so the core gets
         * no value back; the test reads the core's messages from this list.
         */
        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
        }

        companion object {
            /**
             * Shared by all shadows and filled from whichever thread the core evaluates on while
             * the test iterates it, hence a copy-on-write list. setUp clears it so no test sees an
             * earlier test's scripts.
             */
            val scripts = CopyOnWriteArrayList<String>()
            /**
             * Written when the core registers its bridge and read by the test, so each read sees
             * the latest registration.
             */
            @Volatile
            var bridge: JavaScriptBridge? = null
        }
    }

    private val moshi = Moshi.Builder().buildConfigured()
    private val channel = "https://stream.playlist.example/hls/101"
    private val segmentUrl = "$channel/hi/0.ts"
    /**
     * A cached pool gives every blocking player call its own thread, so a request waiting on the
     * page never stops the test thread from answering it.
     */
    private val player = Executors.newCachedThreadPool()
    private val apis = ArrayList<TeleportApi>()

    @Before
    fun setUp() {
        AppServer.startOnce()
        // The companion's state outlives each test, so without this reset Page.sent could match a
        // script or bridge left by an earlier test.
        PageShadow.scripts.clear()
        PageShadow.bridge = null
    }

    @After
    fun tearDown() {
        // Every TeleportApi made through teleport is released here, even when a test fails midway.
        apis.forEach { it.release() }
        // A config entry such as [100,8000,0] changes the shared client's read timeout, and
        // OkHttpProvider.INSTANCE outlives the test, so the value is put back for the next test.
        OkHttpProvider.INSTANCE.setReadTimeout(10_000)
    }

    @Test
    fun requestsTheyDontTakeAreLoadedDirectly() {
        val api = teleport(TeleportConfiguration.Builder("key"))
        // A manifest goes to the page and is loaded here; a gzipped answer is unwrapped and the player reads it whole.
        val source = TeleportDataSource(api)
        // Open, read and close all run on a player thread because open can block on the core. The
        // header asks for gzip, and equality with the direct download shows the body arrives
        // unwrapped.
        val manifest = inPlayer {
            source.open(DataSpec.Builder().setUri("$channel/index.m3u8").setHttpRequestHeaders(mapOf("Accept-Encoding" to "gzip")).build())
            String(DataSourceUtil.readToEnd(source)).also { source.close() }
        }.await()
        assertEquals(String(download("$channel/index.m3u8")), manifest)
        // With manifests kept from the page, a HEAD that the server marks gzipped is loaded here: it has no body to unwrap.
        val direct = teleport(TeleportConfiguration.Builder("key").setManifestAcceptor { false })
        val head = TeleportRequest(Uri.parse("$channel/index.m3u8"), TeleportRequest.HttpMethod.Head, mapOf("Accept-Encoding" to "gzip"))
        // The HEAD answer has no body, so zero bytes are read even though the server marks it
        // gzipped.
        assertEquals(0, inPlayer { direct.execute(head).stream.readBytes().size }.await())
        // The HTML loaded into the last registered WebView through loadDataWithBaseURL must
        // reference the player script.
        assertTrue(PageShadow.bridge!!.webView.let { shadowOf(it).lastLoadDataWithBaseURL.data }.contains("player.for.android.js"))

        // The page's config switches segments on, then off again (bypass): a segment range comes directly.
        val page = Page()
        // Every test that sends config first calls getConfig.
        page.bridge.getConfig()
        // Each config call is answered with "{}". After the second one, whose middle value is 1,
        // the segment below is fetched without any segment.open to the page.
        assertEquals("{}", page.call("config", "[[98,0,0]]"))
        assertEquals("{}", page.call("config", "[[98,1,0]]"))
        // The range bytes=100-299 is inclusive at both ends, so 200 bytes come back, matching
        // copyOfRange(100, 300), whose end is exclusive.
        val part = inPlayer { api.execute(get(segmentUrl, "Range" to "bytes=100-299")) }.await()
        assertEquals(200, part.contentLength)
        assertArrayEquals(download(segmentUrl).copyOfRange(100, 300), part.stream.readBytes())
        assertTrue(PageShadow.scripts.none { it.contains("0.ts") && it.contains("segment.open") })

        // A segment the server lacks makes execute throw TeleportRequestException, which
        // Future.get inside await wraps in ExecutionException.
        val missing = assertThrows(ExecutionException::class.java) { inPlayer { api.execute(get("$channel/hi/999999999.ts")) }.await() }
        assertTrue(missing.cause is TeleportRequestException)
    }

    @Test
    fun pageDeliversASegmentItDownloadsFromTheServer() {
        val stats = CopyOnWriteArrayList<SegmentStat>()
        // The getter's 4000 reaches the page as bufferSize in segment.open. The listener collects
        // the SegmentStat values that the page's segment.stat messages become.
        val api = teleport(TeleportConfiguration.Builder("key").setBufferSizeGetter { 4000L }.setSegmentStatListener { stats += it })
        val page = startPage(api)
        // With this configuration, the JSON from getConfig carries the API key, asks for segment
        // stats and gives a WebSocket URL on loopback.
        val config = moshi.adapter(Map::class.java).fromJson(page.bridge.getConfig())!!
        assertEquals("key", config["apiKey"])
        assertEquals(true, config["isNeedSegmentStats"])
        assertTrue((config["webSocketUrl"] as String).startsWith("ws://127.0.0.1:"))
        // The entry [100,8000,0] sets the shared client's read timeout to 8000 ms.
        assertEquals("{}", page.call("config", "[[98,0,0],[100,8000,0]]"))
        assertEquals(8000, OkHttpProvider.INSTANCE.get().readTimeoutMillis)

        // The request stays blocked on a player thread until the page resolves the segment.open it
        // triggers.
        val response = inPlayer { api.execute(get(segmentUrl)) }
        val open = page.sent("segment.open", segmentUrl)
        // Moshi reads JSON numbers into an untyped Map as Double, hence 4000.0 below.
        val request = moshi.adapter(Map::class.java).fromJson(open[1])!!
        assertEquals(4000.0, request["bufferSize"])
        // cleanedUrl is segmentUrl's path, without the scheme and host.
        assertEquals("/hls/101/hi/0.ts", request["cleanedUrl"])
        // Resolving with a hex segmentId binds the segment, which lets execute return a response
        // whose stream fills as the page delivers.
        page.bridge.resolve(open[2], """{"segmentId":"0000002a"}""")
        val stream = response.await().stream

        // A call for a method the core has no handler for is passed over; the next is answered.
        page.bridge.send("segment.teleport", "{}")
        // For type cdn the core downloads from url itself and ignores the extra field. It answers
        // ok with a payloadSize equal to the segment's byte count.
        val load = page.call("segment.download", """{"segmentId":"0000002a","type":"cdn","url":"$segmentUrl","extra":1}""")
        assertTrue(load, load.startsWith("""{"status":"ok","stat":{"payloadSize":${download(segmentUrl).size},"""))
        // The data was buffered before close, so the stream still yields the whole segment after
        // it.
        assertEquals("{}", page.call("segment.close", """{"segmentId":"0000002a"}"""))
        assertArrayEquals(download(segmentUrl), stream.readBytes())

        page.bridge.send("segment.stat", """{"timestamp":5,"result":{"segmentId":"0000002a","sourceId":"cdn","waitTimeout":1,
            "downloadTimeout":2,"size":3,"connected":true,"mode":1},"request":{"url":"$channel/hi/live.m3u8","uri":"$segmentUrl",
            "quality":5,"type":1,"duration":2000,"bufferSize":4.0},"timings":{"req_start":1,"tthave":2,"ttsent":3,"ttfb":4,"ttlb":5,"ttfinish":6}}""")
        // The listener is called asynchronously, so the test polls until the first stat arrives.
        val stat = waitFor("segment stat") { stats.firstOrNull() }
        // The numbers map to enums: mode 1 to DOWNLOAD_ONLY, quality 5 to Q720P and type 1 to
        // VIDEO. A request without a timeout field gets -1.
        assertEquals(PeeringMode.DOWNLOAD_ONLY, stat.result.mode)
        assertEquals(SegmentQuality.Q720P, stat.request.quality)
        assertEquals(SegmentType.VIDEO, stat.request.type)
        assertEquals(-1L, stat.request.timeout)
        assertEquals(RequestTimings(1, 2, 3, 4, 5, 6), stat.timings)
    }

    @Test
    fun webSocketCarriesSegmentFramesBothWays() {
        val api = teleport(TeleportConfiguration.Builder("key"))
        val page = startPage(api)
        val url = moshi.adapter(Map::class.java).fromJson(page.bridge.getConfig())!!["webSocketUrl"] as String
        page.call("config", "[[98,0,0]]")
        val received = CopyOnWriteArrayList<ByteString>()
        val open = AtomicBoolean()
        // An OkHttp WebSocket plays the page's connection and collects the binary messages the
        // core sends.
        val socket = OkHttpClient().newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                open.set(true)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                received += bytes
            }
        })
        // takeIf turns false into null, so waitFor keeps polling until onOpen has run.
        waitFor("WebSocket connection") { open.get().takeIf { it } }

        val stream = openSegment(api, page, segmentUrl, "0000002b")
        // The frame header is the segment id "0000002b" as four bytes, high byte first.
        val id = byteArrayOf(0, 0, 0, 0x2b)
        val data = download(segmentUrl)
        val half = data.size / 2
        // A frame is the id, one flag byte and then the payload: the first half goes with flag 0
        // and the second with 0x80.
        socket.send((id + 0.toByte() + data.copyOfRange(0, half)).toByteString())
        socket.send((id + 0x80.toByte() + data.copyOfRange(half, data.size)).toByteString())
        val read = ByteArray(data.size)
        // readFully returns after exactly data.size bytes, so it does not need the stream to end.
        // It runs on a player thread while await pumps the looper.
        inPlayer { DataInputStream(stream).readFully(read) }.await()
        assertArrayEquals(data, read)

        // With ws true the answer is "{}", and the payload goes over the socket as one frame: the
        // id, flag 0x80 and the whole segment.
        assertEquals("{}", page.call("segment.payload.get", """{"segmentId":"0000002b","ws":true}"""))
        val frame = waitFor("segment frame") { received.firstOrNull() }.toByteArray()
        assertArrayEquals(id + 0x80.toByte() + data, frame)
        // Once the page is gone from the WebSocket, the segment comes as base64 text.
        socket.close(1000, null)
        // Each poll sends a fresh payload.get. The answer stays "{}" until the core notices the
        // closed socket, and then it carries the payload as base64.
        val answer = waitFor("the page gone") {
            page.call("segment.payload.get", """{"segmentId":"0000002b","ws":true}""").takeIf { it != "{}" }
        }
        assertEquals("""{"payload":"${data.toByteString().base64()}","encoding":"base64"}""", answer)
        page.call("segment.close", """{"segmentId":"0000002b"}""")
        // After segment.close the stream ends, so read returns -1.
        assertEquals(-1, stream.read())

        // The page delivers a segment as base64 text; a broken one is answered with an error.
        val second = openSegment(api, page, "$channel/hi/1.ts", "0000002c")
        // A payload that is not valid base64 gets a fail status with code 1001, and the segment
        // still takes the next delivery.
        val broken = page.call("segment.payload", """{"segmentId":"0000002c","payload":"%%%","encoding":"base64"}""")
        assertTrue(broken, broken.startsWith("""{"status":"fail","code":1001,"""))
        val delivered = page.call("segment.payload", """{"segmentId":"0000002c","payload":"${data.toByteString().base64()}","encoding":"base64"}""")
        assertTrue(delivered, delivered.startsWith("""{"ttreceive":"""))
        page.call("segment.close", """{"segmentId":"0000002c"}""")
        // readBytes returns once segment.close has ended the stream.
        assertArrayEquals(data, second.readBytes())
    }

    @Test
    fun messagesOfOneSegmentAreHandledInOrder() {
        val api = teleport(TeleportConfiguration.Builder("key"))
        val page = startPage(api)
        page.bridge.getConfig()
        page.call("config", "[[98,0,0]]")
        val stream = openSegment(api, page, segmentUrl, "0000002d")
        // The server waits 500 ms before its three-byte answer, so the download is still running
        // when close arrives.
        val slow = server { socket ->
            Thread.sleep(500)
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabc".toByteArray())
        }
        // Both messages go out before either answer is awaited, and awaiting close first does not
        // change the order checked below.
        val download = page.bridge.send("segment.download", """{"segmentId":"0000002d","type":"cdn","url":"$slow"}""")
        val close = page.bridge.send("segment.close", """{"segmentId":"0000002d"}""")
        page.answer(close)
        page.answer(download)
        // The first quoted argument of each androidBridgeResolve script is a request id, and the
        // list keeps the order in which the core answered.
        val answered = PageShadow.scripts.filter { it.startsWith("androidBridgeResolve") }.map { it.substringAfter('"').substringBefore('"') }
        // The download is answered before the close sent after it, so messages of one segment are
        // handled in turn, and the stream then holds the slow server's "abc".
        assertTrue(answered.toString(), answered.indexOf(download) < answered.indexOf(close))
        assertEquals("abc", stream.reader().readText())
    }

    @Test
    fun segmentDownloadThatTimesOutFailsTheSegment() {
        val api = teleport(TeleportConfiguration.Builder("key"))
        val page = startPage(api)
        page.bridge.getConfig()
        // The entry [100,300,0] gives downloads a 300 ms read timeout.
        page.call("config", "[[98,0,0],[100,300,0]]")
        val source = TeleportDataSource(api)
        val opened = inPlayer { source.open(DataSpec(Uri.parse(segmentUrl))) }
        val open = page.sent("segment.open", segmentUrl)
        page.bridge.resolve(open[2], """{"segmentId":"0000002e"}""")
        opened.await()
        // The server reads the request and sleeps 5 s without answering, well past the 300 ms
        // timeout.
        val silent = server { Thread.sleep(5_000) }
        val answer = page.call("segment.download", """{"segmentId":"0000002e","type":"cdn","url":"$silent"}""")
        // The timed-out download gets code 1004 and the reason "Read abort", and the segment fails
        // with it.
        assertEquals("""{"status":"fail","code":1004,"reason":"Read abort"}""", answer)
        val failed = assertThrows(ExecutionException::class.java) { inPlayer { source.read(ByteArray(10), 0, 10) }.await() }
        val error = failed.cause as DataSourceException
        // The player's next read fails with a DataSourceException whose reason is ExoPlayer's
        // network connection timeout.
        assertEquals(PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT, error.reason)

        // A segment open that the page answers with unreadable params ends the player's wait: the segment comes directly.
        val next = "$channel/hi/1.ts"
        val response = inPlayer { api.execute(get(next)) }
        // Params without a segmentId cannot be read, so the player's wait ends and the segment is
        // fetched straight from the server.
        page.bridge.resolve(page.sent("segment.open", next)[2], "{}")
        assertArrayEquals(download(next), response.await().stream.readBytes())
    }

    @Test
    fun peeringModeAndBufferingReachThePage() {
        val api = teleport(TeleportConfiguration.Builder("key"))
        val page = startPage(api)
        var mode: PeeringMode? = null
        // The callback runs after the page resolves, on the main looper, so mode is read through
        // waitFor.
        api.getPeeringMode { mode = it }
        val ask = page.sent("peeringMode.set", "{}")
        // The core asked with a peeringMode.set whose params hold "{}". The page answers with mode
        // 2, which maps to DISABLED.
        page.bridge.resolve(ask[2], """{"mode":2}""")
        assertEquals(PeeringMode.DISABLED, waitFor("peering mode") { mode })
        api.setPeeringMode(PeeringMode.DOWNLOAD_ONLY)
        // Setting DOWNLOAD_ONLY sends {"mode":1}, the same number the stat mapped to
        // DOWNLOAD_ONLY.
        assertEquals("""{"mode":1}""", page.sent("peeringMode.set", "mode")[1])
        api.buffering()
        // sent fails the test by timeout if buffering sent nothing to the page.
        page.sent("buffering", "{}")
    }

    @Test
    fun messagesFromThePageFollowTheirAdapters() {
        // Built over a fresh MessagesResolver, so no request is waiting for any answer.
        val factory = MessagesFactory(moshi, MessagesResolver())
        // Unknown fields are skipped.
        val close = factory.create(JsRawSendMessage("segment.close", JsonValue("""{"extra":[1,{"a":2}],"segmentId":"0a1bff00"}"""), "1"))
        // The segment id survives hex parsing unchanged, and the extra field is skipped whatever
        // it nests.
        assertEquals("0a1bff00", (close.params as SegmentCloseParams).segmentId.getHexString())
        // Type "ndr" yields NodrSegmentDownloadParams, carrying its optional timeout.
        val nodr = factory.create(JsRawSendMessage("segment.download", JsonValue("""{"segmentId":"0a1bff00","type":"ndr","url":"u","timeout":700}"""), "2"))
        assertEquals(700L, (nodr.params as NodrSegmentDownloadParams).timeout)
        // A missing field, an unknown download type, an unknown method, an answer nobody waits for.
        listOf(
            JsRawSendMessage("segment.close", JsonValue("""{"extra":1}"""), "3"),
            JsRawSendMessage("segment.download", JsonValue("""{"segmentId":"0a1bff00","type":"p2p","url":"u"}"""), "4"),
            JsRawSendMessage("segment.teleport", JsonValue("{}"), "5"),
            JsRawResolveMessage("6", JsonValue("""{"segmentId":"0a1bff00"}""")),
        ).forEach { raw -> assertThrows(MessageParsingException::class.java) { factory.create(raw) } }
    }

    @Test
    fun webSocketServerMovesOnFromATakenPort() {
        // Holds port 49152 if it is free. If something already holds it, runCatching lets the test
        // go on with the port taken all the same.
        val taken = runCatching { ServerSocket(49152) }.getOrNull()
        val listener = object : OnBufferCloseListener {
            override fun onAbortReadClose(segmentId: SegmentId) {}
            override fun onSegmentBufferClose(segmentId: SegmentId) {}
        }
        val facade = WebSocketFacade(RequestsHolder(), PendingBuffers(SegmentBufferFactory(listener, DummyTimeMilestoneMeasurer)))
        try {
            facade.startWebSocket()
            val port = Uri.parse(facade.webSocketUrl.replace("ws:", "http:")).port
            assertNotEquals(49152, port)
            // The server moved on from 49152, and the assertion allows only the nine ports after
            // it.
            assertTrue(port in 49153..49161)
        } finally {
            // Released in finally so neither port stays bound after a failure.
            facade.release()
            taken?.close()
        }
    }

    // ---- the player, the page and a slow server ----

    private inner class Page {
        /**
         * Read on each use, so it is the bridge of the WebView registered last; the `!!` throws if
         * none is registered yet.
         */
        val bridge: JavaScriptBridge get() = PageShadow.bridge!!

        /** Calls the core as the script does, and waits for its answer. */
        fun call(method: String, params: String): String = answer(bridge.send(method, params))

        /**
         * Waits for the first androidBridgeResolve script whose first argument equals requestId,
         * and returns its second argument, the answer's JSON.
         */
        fun answer(requestId: String): String = waitFor("answer to $requestId") {
            PageShadow.scripts.firstNotNullOfOrNull { args(it, "androidBridgeResolve")?.takeIf { a -> a[0] == requestId }?.get(1) }
        }

        /** The arguments of the first message to the page for [method] whose params hold [text]. */
        fun sent(method: String, text: String): List<String> = waitFor("$method to the page") {
            // The list holds the method, params and request id, so index 2 is what the page
            // resolves.
            PageShadow.scripts.firstNotNullOfOrNull { args(it, "androidBridgeSend")?.takeIf { a -> a[0] == method && a[1].contains(text) } }
        }

        /**
         * A call such as "f(a,b)" is read by wrapping its argument text in brackets and parsing it
         * as a JSON array of strings. Scripts calling another function give null.
         */
        private fun args(script: String, function: String): List<String>? =
            if (!script.startsWith("$function(")) null
            else moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java))
                .fromJson("[" + script.removePrefix("$function(").removeSuffix(")") + "]")
    }

    private fun teleport(builder: TeleportConfiguration.Builder) =
        TeleportApi(ApplicationProvider.getApplicationContext(), builder.build()).also { apis += it }

    /** The player's first request (a manifest) starts the page. */
    private fun startPage(api: TeleportApi): Page {
        // The response is closed at once: only the page that this first request brings up is
        // needed.
        inPlayer { api.execute(get("$channel/index.m3u8")) }.await().close()
        return Page()
    }

    /**
     * The request is submitted first because segment.open is sent only once the player asks, and
     * the page's resolve lets execute return.
     */
    private fun openSegment(api: TeleportApi, page: Page, url: String, segmentId: String): java.io.InputStream {
        val response = inPlayer { api.execute(get(url)) }
        page.bridge.resolve(page.sent("segment.open", url)[2], """{"segmentId":"$segmentId"}""")
        return response.await().stream
    }

    private fun get(url: String, vararg headers: Pair<String, String>) =
        TeleportRequest(Uri.parse(url), TeleportRequest.HttpMethod.Get, mapOf(*headers))

    /**
     * Fetches with its own client, bypassing the core, to give the reference bytes.
     */
    private fun download(url: String): ByteArray = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()

    /** A local server that answers each connection with [answer]; its URL. */
    private fun server(answer: (java.net.Socket) -> Unit): String {
        // Port 0 takes any free port. The bind address comes from the stubs.server.address
        // property and is loopback otherwise.
        val server = ServerSocket(0, 8, InetAddress.getByName(System.getProperty("stubs.server.address", "127.0.0.1")))
        thread(isDaemon = true) {
            // Accepts a single connection and then closes the server, so each URL serves one
            // request.
            server.accept().use { socket ->
                val head = socket.getInputStream().bufferedReader()
                // Skips the request head up to its blank line. orEmpty also ends the loop at end
                // of stream, where readLine gives null.
                while (head.readLine().orEmpty().isNotEmpty()) Unit
                answer(socket)
            }
            server.close()
        }
        return "http://${server.inetAddress.hostAddress}:${server.localPort}/segment.ts"
    }

    private fun <T> inPlayer(block: () -> T): Future<T> = player.submit(Callable(block))

    /**
     * Polls isDone through waitFor so the main looper keeps running. get then returns the value or
     * throws ExecutionException carrying the player's error.
     */
    private fun <T> Future<T>.await(): T = waitFor("the player") { takeIf { it.isDone } }.get()

    /** Runs the main looper (the core switches to it) until [probe] has a value. */
    private fun <T : Any> waitFor(what: String, probe: () -> T?): T {
        // Fifteen seconds from the first probe, after which the test fails and names what it
        // waited for.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            // Runs every task due on the main looper before each probe, since the core posts its
            // work there.
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }
}
