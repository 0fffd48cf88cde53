/*
 * STAND-IN, NOT PART OF THE APP: the music library part of the stand-in player device (see StandInDevice).
 * Its data is stubs/resources/device/library.json. Browse by uri: "" (the sources), music-library and its
 * folders, albums://, artists://, playlists, Last_100 (what was played), upnp (a media server), and the trees of
 * the data file: radio (categories, stations, favourites, my web radios), tidal://, qobuz://, youtube (while
 * its plugin is enabled).
 * Also search, the browse sources, collection stats, playlists and radio favourites.
 */
package device;

import com.corundumstudio.socketio.SocketIOClient;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static device.StandInDevice.copy;
import static device.StandInDevice.list;
import static device.StandInDevice.map;
import static device.StandInDevice.maps;
import static device.StandInDevice.num;
import static device.StandInDevice.obj;
import static device.StandInDevice.str;

public class LibraryArea {

    private static final List<String> FOLDER_TYPES = Arrays.asList("folder", "playlist", "remdisk",
            "folder-with-favourites", "item-no-menu", "streaming-category", "radio-category");
    private static final String FAVOURITES = "radio/favourites";
    private static final String MY_WEB_RADIOS = "radio/myWebRadio";

    private final StandInDevice device;
    private final List<Map<String, Object>> sources;
    private final List<Map<String, Object>> tracks;
    private final Map<String, Map<String, Object>> trackByUri = new HashMap<>();
    private final Map<String, Map<String, Object>> nodeByUri = new LinkedHashMap<>();
    private final Map<String, String> parentOf = new HashMap<>();
    private final Map<String, Map<String, Object>> rootOf = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> playlists = new LinkedHashMap<>();
    private final List<Map<String, Object>> recent = new ArrayList<>();
    private final List<Map<String, Object>> favourites = new ArrayList<>();
    private final List<Map<String, Object>> myWebRadios = new ArrayList<>();
    private final List<String> startQueue;
    private final Set<String> signedOut = new HashSet<>();

    LibraryArea(StandInDevice device, Map<String, Object> data) {
        this.device = device;
        sources = maps(data.get("sources"));
        for (Map<String, Object> source : sources) source.putIfAbsent("visible", true);
        tracks = maps(data.get("tracks"));
        for (Map<String, Object> track : tracks) trackByUri.put(str(track.get("uri")), track);
        for (Map<String, Object> root : maps(data.get("trees"))) index(root, root, "/");
        for (Map.Entry<String, Object> e : obj(data.get("playlists")).entrySet()) playlists.put(e.getKey(), songs(list(e.getValue())));
        recent.addAll(songs(list(data.get("recent"))));
        for (Object uri : list(data.get("favourites"))) {
            Map<String, Object> known = knownStation(str(uri));
            if (known != null) favourites.add(station(known, "webradio"));
        }
        for (Map<String, Object> s : maps(data.get("myWebRadios"))) myWebRadios.add(station(s, "mywebradio"));
        startQueue = new ArrayList<>();
        for (Object uri : list(data.get("queue"))) startQueue.add(str(uri));

        device.on("getBrowseSources", (c, a) -> device.send(c, "pushBrowseSources", sourcesNow()));
        device.on("browseLibrary", (c, a) -> device.send(c, "pushBrowseLibrary", browse(str(obj(a).get("uri"), ""))));
        device.on("search", (c, a) -> device.send(c, "pushBrowseLibrary", search(obj(a))));
        device.on("getMyCollectionStats", (c, a) -> device.send(c, "pushMyCollectionStats", collectionStats()));
        device.on("deletePlaylist", (c, a) -> {
            String name = str(obj(a).get("name"));
            if (name != null && playlists.remove(name) != null) {
                toast(c, "success", "Playlist", "Playlist " + name + " deleted");
            } else {
                toast(c, "error", "Playlist", "No playlist " + name);
            }
        });
        device.on("addToFavourites", (c, a) -> {
            Map<String, Object> item = obj(a);
            String uri = str(item.get("uri"), "");
            if (uri.isEmpty() || findStation(favourites, uri) != null) return;
            Map<String, Object> known = knownStation(uri);
            favourites.add(known != null ? station(known, "webradio") : station(item, "webradio"));
        });
        device.on("removeFromFavourites", (c, a) -> {
            favourites.remove(findStation(favourites, str(obj(a).get("uri"), "")));
            device.send(c, "pushBrowseLibrary", browse(FAVOURITES));
        });
        device.on("addWebRadio", (c, a) -> {
            String name = str(obj(a).get("name"), "").trim();
            String uri = str(obj(a).get("uri"), "").trim();
            boolean ok = !name.isEmpty() && !uri.isEmpty();
            if (ok) {
                myWebRadios.removeIf(s -> name.equals(s.get("title")));
                myWebRadios.add(station(map("title", name, "uri", uri), "mywebradio"));
            }
            device.send(c, "pushAddWebRadio", map("success", ok));
        });
        device.on("removeWebRadio", (c, a) -> {
            String name = str(obj(a).get("name"), "");
            myWebRadios.removeIf(s -> name.equals(s.get("title")));
        });
    }

