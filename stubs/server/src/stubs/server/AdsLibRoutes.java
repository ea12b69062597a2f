// The stand-in server's endpoints of the ad libraries, after AppServer's own /ads/vast.xml:
//   GET /ads/wrapper.xml?slot=  a VAST wrapper whose ad tag is /ads/vast.xml?slot= on the same host
//                               (data/adslib/wrapper.xml; base and slot filled in as for vast.xml).
//   GET /ads/empty.xml          a VAST without an ad (data/adslib/empty.xml).
package stubs.server;

import java.nio.charset.StandardCharsets;

final class AdsLibRoutes implements AppServer.Routes {

    @Override
    public AppServer.Reply route(AppServer server, AppServer.Req q) throws Exception {
        if (!q.path.equals("/ads/wrapper.xml") && !q.path.equals("/ads/empty.xml")) return null;
        String slot = q.params.getOrDefault("slot", "preroll").replaceAll("[^A-Za-z0-9_-]", "");
        String vast = server.read("adslib" + q.path.substring("/ads".length()))
                .replace("{{base}}", "https://" + (q.host.isEmpty() ? "ads.playlist.example" : q.host))
                .replace("{{slot}}", slot);
        return new AppServer.Reply(200, "application/xml; charset=utf-8", vast.getBytes(StandardCharsets.UTF_8));
    }
}
