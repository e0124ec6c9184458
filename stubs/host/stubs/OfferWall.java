/*
 * Stand-in for the offer-wall ad network (https://www.supersonicads.com/delivery/
 * mobilePanel.php), an outside ad service: it answers the app's request with the offers of a
 * JSON data file, or with an error when the request's applicationKey isn't the expected one.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWall implements HttpHandler {

    public Path offersFile;
    public String applicationKey;
    /** The query of the last request, as the app sent it. */
    public volatile Map<String, String> lastQuery;

    public OfferWall(Path offersFile, String applicationKey) {
        this.offersFile = offersFile;
        this.applicationKey = applicationKey;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.fields(exchange.getRequestURI().getRawQuery());
        lastQuery = query;
        try {
            JSONObject response;
            if (!applicationKey.equals(query.get("applicationKey"))) {
                response = new JSONObject().put("errorCode", 1010)
                        .put("errorMessage", "Unknown applicationKey: " + query.get("applicationKey"));
            } else {
                JSONArray offers = new JSONArray(new String(Files.readAllBytes(offersFile), StandardCharsets.UTF_8));
                response = new JSONObject().put("errorCode", 0).put("errorMessage", "OK").put("page", 1)
                        .put("items", offers.length()).put("total", offers.length())
                        .put("generalInformation", new JSONObject().put("totalEarnedRewards", 0)
                                .put("statusPageUrl", "https://www.supersonicads.com/delivery/status.php")
                                .put("countryCode", "US"))
                        .put("offers", offers);
            }
            StubServer.sendJson(exchange, 200, new JSONObject().put("response", response));
        } catch (JSONException e) {
            StubServer.sendJson(exchange, 500, new JSONObject());
        }
    }
}
