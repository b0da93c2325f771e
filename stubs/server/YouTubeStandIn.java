// Stand-in for the YouTube web pages the app fetches (/playlist and /results as JSON, plus
// thumbnails), served on 127.0.0.1 from a small made-up catalog (catalog.tsv, playlists.tsv).
// Run: java stubs/server/YouTubeStandIn.java [port] [dataDir]  (defaults 8089, stubs/server)
// Tests: YouTubeStandIn.start(0, dataDir) returns the started server; call stop(0) when done.

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YouTubeStandIn {

    public static final int DEFAULT_PORT = 8089;
    public static final String CATALOG_FILE = "catalog.tsv";
    public static final String PLAYLISTS_FILE = "playlists.tsv";

    private static final int THUMB_WIDTH = 120;
    private static final int THUMB_HEIGHT = 90;
    private static final int THUMB_COLOR = 0x3F7FBF;

    static class Song {
        final String id;
        final String title;
        final String channel;
        final String duration;
        final String views;

        Song(String id, String title, String channel, String duration, String views) {
            this.id = id;
            this.title = title;
            this.channel = channel;
            this.duration = duration;
            this.views = views;
        }
    }

    private final Map<String, Song> catalog;
    private final Map<String, List<Song>> playlists;
    private final byte[] thumbnail;

    private YouTubeStandIn(Map<String, Song> catalog, Map<String, List<Song>> playlists, byte[] thumbnail) {
        this.catalog = catalog;
        this.playlists = playlists;
        this.thumbnail = thumbnail;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        HttpServer server = start(port, dataDir);
        System.out.println("YouTube stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Reads catalog.tsv and playlists.tsv from dataDir and starts serving on 127.0.0.1.
     * Port 0 picks any free port; server.getAddress().getPort() tells which.
     */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        Map<String, Song> catalog = readCatalog(dataDir.resolve(CATALOG_FILE));
        Map<String, List<Song>> playlists = readPlaylists(dataDir.resolve(PLAYLISTS_FILE), catalog);
        final YouTubeStandIn standIn = new YouTubeStandIn(catalog, playlists, makeThumbnail());

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    // ---- data files ----

    private static List<String[]> readRows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            rows.add(line.split("\t", -1));
        }
        return rows;
    }

    private static Map<String, Song> readCatalog(Path file) throws IOException {
        Map<String, Song> catalog = new LinkedHashMap<>();
        for (String[] f : readRows(file)) {
            if (f.length != 5) {
                throw new IOException(file + ": expected 5 tab-separated fields, got " + f.length);
            }
            String id = f[0].trim();
            String duration = f[3].trim();
            String views = f[4].trim();
            if (!id.matches("[A-Za-z0-9_-]+")) {
                throw new IOException(file + ": bad video id '" + id + "'");
            }
            if (!duration.matches("\\d+(:\\d\\d){0,2}")) {
                throw new IOException(file + ": bad duration '" + duration + "' for " + id);
            }
            if (!views.matches("\\d+")) {
                throw new IOException(file + ": bad view count '" + views + "' for " + id);
            }
            if (catalog.put(id, new Song(id, f[1].trim(), f[2].trim(), duration, views)) != null) {
                throw new IOException(file + ": duplicate video id " + id);
            }
        }
        return catalog;
    }

    private static Map<String, List<Song>> readPlaylists(Path file, Map<String, Song> catalog) throws IOException {
        Map<String, List<Song>> playlists = new HashMap<>();
        for (String[] f : readRows(file)) {
            if (f.length != 2) {
                throw new IOException(file + ": expected 2 tab-separated fields, got " + f.length);
            }
            List<Song> songs = new ArrayList<>();
            for (String id : f[1].split(",")) {
                Song song = catalog.get(id.trim());
                if (song == null) {
                    throw new IOException(file + ": playlist " + f[0] + " names unknown video id '" + id.trim() + "'");
                }
                songs.add(song);
            }
            playlists.put(f[0].trim(), songs);
        }
        return playlists;
    }

    private static byte[] makeThumbnail() throws IOException {
        BufferedImage image = new BufferedImage(THUMB_WIDTH, THUMB_HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < THUMB_HEIGHT; y++) {
            for (int x = 0; x < THUMB_WIDTH; x++) {
                image.setRGB(x, y, THUMB_COLOR);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Allow", "GET");
            sendText(exchange, 405, "Method not allowed");
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        if (path == null) {
            path = "";
        }
        Map<String, String> query;
        try {
            query = parseQuery(exchange.getRequestURI().getRawQuery());
        } catch (IllegalArgumentException e) {
            sendText(exchange, 400, "Bad query string");
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }

        if (path.equals("/playlist")) {
            List<Song> songs = playlists.get(query.get("list"));
            if (songs == null) {
                sendText(exchange, 404, "Unknown playlist");
            } else {
                sendJson(exchange, playlistJson(songs, host));
            }
        } else if (path.equals("/results")) {
            String searchQuery = query.get("search_query");
            if (searchQuery == null || searchQuery.trim().isEmpty()) {
                sendText(exchange, 400, "Missing search_query");
            } else {
                sendJson(exchange, resultsJson(search(searchQuery), host));
            }
        } else if (path.startsWith("/thumb/") && path.endsWith(".png")
                && path.length() > "/thumb/.png".length() && path.indexOf('/', "/thumb/".length()) < 0) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, thumbnail);
        } else {
            sendText(exchange, 404, "Not found");
        }
    }

    /** Songs whose title or channel contains every whitespace-separated word, in catalog order. */
    private List<Song> search(String searchQuery) {
        String[] words = searchQuery.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Song> found = new ArrayList<>();
        for (Song song : catalog.values()) {
            String text = (song.title + "\n" + song.channel).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                if (!text.contains(word)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                found.add(song);
            }
        }
        return found;
    }

    /** First value of each parameter, URL-decoded as UTF-8 ('+' is a space). */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON ----

    private static String playlistJson(List<Song> songs, String host) {
        StringBuilder json = new StringBuilder();
        json.append("{\"response\":{\"contents\":{\"singleColumnBrowseResultsRenderer\":{\"tabs\":[")
                .append("{\"tabRenderer\":{\"content\":{\"sectionListRenderer\":{\"contents\":[")
                .append("{\"itemSectionRenderer\":{\"contents\":[")
                .append("{\"playlistVideoListRenderer\":{\"contents\":[");
        for (int i = 0; i < songs.size(); i++) {
            if (i > 0) {
                json.append(',');
            }
            json.append("{\"playlistVideoRenderer\":");
            appendVideo(json, songs.get(i), host);
            json.append('}');
        }
        json.append("]}}]}}]}}}}]}}}}");
        return json.toString();
    }

    private static String resultsJson(List<Song> songs, String host) {
        StringBuilder json = new StringBuilder();
        json.append("{\"response\":{\"contents\":{\"sectionListRenderer\":{\"contents\":[")
                .append("{\"itemSectionRenderer\":{\"contents\":[");
        for (int i = 0; i < songs.size(); i++) {
            if (i > 0) {
                json.append(',');
            }
            json.append("{\"compactVideoRenderer\":");
            appendVideo(json, songs.get(i), host);
            json.append('}');
        }
        json.append("]}}]}}}}");
        return json.toString();
    }

    private static void appendVideo(StringBuilder json, Song song, String host) {
        String thumbUrl = "http://" + host + "/thumb/" + song.id + ".png";
        json.append("{\"videoId\":").append(quote(song.id))
                .append(",\"title\":").append(runs(song.title))
                .append(",\"thumbnail\":{\"thumbnails\":[{\"url\":").append(quote(thumbUrl))
                .append("},{\"url\":").append(quote(thumbUrl)).append("}]}")
                .append(",\"lengthText\":").append(runs(song.duration))
                .append(",\"viewCountText\":").append(runs(song.views))
                .append(",\"shortBylineText\":").append(runs(song.channel))
                .append('}');
    }

    private static String runs(String text) {
        return "{\"runs\":[{\"text\":" + quote(text) + "}]}";
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                default:
                    if (ch < 0x20) {
                        out.append(String.format("\\u%04x", (int) ch));
                    } else {
                        out.append(ch);
                    }
            }
        }
        return out.append('"').toString();
    }

    // ---- responses ----

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(exchange, status, (text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
