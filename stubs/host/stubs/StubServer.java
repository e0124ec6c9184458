/*
 * Replacement server for the three web services that the app calls by fixed https URLs and that
 * can't be had here: the rewards service (RewardsService), the offer-wall ad network (OfferWall)
 * and the URL shortener (UrlShortener), told apart by path. It listens on 127.0.0.1:443; the JVM
 * reaches it through stubs/hosts (-Djdk.net.hosts.file) and trusts its key store
 * (-Djavax.net.ssl.trustStore), which the build makes with keytool.
 *
 * Settings (system properties): stubs.keystore, stubs.balances ("device=credits,..."),
 * stubs.price (per credit, default 0.01), stubs.offers (the offers' JSON file), stubs.image
 * (the offers' placeholder picture), stubs.offerwall.key (default: the app's
 * supersonic_application_key).
 */
package stubs;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.syronor.cashapp.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public final RewardsService rewards;
    public final OfferWall offerWall;
    public final UrlShortener shortener = new UrlShortener();
    public final HttpsServer server;

    /** Starts the server; the context gives the offer wall's default application key. */
    public StubServer(Context context) throws Exception {
        rewards = new RewardsService(System.getProperty("stubs.balances", ""), System.getProperty("stubs.price", "0.01"));
        offerWall = new OfferWall(Paths.get(System.getProperty("stubs.offers")),
                System.getProperty("stubs.offerwall.key", context.getString(R.string.supersonic_application_key)));
        final byte[] image = Files.readAllBytes(Paths.get(System.getProperty("stubs.image")));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("stubs.keystore"))));
        server.createContext("/api/webservice.php", rewards);
        server.createContext("/delivery/mobilePanel.php", offerWall);
        server.createContext("/urlshortener/v1/url", shortener);
        server.createContext("/images/", exchange -> send(exchange, 200, "image/png", image));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Inside Robolectric Conscrypt is the first provider: the JDK's own TLS server dies there. */
    private static SSLContext sslContext(String keyStorePath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "Conscrypt");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    /** The fields of a query string or a form body. */
    static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Each answer closes its connection, so a client never reuses one across server restarts. */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
