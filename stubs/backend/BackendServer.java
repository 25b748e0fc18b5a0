/*
 * Stand-in for the app's backend server: the one host that the Retrofit interfaces in
 * com.garvatix.zuzuxia365.api talk to, which can't be had. It serves every endpoint of those
 * interfaces on a free port of 127.0.0.1 with the JSON the entity classes read (code 0 and data on
 * success, another code and msg on an error), keeps its state in memory (loaded from
 * stubs/backend/seed.json at start), and serves the images, web pages and download it hands out.
 * Plain JDK (com.sun.net.httpserver) and Gson only; it never touches android.* or app classes.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Starts the server and holds the few static hooks the tests use. API calls live under /api/
 * (the shape of ApiConfig's default URL); images, pages and downloads sit beside it.
 */
public class BackendServer {

    private static String baseUrl;
    private static volatile Shop shop;

    /** The versionNo app/init reports until a test sets another; null means the seed's. */
    private static Integer latestVersion;
    /** When true, sms/check_mobile asks for the image captcha before a code is sent. */
    private static boolean captchaRequired;

    /**
     * Starts the server once per JVM and returns its API base URL, e.g.
     * "http://127.0.0.1:PORT/api/". Later calls return the same URL.
     */
    public static synchronized String start() {
        if (baseUrl != null) {
            return baseUrl;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            String root = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            Shop loaded = new Shop(root, readSeed());
            if (latestVersion != null) {
                loaded.setLatestVersion(latestVersion);
            }
            loaded.setCaptchaRequired(captchaRequired);
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(pool);
            shop = loaded;
            s.start();
            baseUrl = root + "api/";
            return baseUrl;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /**
     * The code the last sms/send issued for that mobile, or null if none was sent.
     */
    public static String lastSmsCode(String mobile) {
        Shop s = shop;
        return s == null ? null : s.lastSmsCode(mobile);
    }

    /**
     * The answer to the captcha image last shown for that mobile (what a user reads off the
     * picture), or null if none is pending.
     */
    public static String lastCaptchaCode(String mobile) {
        Shop s = shop;
        return s == null ? null : s.lastCaptchaCode(mobile);
    }

    /**
     * Stands for the payment provider's notice to the server (a test's own call): the newest
     * payment opened for the order, its own or a relet's, was paid. Returns its out_trade_no, or
     * null if there is none.
     */
    public static String notifyPaid(String orderSn) {
        Shop s = shop;
        return s == null ? null : s.notifyPaid(orderSn);
    }

    /**
     * Makes app/init report this versionCode as the newest release.
     */
    public static synchronized void setLatestVersion(int versionCode) {
        latestVersion = versionCode;
        if (shop != null) {
            shop.setLatestVersion(versionCode);
        }
    }

    /**
     * Makes sms/check_mobile answer is_mobile false with a captcha image, so the app asks for the
     * captcha before sms/send.
     */
    public static synchronized void setCaptchaRequired(boolean required) {
        captchaRequired = required;
        if (shop != null) {
            shop.setCaptchaRequired(required);
        }
    }

    /**
     * Runs the server on its own and prints the base URL until the process is stopped.
     */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    /**
     * The seed is looked up on the class path (backend/seed.json) and then as the file
     * stubs/backend/seed.json under the working directory.
     */
    private static String readSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            File file = new File("stubs/backend/seed.json");
            if (!file.isFile()) {
                throw new IOException("seed.json not found on the class path or at " + file.getAbsolutePath());
            }
            in = new FileInputStream(file);
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Req req = Req.read(exchange);
            Shop.Reply reply = shop.handle(path, req);
            byte[] body = reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = "{\"code\":500,\"msg\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(500, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * One request as the endpoints see it: the two headers, the query and form fields (a repeated
     * field such as images[] keeps every value), the files of a multipart body and a JSON body.
     */
    static class Req {
        String method;
        String token;
        String deviceId;
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        JsonObject json;

        static Req read(HttpExchange exchange) throws IOException {
            Req req = new Req();
            req.method = exchange.getRequestMethod();
            req.token = exchange.getRequestHeaders().getFirst("access-token");
            req.deviceId = exchange.getRequestHeaders().getFirst("DeviceId");
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                req.parseForm(query);
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && type != null) {
                String lower = type.toLowerCase();
                if (lower.startsWith("application/x-www-form-urlencoded")) {
                    req.parseForm(new String(body, StandardCharsets.UTF_8));
                } else if (lower.startsWith("multipart/")) {
                    req.parseMultipart(body, type);
                } else if (lower.contains("json")) {
                    req.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
            return req;
        }

        String str(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String name) {
            List<String> values = fields.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        /** The field as a number, or def when it is missing or not a number. */
        long num(String name, long def) {
            String value = str(name);
            if (value == null) {
                return def;
            }
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        private void add(String name, String value) {
            List<String> values = fields.get(name);
            if (values == null) {
                values = new ArrayList<>();
                fields.put(name, values);
            }
            values.add(value);
        }

        private void parseForm(String form) throws UnsupportedEncodingException {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                add(name, value);
            }
        }

        /**
         * Splits a multipart body on its boundary. Parts with a filename become files, the
         * others plain fields.
         */
        private void parseMultipart(byte[] body, String contentType) {
            String boundary = null;
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.startsWith("boundary=")) {
                    boundary = param.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the next delimiter
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = null;
                String filename = null;
                String partType = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = headerParam(line, "name");
                        filename = headerParam(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        partType = line.substring("content-type:".length()).trim();
                    }
                }
                if (filename != null) {
                    files.add(new Part(name, filename, partType, data));
                } else if (name != null) {
                    add(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String headerParam(String header, String key) {
            for (String piece : header.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    return piece.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** A file part of a multipart request. */
    static class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }
}