    // ---- read access and changes for tests ----

    /** Names of the playlists. */
    public List<String> playlistNames() { synchronized (device) { return new ArrayList<>(playlists.keySet()); } }

    /** Uris of the tracks played lately, most recent first (Last_100). */
    public List<String> recentUris() { synchronized (device) { return uris(recent); } }

    /** Uris of the favourite radios. */
    public List<String> favouriteUris() { synchronized (device) { return uris(favourites); } }

    /** Titles of my web radios. */
    public List<String> myWebRadioNames() {
        synchronized (device) {
            List<String> names = new ArrayList<>();
            for (Map<String, Object> s : myWebRadios) names.add(str(s.get("title")));
            return names;
        }
    }

    /** Whether a streaming service ("tidal", "qobuz") is signed in. */
    public boolean signedIn(String service) { synchronized (device) { return !signedOut.contains(service); } }

    /** Signs a streaming service in again, as its web sign-in would (a test then pushes pushBrowseSources). */
    public void signIn(String service) { synchronized (device) { signedOut.remove(service); } }

    /** The sources as pushBrowseSources carries them: visible ones whose plugin is enabled. */
    public List<Map<String, Object>> browseSources() { synchronized (device) { return sourcesNow(); } }

    // ---- used by the other areas ----

    private List<Map<String, Object>> sourcesNow() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : sources) {
            if (!Boolean.TRUE.equals(s.get("visible")) || !device.plugins().enabled(str(s.get("plugin_name")))) continue;
            out.add(map("name", s.get("name"), "uri", s.get("uri"), "plugin_type", s.get("plugin_type"),
                    "plugin_name", s.get("plugin_name"), "albumart", s.get("albumart")));
        }
        return out;
    }

    /** The rows of the browse-sources visibility setting: {id, label, value}. */
    List<Map<String, Object>> sourcesVisibility() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : sources) rows.add(map("id", s.get("id"), "label", s.get("name"), "value", s.get("visible")));
        return rows;
    }

    /** Saves the visibility setting: {id: boolean, ...}. */
    void setSourcesVisibility(Map<String, Object> values) {
        for (Map<String, Object> s : sources) {
            Object value = values.get(str(s.get("id")));
            if (value instanceof Boolean) s.put("visible", value);
        }
    }

    void signOut(String service) { signedOut.add(service); }

    List<Map<String, Object>> startQueue() { return songs(new ArrayList<>(startQueue)); }

    /** A copy of a playlist's tracks (empty when there is none). */
    List<Map<String, Object>> playlistTracks(String name) {
        List<Map<String, Object>> t = playlists.get(name);
        return t == null ? new ArrayList<>() : copyAll(t);
    }

    void savePlaylist(String name, List<Map<String, Object>> tracks) { playlists.put(name, copyAll(tracks)); }

    /** Remembers a track that starts playing (Last_100). */
    void played(Map<String, Object> track) {
        recent.removeIf(t -> str(t.get("uri"), "").equals(track.get("uri")));
        recent.add(0, entry(track));
        while (recent.size() > 100) recent.remove(recent.size() - 1);
    }

    /**
     * The queue entries an item stands for: a track or a station itself, or the playable items under a folder,
     * album, artist, playlist or category. An item the library does not know is taken as it was sent.
     */
    List<Map<String, Object>> tracksFor(Map<String, Object> item) {
        String uri = str(item.get("uri"), "");
        if (uri.isEmpty() || uri.equals("null")) return new ArrayList<>();
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> known = trackByUri.containsKey(uri) ? trackByUri.get(uri) : nodeByUri.get(uri);
        if (known == null) known = knownStation(uri);
        if (known != null && playable(known)) {
            out.add(entry(known));
            return out;
        }
        collect(browse(uri), out, 0);
        if (out.isEmpty() && known == null && !FOLDER_TYPES.contains(str(item.get("type"), ""))) out.add(entry(item));
        return out;
    }

    // ---- browse ----

    Map<String, Object> browse(String uri) {
        if (uri.isEmpty() || uri.equals("/")) return nav("/", page("", sourcesNow()));
        for (String service : signedOut) {
            if (uri.startsWith(service + "://")) return nav("/", new ArrayList<>());
        }
        if (uri.startsWith("youtube") && !device.plugins().enabled("youtube")) return nav("/", new ArrayList<>());
        if (uri.equals("albums://")) return nav("/", page("Albums", albums(null)));
        if (uri.startsWith("albums://")) return albumPage(uri.substring(9), "albums://");
        if (uri.equals("artists://")) return nav("/", page("Artists", artists()));
        if (uri.startsWith("artists://")) {
            String rest = uri.substring(10);
            int slash = rest.indexOf('/');
            if (slash >= 0) return albumPage(rest, "artists://" + rest.substring(0, slash));
            String artist = decode(rest);
            List<Object> lists = new ArrayList<>();
            lists.add(listing(artist + " - Albums", Arrays.asList("list", "grid"), albums(artist)));
            lists.add(listing(artist + " - Tracks", Arrays.asList("list"), songsWhere("artist", artist)));
            return nav("artists://", lists);
        }
        if (uri.equals("playlists")) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String name : playlists.keySet()) {
                items.add(map("type", "playlist", "title", name, "uri", "playlists/" + name, "service", "mpd"));
            }
            return nav("/", page("Playlists", items));
        }
        if (uri.startsWith("playlists/")) return nav("playlists", page(uri.substring(10), playlistTracks(uri.substring(10))));
        if (uri.equals("Last_100")) return nav("/", page("Last 100", copyAll(recent)));
        if (uri.equals(FAVOURITES)) return nav("radio", page("Favourite Radios", copyAll(favourites)));
        if (uri.equals(MY_WEB_RADIOS)) return nav("radio", page("My Web Radios", copyAll(myWebRadios)));
        if (uri.equals("music-library") || uri.startsWith("music-library/")) return folder(uri, "mpd");
        if (uri.equals("upnp") || uri.startsWith("upnp/")) return folder(uri, "upnp_browser");
        Map<String, Object> node = nodeByUri.get(uri);
        if (node != null) return nodePage(node);
        return nav("/", page("", new ArrayList<>()));
    }

    private Map<String, Object> nodePage(Map<String, Object> node) {
        String uri = str(node.get("uri"));
        Map<String, Object> root = rootOf.get(uri);
        List<Object> lists = new ArrayList<>();
        if (node.containsKey("lists")) {
            for (Map<String, Object> l : maps(node.get("lists"))) lists.add(listing(str(l.get("title"), ""), Arrays.asList("list", "grid"), items(l.get("items"))));
        } else {
            String title = node == root ? str(node.get("title"), "") : root.get("title") + " - " + node.get("title");
            lists.add(listing(title, Arrays.asList("list", "grid"), items(node.get("items"))));
        }
        return nav(parentOf.get(uri), lists);
    }

    /** A folder of music-library or of the media server (upnp): its sub-folders, then its tracks. */
    private Map<String, Object> folder(String uri, String service) {
        String base = uri + "/";
        Set<String> names = new LinkedHashSet<>();
        List<Map<String, Object>> songs = new ArrayList<>();
        for (Map<String, Object> track : tracks) {
            String trackUri = str(track.get("uri"));
            if (!trackUri.startsWith(base)) continue;
            String rest = trackUri.substring(base.length());
            int slash = rest.indexOf('/');
            if (slash < 0) songs.add(song(track));
            else names.add(rest.substring(0, slash));
        }
        if (uri.equals("music-library/NAS")) names.addAll(device.settings().shareNames());
        List<Map<String, Object>> items = new ArrayList<>();
        for (String name : names) items.add(map("type", "folder", "title", name, "uri", base + name, "service", service));
        items.addAll(songs);
        int slash = uri.lastIndexOf('/');
        return nav(slash < 0 ? "/" : uri.substring(0, slash), page(uri.substring(slash + 1), items));
    }

    /** An album ("<artist>/<album>", both url-encoded): its tracks, and its info. */
    private Map<String, Object> albumPage(String path, String prev) {
        int slash = path.indexOf('/');
        String artist = slash < 0 ? "" : decode(path.substring(0, slash));
        String album = decode(path.substring(slash + 1));
        List<Map<String, Object>> songs = new ArrayList<>();
        int seconds = 0;
        for (Map<String, Object> track : localTracks()) {
            if (artist.equals(track.get("artist")) && album.equals(track.get("album"))) {
                songs.add(song(track));
                seconds += num(track.get("duration"), 0);
            }
        }
        List<Object> lists = new ArrayList<>();
        lists.add(listing(album, Arrays.asList("list"), songs));
        Map<String, Object> navigation = nav(prev, lists);
        if (!songs.isEmpty()) {
            Map<String, Object> first = trackByUri.get(str(songs.get(0).get("uri")));
            obj(navigation.get("navigation")).put("info", map(
                    "uri", albumUri(artist, album), "service", "mpd", "type", "album",
                    "album", album, "artist", artist, "albumart", first.get("albumart"),
                    "year", str(first.get("year"), ""), "genre", str(first.get("genre"), ""),
                    "duration", clock(seconds), "trackType", first.get("trackType")));
        }
        return navigation;
    }

    /** The albums of the music library, or of one artist. */
    private List<Map<String, Object>> albums(String artist) {
        List<Map<String, Object>> items = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map<String, Object> track : localTracks()) {
            String a = str(track.get("artist"), ""), album = str(track.get("album"), "");
            if ((artist != null && !artist.equals(a)) || !seen.add(a + "\n" + album)) continue;
            items.add(map("type", "folder", "title", album, "album", album, "artist", a,
                    "albumart", track.get("albumart"), "uri", albumUri(a, album), "service", "mpd"));
        }
        return items;
    }

    private List<Map<String, Object>> artists() {
        List<Map<String, Object>> items = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map<String, Object> track : localTracks()) {
            String a = str(track.get("artist"), "");
            if (!seen.add(a)) continue;
            items.add(map("type", "folder", "title", a, "albumart", track.get("albumart"),
                    "uri", "artists://" + encode(a), "service", "mpd"));
        }
        return items;
    }

    // ---- search ----

    /** {type, value, uri, service}: stations for web radio, the service's items for tidal:// or qobuz://, else everything. */
    Map<String, Object> search(Map<String, Object> query) {
        String text = str(query.get("value"), "").toLowerCase();
        String uri = str(query.get("uri"), "");
        List<Object> lists = new ArrayList<>();
        if ("webradio".equals(query.get("service")) || uri.startsWith("radio")) {
            lists.add(listing("Web Radios", Arrays.asList("list"), matching(stations(), text)));
        } else if (uri.startsWith("tidal://") || uri.startsWith("qobuz://") || uri.startsWith("youtube")) {
            String root = uri.startsWith("tidal://") ? "tidal://" : uri.startsWith("qobuz://") ? "qobuz://" : "youtube";
            if (!signedOut.contains(root.replace("://", ""))) {
                String name = str(nodeByUri.get(root).get("title"));
                List<Map<String, Object>> found = matching(under(root), text);
                List<Map<String, Object>> songs = new ArrayList<>(), folders = new ArrayList<>();
                for (Map<String, Object> item : found) (playable(item) ? songs : folders).add(item);
                lists.add(listing(name + " Tracks", Arrays.asList("list"), songs));
                lists.add(listing(name + " Albums and Playlists", Arrays.asList("list", "grid"), folders));
            }
        } else {
            List<Map<String, Object>> songs = new ArrayList<>();
            for (Map<String, Object> track : localTracks()) songs.add(song(track));
            lists.add(listing("Songs", Arrays.asList("list"), matching(songs, text)));
            lists.add(listing("Albums", Arrays.asList("list", "grid"), matching(albums(null), text)));
            lists.add(listing("Artists", Arrays.asList("list", "grid"), matching(artists(), text)));
            lists.add(listing("Web Radios", Arrays.asList("list"), matching(stations(), text)));
            lists.add(listing(str(nodeByUri.get("youtube").get("title")), Arrays.asList("list", "grid"), matching(under("youtube"), text)));
        }
        return map("navigation", map("lists", lists));
    }

    private List<Map<String, Object>> matching(List<Map<String, Object>> items, String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            for (String key : new String[]{"title", "artist", "album"}) {
                if (str(item.get(key), "").toLowerCase().contains(text)) {
                    out.add(item);
                    break;
                }
            }
        }
        return out;
    }

    /** All stations: those of the radio tree, the favourites and my web radios (each once). */
    private List<Map<String, Object>> stations() {
        List<Map<String, Object>> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Map<String, Object>> all = under("radio");
        all.addAll(favourites);
        all.addAll(myWebRadios);
        for (Map<String, Object> s : all) if (playable(s) && seen.add(str(s.get("uri")))) out.add(entry(s));
        return out;
    }

    /** Every item under a tree root, as browse items. */
    private List<Map<String, Object>> under(String rootUri) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : rootOf.entrySet()) {
            if (!e.getKey().equals(rootUri) && rootUri.equals(e.getValue().get("uri"))) out.add(item(nodeByUri.get(e.getKey())));
        }
        return out;
    }

    // ---- collection stats ----

    Map<String, Object> collectionStats() {
        Set<String> artists = new HashSet<>(), albums = new HashSet<>();
        int seconds = 0;
        for (Map<String, Object> track : localTracks()) {
            artists.add(str(track.get("artist"), ""));
            albums.add(track.get("artist") + "\n" + track.get("album"));
            seconds += num(track.get("duration"), 0);
        }
        return map("artists", artists.size(), "albums", albums.size(), "songs", localTracks().size(),
                "playtime", clock(seconds));
    }

    // ---- shapes ----

    private static Map<String, Object> nav(String prev, List<Object> lists) {
        Map<String, Object> navigation = map("lists", lists);
        if (prev != null) navigation.put("prev", map("uri", prev));
        return map("navigation", navigation);
    }

    private static List<Object> page(String title, List<Map<String, Object>> items) {
        List<Object> lists = new ArrayList<>();
        lists.add(listing(title, Arrays.asList("list", "grid"), items));
        return lists;
    }

    private static Map<String, Object> listing(String title, List<String> views, List<Map<String, Object>> items) {
        return map("title", title, "availableListViews", new ArrayList<>(views), "items", items);
    }

    /** A track as browse lists and the queue show it. */
    private static Map<String, Object> song(Map<String, Object> t) {
        String title = str(t.get("title"), "");
        String service = str(t.get("service"), "mpd");
        return map("type", "song", "service", service, "title", title, "name", title,
                "artist", str(t.get("artist"), ""), "album", str(t.get("album"), ""),
                "albumart", str(t.get("albumart"), ""), "uri", str(t.get("uri"), ""),
                "duration", num(t.get("duration"), 0), "trackType", str(t.get("trackType"), service.equals("mpd") ? "" : service),
                "samplerate", str(t.get("samplerate"), ""), "bitdepth", str(t.get("bitdepth"), ""),
                "channels", num(t.get("channels"), 2));
    }

    /** A web radio station ("webradio", or "mywebradio" for the user's own). */
    private static Map<String, Object> station(Map<String, Object> s, String type) {
        String title = str(s.get("title"), str(s.get("name"), ""));
        return map("type", type, "service", "webradio", "title", title, "name", title,
                "artist", "", "album", "", "albumart", str(s.get("albumart"), ""), "uri", str(s.get("uri"), ""),
                "duration", 0, "trackType", "webradio", "bitrate", str(s.get("bitrate"), ""));
    }

    /** A queue entry for a playable item. */
    private static Map<String, Object> entry(Map<String, Object> item) {
        String type = str(item.get("type"), "");
        if (type.equals("webradio") || type.equals("mywebradio") || "webradio".equals(item.get("service"))) {
            return station(item, type.equals("mywebradio") ? "mywebradio" : "webradio");
        }
        return song(item);
    }

    private static boolean playable(Map<String, Object> item) {
        String type = str(item.get("type"), "song");
        return type.equals("song") || type.equals("webradio") || type.equals("mywebradio");
    }

    /** A node of a tree as a browse item (without its children). */
    private static Map<String, Object> item(Map<String, Object> node) {
        if (playable(node)) return entry(node);
        Map<String, Object> out = new LinkedHashMap<>(node);
        out.remove("items");
        out.remove("lists");
        return out;
    }

    private static List<Map<String, Object>> items(Object nodes) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> node : maps(nodes)) out.add(item(node));
        return out;
    }

    // ---- helpers ----

    private void index(Map<String, Object> node, Map<String, Object> root, String parent) {
        String uri = str(node.get("uri"));
        nodeByUri.put(uri, node);
        rootOf.put(uri, root);
        parentOf.put(uri, parent);
        List<Map<String, Object>> children = new ArrayList<>(maps(node.get("items")));
        for (Map<String, Object> l : maps(node.get("lists"))) children.addAll(maps(l.get("items")));
        for (Map<String, Object> child : children) index(child, root, uri);
    }

    /** Adds the playable items of a browse answer, going into its folders. */
    private void collect(Map<String, Object> navigation, List<Map<String, Object>> out, int depth) {
        List<Map<String, Object>> lists = maps(obj(navigation.get("navigation")).get("lists"));
        // a page with a plain track list (an album, or an artist's albums and then the same tracks): that list only
        boolean trackList = false;
        for (Map<String, Object> l : lists) trackList |= list(l.get("availableListViews")).size() == 1;
        for (Map<String, Object> l : lists) {
            if (trackList && list(l.get("availableListViews")).size() != 1) continue;
            for (Map<String, Object> item : maps(l.get("items"))) {
                if (playable(item)) out.add(entry(item));
                else if (depth < 8 && FOLDER_TYPES.contains(str(item.get("type"), ""))) collect(browse(str(item.get("uri"), "")), out, depth + 1);
            }
        }
    }

    private List<Map<String, Object>> localTracks() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> track : tracks) if (str(track.get("uri"), "").startsWith("music-library/")) out.add(track);
        return out;
    }

    private List<Map<String, Object>> songsWhere(String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> track : localTracks()) if (value.equals(track.get(key))) out.add(song(track));
        return out;
    }

    /** The queue entries for a list of uris of the data file. */
    private List<Map<String, Object>> songs(List<Object> uris) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object uri : uris) out.addAll(tracksFor(map("uri", uri)));
        return out;
    }

    private Map<String, Object> knownStation(String uri) {
        Map<String, Object> node = nodeByUri.get(uri);
        if (node != null) return node;
        Map<String, Object> s = findStation(myWebRadios, uri);
        return s != null ? s : findStation(favourites, uri);
    }

    private static Map<String, Object> findStation(List<Map<String, Object>> stations, String uri) {
        for (Map<String, Object> s : stations) if (uri.equals(s.get("uri"))) return s;
        return null;
    }

    private void toast(SocketIOClient client, String type, String title, String message) {
        device.send(client, "pushToastMessage", map("type", type, "title", title, "message", message));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> copyAll(List<Map<String, Object>> items) {
        return (List<Map<String, Object>>) copy(items);
    }

    private static List<String> uris(List<Map<String, Object>> items) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> item : items) out.add(str(item.get("uri")));
        return out;
    }

    static String albumUri(String artist, String album) {
        return "albums://" + encode(artist) + "/" + encode(album);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String clock(int seconds) {
        return seconds >= 3600 ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
