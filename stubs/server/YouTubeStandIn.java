// Stand-in for the YouTube web pages the app fetches: /playlist?list=ID and
// /results?search_query=WORDS as the JSON pages MusicListParser reads, and /thumb/ID.png
// thumbnails, answered on 127.0.0.1 from the small made-up catalog in catalog.tsv and
// playlists.tsv. Run: java stubs/server/YouTubeStandIn.java [port] [dataDir]
// (defaults 8089, stubs/server); tests call YouTubeStandIn.start(0, dataDir).

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

    /** Columns of catalog.tsv: id, title, channel, duration text, view count. */
    private final Map<String, String[]> catalog = new LinkedHashMap<>();
    private final Map<String, List<String[]>> playlists = new HashMap<>();
    private final byte[] thumbnail;

    private YouTubeStandIn(Path dataDir) throws IOException {
        for (String[] song : readRows(dataDir.resolve("catalog.tsv"))) {
            catalog.put(song[0], song);
        }
        for (String[] playlist : readRows(dataDir.resolve("playlists.tsv"))) {
            List<String[]> songs = new ArrayList<>();
            for (String id : playlist[1].split(",")) {
                songs.add(catalog.get(id));
            }
            playlists.put(playlist[0], songs);
        }
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x3F7FBF));
        graphics.fillRect(0, 0, 120, 90);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        thumbnail = png.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("YouTube stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts serving on 127.0.0.1; port 0 takes any free port (server.getAddress() tells which).
     */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        YouTubeStandIn standIn = new YouTubeStandIn(dataDir);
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

    private static List<String[]> readRows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String thumbBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumb/";
        if (path.equals("/playlist") && playlists.containsKey(query.get("list"))) {
            sendJson(exchange, "{\"response\":{\"contents\":{\"singleColumnBrowseResultsRenderer\":{\"tabs\":["
                    + "{\"tabRenderer\":{\"content\":{\"sectionListRenderer\":{\"contents\":["
                    + "{\"itemSectionRenderer\":{\"contents\":[{\"playlistVideoListRenderer\":{\"contents\":["
                    + videos("playlistVideoRenderer", playlists.get(query.get("list")), thumbBase)
                    + "]}}]}}]}}}}]}}}}");
        } else if (path.equals("/results") && query.containsKey("search_query")) {
            sendJson(exchange, "{\"response\":{\"contents\":{\"sectionListRenderer\":{\"contents\":["
                    + "{\"itemSectionRenderer\":{\"contents\":["
                    + videos("compactVideoRenderer", search(query.get("search_query")), thumbBase)
                    + "]}}]}}}}");
        } else if (path.startsWith("/thumb/")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // Every /thumb/ path gets this one 120x90 PNG, even for an ID not in the catalog,
            // while real YouTube thumbnails differ per video.
            send(exchange, 200, thumbnail);
        } else {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Songs whose title or channel contains every word of the query, case-insensitive. */
    private List<String[]> search(String words) {
        List<String[]> found = new ArrayList<>();
        String[] wanted = words.trim().toLowerCase(Locale.ROOT).split("\\s+");
        // A strict filter in catalog order: a song is kept only if its title or channel contains
        // every query word. Real YouTube search ranks results instead.
        for (String[] song : catalog.values()) {
            String text = (song[1] + "\n" + song[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : wanted) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(song);
            }
        }
        return found;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String videos(String renderer, List<String[]> songs, String thumbBase) {
        StringBuilder json = new StringBuilder();
        for (String[] song : songs) {
            String thumb = quote(thumbBase + song[0] + ".png");
            json.append(json.length() > 0 ? "," : "")
                    .append("{\"").append(renderer).append("\":{\"videoId\":").append(quote(song[0]))
                    .append(",\"title\":").append(runs(song[1]))
                    .append(",\"shortBylineText\":").append(runs(song[2]))
                    .append(",\"lengthText\":").append(runs(song[3]))
                    .append(",\"viewCountText\":").append(runs(song[4]))
                    .append(",\"thumbnail\":{\"thumbnails\":[{\"url\":").append(thumb)
                    .append("},{\"url\":").append(thumb).append("}]}}}");
        }
        return json.toString();
    }

    private static String runs(String text) {
        return "{\"runs\":[{\"text\":" + quote(text) + "}]}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
