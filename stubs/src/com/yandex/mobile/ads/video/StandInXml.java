// Part of the stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads), not the real SDK:
// minimal VMAP and VAST parsing (element local names, namespaces ignored). Not an SDK class.
package com.yandex.mobile.ads.video;

import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.MediaFile;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;
import com.yandex.mobile.ads.video.models.vmap.AdSource;
import com.yandex.mobile.ads.video.models.vmap.Vmap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class StandInXml {

    private StandInXml() {
    }

    static Vmap parseVmap(String xml) throws Exception {
        Element root = parse(xml);
        if (!"VMAP".equals(name(root))) {
            throw new IllegalArgumentException("not a VMAP document: <" + name(root) + ">");
        }
        List<AdBreak> breaks = new ArrayList<>();
        for (Element br : children(root, "AdBreak")) {
            Element source = first(br, "AdSource");
            AdSource adSource = null;
            if (source != null) {
                Element tag = first(source, "AdTagURI");
                adSource = new AdSource(source.getAttribute("id"), tag == null ? null : text(tag));
            }
            breaks.add(new AdBreak(adSource));
        }
        return new Vmap(breaks);
    }

    static List<VideoAd> parseVast(String xml) throws Exception {
        Element root = parse(xml);
        if (!"VAST".equals(name(root))) {
            throw new IllegalArgumentException("not a VAST document: <" + name(root) + ">");
        }
        List<VideoAd> ads = new ArrayList<>();
        for (Element ad : children(root, "Ad")) {
            Element inline = first(ad, "InLine");
            Element creativesEl = inline == null ? null : first(inline, "Creatives");
            if (creativesEl == null) continue;
            List<Creative> creatives = new ArrayList<>();
            for (Element creative : children(creativesEl, "Creative")) {
                Element linear = first(creative, "Linear");
                if (linear != null) creatives.add(linear(linear));
            }
            if (!creatives.isEmpty()) ads.add(new VideoAd(creatives));
        }
        return ads;
    }

    private static Creative linear(Element linear) {
        List<MediaFile> files = new ArrayList<>();
        Element mediaFiles = first(linear, "MediaFiles");
        if (mediaFiles != null) {
            for (Element f : children(mediaFiles, "MediaFile")) {
                files.add(new MediaFile(text(f), f.getAttribute("type"),
                        toInt(f.getAttribute("width")), toInt(f.getAttribute("height"))));
            }
        }
        Element duration = first(linear, "Duration");
        String clickThrough = null;
        Element clicks = first(linear, "VideoClicks");
        if (clicks != null && first(clicks, "ClickThrough") != null) {
            clickThrough = text(first(clicks, "ClickThrough"));
        }
        Map<String, List<String>> tracking = new LinkedHashMap<>();
        Element events = first(linear, "TrackingEvents");
        if (events != null) {
            for (Element t : children(events, "Tracking")) {
                String event = t.getAttribute("event");
                List<String> urls = tracking.get(event);
                if (urls == null) {
                    urls = new ArrayList<>();
                    tracking.put(event, urls);
                }
                urls.add(text(t));
            }
        }
        return new Creative(files, duration == null ? 0 : durationMillis(text(duration)), clickThrough, tracking);
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" to milliseconds; 0 when unreadable. */
    static int durationMillis(String s) {
        try {
            String[] p = s.trim().split(":");
            if (p.length != 3) return 0;
            double seconds = Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Double.parseDouble(p[2]);
            return (int) Math.round(seconds * 1000);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
        return doc.getDocumentElement();
    }

    private static String name(Node n) {
        String local = n.getLocalName();
        if (local == null) {
            local = n.getNodeName();
            int colon = local.indexOf(':');
            if (colon >= 0) local = local.substring(colon + 1);
        }
        return local;
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(name(n))) out.add((Element) n);
        }
        return out;
    }

    private static Element first(Element parent, String localName) {
        List<Element> c = children(parent, localName);
        return c.isEmpty() ? null : c.get(0);
    }

    private static String text(Element e) {
        return e.getTextContent() == null ? null : e.getTextContent().trim();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
