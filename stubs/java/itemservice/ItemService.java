package itemservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for AppZone's item service and analytics service, written with the JDK alone.
 * It listens on 127.0.0.1 only: https on 443 (appzone.example, certificate stubs/appzone.p12)
 * and http on 80 and 8080 (api.appzone.example, prod.service.example, staging.service.example:8080);
 * stubs/hosts points those names here through -Djdk.net.hosts.file.
 *   GET  /argus/api/v1/itemservice/KEY/items/?brand=B   the catalog stubs/B.json, 404 for another brand
 *   GET  /argus/img/NAME.png                            a PNG
 *   POST /argus/api/v1/analyticsservice/KEY/record/     keeps and prints the analytics records
 * Run alone (as root, for the low ports): java stubs/java/itemservice/ItemService.java
 */
public class ItemService {

    public static final List<String> sRecords = Collections.synchronizedList(new ArrayList<String>());
    // the colour of each image, hues a golden angle apart in the order first asked for
    private static final Map<String, Color> sColors = Collections.synchronizedMap(new HashMap<String, Color>());

    // the folder of the catalogs, BRAND.json
    public static Path sCatalogs = Paths.get("stubs");
    private static final int[] HTTP_PORTS = {80, 8080};
    private static final int HTTPS_PORT = 443;

    private static final List<HttpServer> sServers = new ArrayList<HttpServer>();

    public static synchronized void start() throws Exception {
        if (!sServers.isEmpty()) {
            return;
        }
        for (int port : HTTP_PORTS) {
            sServers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        sServers.add(https);

        for (HttpServer server : sServers) {
            server.createContext("/argus/api/v1/itemservice/", ItemService::items);
            server.createContext("/argus/api/v1/analyticsservice/", ItemService::record);
            server.createContext("/argus/img/", ItemService::image);
            server.start();
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : sServers) {
            server.stop(0);
        }
        sServers.clear();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "appzone".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/appzone.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // the catalog of the brand asked for
    private static void items(HttpExchange exchange) throws IOException {
        String brand = query(exchange, "brand");
        Path file = sCatalogs.resolve(brand + ".json");
        if (!exchange.getRequestMethod().equals("GET") || brand.isEmpty() || brand.contains("/") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("unknown brand: " + brand).getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("itemservice: catalog of " + brand + " for ctn=" + query(exchange, "ctn"));
        send(exchange, 200, "application/json", Files.readAllBytes(file));
    }

    private static void record(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        sRecords.add(body);
        System.out.println("analyticsservice: " + body);
        send(exchange, 200, "application/json", "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        // one solid colour an image, banner-shaped for the banners
        String name = exchange.getRequestURI().getPath();
        int width = name.contains("banner") ? 160 : 48;
        int height = name.contains("banner") ? 60 : 48;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(sColors.computeIfAbsent(name, key -> Color.getHSBColor(sColors.size() * 0.618034f % 1, 0.7f, 0.8f)));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("item service stand-in listening on 127.0.0.1:80, :8080 and :443");
    }
}
