/*
 * Replacement for the app's own rewards service (https://www.rewards-service.example/api/
 * webservice.php?tag=...), which can't be had here. It keeps accounts in memory, keyed by device
 * id, and computes every answer from them: balances, redeem requests and invite credits.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsService implements HttpHandler {

    private final Map<String, Integer> credits = new HashMap<>();
    private final BigDecimal pricePerCredit;
    /** Each installing device whose invite credit was given. */
    private final Set<String> countedDevices = new HashSet<>();
    public final List<String> redeemRequests = new ArrayList<>();

    /** balances: "device=credits,..." */
    public RewardsService(String balances, String pricePerCredit) {
        this.pricePerCredit = new BigDecimal(pricePerCredit);
        for (String entry : balances.split(",")) {
            if (entry.contains("=")) {
                String[] deviceCredits = entry.split("=", 2);
                credits.put(deviceCredits[0].trim(), Integer.parseInt(deviceCredits[1].trim()));
            }
        }
    }

    public synchronized int credits(String device) {
        return credits.getOrDefault(device, 0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String tag = StubServer.fields(exchange.getRequestURI().getRawQuery()).get("tag");
        Map<String, String> form = StubServer.fields(StubServer.body(exchange));
        try {
            JSONObject answer;
            if ("get_user_details".equals(tag)) {
                answer = userDetails(form.get("device_id"));
            } else if ("withdraw_request".equals(tag)) {
                answer = withdraw(form.get("device_id"), form.get("paypal_email"));
            } else if ("give_share_credits".equals(tag)) {
                answer = giveShareCredits(form.get("credit_earned"), form.get("device_id"), form.get("device_id_sharer"));
            } else {
                answer = failure("Unknown tag: " + tag);
            }
            StubServer.sendJson(exchange, 200, answer);
        } catch (JSONException | NumberFormatException e) {
            StubServer.sendJson(exchange, 400, new JSONObject());
        }
    }

    private synchronized JSONObject userDetails(String device) throws JSONException {
        if (isEmpty(device)) {
            return failure("device_id is required");
        }
        int available = credits(device);
        JSONObject data = new JSONObject()
                .put("available_credit", "" + available)
                .put("total_credit_price", pricePerCredit.multiply(new BigDecimal(available)).stripTrailingZeros().toPlainString())
                .put("price_per_credit", pricePerCredit.toPlainString());
        return new JSONObject().put("status", true).put("data", data);
    }

    private synchronized JSONObject withdraw(String device, String paypalEmail) throws JSONException {
        if (isEmpty(device) || isEmpty(paypalEmail)) {
            return failure("device_id and paypal_email are required");
        }
        int available = credits(device);
        String message = "You have no credits to redeem yet";
        if (available > 0) {
            redeemRequests.add(device + " " + paypalEmail + " " + available);
            credits.put(device, 0);
            message = "Your redeem request has been sent and will be processed in the next 2 days";
        }
        return new JSONObject().put("status", true).put("message", message)
                .put("data", new JSONObject().put("request_status", available > 0));
    }

    private synchronized JSONObject giveShareCredits(String earned, String device, String sharer) throws JSONException {
        if (isEmpty(earned) || isEmpty(device) || isEmpty(sharer)) {
            return failure("credit_earned, device_id and device_id_sharer are required");
        }
        if (!countedDevices.add(device)) {
            return failure("This device's install was already counted");
        }
        credits.put(sharer, credits(sharer) + Integer.parseInt(earned));
        return new JSONObject().put("status", true).put("message", "Credits given")
                .put("data", new JSONObject().put("available_credit", "" + credits(sharer)));
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
