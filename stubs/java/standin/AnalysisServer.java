/*
 * Stand-in for the cloud analysis servers: the batch-id service, the FFA, CMA and CNDP skin
 * analyses, the stored analysis data and the analysis token service. Their host names
 * (v2-analysis.vendor.example, api-v2.example, cloud-analysis.example) share one loopback address of
 * stubs/hosts, v2-analysis.service.example has one of its own; the ports are the ones the code names.
 *   http  :3550, :3770, :3440  GET  /analysis/requestBatchId?customer_id=  (also .../requestBatchID)
 *                                   a new batch id; ids increase, each kept with its customer
 *                              POST /analysis/{add,save,update}{FFA,CMASkin,CNDPSkin}AnalysisData
 *                                   a JSON result set, kept under its analysis_id (add makes one)
 *   http  :3550  POST /analysis/unifiedAnalysis/  FFA of a face photo (multipart "image")
 *   http  :3770  POST /analysis/                  CMA of one zone capture (multipart "image"; zone
 *                                                 and LED read from the app's file name)
 *                                                 (both over https on v2-analysis.service.example)
 *   http  :3440  POST /analysis/skinCloudAnalysis CNDP of a handset capture (multipart "image",
 *                                                 a .cpg; zone read from its "zone=" comment)
 *   https :443   GET  /analysis/images/{n}.jpg    the original and analysed images; answers give
 *                                                 them as "v2-analysis.vendor.example/analysis/..."
 *   https :3333  POST /auth/getToken              an access token for an id and password
 * The analysis is a plain stand-in, not a skin analysis: each kind marks the pixels it looks for
 * (dark, edged, shiny, reddish ...) in red on the analysed image, and scores the image by their
 * share (100 none, 0 a third or more). Masking is taken and not applied. A request without the
 * token the app sends (Authorization "Bearer ...", X-DRATAVO-CONSULTANT-TOKEN or access_token) is
 * refused with {"status": 401, ...} in an HTTP 200 answer, the way the app's callbacks read errors.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AnalysisServer implements HttpHandler {
    public static final String HOST = "v2-analysis.vendor.example";
    private static final int[] HTTP_PORTS = {3550, 3770, 3440};
    // Zone and LED codes of the app's file names -> their cloud ids.
    private static final String[] ZONE_CODES = {"2", "21", "22", "25", "11"}, LED_CODES = {"1000", "0100", "0010", "0001"};
    private static final int[] ZONE_IDS = {1, 2, 3, 5, 6};
    // CMA algorithm ids 1..4, CNDP algorithm names, each with the kind of pixels it marks.
    private static final String[] CMA_KINDS = {null, "pores", "wrinkles", "sebum", "impurity"};
    private static final Map<String, Integer> CNDP_IDS = new LinkedHashMap<>();

    static {
        CNDP_IDS.put("sebum", 9);
        CNDP_IDS.put("pores", 10);
        CNDP_IDS.put("spots", 11);
        CNDP_IDS.put("porphyrin", 12);
        CNDP_IDS.put("wrinkles", 13);
        CNDP_IDS.put("sensitivityredness", 34);
    }

    private static final Map<Integer, Integer> batches = new ConcurrentHashMap<>();
    private static final Map<Integer, String> results = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private static int lastBatchId, lastAnalysisId, lastImage;

    /** Starts the HTTP servers on the analysis ports, their HTTPS ones and the HTTPS image and token servers. */
    public static void start() throws Exception {
        for (int port : HTTP_PORTS) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(StandIns.address(HOST), port), 0);
                server.createContext("/", new AnalysisServer());
                server.start();
            } catch (BindException e) {
                // served already by the stand-ins of another class loader
            }
        }
        StandIns.https("v2-analysis.service.example", 3550, new AnalysisServer());
        StandIns.https("v2-analysis.service.example", 3770, new AnalysisServer());
        StandIns.https(HOST, 443, new AnalysisServer());
        StandIns.https("cloud-analysis.example", 3333, new AnalysisServer());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int port = exchange.getLocalAddress().getPort();
        if (path.startsWith("/analysis/images/")) {
            byte[] image = images.get(path);
            if (image == null) {
                StandIns.refuse(exchange, 404, 404);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
            return;
        }
        if (path.equals("/auth/getToken")) {
            String body = new String(StandIns.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            boolean ok = body.matches("(?s).*\"id\"\\s*:\\s*\"[^\"]+\".*") && body.matches("(?s).*\"password\"\\s*:\\s*\"[^\"]+\".*");
            StandIns.reply(exchange, 200, ok ? answer("getToken", 200, "access_token", UUID.randomUUID().toString())
                    : answer("getToken", 400, "error", "id and password needed"));
            return;
        }
        Map<String, Object> form = new LinkedHashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            form = multipart(contentType, StandIns.readAll(exchange.getRequestBody()));
        } else if (exchange.getRequestMethod().equals("GET")) {
            form.putAll(StandIns.params(exchange));
        }
        String function = path.replaceAll(".*/analysis/?", "").replace("/", "");
        if (token(exchange, form).isEmpty()) {
            StandIns.reply(exchange, 200, answer(function.isEmpty() ? "analysis" : function, 401, "error", "no token"));
        } else if (function.equalsIgnoreCase("requestBatchId")) {
            StandIns.reply(exchange, 200, batchId((String) form.get("customer_id")));
        } else if (function.matches("(add|save|update)\\w+AnalysisData")) {
            StandIns.reply(exchange, 200, store(function, new String(StandIns.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        } else if (!(form.get("image") instanceof byte[])) {
            StandIns.refuse(exchange, 404, 404);
        } else if (port == 3550 && function.equals("unifiedAnalysis")) {
            StandIns.reply(exchange, 200, ffa((byte[]) form.get("image")));
        } else if (port == 3770 && function.isEmpty()) {
            StandIns.reply(exchange, 200, cma(form));
        } else if (port == 3440 && function.equals("skinCloudAnalysis")) {
            StandIns.reply(exchange, 200, cndp(form));
        } else {
            StandIns.refuse(exchange, 404, 404);
        }
    }

    private static String token(HttpExchange exchange, Map<String, Object> form) {
        String bearer = exchange.getRequestHeaders().getFirst("Authorization");
        String[] tokens = {bearer == null ? null : bearer.replaceFirst("^Bearer ?", ""),
                exchange.getRequestHeaders().getFirst("X-DRATAVO-CONSULTANT-TOKEN"),
                exchange.getRequestHeaders().getFirst("access_token"), (String) form.get("access_token")};
        for (String token : tokens) {
            if (token != null && !token.trim().isEmpty()) {
                return token;
            }
        }
        return "";
    }

    private static synchronized String batchId(String customerId) {
        if (customerId == null || !customerId.matches("-?\\d+")) {
            return answer("requestBatchId", 400, "error", "customer_id needed");
        }
        batches.put(++lastBatchId, Integer.valueOf(customerId));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("batch_id", lastBatchId);
        body.put("customer_id", Integer.valueOf(customerId));
        return answer("requestBatchId", 200, body);
    }

    private static synchronized String store(String function, String json) {
        Matcher id = Pattern.compile("\"analysis_id\"\\s*:\\s*(\\d+)").matcher(json);
        Integer analysisId = function.startsWith("add") ? Integer.valueOf(++lastAnalysisId) : id.find() ? Integer.valueOf(id.group(1)) : null;
        if (analysisId == null || !results.containsKey(analysisId) && !function.startsWith("add")) {
            return answer(function, 400, "error", "unknown analysis_id");
        }
        results.put(analysisId, json);
        return answer(function, 200, "analysis_id", analysisId);
    }

    private static String ffa(byte[] upload) {
        BufferedImage image = read(upload);
        if (image == null) {
            return answer("unifiedAnalysis", 400, "error", "unreadable image");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String kind : new String[]{"spots", "pores", "darkCircles", "wrinkle"}) {
            Map<String, Object> result = new LinkedHashMap<>();
            int[] marked = analyse(image, kind, result);
            result.put("score", marked[0]);
            data.put(kind, result);
        }
        data.put("originalImage", url(upload));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        return answer("unifiedAnalysis", 200, body);
    }

    private static String cma(Map<String, Object> form) {
        String algorithm = String.valueOf(form.get("algorithm_id"));
        int algorithmId = algorithm.matches("[1-4]") ? Integer.parseInt(algorithm) : 0;
        BufferedImage image = read((byte[]) form.get("image"));
        if (algorithmId == 0 || image == null) {
            return answer("analysis", 400, "error", algorithmId == 0 ? "unknown algorithm_id" : "unreadable image");
        }
        // <...>_<zone>_<device id>_<led>_<algorithm>_<product>_<model>_<os>_MTXX_MUXX_MLXX_<result>_<ai>.jpg
        String[] name = String.valueOf(form.get("image.filename")).replaceAll("\\.[^.]*$", "").split("_");
        int zone = name.length < 12 ? -1 : code(ZONE_CODES, name[name.length - 12]);
        int led = name.length < 12 ? -1 : code(LED_CODES, name[name.length - 10]);
        return analysis("analysis", image, CMA_KINDS[algorithmId], algorithmId, zone < 0 ? -1 : ZONE_IDS[zone], led, "analyzed_image");
    }

    private static String cndp(Map<String, Object> form) {
        byte[] cpg = (byte[]) form.get("image");
        Integer algorithmId = CNDP_IDS.get(String.valueOf(form.get("algorithm_id")));
        BufferedImage image = read(cpg);
        if (algorithmId == null || image == null) {
            return answer("skinCloudAnalysis", 400, "error", algorithmId == null ? "unknown algorithm_id" : "unreadable capture");
        }
        Matcher zone = Pattern.compile("zone=(-?\\d+)").matcher(new String(cpg, StandardCharsets.ISO_8859_1));
        String kind = form.get("algorithm_id").equals("porphyrin") ? "impurity" : form.get("algorithm_id").equals("sensitivityredness") ? "redness" : (String) form.get("algorithm_id");
        return analysis("skinCloudAnalysis", image, kind, algorithmId, zone.find() ? Integer.parseInt(zone.group(1)) : -1,
                kind.equals("impurity") ? 3 : 2, "outputFilePath");
    }

    /** One analysis answer of CMA and CNDP: ids, the values, the score and the analysed image. */
    private static String analysis(String function, BufferedImage image, String kind, int algorithmId, int zone, int led, String imageKey) {
        Map<String, Object> analysed = new LinkedHashMap<>();
        int[] marked = analyse(image, kind, analysed);
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("raw_value", marked[1]);
        values.put("level", marked[0]);
        Map<String, Object> body = new LinkedHashMap<>();
        synchronized (AnalysisServer.class) {
            body.put("analysis_id", ++lastAnalysisId);
        }
        body.put("algorithm_id", algorithmId);
        body.put("capture_zone_code", zone);
        body.put("led_info", led);
        body.put("score", marked[0]);
        body.put("values", values);
        body.put(imageKey, analysed.get("analyzedImage"));
        return answer(function, 200, body);
    }

    /**
     * Marks the pixels of the kind in red on a copy, puts its URL under "analyzedImage", and returns
     * the score and the marked share in thousandths. The score rates severity as the app reads it
     * (0 none marked, 100 a third or more); sebum, on its own scale, the other way round.
     */
    private static int[] analyse(BufferedImage image, String kind, Map<String, Object> result) {
        int w = image.getWidth(), h = image.getHeight(), n = w * h, marked = 0;
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w), lum = new int[n];
        double sum = 0, squares = 0;
        for (int i = 0; i < n; i++) {
            int r = rgb[i] >> 16 & 255, g = rgb[i] >> 8 & 255, b = rgb[i] & 255;
            lum[i] = (299 * r + 587 * g + 114 * b) / 1000;
            sum += lum[i];
            squares += lum[i] * (double) lum[i];
        }
        double mean = sum / n, std = Math.sqrt(Math.max(0, squares / n - mean * mean));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < n; i++) {
            int r = rgb[i] >> 16 & 255, g = rgb[i] >> 8 & 255, b = rgb[i] & 255, l = lum[i];
            boolean mark;
            switch (kind) {
                case "pores": mark = l < mean - std; break;
                case "spots": mark = r - b > 60 && l < mean; break;
                case "darkCircles": mark = l < mean - std / 2; break;
                case "sebum": mark = l > mean + std; break;
                case "impurity": mark = r > g + 40 && r > b + 40; break;
                case "redness": mark = r - (g + b) / 2 > 30; break;
                default: mark = i % w + 1 < w && Math.abs(l - lum[i + 1]) > 2 * std + 8; // wrinkles: edges
            }
            marked += mark ? 1 : 0;
            out.setRGB(i % w, i / w, mark ? 0xFF0000 : rgb[i]);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, "jpg", jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        result.put("analyzedImage", url(jpeg.toByteArray()));
        int score = (int) Math.min(100, Math.round(300.0 * marked / n));
        return new int[]{kind.equals("sebum") ? 100 - score : score, (int) Math.round(1000.0 * marked / n)};
    }

    private static BufferedImage read(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps the image for the HTTPS image server; its URL without scheme, as the app expects. */
    private static synchronized Map<String, Object> url(byte[] image) {
        String path = "/analysis/images/" + ++lastImage + ".jpg";
        images.put(path, image);
        Map<String, Object> url = new LinkedHashMap<>();
        url.put("url", HOST + path);
        return url;
    }

    private static int code(String[] codes, String code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static String answer(String function, int status, String key, Object value) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(key, value);
        return answer(function, status, body);
    }

    /** The answer every service gives: status, names, message (as "message" and "msg"), and the body or the error. */
    private static String answer(String function, int status, Map<String, Object> body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("service", "analysis");
        answer.put("function", function);
        String message = status == 200 ? "OK" : status == 401 ? "Unauthorized" : "Bad Request";
        answer.put("message", message);
        answer.put("msg", message);
        if (status == 200) {
            answer.put("body", body);
        } else {
            answer.put("error", body.get("error"));
            answer.put("log", body.get("error"));
        }
        return StandIns.json(answer);
    }

    /** The parts of a multipart/form-data body: text fields as strings, files as bytes (name.filename). */
    private static Map<String, Object> multipart(String contentType, byte[] body) {
        Map<String, Object> parts = new LinkedHashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            if (file.find()) {
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                parts.put(name.group(1) + ".filename", file.group(1));
            } else {
                parts.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return parts;
    }
}
