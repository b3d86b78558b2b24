/*
 * Stand-in for the ad server, which can't be had here: a small JDK-only HTTP server that answers the
 * SDK's ad request (GET /ad) and serves the images, tracking, click and info URLs its answers name.
 * It prints each request it receives.
 *
 * Unit ids are known by their first word: "banner-..." (a 320x50 HTML banner, refreshed every 30 s),
 * "interstitial-..." (a 320x480 HTML interstitial), "native-..." (a native ad, placed at list
 * positions 2 and every 5 after) and "broken-..." (a native ad whose body is not valid JSON). Any
 * other unit id gets no fill (204). Each answer is composed from the request: the unit id, the
 * keywords, the requested native assets and the request number (MAGIC_NO).
 *
 * Start: java stubs/adserver/AdServerStub.java [port]   (default 8080)
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class AdServerStub {
    /** Every request received, as its path and query. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        requests.add(uri);
        System.out.println("[ad server] " + exchange.getRequestMethod() + " " + uri);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/ad")) {
            answerAd(exchange, query);
        } else if (path.startsWith("/img/")) {
            boolean icon = path.contains("icon");
            send(exchange, 200, "image/png", png(icon ? 64 : 320, icon ? 64 : 160, icon ? new Color(0x2E7D32) : new Color(0xEF6C00)));
        } else {
            send(exchange, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerAd(HttpExchange exchange, Map<String, String> query) throws IOException {
        String unit = query.getOrDefault("id", "");
        String kind = unit.contains("-") ? unit.substring(0, unit.indexOf('-')) : unit;
        String number = query.getOrDefault("MAGIC_NO", "0");
        String keywords = query.getOrDefault("keywords", "");
        String base = url();
        String u = enc(unit);
        var headers = exchange.getResponseHeaders();
        if (kind.equals("banner") || kind.equals("interstitial")) {
            boolean banner = kind.equals("banner");
            headers.add("X-Adtype", "html");
            headers.add("X-Width", "320");
            headers.add("X-Height", banner ? "50" : "480");
            if (banner) headers.add("X-Refreshtime", "30");
            headers.add("X-Orientation", "p");
            headers.add("X-Clickthrough", base + "/click?unit=" + u + "&url=");
            headers.add("X-Imptracker", base + "/imp?unit=" + u);
            headers.add("X-Infourl", base + "/info?unit=" + u);
            String html = "<html><body><a href=\"" + base + "/landing?unit=" + u + "\">" + kind + " ad for " + unit
                    + " (request " + requests.size() + ", keywords " + keywords + ")</a></body></html>";
            send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        } else if (kind.equals("native") || kind.equals("broken")) {
            headers.add("X-Adtype", "static_native");
            headers.add("X-Fixed", "2");
            headers.add("X-Repeat", "5");
            headers.add("X-Clickthrough", base + "/click?unit=" + u + "&url=" + enc(base + "/landing?unit=" + u));
            headers.add("X-Imptracker", base + "/imp?unit=" + u + "&n=" + number);
            headers.add("X-Infourl", base + "/info?unit=" + u);
            List<String> assets = query.containsKey("assets") ? Arrays.asList(query.get("assets").split(","))
                    : Arrays.asList("title", "desc", "ctatext", "icon", "main", "rating", "clktracker", "imptracker");
            Map<String, String> values = new LinkedHashMap<>();
            values.put("title", quote("Native ad " + unit + " #" + number));
            values.put("desc", quote("keywords " + keywords));
            values.put("ctatext", quote("Install"));
            values.put("icon", quote(base + "/img/icon.png?unit=" + u));
            values.put("main", quote(base + "/img/main.png?unit=" + u));
            values.put("rating", quote("4.5"));
            values.put("clktracker", "[" + quote(base + "/clk?unit=" + u + "&n=" + number) + "]");
            values.put("imptracker", "[" + quote(base + "/nimp?unit=" + u + "&n=" + number) + "]");
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, String> value : values.entrySet()) {
                if (!assets.contains(value.getKey())) continue;
                if (json.length() > 1) json.append(',');
                json.append(quote(value.getKey())).append(':').append(value.getValue());
            }
            json.append(kind.equals("broken") ? "" : "}");
            send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = new AdServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.start();
        System.out.println("[ad server] listening on " + stub.url() + "/ad");
    }
}
