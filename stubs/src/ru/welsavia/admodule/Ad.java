// Stand-in for the player's ad module ru.welsavia.admodule (not served): not the real SDK.
// Loads the linear ads of a VAST document (wrappers followed) and sends its tracking pixels.
package ru.welsavia.admodule;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import ru.welsavia.admodule.parse.AdSource;

public class Ad {

    private static final int MAX_WRAPPER_DEPTH = 5;
    private static final ExecutorService PIXELS = Executors.newSingleThreadExecutor();

    private final String id;
    private final VideoAdInfo info;
    /** VAST event name (and "impression", "click", "error") to its tracking URLs. */
    private final Map<String, List<String>> tracking;
    private final String userAgent;

    private Ad(String id, VideoAdInfo info, Map<String, List<String>> tracking, String userAgent) {
        this.id = id;
        this.info = info;
        this.tracking = tracking;
        this.userAgent = userAgent;
    }

    /**
     * Blocking: call off the main thread. Returns the linear ads of the document in order.
     */
    public static List<Ad> load(String vastUrl, String userAgent) throws IOException {
        List<Ad> ads = new ArrayList<>();
        load(vastUrl, userAgent, new HashMap<>(), 0, ads);
        return ads;
    }

    private static void load(String vastUrl, String userAgent, Map<String, List<String>> inherited,
                             int depth, List<Ad> out) throws IOException {
        Document document;
        HttpURLConnection connection = open(vastUrl, userAgent);
        try (InputStream in = connection.getInputStream()) {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad VAST document: " + vastUrl, e);
        } finally {
            connection.disconnect();
        }
        NodeList adNodes = document.getElementsByTagName("Ad");
        for (int i = 0; i < adNodes.getLength(); i++) {
            Element ad = (Element) adNodes.item(i);
            Map<String, List<String>> tracking = collectTracking(ad, inherited);
            Element wrapper = first(ad, "Wrapper");
            if (wrapper != null) {
                String next = text(first(wrapper, "VASTAdTagURI"));
                if (next != null && depth < MAX_WRAPPER_DEPTH) {
                    load(next, userAgent, tracking, depth + 1, out);
                }
                continue;
            }
            Element linear = first(ad, "Linear");
            if (linear == null) {
                continue;
            }
            List<AdSource> sources = new ArrayList<>();
            NodeList files = linear.getElementsByTagName("MediaFile");
            for (int f = 0; f < files.getLength(); f++) {
                Element file = (Element) files.item(f);
                String bitrate = file.getAttribute("bitrate");
                // VAST gives kilobits per second.
                sources.add(new AdSource(text(file), bitrate.isEmpty() ? 0 : Long.parseLong(bitrate.trim()) * 1024));
            }
            int skipTime = linear.hasAttribute("skipoffset") ? seconds(linear.getAttribute("skipoffset")) : -1;
            VideoAdInfo info = new VideoAdInfo(sources, text(first(linear, "ClickThrough")), skipTime);
            out.add(new Ad(ad.getAttribute("id"), info, tracking, userAgent));
        }
    }

    private static Map<String, List<String>> collectTracking(Element ad, Map<String, List<String>> inherited) {
        Map<String, List<String>> tracking = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : inherited.entrySet()) {
            tracking.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        addAll(tracking, "impression", ad.getElementsByTagName("Impression"));
        addAll(tracking, "error", ad.getElementsByTagName("Error"));
        addAll(tracking, "click", ad.getElementsByTagName("ClickTracking"));
        NodeList events = ad.getElementsByTagName("Tracking");
        for (int i = 0; i < events.getLength(); i++) {
            Element event = (Element) events.item(i);
            add(tracking, event.getAttribute("event"), text(event));
        }
        return tracking;
    }

    private static void addAll(Map<String, List<String>> tracking, String event, NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            add(tracking, event, text(nodes.item(i)));
        }
    }

    private static void add(Map<String, List<String>> tracking, String event, String url) {
        if (url != null && !url.isEmpty()) {
            List<String> urls = tracking.get(event);
            if (urls == null) {
                urls = new ArrayList<>();
                tracking.put(event, urls);
            }
            urls.add(url);
        }
    }

    private static Element first(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    private static String text(Node node) {
        return node == null ? null : node.getTextContent().trim();
    }

    /** "HH:MM:SS(.mmm)" to whole seconds; a percentage offset is not supported and gives -1. */
    private static int seconds(String offset) {
        String[] parts = offset.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + (int) Double.parseDouble(parts[2]);
    }

    private static HttpURLConnection open(String url, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (userAgent != null && !userAgent.isEmpty()) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    private void fire(String... events) {
        for (String event : events) {
            List<String> urls = tracking.get(event);
            if (urls == null) {
                continue;
            }
            for (String url : urls) {
                PIXELS.execute(() -> {
                    try {
                        HttpURLConnection connection = open(url, userAgent);
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (IOException ignored) {
                        // A lost pixel is not retried.
                    }
                });
            }
        }
    }

    /**
     * The VAST Ad id, empty when the document gives none.
     */
    public String getId() {
        return id;
    }

    public VideoAdInfo getInfo() {
        return info;
    }

    public void adStarted() {
        fire("impression", "creativeView", "start");
    }

    public void adFirstQuartilePlayed() {
        fire("firstQuartile");
    }

    public void adMidpointPlayed() {
        fire("midpoint");
    }

    public void adThirdQuartilePlayed() {
        fire("thirdQuartile");
    }

    public void adCompleted() {
        fire("complete");
    }

    public void adPaused() {
        fire("pause");
    }

    public void adResumed() {
        fire("resume");
    }

    public void adMuted() {
        fire("mute");
    }

    public void adUnmuted() {
        fire("unmute");
    }

    public void adSkipped() {
        fire("skip");
    }

    public void adClosed() {
        fire("close", "closeLinear");
    }

    public void adClickedThrough(boolean fromUser) {
        // Only a click by the user counts as a click for the advertiser.
        if (fromUser) {
            fire("click");
        }
    }

    public void adPlayError() {
        fire("error");
    }
}
