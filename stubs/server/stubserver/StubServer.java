/*
 * Stub server: one small HTTP server (JDK sockets only) on 127.0.0.1 that stands in for every outside server the app
 * calls. The app reaches it through the JVM's proxy setting (http.proxyHost / http.proxyPort), so
 * each request names its real host in the Host header, and the answer is chosen by host and path.
 * Products, offers, reviews, comments and update files come from the data files in stubs/data;
 * scan counts, uploaded barcode records, new reviews, likes and comments are kept in memory.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
    private final ServerSocket server;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final Map<String, String[]> products = new LinkedHashMap<String, String[]>();
    private final List<String[]> offers = readRows("/offers.tsv");
    /** Reviews and comments, oldest first; each row as in its data file. */
    private final List<String[]> reviews = Collections.synchronizedList(readRows("/reviews.tsv"));
    private final List<String[]> comments = Collections.synchronizedList(readRows("/comments.tsv"));
    private final Map<String, Integer> scanCounts = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Map<String, String>> uploads = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, byte[]> updateFiles = new ConcurrentHashMap<String, byte[]>();
    /** While set, answers wait: a network is never quicker than a screen's first layout. */
    private volatile CountDownLatch gate;

    private StubServer() throws IOException {
        for (String[] row : readRows("/products.tsv")) {
            products.put(row[0], row);
        }
        for (String name : new String[]{"version.txt", "txm.txt", "saomabijia-1.1.0.apk"}) {
            publish("/app/" + name, readAll(StubServer.class.getResourceAsStream("/update/" + name)));
        }
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    try {
                        workers.execute(() -> serve(socket));
                    } catch (RejectedExecutionException e) {
                        socket.close();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server and points the JVM's HTTP proxy at it. */
    public static StubServer startAsProxy() throws IOException {
        StubServer stub = new StubServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        System.setProperty("http.nonProxyHosts", "");
        return stub;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        workers.shutdownNow();
    }

    /** Holds every answer until {@link #releaseAnswers()}. */
    public void holdAnswers() {
        gate = new CountDownLatch(1);
    }

    public void releaseAnswers() {
        CountDownLatch waiting = gate;
        gate = null;
        if (waiting != null) {
            waiting.countDown();
        }
    }

    /** Puts a file on the update server, e.g. "/app/version.txt", as text or bytes. */
    public void publish(String path, byte[] content) {
        updateFiles.put(path, content);
    }

    /** One request on one connection, answered and closed. */
    private void serve(Socket socket) {
        try {
            Exchange ex = Exchange.read(socket);
            if (ex == null) {
                socket.close();
                return;
            }
            try {
                CountDownLatch waiting = gate;
                if (waiting != null) {
                    waiting.await(10, TimeUnit.SECONDS);
                }
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "server error", StandardCharsets.UTF_8, "text/plain");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handle(Exchange ex) throws Exception {
        String host = ex.host;
        String path = ex.path;
        Map<String, String> q = query(ex.rawQuery);
        switch (host) {
            case "barcode-xml.example":
                product(ex, q.get("code"), 1);
                return;
            case "barcode-json.example":
                product(ex, path.substring(path.lastIndexOf('/') + 1), 3);
                return;
            case "barcode-info.example":
                product(ex, q.get("barcode"), 4);
                return;
            case "txm-api.example":
                txmApi(ex, path, q);
                return;
            case "barcode-reviews.example":
                reviews(ex, path, q);
                return;
            case "comments.example":
                comments(ex, path, q);
                return;
            case "update-server.example":
                byte[] file = updateFiles.get(path);
                if (file == null) {
                    send(ex, 404, "not found", StandardCharsets.UTF_8, "text/plain");
                } else if (path.endsWith(".txt")) {
                    send(ex, 200, new String(file, StandardCharsets.UTF_8), "GB2312", "text/plain");
                } else {
                    sendBytes(ex, 200, file, "application/vnd.android.package-archive");
                }
                return;
            case "bijia-api.example":
                bijia(ex, q);
                return;
            case "gw.api.taobao.com":
                taobao(ex, q);
                return;
            case "img.example":
                sendBytes(ex, 200, image(path), "image/png");
                return;
            case "data.kuaipai.cn":
                sellers(ex, q);
                return;
            default:
                send(ex, 404, "unknown host " + host, StandardCharsets.UTF_8, "text/plain");
        }
    }

    /** The lookup services of strings url1 (XML), url3 and url4 (JSON); unknown codes give empty values. */
    private void product(Exchange ex, String code, int source) throws Exception {
        String[] p = products.get(code == null ? "" : code);
        String name = p == null ? "" : p[1];
        String price = p == null ? "" : p[2];
        String supplier = p == null ? "" : p[3];
        String image = p == null ? "" : p[4];
        if (source == 1) {
            send(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><Product><Code>" + code + "</Code><Name>" + name
                    + "</Name><Price>" + price + "</Price><Company>" + supplier + "</Company></Product>",
                    StandardCharsets.UTF_8, "text/xml");
        } else if (source == 3) {
            sendJson(ex, new JSONObject().put("name", name).put("price", price).put("supplier", supplier)
                    .put("titleSrc", ""), "UTF-8");
        } else {
            sendJson(ex, new JSONObject().put("name", name).put("price", price).put("img", image)
                    .put("manu", supplier), "UTF-8");
        }
    }

    /** GetTxmByEan counts each ask and answers the latest uploaded record; InsertTxm stores one. */
    private void txmApi(Exchange ex, String path, Map<String, String> q) throws Exception {
        String ean = q.containsKey("ean") ? q.get("ean") : "";
        if (path.endsWith("/InsertTxm")) {
            uploads.put(ean, q);
            send(ex, 200, "1", StandardCharsets.UTF_8, "text/plain");
        } else if (path.endsWith("/GetTxmByEan")) {
            int count = scanCounts.merge(ean, 1, Integer::sum);
            Map<String, String> r = uploads.containsKey(ean) ? uploads.get(ean) : new HashMap<String, String>();
            sendJson(ex, new JSONObject().put("name", value(r, "name")).put("price", value(r, "price"))
                    .put("supplier", value(r, "supplier")).put("remark", value(r, "remark")).put("count", count), "GBK");
        } else {
            send(ex, 404, "not found", StandardCharsets.UTF_8, "text/plain");
        }
    }

    private void reviews(Exchange ex, String path, Map<String, String> q) throws Exception {
        if (path.endsWith("/GetTxmCommentList")) {
            List<String[]> found = newestFirst(reviews, 1, q.get("ean"));
            JSONArray lists = new JSONArray();
            for (String[] r : page(found, q, "p", "psize", 10)) {
                lists.put(new JSONObject().put("id", r[0]).put("ean", r[1]).put("person", r[2]).put("name", r[3])
                        .put("price", r[4]).put("content", r[5]).put("agree", Integer.parseInt(r[6]))
                        .put("createTime", r[7]).put("remark", r[8]));
            }
            sendJson(ex, new JSONObject().put("data", new JSONArray().put(new JSONObject().put("count", found.size()))
                    .put(new JSONObject().put("lists", lists))), "GBK");
        } else if (path.endsWith("/AgreeTxmComment")) {
            String answer = "0";
            synchronized (reviews) {
                for (String[] r : reviews) {
                    if (r[0].equals(q.get("id"))) {
                        r[6] = String.valueOf(Integer.parseInt(r[6]) + 1);
                        answer = "1";
                    }
                }
            }
            send(ex, 200, answer, "GBK", "text/plain");
        } else if (path.endsWith("/InsertTxmComment")) {
            reviews.add(new String[]{String.valueOf(reviews.size() + 1), value(q, "ean"), value(q, "person"),
                    value(q, "name"), value(q, "price"), value(q, "content"), "0", now(), value(q, "remark")});
            send(ex, 200, "1", "GBK", "text/plain");
        } else {
            send(ex, 404, "not found", StandardCharsets.UTF_8, "text/plain");
        }
    }

    private void comments(Exchange ex, String path, Map<String, String> q) throws Exception {
        if (path.endsWith("/CommentList")) {
            List<String[]> found = newestFirst(comments, 1, q.get("videoid"));
            JSONArray list = new JSONArray();
            for (String[] c : page(found, q, "p", "psize", 10)) {
                list.put(new JSONObject().put("id", c[0]).put("username", c[2]).put("content", c[3])
                        .put("createtime", c[4]).put("remark", c[5]));
            }
            sendJson(ex, new JSONObject().put("nba", new JSONArray()
                    .put(new JSONObject().put("count", found.size()).put("p", pageNumber(q)))
                    .put(new JSONObject().put("comment", list))), "GBK");
        } else if (path.endsWith("/InsertComment")) {
            comments.add(new String[]{String.valueOf(comments.size() + 1), value(q, "videoid"), value(q, "username"),
                    value(q, "content"), now(), value(q, "remark")});
            sendJson(ex, new JSONObject().put("comment", new JSONArray().put(new JSONObject().put("result", "1"))), "GBK");
        } else {
            send(ex, 404, "not found", StandardCharsets.UTF_8, "text/plain");
        }
    }

    /** Price comparison: offers of the code, or whose title holds every word of the name. */
    private void bijia(Exchange ex, Map<String, String> q) throws Exception {
        List<String[]> found = matching(value(q, "keyword"));
        JSONArray list = new JSONArray();
        for (String[] o : page(found, q, "page", "pagesize", 20)) {
            list.put(new JSONObject().put("title", o[1]).put("img", o[2]).put("origin_url", o[3]).put("price", o[4])
                    .put("e_site_name", o[5]).put("site_name", o[6]));
        }
        sendJson(ex, new JSONObject().put("list", list), "UTF-8");
    }

    /** taobao.tbk.item.get: offers matching q, most sold first, page_no (from 1) and page_size. */
    private void taobao(Exchange ex, Map<String, String> q) throws Exception {
        // The real Taobao open platform gateway also checks the app key, timestamp and sign of
        // each call and rejects a call that fails them. This stub checks only the method name, so
        // any key or signature gets an answer.
        if (!"taobao.tbk.item.get".equals(q.get("method"))) {
            sendJson(ex, new JSONObject().put("error_response", new JSONObject().put("code", 22).put("msg", "Invalid method")), "UTF-8");
            return;
        }
        List<String[]> found = value(q, "q").isEmpty() ? new ArrayList<String[]>() : matching(q.get("q"));
        Collections.sort(found, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Integer.parseInt(b[7]) - Integer.parseInt(a[7]);
            }
        });
        JSONArray items = new JSONArray();
        for (String[] o : page(found, q, "page_no", "page_size", 20)) {
            // The real taobao.tbk.item.get gives reserve_price as the list price and
            // zk_final_price as the discounted price, so the two can differ. Here both carry the
            // same offer price from the data file, so a discount never shows.
            items.put(new JSONObject().put("title", o[1]).put("pict_url", o[2]).put("item_url", o[3])
                    .put("zk_final_price", o[4]).put("reserve_price", o[4]).put("provcity", o[8]).put("volume", o[7]));
        }
        sendJson(ex, new JSONObject().put("tbk_item_get_response", new JSONObject()
                .put("results", new JSONObject().put("n_tbk_item", items)).put("total_results", found.size())), "UTF-8");
    }

    /** More shops: the sellers of one code. */
    private void sellers(Exchange ex, Map<String, String> q) throws Exception {
        JSONArray sellers = new JSONArray();
        for (String[] o : offers) {
            if (!o[0].isEmpty() && o[0].equals(q.get("kws"))) {
                sellers.put(new JSONObject().put("seller_logo", "http://img.example/logo/" + o[6] + ".png")
                        .put("goods_name", o[1]).put("seller_name", o[5]).put("goods_code", o[0])
                        .put("goods_url", o[3]).put("price", o[4]));
            }
        }
        send(ex, 200, sellers.toString(), StandardCharsets.UTF_8, "application/json");
    }

    /** Goods and shop pictures: one plain square, its colour taken from the path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int colour = 0x808080 | (path.hashCode() & 0x7F7F7F);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private List<String[]> matching(String keyword) {
        List<String[]> found = new ArrayList<String[]>();
        String[] words = keyword.trim().split("\\s+");
        for (String[] o : offers) {
            boolean all = !keyword.trim().isEmpty();
            for (String w : words) {
                all &= o[1].contains(w);
            }
            if (o[0].equals(keyword) || all) {
                found.add(o);
            }
        }
        return found;
    }

    private static List<String[]> newestFirst(List<String[]> rows, int keyColumn, String key) {
        List<String[]> found = new ArrayList<String[]>();
        synchronized (rows) {
            for (String[] r : rows) {
                if (r[keyColumn].equals(key)) {
                    found.add(0, r);
                }
            }
        }
        return found;
    }

    private static int pageNumber(Map<String, String> q) {
        return Math.max(1, parse(q.get("p"), 1));
    }

    /** Page {@code pageKey} (from 1) of {@code sizeKey} rows; a missing or bad value takes the default. */
    private static List<String[]> page(List<String[]> rows, Map<String, String> q, String pageKey, String sizeKey,
            int defaultSize) {
        int page = Math.max(1, parse(q.get(pageKey), 1));
        int size = Math.max(1, parse(q.get(sizeKey), defaultSize));
        int from = Math.min(rows.size(), (page - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String value(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }

    /** Query parameters, percent-decoded as UTF-8; raw non-ASCII bytes are taken as UTF-8 too. */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return q;
    }

    private static void sendJson(Exchange ex, JSONObject json, String charset) throws IOException {
        send(ex, 200, json.toString(), charset, "application/json");
    }

    private static void send(Exchange ex, int status, String body, String charset, String type) throws IOException {
        sendBytes(ex, status, body.getBytes(charset), type + "; charset=" + charset);
    }

    private static void send(Exchange ex, int status, String body, java.nio.charset.Charset charset, String type)
            throws IOException {
        send(ex, status, body, charset.name(), type);
    }

    private static void sendBytes(Exchange ex, int status, byte[] body, String type) throws IOException {
        OutputStream out = ex.socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
        ex.socket.close();
    }

    /**
     * A request as a proxy gets it: "GET http://host/path?query HTTP/1.1". The line is read as
     * UTF-8, so values a client sends unencoded arrive whole.
     */
    static final class Exchange {
        final Socket socket;
        String host = "";
        String path = "/";
        String rawQuery;

        private Exchange(Socket socket) {
            this.socket = socket;
        }

        static Exchange read(Socket socket) throws IOException {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return null;
            }
            Exchange ex = new Exchange(socket);
            String target = requestLine.split(" ")[1];
            String header;
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                if (header.toLowerCase().startsWith("host:")) {
                    ex.host = header.substring(5).trim().replaceFirst(":\\d+$", "");
                }
            }
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int mark = target.indexOf('?');
            ex.path = mark < 0 ? target : target.substring(0, mark);
            ex.rawQuery = mark < 0 ? null : target.substring(mark + 1);
            return ex;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                if (b != '\r') {
                    line.write(b);
                }
            }
            return b == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static List<String[]> readRows(String resource) {
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
        return rows;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
