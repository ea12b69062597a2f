// The app's stand-in server (stubs/server): the series mini app's API (com.ralvofen.kinolenta), on
// the host its host app configures (tests: kinolenta.example), and the mini app's analytics intake.
// Data: data/kinolenta/catalogue.json (categories, genres, titles, collections, hints, plans, banners).
// Every /lenta/api/ call but the guest login needs "Authorization: Bearer TOKEN" (else 401); each token
// has its own favourites, history, likes, purchases and ad sessions. Lists are paged: ?page=N (from 1,
// none: 1) -> {"items": [...], "next_page": N+1 or null}.
//   POST /lenta/api/auth/guest        form device_id -> {token}: the device's guest session.
//   GET  /lenta/api/titles            session_id, device_id, locale, app_name (400 without) -> titles (4 a page).
//   GET  /lenta/api/titles/ID         a title: id, title, description, release_year, poster, genres, episodes_count,
//                                     available_episodes_count (free ones; with a trailer it is episode 0 and counts),
//                                     paid_episodes_count, has_trailer, trailer_url, subscription_only, is_favorite (the user's).
//   GET  /lenta/api/titles/ID/episodes  the trailer (number 0) and episodes, 5 a page: {id (ID*100+number), episode_number,
//                                     price (coins, 0 for a free one), is_available, stream_url (only when available),
//                                     is_liked, duration_sec}. Available: free, bought, unlocked by ads, or a subscription.
//   GET  /lenta/api/categories        {items}.   GET /lenta/api/genres, /lenta/api/genres/ID/titles (10 and 4 a page).
//   GET  /lenta/api/collections       category_id (none: the collections of no category, after the user's history
//                                     when it has one) -> {id, title, type carousel|vertical|history, titles, has_more}, 2 a page.
//   GET  /lenta/api/collections/ID/titles, /lenta/api/search?query= (title or description), /lenta/api/search/hints,
//        /lenta/api/subscription-titles, /lenta/api/feed ({title_id, title, poster, episode_number 1}, 2 a page).
//   GET  /lenta/api/profile           the guest: {app_user_id, is_guest, country, device_uid, provider, balance 0,
//                                     has_subscription false}.   GET /lenta/api/subscriptions: the plans on sale.
//   GET  /lenta/api/banners/KIND      main|referral; 404 when the data has none.
//   GET|POST /lenta/api/history       form episode_id, time, source; GET: the titles watched, last first, with
//                                     last_episode_number, watch_time_sec, last_episode_duration_sec. GET /history/last.
//   GET|POST /lenta/api/favorites     form content_id; DELETE /lenta/api/favorites/ID.
//   POST|DELETE /lenta/api/episodes/ID/like.
//   POST /lenta/api/episodes/ID/purchase  the episode once bought; 402 while the balance (always 0) is short of the
//                                     price, 403 for a title sold only with a subscription.
//   POST /lenta/api/episodes/ID/ads/start -> {ad_session_id, block_name, ad_unit_id, ads_left 1};
//        .../ads/complete form ad_session_id, block_name, success (1: one ad fewer left); .../ads/confirm form
//        ad_session_id: the episode, unlocked, once no ad is left (403 before).
//   GET  /lenta/hls/ID/index.m3u8, /lenta/hls/ID/K.ts  an episode's VOD stream (3 segments of 2 s, H.264).
//   GET  /lenta/img/ID.png            a poster.
//   POST /events                      the analytics intake (LimeMetrica): 200 (recorded).
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class KinolentaRoutes implements AppServer.Routes {
    private static final Pattern ID = Pattern.compile("/lenta/api/(titles|genres|collections|favorites|episodes)/(\\d+)(/.*)?");
    private static final Pattern HLS = Pattern.compile("/lenta/hls/(\\d+)/(index\\.m3u8|(\\d+)\\.ts)");
    private static final Pattern IMG = Pattern.compile("/lenta/img/(\\d+)\\.png");
    private static final int SEGMENTS = 3;
    /** Token -> the user's state. */
    private static final Map<String, User> USERS = new ConcurrentHashMap<>();

    private static final class User {
        final String device;
        final Set<Integer> favorites = new LinkedHashSet<>(), likes = new LinkedHashSet<>(), purchased = new LinkedHashSet<>(),
                unlocked = new LinkedHashSet<>();
        /** Title id -> {episode_id, episode_number, time}, the last watched last. */
        final Map<Integer, int[]> history = new LinkedHashMap<>();
        final Map<String, int[]> adSessions = new ConcurrentHashMap<>();

        User(String device) {
            this.device = device;
        }
    }

    @Override
    public AppServer.Reply route(AppServer server, AppServer.Req q) throws Exception {
        // Analytics posts get 200 with status ok without their body being read, so nothing sent to
        // /events is kept or can be checked afterwards, unlike an intake that records events.
        if (q.path.equals("/events")) return q.method.equals("POST") ? AppServer.json(200, Map.of("status", "ok")) : AppServer.error(405, "POST only");
        Matcher m;
        if ((m = HLS.matcher(q.path)).matches()) {
            int episode = Integer.parseInt(m.group(1));
            if (m.group(3) == null) return AppServer.m3u8(Media.vod(SEGMENTS));
            int k = Integer.parseInt(m.group(3));
            // Every episode and trailer gets the same synthetic stream of SEGMENTS segments,
            // differing only in the value color() derives from its id; a segment index from
            // SEGMENTS up gives 404.
            return k < SEGMENTS ? new AppServer.Reply(200, "video/mp2t", Media.segment(color(episode), 8, 6, k, 1)) : AppServer.error(404, "no such segment");
        }
        if ((m = IMG.matcher(q.path)).matches()) return new AppServer.Reply(200, "image/png", Media.png(color(Integer.parseInt(m.group(1))), 64));
        if (!q.path.startsWith("/lenta/api/")) return null;
        Map<String, Object> data = Json.obj(Json.parse(server.read("kinolenta/catalogue.json")));
        String base = "https://" + q.host;
        if (q.path.equals("/lenta/api/auth/guest")) {
            String device = q.params.getOrDefault("device_id", "");
            if (!q.method.equals("POST") || device.isEmpty()) return AppServer.error(400, "POST device_id");
            String token = "guest-" + Integer.toHexString(device.hashCode()) + "-" + UUID.randomUUID().toString().substring(0, 8);
            USERS.put(token, new User(device));
            return AppServer.json(200, Map.of("token", token));
        }
        String auth = q.headers.getOrDefault("authorization", "");
        User user = auth.startsWith("Bearer ") ? USERS.get(auth.substring(7)) : null;
        if (user == null) return AppServer.error(401, "no session");
        int page = Math.max(1, intParam(q, "page", 1));
        switch (q.path) {
            case "/lenta/api/titles":
                for (String p : new String[]{"session_id", "device_id", "locale", "app_name"}) {
                    if (!q.params.containsKey(p)) return AppServer.error(400, p + " is required");
                }
                return paged(titles(data, user, base, Json.arr(data.get("titles"))), page, 4);
            case "/lenta/api/categories":
                return AppServer.json(200, Map.of("items", data.get("categories")));
            case "/lenta/api/genres":
                return paged(Json.arr(data.get("genres")), page, 10);
            case "/lenta/api/collections":
                return paged(collections(data, user, base, q.params.get("category_id")), page, 2);
            case "/lenta/api/search":
                String query = q.params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                List<Object> found = new ArrayList<>();
                for (Object o : Json.arr(data.get("titles"))) {
                    Map<String, Object> t = Json.obj(o);
                    if (!query.isEmpty() && (String.valueOf(t.get("title")) + " " + t.get("description")).toLowerCase(Locale.ROOT).contains(query)) found.add(t);
                }
                return paged(titles(data, user, base, found), page, 4);
            case "/lenta/api/search/hints":
                return AppServer.json(200, Map.of("items", data.get("hints")));
            case "/lenta/api/subscription-titles":
                List<Object> only = new ArrayList<>();
                for (Object o : Json.arr(data.get("titles"))) if (Boolean.TRUE.equals(Json.obj(o).get("subscription_only"))) only.add(o);
                return paged(titles(data, user, base, only), page, 4);
            case "/lenta/api/feed":
                List<Object> feed = new ArrayList<>();
                for (Object o : Json.arr(data.get("titles"))) {
                    Map<String, Object> t = Json.obj(o);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("title_id", t.get("id"));
                    item.put("title", t.get("title"));
                    item.put("poster", base + "/lenta/img/" + t.get("id") + ".png");
                    item.put("episode_number", 1);
                    feed.add(item);
                }
                return paged(feed, page, 2);
            case "/lenta/api/profile":
                Map<String, Object> profile = new LinkedHashMap<>();
                // The profile is fixed apart from app_user_id and device_uid, which come from the
                // device id's hash and the device id itself: the user is always a guest in RU with
                // balance 0 and no subscription, whatever the session has done.
                profile.put("app_user_id", (user.device.hashCode() & 0x7fffffff) % 1_000_000 + 1);
                profile.put("is_guest", true);
                profile.put("is_editor", false);
                profile.put("is_blocked", false);
                profile.put("country", "RU");
                profile.put("device_uid", user.device);
                profile.put("provider", "guest");
                profile.put("email", "");
                profile.put("day_update", AppServer.nowSeconds() / 86400 + "");
                profile.put("balance", 0);
                profile.put("has_subscription", false);
                return AppServer.json(200, profile);
            case "/lenta/api/subscriptions":
                return AppServer.json(200, Map.of("items", data.get("subscriptions")));
            case "/lenta/api/banners/main":
            case "/lenta/api/banners/referral":
                Object banner = Json.obj(data.get("banners")).get(q.path.substring("/lenta/api/banners/".length()));
                return banner == null ? AppServer.error(404, "no banner") : AppServer.json(200, banner);
            case "/lenta/api/history":
                if (q.method.equals("POST")) {
                    int episode = intParam(q, "episode_id", -1), time = intParam(q, "time", -1);
                    if (title(data, episode / 100) == null || time < 0 || !q.params.containsKey("source")) return AppServer.error(400, "episode_id, time, source");
                    synchronized (user) {
                        user.history.remove(episode / 100);
                        user.history.put(episode / 100, new int[]{episode, episode % 100, time});
                    }
                    return AppServer.json(200, Map.of("status", "ok"));
                }
                return paged(history(data, user, base), page, 4);
            case "/lenta/api/history/last":
                List<Object> watched = history(data, user, base);
                return watched.isEmpty() ? AppServer.error(404, "no history") : AppServer.json(200, watched.get(0));
            case "/lenta/api/favorites":
                if (q.method.equals("POST")) {
                    int content = intParam(q, "content_id", -1);
                    if (title(data, content) == null) return AppServer.error(404, "unknown title");
                    synchronized (user) {
                        user.favorites.add(content);
                    }
                    return AppServer.json(200, Map.of("status", "ok"));
                }
                List<Object> favorites = new ArrayList<>();
                synchronized (user) {
                    List<Integer> ids = new ArrayList<>(user.favorites);
                    java.util.Collections.reverse(ids);
                    for (int id : ids) favorites.add(title(data, id));
                }
                return paged(titles(data, user, base, favorites), page, 4);
            default:
        }
        if (!(m = ID.matcher(q.path)).matches()) return AppServer.error(404, "no such endpoint: " + q.path);
        int id = Integer.parseInt(m.group(2));
        String rest = m.group(3) == null ? "" : m.group(3);
        switch (m.group(1) + rest) {
            case "titles":
                Map<String, Object> t = title(data, id);
                return t == null ? AppServer.error(404, "unknown title") : AppServer.json(200, titles(data, user, base, List.of(t)).get(0));
            case "titles/episodes":
                Map<String, Object> title = title(data, id);
                if (title == null) return AppServer.error(404, "unknown title");
                List<Object> episodes = new ArrayList<>();
                int count = ((Number) title.get("episodes_count")).intValue();
                for (int n = Boolean.TRUE.equals(title.get("has_trailer")) ? 0 : 1; n <= count; n++) episodes.add(episode(title, n, user, base));
                return paged(episodes, page, 5);
            case "genres/titles":
                List<Object> ofGenre = new ArrayList<>();
                for (Object o : Json.arr(data.get("titles"))) {
                    for (Object g : Json.arr(Json.obj(o).get("genres"))) if (((Number) g).intValue() == id) ofGenre.add(o);
                }
                return paged(titles(data, user, base, ofGenre), page, 4);
            case "collections/titles":
                for (Object o : Json.arr(data.get("collections"))) {
                    Map<String, Object> c = Json.obj(o);
                    if (((Number) c.get("id")).intValue() == id) return paged(titles(data, user, base, byIds(data, Json.arr(c.get("titles")))), page, 4);
                }
                return AppServer.error(404, "unknown collection");
            case "favorites":
                if (!q.method.equals("DELETE")) return AppServer.error(405, "DELETE only");
                synchronized (user) {
                    user.favorites.remove(id);
                }
                return AppServer.json(200, Map.of("status", "ok"));
            default:
        }
        Map<String, Object> owner = title(data, id / 100);
        int number = id % 100;
        if (!m.group(1).equals("episodes") || owner == null || number > ((Number) owner.get("episodes_count")).intValue()) {
            return AppServer.error(404, "unknown episode");
        }
        switch (rest) {
            case "/like":
                synchronized (user) {
                    if (q.method.equals("DELETE")) user.likes.remove(id); else user.likes.add(id);
                }
                return AppServer.json(200, Map.of("status", "ok"));
            case "/purchase":
                if (available(owner, number, user)) return AppServer.json(200, episode(owner, number, user, base));
                if (Boolean.TRUE.equals(owner.get("subscription_only"))) return AppServer.error(403, "subscription only");
                // The balance is fixed at 0 rather than read from the user, so an episode that is
                // not free, bought or unlocked gets 402 whenever its price is positive, and only a
                // price of 0 or less reaches the purchase below.
                int price = ((Number) owner.get("price")).intValue(), balance = 0;
                if (balance < price) return AppServer.json(402, Map.of("error", "insufficient_balance", "price", price, "balance", balance));
                synchronized (user) {
                    user.purchased.add(id);
                }
                return AppServer.json(200, episode(owner, number, user, base));
            case "/ads/start":
                String session = UUID.randomUUID().toString();
                // Each ad session starts with exactly one ad left, so one /ads/complete with
                // success=1 is enough before /ads/confirm unlocks the episode; no ad network is
                // involved, and an episode of a subscription_only title can be unlocked this way
                // too.
                user.adSessions.put(session, new int[]{id, 1});
                return AppServer.json(200, ads(session, 1));
            case "/ads/complete":
            case "/ads/confirm":
                int[] ad = user.adSessions.get(q.params.getOrDefault("ad_session_id", ""));
                if (ad == null || ad[0] != id) return AppServer.error(404, "unknown ad session");
                if (rest.equals("/ads/complete")) {
                    if ("1".equals(q.params.get("success")) && ad[1] > 0) ad[1]--;
                    return AppServer.json(200, ads(q.params.get("ad_session_id"), ad[1]));
                }
                if (ad[1] > 0) return AppServer.error(403, "ads left: " + ad[1]);
                synchronized (user) {
                    user.unlocked.add(id);
                }
                return AppServer.json(200, episode(owner, number, user, base));
            default:
                return AppServer.error(404, "no such endpoint: " + q.path);
        }
    }

    private static Map<String, Object> ads(String session, int left) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ad_session_id", session);
        out.put("block_name", "unlock");
        out.put("ad_unit_id", "R-M-unlock-1");
        out.put("ads_left", left);
        return out;
    }

    private static int intParam(AppServer.Req q, String name, int fallback) {
        try {
            return Integer.parseInt(q.params.getOrDefault(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static AppServer.Reply paged(List<Object> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("items", new ArrayList<>(all.subList(from, to)));
        out.put("next_page", to < all.size() ? page + 1 : null);
        return AppServer.json(200, out);
    }

    private static Map<String, Object> title(Map<String, Object> data, int id) {
        for (Object o : Json.arr(data.get("titles"))) if (((Number) Json.obj(o).get("id")).intValue() == id) return Json.obj(o);
        return null;
    }

    private static List<Object> byIds(Map<String, Object> data, List<Object> ids) {
        List<Object> out = new ArrayList<>();
        for (Object id : ids) out.add(title(data, ((Number) id).intValue()));
        return out;
    }

    /** Free: up to available_episodes_count (with a trailer, numbered from 0). */
    private static boolean free(Map<String, Object> title, int number) {
        int available = ((Number) title.get("available_episodes_count")).intValue();
        return Boolean.TRUE.equals(title.get("has_trailer")) ? number < available : number <= available;
    }

    private static boolean available(Map<String, Object> title, int number, User user) {
        int id = ((Number) title.get("id")).intValue() * 100 + number;
        synchronized (user) {
            // Availability comes only from the free numbering, purchases and ad unlocks; no
            // subscription can grant it, since the profile here never has one.
            return free(title, number) || user.purchased.contains(id) || user.unlocked.contains(id);
        }
    }

    private static Map<String, Object> episode(Map<String, Object> title, int number, User user, String base) {
        int id = ((Number) title.get("id")).intValue() * 100 + number;
        boolean available = available(title, number, user);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", id);
        e.put("episode_number", number);
        e.put("price", free(title, number) ? 0 : title.get("price"));
        e.put("is_available", available);
        e.put("stream_url", available ? base + "/lenta/hls/" + id + "/index.m3u8" : null);
        synchronized (user) {
            e.put("is_liked", user.likes.contains(id));
        }
        e.put("duration_sec", SEGMENTS * Media.SEGMENT_SECONDS);
        return e;
    }

    /** Titles as the API gives them, with the user's marks. */
    private static List<Object> titles(Map<String, Object> data, User user, String base, List<Object> titles) {
        List<Object> out = new ArrayList<>();
        for (Object o : titles) {
            Map<String, Object> t = new LinkedHashMap<>(Json.obj(o));
            int id = ((Number) t.get("id")).intValue(), count = ((Number) t.get("episodes_count")).intValue(),
                    available = ((Number) t.get("available_episodes_count")).intValue();
            List<Object> genres = new ArrayList<>();
            for (Object g : Json.arr(t.get("genres"))) {
                for (Object genre : Json.arr(data.get("genres"))) if (Json.obj(genre).get("id").equals(g)) genres.add(genre);
            }
            t.put("genres", genres);
            t.put("poster", base + "/lenta/img/" + id + ".png");
            boolean trailer = Boolean.TRUE.equals(t.get("has_trailer"));
            t.put("trailer_url", trailer ? base + "/lenta/hls/" + id * 100 + "/index.m3u8" : null);
            t.put("paid_episodes_count", Math.max(0, count - (trailer ? available - 1 : available)));
            synchronized (user) {
                t.put("is_favorite", user.favorites.contains(id));
            }
            t.remove("price");
            out.add(t);
        }
        return out;
    }

    private static List<Object> history(Map<String, Object> data, User user, String base) {
        List<Object> out = new ArrayList<>();
        List<int[]> entries;
        synchronized (user) {
            entries = new ArrayList<>(user.history.values());
        }
        java.util.Collections.reverse(entries);
        for (int[] h : entries) {
            Map<String, Object> t = Json.obj(titles(data, user, base, List.of(title(data, h[0] / 100))).get(0));
            t.put("last_episode_number", h[1]);
            t.put("watch_time_sec", h[2]);
            t.put("last_episode_duration_sec", SEGMENTS * Media.SEGMENT_SECONDS);
            out.add(t);
        }
        return out;
    }

    private static List<Object> collections(Map<String, Object> data, User user, String base, String category) {
        List<Object> out = new ArrayList<>();
        if (category == null) {
            List<Object> watched = history(data, user, base);
            if (!watched.isEmpty()) {
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("id", 0);
                h.put("title", "Продолжить просмотр");
                h.put("type", "history");
                h.put("titles", watched.subList(0, Math.min(6, watched.size())));
                h.put("has_more", watched.size() > 6);
                out.add(h);
            }
        }
        for (Object o : Json.arr(data.get("collections"))) {
            Map<String, Object> c = Json.obj(o);
            Object of = c.get("category_id");
            if (category == null ? of != null : of == null || !String.valueOf(((Number) of).intValue()).equals(category)) continue;
            List<Object> ids = Json.arr(c.get("titles"));
            Map<String, Object> out1 = new LinkedHashMap<>(c);
            out1.remove("category_id");
            out1.put("titles", titles(data, user, base, byIds(data, ids.subList(0, Math.min(4, ids.size())))));
            out1.put("has_more", ids.size() > 4);
            out.add(out1);
        }
        return out;
    }

    private static int color(int id) {
        return 0x204060 + (id * 0x1F3D5B & 0x7F7F7F);
    }
}
