// Stand-in for the Nimbus auction server (not rebuilt): a small HTTP server on 127.0.0.1 that
// answers each OpenRTB request with a bid built from it: a static HTML ad of the requested size,
// with impression and click trackers that it serves itself. A position that the run names in
// noBidPositions gets no bid (HTTP 204); one named in networkForPosition gets its bid from that
// network ("unity" or "vungle") when the request carries the network's bidding token, as markup
// for that network's SDK. A position in videoPositions gets a VAST video bid instead: a short
// audio-only WAV media file that it serves itself, start, quartile and complete trackers, an Error
// URL and a static end card; in noMediaPositions, the same document without its media file. It
// keeps each request and each tracker fired.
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
    public final Set<String> videoPositions = Collections.synchronizedSet(new HashSet<>());
    public final Set<String> noMediaPositions = Collections.synchronizedSet(new HashSet<>());
    /** How long the served videos last. */
    public volatile int videoSeconds = 2;
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    public final List<String> firedTrackers = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public AuctionServer() throws IOException {
        // Port 0 lets the system pick a free port, which base() reads back, so each run gets its
        // own local address rather than the service's fixed host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rta/v1", this::auction);
        server.createContext("/media/video.wav", exchange -> answer(exchange, 200, "audio/wav", wav(videoSeconds)));
        server.createContext("/media/endcard.png", exchange -> answer(exchange, 200, "image/png", ENDCARD_PNG));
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
                answer(exchange, 204, "application/json", new byte[0]);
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
        // The price is not won in an auction, unlike on the Nimbus server: it is the higher of the
        // banner and video floors in cents, rounded up, plus one, so a floor of 1.25 gives 125 + 1
        // = 126 cents and no floor gives 1.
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
            // The network's markup is just its name, "-bid:" and the token, which the stub Unity
            // and Vungle SDKs load as they would any non-empty string; it is not a bid from that
            // network.
            adm = network + "-bid:" + token;
        }
        boolean isVideo = videoPositions.contains(position) || noMediaPositions.contains(position);
        if (isVideo) {
            adm = vast(auctionId, position, tracker, width, height, !noMediaPositions.contains(position));
        }
        return new JSONObject()
                .put("type", isVideo ? "video" : "static")
                .put("auction_id", auctionId)
                .put("adm", adm)
                .put("placement_id", network + "-" + position)
                .put("width", width)
                .put("height", height)
                .put("position", position)
                .put("network", network)
                .put("bid_in_cents", (int) Math.ceil(floor * 100) + 1)
                .put("is_rewarded", rewarded ? 1 : 0)
                .put("trackers", trackers);
    }

    /** A VAST 3 inline ad: the video, its trackers and a static end card. */
    private String vast(String auctionId, String position, String tracker, int width, int height, boolean withMedia) {
        StringBuilder events = new StringBuilder();
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            events.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(tracker).append(event).append("]]></Tracking>");
        }
        String media = withMedia ? "<MediaFile delivery=\"progressive\" type=\"audio/wav\" bitrate=\"128\" width=\"" + width
                + "\" height=\"" + height + "\"><![CDATA[" + base() + "/media/video.wav]]></MediaFile>" : "";
        return "<VAST version=\"3.0\"><Ad id=\"" + auctionId + "\"><InLine><AdSystem>auction stand-in</AdSystem>"
                + "<AdTitle>" + position + "</AdTitle>"
                + "<Impression><![CDATA[" + tracker + "vast_impression]]></Impression>"
                + "<Error><![CDATA[" + tracker + "error&code=[ERRORCODE]]]></Error>"
                + "<Creatives><Creative><Linear><Duration>00:00:0" + videoSeconds + "</Duration>"
                + "<TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base() + "/landing]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + tracker + "video_click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles>" + media + "</MediaFiles></Linear></Creative>"
                + "<Creative><CompanionAds><Companion width=\"" + width + "\" height=\"" + height + "\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + base() + "/media/endcard.png]]></StaticResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\"><![CDATA[" + tracker + "creativeView]]></Tracking></TrackingEvents>"
                + "<CompanionClickThrough><![CDATA[" + base() + "/landing]]></CompanionClickThrough>"
                + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** A WAV file of silence: 8 kHz, 16-bit mono. */
    private static byte[] wav(int seconds) {
        int data = seconds * 8000 * 2;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return wav.array();
    }

    /** The end card: a 1x1 PNG of one colour. */
    private static final byte[] ENDCARD_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        answer(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
