/*
 * Replacement for the URL shortener (https://www.googleapis.com/urlshortener/v1/url), which can't
 * be had here: a new short code for each new long link, the same short link for one it has seen.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlShortener implements HttpHandler {

    private final Map<String, String> shortLinks = new HashMap<>();
    /** How many requests came. */
    public volatile int calls;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        calls++;
        try {
            String longUrl = new JSONObject(StubServer.body(exchange)).optString("longUrl");
            if (longUrl.isEmpty()) {
                StubServer.sendJson(exchange, 400, new JSONObject().put("error", new JSONObject()
                        .put("code", 400).put("message", "Required parameter: longUrl")));
                return;
            }
            String shortUrl = shortLinks.get(longUrl);
            if (shortUrl == null) {
                shortUrl = "https://www.googleapis.com/s/" + Integer.toString(1000 + shortLinks.size(), 36);
                shortLinks.put(longUrl, shortUrl);
            }
            StubServer.sendJson(exchange, 200, new JSONObject().put("kind", "urlshortener#url")
                    .put("id", shortUrl).put("longUrl", longUrl));
        } catch (JSONException e) {
            StubServer.sendJson(exchange, 400, new JSONObject());
        }
    }
}
