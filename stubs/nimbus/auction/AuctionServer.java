// Stand-in for the Nimbus auction server (not rebuilt): a small HTTP server on 127.0.0.1 that
// answers each OpenRTB request with a bid built from it: a static HTML ad of the requested size,
// with impression and click trackers that it serves itself. A position that the run names in
// noBidPositions gets no bid (HTTP 204); one named in networkForPosition gets its bid from that
// network ("unity" or "vungle") when the request carries the network's bidding token, as markup
// for that network's SDK. It keeps each request and each tracker fired.
package nimbus.auction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AuctionServer {
    public final Set<String> noBidPositions = Collections.synchronizedSet(new HashSet<>());
    public final Map<String, String> networkForPosition = new ConcurrentHashMap<>();
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    public final List<String> firedTrackers = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public AuctionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rta/v1", this::auction);
        server.createContext("/track", exchange -> {
            firedTrackers.add(exchange.getRequestURI().toString());
            answer(exchange, 200, "text/plain", "");
        });
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Where the app posts its requests. */
    public String url() {
        return base() + "/rta/v1";
    }

    public void stop() {
        server.stop(0);
    }

    private void auction(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            requests.add(request);
            JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
            String position = imp.getJSONObject("ext").optString("position");
            if (noBidPositions.contains(position)) {
                answer(exchange, 204, "application/json", null);
                return;
            }
            answer(exchange, 200, "application/json", bid(request, imp, position).toString());
        } catch (JSONException e) {
            answer(exchange, 400, "text/plain", e.getMessage());
        }
    }

    private JSONObject bid(JSONObject request, JSONObject imp, String position) throws JSONException {
        JSONObject banner = imp.optJSONObject("banner");
        JSONObject video = imp.optJSONObject("video");
        JSONObject size = banner != null ? banner : video;
        int width = size.getInt("w");
        int height = size.getInt("h");
        float floor = (float) Math.max(banner != null ? banner.optDouble("bidfloor", 0) : 0, video != null ? video.optDouble("bidfloor", 0) : 0);
        boolean rewarded = video != null && video.optJSONObject("ext") != null && video.getJSONObject("ext").optInt("is_rewarded") > 0;
        String auctionId = UUID.randomUUID().toString();
        String tracker = base() + "/track?auction_id=" + auctionId + "&event=";
        JSONObject trackers = new JSONObject()
                .put("impression_trackers", new JSONArray().put(tracker + "impression"))
                .put("click_trackers", new JSONArray().put(tracker + "click"));
        String adm = "<html><head></head><body style=\"margin:0\"><a href=\"" + base() + "/landing?position=" + position + "\">"
                + "<div style=\"width:" + width + "px;height:" + height + "px;background:#2E7D32;color:#FFFFFF\">"
                + position + " " + width + "x" + height + "</div></a></body></html>";
        String network = "nimbus";
        JSONObject user = request.optJSONObject("user");
        String token = user == null || user.optJSONObject("ext") == null ? null
                : user.getJSONObject("ext").optString(networkForPosition.get(position) + "_buyeruid", null);
        if (token != null) {
            network = networkForPosition.get(position);
            adm = network + "-bid:" + token;
        }
        return new JSONObject()
                .put("type", "static")
                .put("auction_id", auctionId)
                .put("adm", adm)
                .put("placement_id", network + "-" + position)
                .put("width", width)
                .put("height", height)
                .put("position", position)
                .put("network", network)
                .put("bid_in_cents", (int) Math.ceil(floor * 100) + 1)
                .put("is_interstitial", imp.optInt("instl"))
                .put("is_rewarded", rewarded ? 1 : 0)
                .put("trackers", trackers);
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
